/*
 * Click handler for a dialog that takes one channel out of either the favourites or the history.
 * The channel's name is removed from the list persisted through AppAdapter and the channel object
 * from the matching group in LiveData.groups. Then the owner fragment redraws and the dialog
 * closes.
 */
package app.home;

import android.app.Dialog;
import android.view.View;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import livedata.LiveData;

import java.util.ArrayList;

public final class ChalRemoveListener
        implements View.OnClickListener {
    public final ChalDetailFragment owner;
    public final boolean isFavorite;
    public final Chal chal;
    public final Dialog dialog;

    public ChalRemoveListener(ChalDetailFragment owner,
                       boolean isFavorite,
                       Chal chal,
                       Dialog dialog) {
        this.owner = owner;
        this.isFavorite = isFavorite;
        this.chal = chal;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // isFavorite picks the store: FAV-LIST and the sc_tv group when true, HIS-LIST and the
        // hist_tv group when false.
        if (isFavorite) {
            if (chal != null) {
                ArrayList favNames = (ArrayList) AppAdapter.getInstance().getObj("FAV-LIST");
                // A missing stored list is treated as empty, so the save below then writes an
                // empty list under the key.
                if (favNames == null) {
                    favNames = new ArrayList<>();
                }
                // ArrayList.remove(Object) drops only the first equal entry, so a name stored
                // twice keeps one copy.
                favNames.remove(chal.getName());
                AppAdapter.getInstance().saveObj("FAV-LIST", favNames);
                ArrayList<Chal> list = LiveData.groups.get(AppMain.ctx().getString(R.string.sc_tv));
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.remove(chal);
                // Putting the list back creates the group when it was absent, so later lookups get
                // an empty list instead of null.
                LiveData.groups.put(AppMain.ctx().getString(R.string.sc_tv), list);
            }
        } else if (chal != null) {
            ArrayList hisNames = (ArrayList) AppAdapter.getInstance().getObj("HIS-LIST");
            if (hisNames == null) {
                hisNames = new ArrayList<>();
            }
            hisNames.remove(chal.getName());
            AppAdapter.getInstance().saveObj("HIS-LIST", hisNames);
            ArrayList<Chal> list = LiveData.groups.get(AppMain.ctx().getString(R.string.hist_tv));
            if (list == null) {
                list = new ArrayList<>();
            }
            list.remove(chal);
            LiveData.groups.put(AppMain.ctx().getString(R.string.hist_tv), list);
        }
        // This runs even when chal is null, so the dialog closes in every case.
        owner.refreshList();
        dialog.dismiss();
    }
}
