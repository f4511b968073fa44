/*
 * Presents each VodKind as a single TextView row in a leanback list and relays clicks, key presses
 * and focus gains on those rows to registered OnAdapterItemListener objects. The constructor
 * builds one click, one key and one focus listener, and every row view shares them; each listener
 * finds the row's adapter position through the RecyclerView that directly holds the row. Text
 * color follows the kind's status when the row is bound and switches while the row has focus. To
 * make that switch, the holder and the bound VodKind are stored as view tags, and the focus
 * listener reads them back.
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

public final class KindPresenter3 extends Presenter {
    public LayoutInflater inflater;
    public KindPresenter3.ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    /**
     * defaultTextColor wraps one fixed color, so it looks the same in every view state;
     * selectedTextColor is loaded as a state list, so its color can change with states such as
     * focus.
     */
    public ColorStateList defaultTextColor, selectedTextColor;
    // Set by listeners while handling onItemKeyCode to consume the key event.
    public boolean consumed;

    public KindPresenter3(Context context) {
        super();
        Resources resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new KindPresenter3.ClickListener(this);
        this.keyListener = new KindPresenter3.KeyListener(this);
        this.focusListener = new KindPresenter3.FocusListener(this);
        this.defaultTextColor = ColorStateList.valueOf(resources.getColor(R.color.movies_page_kind_item_f_text_color));
        this.selectedTextColor = context.getColorStateList(R.color.lean_item_text_selector_color_none);
    }

    /**
     * Listeners are called in the order they were added; addListener ignores null and any listener
     * already present by equals, so one event reaches each entry once.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();

    public void addListener(OnAdapterItemListener onAdapterItemListener) {
        if (onAdapterItemListener != null && !this.listeners.contains(onAdapterItemListener)) {
            this.listeners.add(onAdapterItemListener);
        }
    }

    public void delListener(OnAdapterItemListener onAdapterItemListener) {
        if (onAdapterItemListener != null) {
            this.listeners.remove(onAdapterItemListener);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        KindViewHolder vh = (KindViewHolder) viewHolder;
        VodKind kind = (VodKind) item;
        // The kind goes in the R.id.vh_data tag so FocusListener can later recolor the row from
        // its status; the plain tag already holds the KindViewHolder.
        vh.view.setTag(R.id.vh_data, kind);
        ((TextView) vh.view).setText(kind.getUiName());
        // Color is set on every bind because a recycled view keeps the text color of the kind it
        // showed before.
        vh.setStatusColor(kind.getStatus(), this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout root must be a TextView, since binding and setStatusColor cast the view to
        // one; attachToRoot is false because the list adds the view itself.
        return new KindViewHolder(this.inflater.inflate(R.layout.first_list_presenter_item, parent, false), this);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public static final class KindViewHolder extends ViewHolder {
        public KindViewHolder(View view, KindPresenter3 adapter) {
            super(view);
            view.setTag(this);
            view.setOnClickListener(adapter.clickListener);
            view.setOnKeyListener(adapter.keyListener);
            view.setOnFocusChangeListener(adapter.focusListener);
        }

        // Any non-zero status uses the selector colors, zero uses the plain default color.
        public final void setStatusColor(int status, KindPresenter3 adapter) {
            if (status != 0) {
                ((TextView) this.view).setTextColor(adapter.selectedTextColor);
            } else {
                ((TextView) this.view).setTextColor(adapter.defaultTextColor);
            }
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public KindPresenter3 adapter;

        public ClickListener(KindPresenter3 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            KindPresenter3 presenter = adapter;
            if (presenter == null) {
                return;
            }
            try {
                // The row must be a direct child of a RecyclerView; getChildAdapterPosition
                // returns NO_POSITION (-1) when the view is not tied to an adapter item, and that
                // value is passed on unchanged.
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);
                // The size is read once, so a listener added while dispatching is not called for
                // this click.
                int count = presenter.listeners.size();
                for (int i = 0; i < count; i++) {
                    presenter.listeners.get(i).onItemClick(view, position);
                }
            } catch (Exception e) {

            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public KindPresenter3 adapter;

        public KeyListener(KindPresenter3 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            KindPresenter3 presenter = adapter;
            if (presenter == null) {
                return false;
            }
            int action = event.getAction();
            // Key-up events always return false.
            if (action == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView recyclerView = (RecyclerView) view.getParent();
                    int position = recyclerView.getChildAdapterPosition(view);
                    int count = presenter.listeners.size();
                    // Reset before dispatch so a value from an earlier key press cannot carry
                    // over; whatever value is left after the last listener runs is what onKey
                    // returns.
                    adapter.consumed = false;
                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemKeyCode(view, keyCode, event, position);
                    }
                    // Returning true tells the framework the key was handled, so default handling
                    // such as moving focus is skipped.
                    return adapter.consumed;
                } catch (Exception e) {
                    // After an exception the method falls through and reports the key as not
                    // handled.
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public KindPresenter3 adapter;

        public FocusListener(KindPresenter3 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            KindPresenter3 presenter = adapter;
            if (presenter == null) {
                return;
            }
            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);
                // Listeners hear only focus gains; a focus loss still reaches the recoloring
                // below.
                if (hasFocus) {
                    int count = presenter.listeners.size();
                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemSelected(view, position);
                    }
                }
                KindViewHolder vh = (KindViewHolder) view.getTag();
                VodKind kind = (VodKind) view.getTag(R.id.vh_data);
                Objects.toString(vh);
                Objects.toString(kind);
                // Both tags must be present, so a view that was never bound is not recolored.
                // Example: gaining focus passes 2, which is non-zero and gives selectedTextColor;
                // losing focus with status 0 returns the row to defaultTextColor.
                if (vh != null && kind != null) {
                    // A focused item is colored as status 2, otherwise by its own status.
                    vh.setStatusColor(hasFocus ? 2 : kind.getStatus(), adapter);
                }
            } catch (Exception e) {

            }
        }


    }

}
