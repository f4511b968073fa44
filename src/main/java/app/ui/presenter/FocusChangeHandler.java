/*
 * One focus listener class serves four kinds of views, chosen by the kind passed to the
 * constructor. The target must be of the type that kind expects, or the cast in onFocusChange
 * throws. Kind 0 highlights and scales a kind item, kind 1 scrolls a details page to the top, and
 * kind 2 resets the movie fragment's kind selection. Every other kind value expands or collapses
 * an icon tile.
 */
package app.ui.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.anim.ExpandHolder;
import app.home.MovieDetailsPage;
import app.home.MoviesFragment;
import app.util.AppUtils;

/**
 * 按类型分发处理各类焦点变化。
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            // A focused item grows to 1.1 times its size over 200 ms and shrinks back to 1 over
            // the same time when focus leaves.
            case 0: {
                KindClickListener.ItemHolder holder = (KindClickListener.ItemHolder) target;
                if (hasFocus) {
                    holder.highlightView.setSelected(true);
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
                } else {
                    holder.highlightView.setSelected(false);
                    v.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                }

                break;
            }
            case 1: {
                MovieDetailsPage page = (MovieDetailsPage) target;
                if (hasFocus) {
                    // Scrolls the page's scroll view back to its top each time this view gains
                    // focus; losing focus does nothing.
                    page.scrollView.scrollTo(0, 0);
                }
                break;
            }
            case 2: {
                MoviesFragment fragment = (MoviesFragment) target;
                // searchFocusPending suppresses one reset. The first focus gain after the flag is
                // set skips resetKindSelection and clears the flag below, so a later gain resets
                // again.
                if (hasFocus && !fragment.searchFocusPending) {
                    fragment.resetKindSelection();
                }
                if (hasFocus) {
                    fragment.searchFocusPending = false;
                }
                break;
            }
            // Any kind other than 0, 1 or 2 lands here. A focused tile becomes a horizontal 180x95
            // dp row with a 35 dp icon and margins of 5 dp left and 8 dp right, scaled to 1.1 over
            // 200 ms. An unfocused tile becomes a vertical 95x95 dp column with icon margins of 3
            // dp top and 5 dp bottom, returning to scale 1 in 150 ms.
            default: {
                ExpandHolder.ItemHolder holder = (ExpandHolder.ItemHolder) target;
                if (hasFocus) {
                    holder.container.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
                    iconParams.width = AppUtils.dpToPx(35);
                    iconParams.height = AppUtils.dpToPx(35);
                    iconParams.setMargins(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(8), 0);
                    holder.iconView.setLayoutParams(iconParams);
                    ViewGroup.LayoutParams params = holder.container.getLayoutParams();
                    params.width = AppUtils.dpToPx(180);
                    params.height = AppUtils.dpToPx(95);
                    holder.container.setLayoutParams(params);
                    holder.container.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
                } else {
                    holder.container.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
                    iconParams.width = AppUtils.dpToPx(35);
                    iconParams.height = AppUtils.dpToPx(35);
                    iconParams.setMargins(0, AppUtils.dpToPx(3), 0, AppUtils.dpToPx(5));
                    holder.iconView.setLayoutParams(iconParams);
                    ViewGroup.LayoutParams params = holder.container.getLayoutParams();
                    params.width = AppUtils.dpToPx(95);
                    params.height = AppUtils.dpToPx(95);
                    holder.container.setLayoutParams(params);
                    holder.container.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
                break;
            }
        }
    }
}
