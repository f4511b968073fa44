/*
 * Runs one of three deferred UI steps on a movie details page, chosen by code. Code 0 gives focus
 * back to a view saved as the option layout's tag. Code 1 waits a further 100 ms on the paging
 * grid and then runs the default step. The default step refreshes the selection marks on the
 * paging grid's visible pages.
 */
package app.home;

import android.view.View;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.presenter.PagingPresenter;

public final class DeferredTask implements Runnable {
    public final MovieDetailsPage owner;
    public final int code;

    public DeferredTask(MovieDetailsPage owner, int code) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                // The tag holds a view saved elsewhere. It is cleared after requestFocus, so a
                // second run finds null and does nothing.
                View focus = (View) owner.optionLayout.getTag();
                if (focus != null) {
                    /** 恢复之前保存的焦点 */
                    focus.requestFocus();
                    owner.optionLayout.setTag(null);
                }
                break;
            case 1:
                // Posting to the grid's queue delays the mark refresh by 100 ms and runs it on the
                // grid's thread.
                owner.pagingGrid.postDelayed(new DeferredTask(owner, 2), 100);
                break;
            default:
                PagingPresenter presenter = owner.pagingPresenter;
                HorizontalGridView gridView = owner.pagingGrid;
                /** 只显示当前选中页的标记 */
                if (gridView != null && gridView.getAdapter() instanceof ItemBridgeAdapter) {
                    // Only the grid's currently attached children are visited.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        RecyclerView.ViewHolder holder = gridView.getChildViewHolder(gridView.getChildAt(i));
                        if (holder instanceof ItemBridgeAdapter.ViewHolder) {
                            Presenter.ViewHolder itemHolder =
                                    ((ItemBridgeAdapter.ViewHolder) holder).getViewHolder();
                            if (itemHolder instanceof PagingPresenter.PagingViewHolder) {
                                PagingPresenter.PagingViewHolder pageHolder = (PagingPresenter.PagingViewHolder) itemHolder;
                                try {
                                    // For example, with selectedPosition 2, only the child at
                                    // adapter position 2 shows its mark. A view the grid cannot
                                    // place gets NO_POSITION (-1), which never equals a selection
                                    // of 0 or more.
                                    boolean selected = ((RecyclerView) pageHolder.view.getParent())
                                            .getChildAdapterPosition(pageHolder.view) == presenter.selectedPosition;
                                    View mark = pageHolder.selectedMark;
                                    if (mark != null) {
                                        mark.setVisibility(selected ? View.VISIBLE : View.GONE);
                                    }
                                } catch (Exception e) {
                                    // If the parent cast or lookup throws, the mark is hidden
                                    // rather than left in its earlier state.
                                    View mark = pageHolder.selectedMark;
                                    if (mark != null) {
                                        mark.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
