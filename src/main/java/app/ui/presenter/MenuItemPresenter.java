/*
 * Presents VodKind entries in a Leanback row whose item layout wraps the name TextView in a
 * container, picks one of two color state lists by status, and forwards clicks, key-down events
 * and focus gains to registered OnAdapterItemListener objects. The constructor creates the three
 * view listeners once, and every item view shares them. Each listener reads the adapter position
 * from the parent RecyclerView before notifying listeners in insertion order. The holder lives in
 * each view's plain tag and the bound kind under R.id.vh_data, which is how the focus listener
 * reaches both.
 */
package app.ui.presenter;

import android.content.Context;
import android.content.res.ColorStateList;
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

public final class MenuItemPresenter extends Presenter {
    /**
     * Reset to false before each key-down dispatch and returned afterwards; a listener must set it
     * to true during onItemKeyCode to consume the key.
     */
    public boolean keyHandled;
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public MenuItemClickListener clickListener;
    public MenuItemKeyListener keyListener;
    public MenuItemFocusListener focusListener;
    public ColorStateList enabledTextColor;
    public ColorStateList disabledTextColor;

    public static final class MenuItemHolder extends ViewHolder {
        public TextView nameView;

        public MenuItemHolder(View itemView, MenuItemPresenter adapter) {
            super(itemView);
            itemView.setTag(this);

            // Requires the presenter's listener fields to be set, which its constructor does
            // before any holder can be created.
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);

            ViewGroup container = (ViewGroup) itemView;
            // Assumes the layout's root is a ViewGroup whose first child is the name TextView; any
            // other shape throws ClassCastException here.
            nameView = (TextView)container.getChildAt(0);
        }
    }

    public MenuItemPresenter(Context ctxt) {
        ctxt.getResources();
        inflater = LayoutInflater.from(ctxt);
        clickListener = new MenuItemClickListener(this);
        keyListener = new MenuItemKeyListener(this);
        focusListener = new MenuItemFocusListener(this);

        // Both are state lists, so the shown color can still follow the view's own state, such as
        // focus, without being swapped in code.
        enabledTextColor = ctxt.getColorStateList(R.color.lean_item_text_selector_color_sel);
        disabledTextColor = ctxt.getColorStateList(R.color.lean_item_text_selector_color_none);
    }

    public void addListener(OnAdapterItemListener listener) {
        // Null and duplicate listeners are skipped, so each registered listener is called once per
        // event.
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
        View view = inflater.inflate(R.layout.menu_item_presenter_item, parent, false);
        return new MenuItemHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        MenuItemHolder viewHolder = (MenuItemHolder)holder;
        VodKind kind = (VodKind)item;
        viewHolder.nameView.setText(kind.getUiName());
        viewHolder.view.setTag(R.id.vh_data, kind);

        // Any nonzero status takes disabledTextColor and zero takes enabledTextColor.
        if (kind.getStatus() != 0) {
            viewHolder.nameView.setTextColor(disabledTextColor);
        } else {
            viewHolder.nameView.setTextColor(enabledTextColor);
        }
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {

    }

    public static final class MenuItemClickListener implements View.OnClickListener {
        public MenuItemPresenter owner;

        public MenuItemClickListener(MenuItemPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null) { return ; }

            try {
                // A view not hosted directly by a RecyclerView makes this cast throw; the catch
                // swallows it and no listener is notified.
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

    public static final class MenuItemKeyListener implements View.OnKeyListener {
        public MenuItemPresenter owner;

        public MenuItemKeyListener(MenuItemPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (owner == null) { return false; }

            // Key-up and other actions skip dispatch and return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView parent = (RecyclerView) v.getParent();
                    int position = parent.getChildAdapterPosition(v);

                    int size = owner.listeners.size();

                    owner.keyHandled = false;
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemKeyCode(v, keyCode, event, position);
                    }
                    // A throwing listener ends the pass early, and the method falls through to
                    // return false.
                    return owner.keyHandled;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    public static final class MenuItemFocusListener implements View.OnFocusChangeListener {
        public MenuItemPresenter owner;

        public MenuItemFocusListener(MenuItemPresenter owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) { return ; }

            try {
                RecyclerView parent = (RecyclerView) v.getParent();
                int position = parent.getChildAdapterPosition(v);

                // Only focus gains are reported; a loss just reapplies the color.
                if (hasFocus) {
                    int size = owner.listeners.size();
                    for (int i = 0; i < size; i++) {
                        owner.listeners.get(i).onItemSelected(v, position);
                    }
                }

                MenuItemHolder holder = (MenuItemHolder)v.getTag();
                VodKind kind = (VodKind)v.getTag(R.id.vh_data);

                Objects.toString(holder);
                Objects.toString(kind);

                // Focus does not change which list is chosen: the same status rule as
                // onBindViewHolder is reapplied, so a kind with status 0 keeps enabledTextColor on
                // both gain and loss.
                if (holder != null && kind != null) {
                    if (kind.getStatus() != 0) {
                        holder.nameView.setTextColor(owner.disabledTextColor);
                    } else {
                        holder.nameView.setTextColor(owner.enabledTextColor);
                    }
                }
            }catch (Exception e) {

            }
        }
    }
}
