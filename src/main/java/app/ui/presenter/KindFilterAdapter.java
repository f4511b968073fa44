/*
 * Presents VodKind entries as single-TextView items in a Leanback row, colors each one by its
 * status, and forwards item clicks, key-down events and focus gains to registered
 * OnAdapterItemListener objects. The constructor creates one click, key and focus listener, and
 * every item view shares them. Each listener finds the item's adapter position through the parent
 * RecyclerView, then loops over the listeners list in insertion order. A view's plain tag holds
 * its holder and its R.id.vh_data tag holds the bound kind, which lets the focus listener restyle
 * a view from the View alone.
 */
package app.ui.presenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;
import java.util.Objects;

public final class KindFilterAdapter extends Presenter {
    /**
     * Registered callbacks, kept free of nulls and duplicates by addListener and walked in
     * insertion order on every event.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public KindItemClickListener clickListener;
    public KindItemKeyListener keyListener;
    public KindItemFocusListener focusListener;
    public ColorStateList normalTextColor;
    public ColorStateList highlightTextColor;

    /**
     * Result slot for key dispatch: it is reset to false before each key-down pass and returned
     * afterwards, so a listener that wants to consume the key sets it to true during its
     * onItemKeyCode call.
     */
    public boolean keyHandled;

    public static final class KindItemHolder extends ViewHolder {
        public KindItemHolder(View itemView, KindFilterAdapter adapter) {
            super(itemView);
            // Lets the focus listener get from a bare View back to its holder.
            itemView.setTag(this);

            // The presenter's listener fields must already be set here; the constructor creates
            // them before any holder can exist, and every item view shares the same three
            // instances.
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
        }

        /**
         * Any nonzero status selects the highlight list and zero selects the normal one. For
         * example, 0 gives normalTextColor, while 1 or the focus value 2 gives highlightTextColor.
         */
        public final void applyStatusColor(int status, KindFilterAdapter adapter) {
            TextView tv = (TextView)view;
            if (status != 0) {
                tv.setTextColor(adapter.highlightTextColor);
            } else {
                tv.setTextColor(adapter.normalTextColor);
            }
        }
    }

    public KindFilterAdapter(Context ctxt) {
        Resources resources = ctxt.getResources();

        inflater = LayoutInflater.from(ctxt);
        clickListener = new KindItemClickListener(this);
        keyListener = new KindItemKeyListener(this);
        focusListener = new KindItemFocusListener(this);
        // The normal color is a single fixed color built from a resource, so it ignores view
        // state. The highlight is a full state list read from a resource.
        normalTextColor = ColorStateList.valueOf(resources.getColor(R.color.movies_page_kind_item_f_text_color));
        highlightTextColor = ctxt.getColorStateList(R.color.lean_item_text_selector_color_none);
    }

    public void addListener(OnAdapterItemListener listener) {
        // Null is ignored, and a listener already present by equals is not added again, so it is
        // notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delListener(OnAdapterItemListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = inflater.inflate(R.layout.second_list_presenter_item, parent, false);
        return new KindItemHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        KindItemHolder viewHolder = (KindItemHolder)holder;
        VodKind kind = (VodKind)item;
        // Stored under a keyed tag so it does not overwrite the holder kept in the plain tag.
        viewHolder.view.setTag(R.id.vh_data, kind);

        ((TextView)viewHolder.view).setText(kind.getUiName());
        // Paints the resting color from the kind's own status; the focus listener later overrides
        // it while the item has focus.
        viewHolder.applyStatusColor(kind.getStatus(), this);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {

    }

    public static final class KindItemClickListener implements View.OnClickListener {
        public KindFilterAdapter owner;

        public KindItemClickListener(KindFilterAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null) { return ; }

            try {
                // The cast throws if the item is not hosted directly in a RecyclerView; the catch
                // swallows it and no listener is called. The position can be
                // RecyclerView.NO_POSITION while the adapter is updating.
                RecyclerView parent = (RecyclerView) v.getParent();
                int position = parent.getChildAdapterPosition(v);

                int size = owner.listeners.size();
                for (int i = 0;i < size;i++) {
                    owner.listeners.get(i).onItemClick(v, position);
                }
            }catch (Exception e){
            }

        }
    }

    public static final class KindItemKeyListener implements View.OnKeyListener {
        public KindFilterAdapter owner;

        public KindItemKeyListener(KindFilterAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (owner == null) { return false; }

            // Only key-down reaches the listeners; key-up and other actions fall through and
            // return false, leaving them to default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView parent = (RecyclerView) v.getParent();
                    int position = parent.getChildAdapterPosition(v);

                    int size = owner.listeners.size();

                    owner.keyHandled = false;
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemKeyCode(v, keyCode, event, position);
                    }
                    // If a listener throws, the catch falls through to the final return false.
                    return owner.keyHandled;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    public static final class KindItemFocusListener implements View.OnFocusChangeListener {
        public KindFilterAdapter owner;

        public KindItemFocusListener(KindFilterAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) { return ; }

            try {
                RecyclerView parent = (RecyclerView) v.getParent();
                int position = parent.getChildAdapterPosition(v);

                // Listeners hear only focus gains; losing focus just restyles the item.
                if (hasFocus) {
                    int size = owner.listeners.size();
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemSelected(v, position);
                    }
                }

                KindItemHolder kindItemHolder = (KindItemHolder)v.getTag();
                VodKind kind = (VodKind)v.getTag(R.id.vh_data);

                Objects.toString(kindItemHolder);
                Objects.toString(kind);

                if (kindItemHolder != null && kind != null) {
                    // Gaining focus forces status 2 so the highlight shows. Losing it returns to
                    // the kind's own status, so a kind with status 0 goes back to the normal color
                    // and one with status 1 keeps the highlight.
                    int status = hasFocus ? 2 : kind.getStatus();
                    kindItemHolder.applyStatusColor(status, owner);
                }
            }catch (Exception e) {

            }
        }
    }
}
