/*
 * Presents VodKind entries as items with an icon, a name and an indicator line, all styled from
 * the kind's status and the view's focus. The constructor builds one click, key and focus
 * listener, and every item view shares them. Each listener resolves the adapter position through
 * the parent RecyclerView and notifies the registered OnAdapterItemListener objects in order. The
 * holder is kept in the view's plain tag and the bound kind under R.id.vh_data, so the focus
 * listener can restyle a view by itself, forcing the selected style while the item has focus.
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

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;
import java.util.Objects;

public final class ScreenPresenter extends Presenter {
    /**
     * Reset to false before each key-down pass and returned after it; a listener consumes the key
     * by setting this to true during onItemKeyCode.
     */
    public boolean keyHandled;
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public ScreenItemClickListener clickListener;
    public ScreenItemKeyListener keyListener;
    public ScreenItemFocusListener focusListener;
    public ColorStateList selectedTextColor;
    public ColorStateList normalTextColor;

    public static final class ScreenItemHolder extends ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View indicatorView;

        public ScreenItemHolder(View itemView, ScreenPresenter adapter) {
            super(itemView);
            itemView.setTag(this);

            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnKeyListener(adapter.keyListener);
            // Shares the presenter's listener instances, which must already exist; the constructor
            // creates them before any holder.
            itemView.setOnFocusChangeListener(adapter.focusListener);

            ViewGroup itemGroup = (ViewGroup) itemView;
            // Layout contract: the root's first child is a group holding the icon at index 0 and
            // the name at index 1, and the root's child at index 2 is the indicator. Any other
            // shape throws ClassCastException here.
            ViewGroup container = (ViewGroup) itemGroup.getChildAt(0);

            iconView = (ImageView)container.getChildAt(0);
            nameView = (TextView)container.getChildAt(1);
            indicatorView = itemGroup.getChildAt(2);
        }

        /**
         * Any nonzero status gives the selected look and zero the normal one. Traced: status 1 on
         * an unfocused view gives a selected name and icon tint with a visible, selected-tinted
         * indicator. The same status on a focused view hides the indicator. Status 0 gives normal
         * tints and a visible indicator.
         */
        public final void applyStatusStyle(int status, ScreenPresenter adapter) {
            if (status != 0) {
                nameView.setTextColor(adapter.selectedTextColor);
                iconView.setImageTintList(adapter.selectedTextColor);
                // do not show indicator line if focused
                if (view.isFocused()) {
                    indicatorView.setVisibility(View.GONE);
                } else {
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.setBackgroundTintList(adapter.selectedTextColor);
                }
            } else {
                nameView.setTextColor(adapter.normalTextColor);
                iconView.setImageTintList(adapter.normalTextColor);
                // Both branches set the indicator's visibility, so a recycled view that had its
                // line hidden gets it back.
                indicatorView.setBackgroundTintList(adapter.normalTextColor);
                indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public ScreenPresenter(Context ctxt) {
        Resources resources = ctxt.getResources();

        inflater = LayoutInflater.from(ctxt);
        clickListener = new ScreenItemClickListener(this);
        keyListener = new ScreenItemKeyListener(this);
        focusListener = new ScreenItemFocusListener(this);
        // selectedTextColor is a state list and also serves as the icon and indicator tint;
        // normalTextColor is one fixed color from a resource.
        selectedTextColor = ctxt.getColorStateList(R.color.screen_name_text_color);
        normalTextColor = ColorStateList.valueOf(resources.getColor(R.color.movies_page_kind_item_f_text_color));
    }

    public void addListener(OnAdapterItemListener listener) {
        // Nulls and duplicates are dropped, so each listener is notified once per event.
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
        View view = inflater.inflate(R.layout.screen_item, parent, false);
        return new ScreenItemHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        ScreenItemHolder viewHolder = (ScreenItemHolder)holder;
        VodKind kind = (VodKind)item;
        viewHolder.view.setTag(R.id.vh_data, kind);

        // The name is the kind's own; the icon stays the layout's, as a kind has none.
        viewHolder.nameView.setText(kind.getUiName());
        // Colors follow the kind's status at bind time; the focus listener then overrides them
        // while the item has focus.
        viewHolder.applyStatusStyle(kind.getStatus(), this);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {

    }

    public static final class ScreenItemClickListener implements View.OnClickListener {
        public ScreenPresenter owner;

        public ScreenItemClickListener(ScreenPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null) { return ; }

            try {
                // The cast fails if the parent is not a RecyclerView; the exception is swallowed
                // and no listener runs. The position may be RecyclerView.NO_POSITION during
                // adapter updates.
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

    public static final class ScreenItemKeyListener implements View.OnKeyListener {
        public ScreenPresenter owner;

        public ScreenItemKeyListener(ScreenPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (owner == null) { return false; }

            // Only key-down events are dispatched; every other action returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView parent = (RecyclerView) v.getParent();
                    int position = parent.getChildAdapterPosition(v);

                    int size = owner.listeners.size();

                    owner.keyHandled = false;
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemKeyCode(v, keyCode, event, position);
                    }
                    // If a listener throws, the method falls through to return false.
                    return owner.keyHandled;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    public static final class ScreenItemFocusListener implements View.OnFocusChangeListener {
        public ScreenPresenter owner;

        public ScreenItemFocusListener(ScreenPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) { return ; }

            try {
                RecyclerView parent = (RecyclerView) v.getParent();
                int position = parent.getChildAdapterPosition(v);

                // Listeners are notified only when focus arrives.
                if (hasFocus) {
                    int size = owner.listeners.size();
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemSelected(v, position);
                    }
                }

                ScreenItemHolder holder = (ScreenItemHolder)v.getTag();
                VodKind kind = (VodKind)v.getTag(R.id.vh_data);

                Objects.toString(holder);
                Objects.toString(kind);

                if (holder != null && kind != null) {
                    // A focus gain forces status 2, so the item takes the selected style, with its
                    // indicator hidden when the view reports itself focused. On loss the kind's
                    // own status returns: 0 goes back to normal, and 1 goes to selected with the
                    // indicator shown.
                    int status = hasFocus ? 2 : kind.getStatus();
                    holder.applyStatusStyle(status, owner);
                }
            }catch (Exception e) {

            }
        }
    }
}
