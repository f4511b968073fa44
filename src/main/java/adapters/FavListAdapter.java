/*
 * Plain RecyclerView adapter for the favourites list. setData copies the channels into its own
 * list and rebinds every row. Each row gets click and key handlers that pass the row's current
 * adapter position to every registered ItemListener, in order of registration. Rows reuse the
 * channel item layout and show only number and name.
 */
package adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;
import java.util.List;

import menu.ListListener;

/** The favourites list of the live page's menu. Clicks and keys on a row go to the item listeners. */
public final class FavListAdapter extends RecyclerView.Adapter<FavListAdapter.ItemHolder> {
    public RecyclerView recyclerView;
    /**
     * Own copy, so the caller may change or reuse the list it passed to setData.
     */
    private final ArrayList<Chal> datas = new ArrayList<>();
    private final List<ListListener.ItemListener> itemListeners = new ArrayList<>();

    public void addAdapterItemListener(ListListener.ItemListener listener) {
        itemListeners.add(listener);
    }

    /** Shows chals (none for null); selected is the row marked selected. */
    public void setData(ArrayList<Chal> chals, int selected) {
        datas.clear();
        // A null list leaves no rows at all.
        if (chals != null) {
            datas.addAll(chals);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return datas.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public Chal getItem(int position) {
        return datas.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chal_item, parent, false));
        // The position is read at click time, not at bind time, so a reused holder reports its
        // current row. During a pending change that position may be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> {
            for (ListListener.ItemListener listener : itemListeners) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                for (ListListener.ItemListener listener : itemListeners) {
                    // The |= lets every listener see the key, and the key counts as handled if any
                    // of them handled it. Key-up events are never handled here.
                    handled |= listener.onItemKey(holder.getAdapterPosition(), keyCode);
                }
            }
            return handled;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Chal chal = datas.get(position);
        holder.number.setText(String.valueOf(chal.getNumber()));
        holder.name.setText(chal.getShowName());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView number;
        public final TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.live_chan_num);
            name = itemView.findViewById(R.id.live_chan_name);
        }
    }
}
