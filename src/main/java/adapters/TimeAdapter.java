/*
 * Binds plain strings to the kind row layout, one row per string, with FocusListAdapter's focus,
 * key and selection handling.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.timi.tv.s703.mkcp.R;

/** A column of plain text rows (the playback page's channels, days and programmes). */
public final class TimeAdapter extends FocusListAdapter<String> {

    public TimeAdapter(RecyclerView recyclerView) {
        super(R.layout.live_kind_item, recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder holder, String text) {
        holder.setText(R.id.live_kind_name, text);
    }
}
