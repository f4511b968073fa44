/*
 * Holds the page and the favourites adapter for the favourites list's rows; ItemListener turns a
 * row click into playing that channel and a RIGHT press into moving focus back to the favourites
 * button.
 */
package menu;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import adapters.FavListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.timi.tv.s703.mkcp.R;

import livedata.LiveData;

/** The favourites list's rows: a click plays the channel from the favourite kind; RIGHT goes back to the button. */
public final class ListListener {
    public LivePage page;
    public final FavListAdapter adapter;
    public RecyclerView recyclerView;

    public ListListener(LivePage page, FavListAdapter adapter) {
        this.page = page;
        this.adapter = adapter;
    }

    public static final class ItemListener {
        public final ListListener owner;
        public final TextView favBtn;

        public ItemListener(ListListener owner, TextView favBtn) {
            this.owner = owner;
            this.favBtn = favBtn;
        }

        public void onItemClick(int position) {
            LivePage page = owner.page;
            // The favourite kind is looked up by a Kind carrying only its localized name; a
            // missing kind or a negative position does nothing.
            int favKind = LiveData.kinds.indexOf(MenuListener.kind(page.getString(R.string.sc_tv)));
            if (favKind < 0 || position < 0) {
                return;
            }
            // Current and focus indices are set together, so the channel list opened later starts
            // on the played channel; position indexes the same channels that showFavourites loads.
            LiveData.curKindIndex = LiveData.focusKindIndex = favKind;
            LiveData.curChalIndex = LiveData.focusChalIndex = position;
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_CLOSE_MENU);
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_PLAY_CHAL);
        }

        public boolean onItemKey(int position, int keyCode) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                return false;
            }
            ViewGroup favLayout = owner.page.menuLayoutBinding.favLayout;
            // Blocking descendants keeps D-pad focus out of the rows until focusFavourites opens
            // the layout again.
            favLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            favBtn.requestFocus();
            return true;
        }
    }
}
