/*
 * Binds the kind names of the live page's channel list. setOnItemKey and setOnItemFocusChange only
 * forward to the inherited setters, so whichever listener was set last, under either name, is the
 * one called.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.Kind;
import com.timi.tv.s703.mkcp.R;

import listeners.OnItemFocusListener;
import listeners.OnItemKeyListener;

/** The kinds column of the live page's channel list. */
public final class KindListAdapter extends FocusListAdapter<Kind> {

    public KindListAdapter(RecyclerView recyclerView) {
        super(R.layout.live_kind_item, recyclerView);
    }

    public void setOnItemKey(OnItemKeyListener listener) {
        setOnItemKeyListener(listener);
    }

    public void setOnItemFocusChange(OnItemFocusListener listener) {
        setOnItemFocusChangeListener(listener);
    }

    @Override
    protected void convert(BaseViewHolder holder, Kind kind) {
        holder.setText(R.id.live_kind_name, kind.getName());
    }
}
