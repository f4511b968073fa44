/*
 * Binds each channel row of the live page from a Chal, and inherits focus, key and selection
 * handling from FocusListAdapter.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;

/** The channels column of the live page's channel list: number, name and the favourite tag. */
public final class ChalListAdapter extends FocusListAdapter<Chal> {

    public ChalListAdapter(RecyclerView recyclerView) {
        super(R.layout.live_chal_item, recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Chal chal) {
        holder.setText(R.id.live_chan_num, String.valueOf(chal.getNumber()));
        holder.setText(R.id.live_chan_name, chal.getShowName());
        // The favourite tag is gone, not merely invisible, for channels that are not favourites,
        // so it takes no space in the row.
        holder.setGone(R.id.live_imgFavTag, !chal.getIsFav());
    }
}
