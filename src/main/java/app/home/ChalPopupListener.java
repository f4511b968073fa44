/*
 * Plays the channel at the clicked popup position, which depends on chals being in the popup's
 * item order.
 */
package app.home;

import com.models.live.datas.Chal;

import java.util.List;

import popup.ListPopup;

/** The channel popup of ChalDetailFragment: a click plays the channel at that position. */
public final class ChalPopupListener implements ListPopup.OnItemListener {
    public final ChalDetailFragment fragment;
    public final List<Chal> chals;

    public ChalPopupListener(ChalDetailFragment fragment, List<Chal> chals) {
        this.fragment = fragment;
        this.chals = chals;
    }

    @Override
    public void onItemClick(int position) {
        // The popup is closed first, then playChal saves focus and starts the live page.
        fragment.closePopup();
        fragment.playChal(chals.get(position));
    }
}
