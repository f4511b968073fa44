/*
 * Carries out the menu's actions on one LivePage for the listener classes in this package. The
 * favourite kind is found in LiveData.kinds by its localized name, and its channels fill the
 * favourites adapter. Focus enters the list only when it has rows. Auto start and the decoder
 * index are stored settings flipped in place. The action buttons work through messages to
 * LivePage.mHandler.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;

import adapters.FavListAdapter;

import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.timi.tv.s703.mkcp.R;

import config.LiveConfig;

import livedata.LiveData;

/** What the live page's menu does: the favourites list, auto start, the list and decoder actions. */
public final class MenuListener {
    public LivePage page;

    public MenuListener(LivePage page) {
        this.page = page;
    }

    /** Fills the favourites list from the favourite kind and shows it beside the menu. */
    public void showFavourites(FavListAdapter adapter) {
        int favKind = LiveData.kinds.indexOf(kind(page.getString(R.string.sc_tv)));
        // When no favourite kind exists, the adapter gets null instead of a list.
        adapter.setData(favKind < 0 ? null : LiveData.showChals.get(LiveData.kinds.get(favKind).getName()), 0);
        page.menuLayoutBinding.favLayout.setVisibility(View.VISIBLE);
    }

    /** Moves the focus into the favourites list when it has rows. */
    public void focusFavourites(FavListAdapter adapter, ViewGroup favLayout) {
        if (adapter.getCount() > 0) {
            // Reopens the layout to focus, which ListListener blocks when RIGHT leaves the list.
            favLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            Utils.changeViewFocus(favLayout, true, false);
            favLayout.post(new app.live.ViewUpdateRunnable(adapter, 0, 1));
        }
    }

    public void hideFavourites() {
        page.menuLayoutBinding.favLayout.setVisibility(View.GONE);
    }

    public void toggleAutoStart(android.widget.TextView button) {
        LiveConfig config = LiveConfig.getInstance();
        config.setAutoStart(!config.isAutoStart());
        // The label reads isAutoStart after the set, so it names the new state.
        button.setText(page.getString(R.string.live_auto_start,
                page.getString(config.isAutoStart() ? R.string.live_turn_on : R.string.live_turn_off)));
    }

    /** 0: closes the menu and opens the channel list; 1: switches the decoder and replays. */
    public void action(int type) {
        // The menu is closed before either action runs.
        Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_MENU);
        if (type == 0) {
            LiveData.focusKindIndex = LiveData.curKindIndex;
            LiveData.focusChalIndex = LiveData.curChalIndex;
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_SHOW_LIST_WINDOW);
        } else {
            // Flips the stored index: 0 becomes 1 and any other value becomes 0; the toast names 0
            // as hardware decoding and 1 as software.
            int dec = AppAdapter.getInstance().getInt("dec_index") == 0 ? 1 : 0;
            AppAdapter.getInstance().saveInt("dec_index", dec);
            page.changeDec();
            page.showToast(page.getString(R.string.live_change_dec, page.getString(dec == 0 ? R.string.hw_dec : R.string.sf_dec)));
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_PLAY_CHAL);
        }
    }

    static com.models.live.datas.Kind kind(String name) {
        com.models.live.datas.Kind kind = new com.models.live.datas.Kind();
        kind.setName(name);
        return kind;
    }
}
