/*
 * Receives a freshly loaded adapter for a row of the channel detail fragment and slides it in,
 * replacing the current grid. accept drops results for a row that is no longer selected, cancels
 * any running row animation, fills the hidden next grid and animates both grids sideways together;
 * PageSwitchListener is handed the row position and is called when the animation ends. It also
 * shows tips as a bottom toast and forwards channels to the host, choosing the flag by row
 * position.
 */
package app.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.tips.Tips;
import app.util.AppUtils;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import io.reactivex.functions.Consumer;

public final class RowAdapterUpdater implements HistoryLongPressListener, FavoriteLongPressListener,
        Tips.Listener, Consumer {
    public final int position;
    public final ChalDetailFragment host;

    public RowAdapterUpdater(ChalDetailFragment fragment, int row) {
        position = row;
        host = fragment;
    }

    @Override
    public void showTip(String tip) {
        AppMain.showToast(host.getContext(), tip, R.layout.clear_memory_tips_layout, R.id.clear_memory_tips_text_v, Gravity.BOTTOM, 0, AppUtils.dpToPx(30.0F), 0);
    }

    @Override
    public void accept(Object result) {
        final ArrayObjectAdapter adapter = (ArrayObjectAdapter) result;
        // A late result for a row the user has moved away from is dropped, so only the selected
        // row animates in.
        if (host.kindGridView.getSelectedPosition() != position) return;
        // we should switch page animator here
        final boolean right = position > host.lastPosition;
        // Cancelling first keeps two animators from driving the same grids' translationX at once.
        if (null != host.rowAnimator && host.rowAnimator.isRunning()) {
            host.rowAnimator.cancel();
        }
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) host.currentGrid.getLayoutParams();
        final ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) host.nextGrid.getLayoutParams();
        // The next grid takes the top margin that RowLayoutLoader stored for this row before
        // starting the load.
        nextParams.topMargin = host.topMargin;
        host.nextGrid.setLayoutParams(nextParams);
        host.nextGrid.setVerticalSpacing(host.currentGrid.getVerticalSpacing());
        final ItemBridgeAdapter nextAdapter = new ItemBridgeAdapter(adapter);
        host.nextGrid.setAdapter(nextAdapter);
        final int parentWidth = host.containerView.getWidth();
        final float startPos = right ? parentWidth : -parentWidth;
        final float endPos = right ? -parentWidth : parentWidth;
        host.nextGrid.setTranslationX(startPos);
        host.nextGrid.setVisibility(View.VISIBLE);
        ObjectAnimator currentSlide = ObjectAnimator.ofFloat(host.currentGrid, "translationX",
                0.0f, endPos);
        ObjectAnimator nextSlide = ObjectAnimator.ofFloat(host.nextGrid, "translationX",
                startPos, 0.0f);
        host.rowAnimator = new AnimatorSet();
        host.rowAnimator.playTogether(currentSlide, nextSlide);
        host.rowAnimator.setDuration(600);
        host.rowAnimator.setInterpolator(new DecelerateInterpolator());
        host.rowAnimator.addListener(new PageSwitchListener(host, position));
        host.rowAnimator.start();
    }

    public void applyChal(Chal chal) {
        // Row 0 passes false to showChal, and every other row passes true.
        switch (position) {
            case 0:
                host.showChal(chal, false);
                break;
            default:
                host.showChal(chal, true);
                break;
        }
    }
}
