/*
 * Reads LiveData's shared focus indices when it runs, not when it is built, so it uses the values
 * current at that moment.
 */
package refresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import adapters.ChalListAdapter;
import adapters.KindListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.utils.Utils;

import livedata.LiveData;

/**
 * Refreshes the open channel list after the focused kind's channels changed (a favourite added or
 * removed): refills the channels and puts the focus on focusChalIndex, or on the kind when the list
 * is now empty.
 */
public final class ListRefreshTask implements Runnable {
    public final View chalLayout;
    public final ChalListAdapter chalAdapter;
    public final LinearLayout kindLayout;
    public final KindListAdapter kindAdapter;
    public final RecyclerView kindList;
    public final int type;

    public ListRefreshTask(View chalLayout, ChalListAdapter chalAdapter, LinearLayout kindLayout,
            KindListAdapter kindAdapter, RecyclerView kindList, int type) {
        this.chalLayout = chalLayout;
        this.chalAdapter = chalAdapter;
        this.kindLayout = kindLayout;
        this.kindAdapter = kindAdapter;
        this.kindList = kindList;
        this.type = type;
    }

    @Override
    public void run() {
        // showChals is keyed by kind name; focusKindIndex must be within kinds, or get throws
        // IndexOutOfBoundsException.
        chalAdapter.setList(LiveData.showChals.get(LiveData.kinds.get(LiveData.focusKindIndex).getName()));
        if (chalAdapter.getItemCount() > 0) {
            // selectedPos is set before focus is requested, so the highlighted row and the focused
            // row agree.
            chalAdapter.selectedPos = LiveData.focusChalIndex;
            chalAdapter.requestItemFocus(LiveData.focusChalIndex);
        } else {
            // With no channels, focus leaves the channel column and its rows are blocked. The kind
            // column is then opened, and the kind row is scrolled into view before it is asked to
            // take focus.
            Utils.changeViewFocus(chalLayout, false, false);
            ((ViewGroup) chalLayout).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            kindLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            kindList.scrollToPosition(LiveData.focusKindIndex);
            kindAdapter.requestItemFocus(LiveData.focusKindIndex);
        }
    }
}
