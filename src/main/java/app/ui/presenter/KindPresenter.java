/*
 * Shows a row of category names and forwards clicks and key-down events to registered adapter item
 * listeners. It also keeps one category colored while focus is elsewhere. Pressing D-pad down on a
 * category marks it with focusColor and stores its holder in selectedHolder. Pressing up, or any
 * category gaining focus, returns the stored holder to white and forgets it. The three listeners
 * are created once per presenter and shared by all item views; each finds the item position from
 * the parent RecyclerView when the event arrives.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.live.ViewUpdateRunnable;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

import java.util.ArrayList;

public final class KindPresenter extends Presenter {
    public LayoutInflater inflater;
    /**
     * Holder last marked by D-pad down; updateSelection(false, ...) resets its color and sets this
     * field to null.
     */
    public KindViewHolder selectedHolder;
    /**
     * Created in the constructor, so the null checks in addListener and delListener only matter if
     * this public field is later replaced.
     */
    public ArrayList<com.linklib.listeners.OnAdapterItemListener> listeners;
    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;
    public int focusColor;
    public int unfocusColor;

    public void addListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null || listeners == null || listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }
    public void delListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null || listeners == null){
            return;
        }
        listeners.remove(listener);
    }

    public KindPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.listeners = new ArrayList<>();
        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);
        focusColor = context.getResources().getColor(R.color.home_ex_kind_item_f_text_color);
        // Unselected text is opaque white (ARGB 0xffffffff); the selected color comes from a
        // resource.
        unfocusColor = 0xffffffff;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        View root = inflater.inflate(R.layout.home_page_ex_kind_item, parent, false);
        KindViewHolder holder = new KindViewHolder(root,this);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        KindViewHolder kindHolder = (KindViewHolder) holder;
        VodKind kind = (VodKind) item;
        kindHolder.nameView.setText(kind.getUiName());
        // The item's refresh flag goes only into the view tag. The text color comes from the
        // holder's own refreshBg, which binding leaves as it was and only updateSelection changes.
        kindHolder.view.setTag(kind.isRefreshBg());
        kindHolder.setSelectedState(kindHolder.refreshBg,this);
    }
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
    public static final class KindViewHolder extends Presenter.ViewHolder {
        public TextView nameView;
        public boolean refreshBg;
        public KindViewHolder(View view, KindPresenter presenter) {
            super(view);
            // The item layout's root must itself be a TextView.
            nameView = (TextView) view;
            view.setOnClickListener(presenter.clickListener);
            view.setOnKeyListener(presenter.keyListener);
            view.setOnFocusChangeListener(presenter.focusListener);
        }

        public final void setSelectedState(boolean selected, KindPresenter presenter) {
            // refreshBg records whether this holder currently shows the selected color.
            this.refreshBg = selected;
            int textColor = selected ? presenter.focusColor : presenter.unfocusColor;
            nameView.setTextColor(textColor);
        }
    }
    public static final class KindFocusListener implements View.OnFocusChangeListener{
        public KindPresenter owner;
        public KindFocusListener(KindPresenter presenter){
            owner = presenter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            KindPresenter presenter = owner;
            if (presenter == null)return;
            // Only focus gain is handled, and it clears the stored selection whichever category
            // gains focus.
            if (hasFocus) {
                try {
                    View parent = (View) view.getParent();
                    RecyclerView rv = (RecyclerView)parent;
                    int position =rv.getChildAdapterPosition(view);
                    presenter.updateSelection(false, (RecyclerView) view.getParent(), position);
                }catch (Exception e){
                }
            }
        }
    }
    public static final class KindClickListener implements View.OnClickListener{
        public KindPresenter owner;
        public KindClickListener(KindPresenter presenter){
            owner = presenter;
        }

        @Override
        public void onClick(View view) {
            KindPresenter presenter = owner;
            if (presenter == null)return;
            try {
                View parent = (View) view.getParent();
                RecyclerView rv = (RecyclerView)parent;
                int position = rv.getChildAdapterPosition(view);
                int size = presenter.listeners.size();
                for (int j=0;j<size;j++){
                    presenter.listeners.get(j).onItemClick(view,position);
                }
            }catch (Exception e){
            }
        }
    }
    public static final class KindKeyListener implements View.OnKeyListener{
        public KindPresenter owner;
        public KindKeyListener(KindPresenter presenter){
            owner = presenter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            KindPresenter presenter = owner;
            if (presenter == null)return false;
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    View parent = (View) view.getParent();
                    RecyclerView rv = (RecyclerView)parent;
                    int position = rv.getChildAdapterPosition(view);
                    // Up clears and down sets the selection before the listeners run, so listeners
                    // see the updated colors; any other key only reaches the listeners.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            presenter.updateSelection(false, (RecyclerView) view.getParent(), position);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            presenter.updateSelection(true, (RecyclerView) view.getParent(), position);
                            break;
                    }
                    int size = presenter.listeners.size();
                    for (int j=0;j<size;j++){
                        presenter.listeners.get(j).onItemKeyCode(view,keyCode,keyEvent,position);
                    }
                }catch (Exception e){
                }
            }
            // Returning false keeps the key unconsumed, so default D-pad focus movement still
            // happens.
            return false;
        }
    }

    public final void updateSelection(boolean selected, RecyclerView rv, int position) {
        if (selected) {
            // The holder at this position must be laid out and come from an ItemBridgeAdapter;
            // otherwise the cast or a null holder throws. The key listener's catch then absorbs
            // the exception, and the listener dispatch for that key is skipped.
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
            KindViewHolder newHolder = (KindViewHolder) ((ItemBridgeAdapter.ViewHolder) vh).getViewHolder();
            this.selectedHolder = newHolder;
            newHolder.setSelectedState(true,this);
        }else{
            // With nothing stored, this branch does nothing, so repeated clears have no effect.
            if (selectedHolder != null){
                selectedHolder.setSelectedState(false,this);
                selectedHolder = null;
            }
        }
    }

    public final void scrollToKind(HorizontalGridView horizontalGridView, int adapterPosition) {
        // Negative positions are ignored, so nothing scrolls or gets posted.
        if (adapterPosition < 0) {
            return;
        }
        horizontalGridView.scrollToPosition(adapterPosition);
        // The runnable is posted, so it runs after the scroll request on a later pass of the
        // view's message queue.
        horizontalGridView.post(new ViewUpdateRunnable(horizontalGridView, adapterPosition, 3));
    }
}
