/*
 * Presents DetailsRvItem entries as a label plus an icon, shows the icon only for items whose
 * status is 0, and switches text color and icon drawable on focus. Item clicks, key-down events
 * and focus gains reach registered OnAdapterItemListener objects through one set of view listeners
 * that every item view shares. Each listener finds the item's adapter position from the parent
 * RecyclerView. The holder sits in the view's plain tag and the bound item under R.id.vh_data,
 * which the focus listener reads to restyle. release() cuts the links between those listeners and
 * the adapter, and show() scrolls a list to a position before posting a follow-up task.
 */
package app.ui.presenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.datas.DetailsRvItem;
import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;

public final class SpeedGridAdapter extends Presenter {
    /**
     * Callbacks in registration order; addListener keeps out nulls and duplicates, and release()
     * sets this to null.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public SpeedItemClickListener clickListener;
    public SpeedItemKeyListener keyListener;
    public SpeedItemFocusListener focusListener;
    public ColorStateList focusedTextColor;
    public ColorStateList normalTextColor;

    public static final class SpeedItemHolder extends ViewHolder {
        public ViewGroup container;
        public TextView nameView;
        public ImageView iconView;

        public SpeedItemHolder(View itemView, SpeedGridAdapter adapter) {
            super(itemView);
            itemView.setTag(this);

            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);

            container = (ViewGroup) itemView;
            nameView = (TextView)container.getChildAt(0);
            // Layout contract: the root is a ViewGroup with the name TextView at index 0 and the
            // ImageView at index 1.
            iconView = (ImageView)container.getChildAt(1);
        }

        /**
         * Only the resting case, status 0 without focus, gets normalTextColor and the tick image;
         * every other combination gets focusedTextColor and the selector drawable. For example,
         * status 0 with focus shows the selector drawable, and status 1 without focus shows
         * focusedTextColor.
         */
        public final void applyStatus(int status, boolean focused, SpeedGridAdapter adapter) {
            if (status == 0 && !focused) {
                nameView.setTextColor(adapter.normalTextColor);
                iconView.setImageResource(R.drawable.ic_tick);
            } else {
                nameView.setTextColor(adapter.focusedTextColor);
                iconView.setImageResource(R.drawable.grid_item_src_selector);
            }
        }
    }

    public SpeedGridAdapter(Context ctxt) {
        Resources resources = ctxt.getResources();
        inflater = LayoutInflater.from(ctxt);
        clickListener = new SpeedItemClickListener(this);
        keyListener = new SpeedItemKeyListener(this);
        focusListener = new SpeedItemFocusListener(this);

        focusedTextColor = ctxt.getColorStateList(R.color.lean_vod_play_text_color_selector);
        // A single fixed color built from a resource, whereas focusedTextColor is a state list.
        normalTextColor = ColorStateList.valueOf(resources.getColor(R.color.movie_details_page_set_item_f_text_color));
    }

    public void addListener(OnAdapterItemListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // Detaches the item listeners from this adapter so it can be collected
    public final void release() {
        // Afterwards owner is null in the shared listeners, so events on item views still on
        // screen return at their null check. This must be the last call: a second release or a
        // later addListener throws NullPointerException on the nulled fields.
        listeners.clear();
        listeners = null;
        clickListener.owner = null;
        clickListener = null;
        keyListener.owner = null;
        keyListener = null;
        focusListener.owner = null;
        focusListener = null;
    }

    public final void show(RecyclerView recyclerView, int position) {
        // Scrolls first, then posts RowScrollTask with the list and position, so the task runs
        // later on the UI thread rather than inside this call.
        recyclerView.scrollToPosition(position);
        recyclerView.post(new RowScrollTask(recyclerView, position, 1));
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.speed_grid_item, parent, false);
        return new SpeedItemHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        SpeedItemHolder speedHolder = (SpeedItemHolder)holder;
        DetailsRvItem speedItem = (DetailsRvItem)item;
        speedHolder.view.setTag(R.id.vh_data, speedItem);

        speedHolder.nameView.setText(speedItem.getKey());
        // The icon is visible only for status 0; for any other status the drawable that
        // applyStatus sets stays hidden.
        speedHolder.iconView.setVisibility(speedItem.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // Passes the view's current focus, so rebinding the focused item keeps the focused style.
        speedHolder.applyStatus(speedItem.getStatus(), speedHolder.view.isFocused(), this);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {

    }

    public static final class SpeedItemClickListener implements View.OnClickListener {
        public SpeedGridAdapter owner;

        public SpeedItemClickListener(SpeedGridAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null) { return ; }

            try {
                RecyclerView parent = (RecyclerView)v.getParent();
                int position = parent.getChildAdapterPosition(v);

                int size = owner.listeners.size();
                for (int i = 0;i < size;i++) {
                    owner.listeners.get(i).onItemClick(v, position);
                }
            }catch (Exception e) {
            }
        }
    }

    public static final class SpeedItemKeyListener implements View.OnKeyListener {
        public SpeedGridAdapter owner;

        public SpeedItemKeyListener(SpeedGridAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (owner == null) { return false; }

            // Listeners see only key-down events.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView parent = (RecyclerView) v.getParent();
                    int position = parent.getChildAdapterPosition(v);

                    int size = owner.listeners.size();
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemKeyCode(v, keyCode, event, position);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Always false, even after listeners have run, so every key continues to default
            // handling.
            return false;
        }
    }

    public static final class SpeedItemFocusListener implements View.OnFocusChangeListener {
        public SpeedGridAdapter owner;

        public SpeedItemFocusListener(SpeedGridAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) { return ; }

            try {
                RecyclerView parent = (RecyclerView)v.getParent();
                int position = parent.getChildAdapterPosition(v);

                if (hasFocus) {
                    int size = owner.listeners.size();
                    for (int i = 0;i < size;i++) {
                        owner.listeners.get(i).onItemSelected(v, position);
                    }
                }

                // Neither tag is null-checked: a view without them throws inside the try, the
                // catch swallows it, and the style stays as it was. Both gain and loss restyle,
                // passing hasFocus straight to applyStatus.
                DetailsRvItem item = (DetailsRvItem)v.getTag(R.id.vh_data);
                SpeedItemHolder holder = (SpeedItemHolder)v.getTag();

                holder.applyStatus(item.getStatus(), hasFocus, owner);
            }catch (Exception e) {
            }
        }
    }
}
