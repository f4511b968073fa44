/*
 * Presents VodKind items in a leanback row as single-text cells and passes remote-control key
 * presses on those cells to registered listeners. onCreateViewHolder inflates the layout named by
 * layoutId and builds a KindViewHolder. The holder attaches the presenter's one shared
 * KindKeyListener to the cell. onBindViewHolder writes the kind's UI name into the cell's first
 * child. On each key press, the listener finds the cell's adapter position and calls onItemKeyCode
 * on each listener in the list that addItemListener and delItemListener maintain.
 */
package app.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;

public final class KindPresenter2 extends Presenter {
    public static final class KindViewHolder extends Presenter.ViewHolder {
        public TextView name;

        public KindViewHolder(View view, KindPresenter2 kindPresenter2) {
            super(view);
            view.setOnKeyListener(kindPresenter2.onKeyListener);
            // The inflated root must be a ViewGroup whose first child is a TextView; a layout with
            // another child order throws a ClassCastException when the holder is built.
            this.name = (TextView) ((ViewGroup) view).getChildAt(0);
        }
    }

    /**
     * One instance serves every holder of its presenter, so the pressed item is worked out from
     * the view argument, not from holder state.
     */
    public static final class KindKeyListener implements View.OnKeyListener {
        public KindPresenter2 kindPresenter;

        public KindKeyListener(KindPresenter2 kindPresenter2) {
            this.kindPresenter = kindPresenter2;
        }

        @Override
        @SuppressLint({"LongLogTag"})
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only ACTION_DOWN is forwarded, so listeners see each press once.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (this.kindPresenter != null) {
                    try {
                        int childAdapterPosition;
                        ViewParent parent = view.getParent();
                        // the item may be wrapped in a container inside the RecyclerView
                        if (parent instanceof RecyclerView) {
                            childAdapterPosition = ((RecyclerView) parent).getChildAdapterPosition(view);
                        } else {
                            // If the view has no parent, or the grandparent is not a RecyclerView,
                            // an exception is thrown here and caught below, and no listener hears
                            // that press.
                            childAdapterPosition = ((RecyclerView) parent.getParent()).getChildAdapterPosition((View) parent);
                        }
                        // The position can be RecyclerView.NO_POSITION (-1), for example while the
                        // item is being removed; it is passed to listeners unchanged.
                        int size = this.kindPresenter.listeners.size();
                        for (int i = 0; i < size; i++) {
                            this.kindPresenter.listeners.get(i).onItemKeyCode(view, keyCode, keyEvent, childAdapterPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the framework's own focus movement
            // and key handling still run after the listeners.
            return false;
        }
    }

    public int layoutId;
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public KindKeyListener onKeyListener;

    public KindPresenter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        // layoutId is public and is read in onCreateViewHolder for each new holder. A change affects
        // only holders made after it.
        this.layoutId = R.layout.home_page_ex_row_data_single_text_v;
        this.onKeyListener = new KindKeyListener(this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        KindViewHolder holder = (KindViewHolder) viewHolder;
        // Items must be VodKind; any other type throws a ClassCastException here.
        holder.name.setText(((VodKind) item).getUiName());
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params and the row adds the
        // view itself.
        return new KindViewHolder(this.inflater.inflate(this.layoutId, viewGroup, false), this);
    }

    public void addItemListener(OnAdapterItemListener onAdapterItemListener) {
        // contains compares with equals, so an equal listener is not added twice; null is ignored,
        // which keeps null entries out of the dispatch loop.
        if (onAdapterItemListener != null && !this.listeners.contains(onAdapterItemListener)) {
            this.listeners.add(onAdapterItemListener);
        }
    }

    public void delItemListener(OnAdapterItemListener onAdapterItemListener) {
        if (onAdapterItemListener != null) {
            // ArrayList.remove drops only the first equal entry, and addItemListener allows at
            // most one.
            this.listeners.remove(onAdapterItemListener);
        }
    }
}
