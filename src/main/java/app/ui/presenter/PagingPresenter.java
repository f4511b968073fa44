/*
 * Renders page labels and shows an indicator on the label whose adapter position equals
 * selectedPosition. Clicks, key-downs and focus gains on any label are passed, with the label's
 * position, to every registered listener in the order they were added. The presenter builds one
 * click, one key and one focus listener, and PagingViewHolder attaches the same three to each
 * label, so all labels report through the shared listeners list. select scrolls a page into view
 * and posts a RowScrollTask that acts on that page's holder once layout has made it.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;

/**
 * Presents page labels bound from String items. listeners holds
 * OnAdapterItemListener instances. A selectedPosition of -1 marks no page.
 */
public final class PagingPresenter extends Presenter {
    public ArrayList listeners;
    /**
     * Changing this does not rebind any label by itself. Marks update only on the next bind or
     * attach.
     */
    public int selectedPosition;
    public LayoutInflater inflater;
    public PagingFocusListener focusListener;
    public PagingClickListener clickListener;
    public PagingKeyListener keyListener;

    public PagingPresenter(Context context) {
        this.listeners = new ArrayList();
        this.selectedPosition = -1;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new PagingClickListener(this);
        this.keyListener = new PagingKeyListener(this);
        this.focusListener = new PagingFocusListener(this);
    }

    public void addListener(OnAdapterItemListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        PagingViewHolder pagingHolder = (PagingViewHolder) viewHolder;
        String title = (String) item;
        pagingHolder.titleView.setText(title);

        try {
            // 重新计算当前 position
            RecyclerView recyclerView = (RecyclerView) pagingHolder.view.getParent();
            // With no parent yet, the cast of null succeeds and this call throws, so the catch
            // hides the mark. A parent that is not a RecyclerView ends up there too.
            int currentPosition = recyclerView.getChildAdapterPosition(pagingHolder.view);

            boolean isSelected = currentPosition == this.selectedPosition;
            if (pagingHolder.selectedMark != null) {
                pagingHolder.selectedMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            if (pagingHolder.selectedMark != null) {
                pagingHolder.selectedMark.setVisibility(View.GONE);
            }
        }
    }

    public final void select(RecyclerView recyclerView, int viewPos) {
        // scrollToPosition only requests a layout, and the holder for viewPos may not exist until
        // it runs. The lookup is therefore posted for a later pass of the UI thread.
        recyclerView.scrollToPosition(viewPos);
        recyclerView.post(new RowScrollTask(recyclerView, viewPos, 0));
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * A page is bound before it joins the list, when it has no position yet, so its mark is set
     * again once it is attached.
     */
    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
        // The label's current text is reused as the item, so this rebind changes only the mark.
        onBindViewHolder(viewHolder, ((PagingViewHolder) viewHolder).titleView.getText().toString());
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.paging_presenter_item, parent, false);
        return new PagingViewHolder(view, this);
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    public static final class PagingViewHolder extends Presenter.ViewHolder {

        public ViewGroup root;
        public TextView titleView;
        public View selectedMark;

        public PagingViewHolder(View view, PagingPresenter presenter) {
            super(view);
            view.setTag(this);  // 设置 ViewHolder 引用
            view.setOnClickListener(presenter.clickListener);
            view.setOnKeyListener(presenter.keyListener);
            view.setOnFocusChangeListener(presenter.focusListener);

            this.root = (ViewGroup) view;
            // The title must stay the first child. The indicator is found by id and may be null,
            // which onBindViewHolder checks.
            this.titleView = (TextView) this.root.getChildAt(0);
            this.selectedMark = this.root.findViewById(R.id.playing_indicator);
        }
    }

    public static final class PagingClickListener implements View.OnClickListener {
        public PagingPresenter presenter;

        public PagingClickListener(PagingPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onClick(View view) {
            if (presenter == null) {
                return;
            }

            try {
                // The position comes from the label's direct RecyclerView parent. If the parent is
                // not one, or a listener throws, the exception is dropped and later listeners are
                // not called.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);

                int count = presenter.listeners.size();
                for (int i = 0; i < count; i++) {
                    OnAdapterItemListener listener = (OnAdapterItemListener) presenter.listeners.get(i);
                    listener.onItemClick(view, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static final class PagingKeyListener implements View.OnKeyListener {
        public PagingPresenter presenter;

        public PagingKeyListener(PagingPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up events pass through untouched, so each press reaches the listeners once.
            if (presenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);

                int count = presenter.listeners.size();
                for (int i = 0; i < count; i++) {
                    OnAdapterItemListener listener = (OnAdapterItemListener) presenter.listeners.get(i);
                    listener.onItemKeyCode(view, keyCode, event, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves focus movement to the framework.
            return false;
        }
    }

    public static final class PagingFocusListener implements View.OnFocusChangeListener {
        public PagingPresenter presenter;

        public PagingFocusListener(PagingPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (presenter == null) {
                return;
            }

            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);

                // Losing focus notifies no one. Only a label that gains focus is reported as
                // selected.
                if (hasFocus) {
                    int count = presenter.listeners.size();
                    for (int i = 0; i < count; i++) {
                        OnAdapterItemListener listener = (OnAdapterItemListener) presenter.listeners.get(i);
                        listener.onItemSelected(view, position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
