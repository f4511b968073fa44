/*
 * Shows the channels in datas using the channel row layout. One focus, key, click and long-click
 * handler per adapter serves every row, and each finds the row's channel through chalOf from the
 * view's adapter position. A click plays the channel by number on the live page's handler and
 * dismisses the window. A long click asks the page to toggle the favourite. Releasing Back
 * dismisses the window. Gaining focus records the row's position in focusIndex.
 */
package adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.live.LivePage;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;

import menu.RecomWindow;

/**
 * The recommendation list (channels a voice search found): choosing one plays it by number and
 * closes the window; a long press toggles it as a favourite.
 */
public final class RecomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list expected to hold Chal objects; onBindViewHolder and chalOf cast each element.
     */
    public ArrayList datas = new ArrayList();
    public ArrayList allDatas = new ArrayList();
    /**
     * -1 until a row first gets focus. After that it is the last focused row's position, which is
     * -1 if that row had no adapter position.
     */
    public int focusIndex = -1;
    /**
     * chalOf and FocusHandler read positions from this view, so it must be the RecyclerView the
     * rows are attached to.
     */
    public RecyclerView listView;
    public RecomWindow window;
    public FocusHandler focusHandler = new FocusHandler(this);
    public KeyHandler keyHandler = new KeyHandler(this);
    public ClickHandler clickHandler = new ClickHandler(this);
    public LongClickHandler longClickHandler = new LongClickHandler(this);

    public RecomListAdapter(RecyclerView listView, RecomWindow window) {
        this.listView = listView;
        this.window = window;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chal_item, parent, false);
        view.setOnFocusChangeListener(focusHandler);
        view.setOnKeyListener(keyHandler);
        view.setOnClickListener(clickHandler);
        view.setOnLongClickListener(longClickHandler);
        // The holder is empty, so every bind looks its text views up again with findViewById.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Chal chal = (Chal) datas.get(position);
        ((TextView) holder.itemView.findViewById(R.id.live_chan_num)).setText(String.valueOf(chal.getNumber()));
        ((TextView) holder.itemView.findViewById(R.id.live_chan_name)).setText(chal.getShowName());
    }

    @Override
    public int getItemCount() {
        // A null datas counts as no rows.
        return datas == null ? 0 : datas.size();
    }

    Chal chalOf(View view) {
        int position = listView.getChildAdapterPosition(view);
        // getChildAdapterPosition gives -1 for a view without a position. That, and any index past
        // the end, gives null, which the handlers treat as nothing to do.
        return position < 0 || position >= getItemCount() ? null : (Chal) datas.get(position);
    }

    public static final class FocusHandler implements View.OnFocusChangeListener {
        public RecomListAdapter adapter;

        FocusHandler(RecomListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is recorded; losing it leaves focusIndex on the last focused row.
            if (adapter != null && hasFocus) {
                adapter.focusIndex = adapter.listView.getChildAdapterPosition(v);
            }
        }
    }

    public static final class KeyHandler implements View.OnKeyListener {
        public RecomListAdapter adapter;

        KeyHandler(RecomListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on the key-up of Back and consumes it. The key-down, and every other key, go on
            // to default handling.
            if (adapter != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                adapter.window.dismiss();
                return true;
            }
            return false;
        }
    }

    public static final class ClickHandler implements View.OnClickListener {
        public RecomListAdapter adapter;

        ClickHandler(RecomListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            Chal chal = adapter == null ? null : adapter.chalOf(v);
            // Nothing happens, and the window stays open, when there is no live page handler or
            // page.
            if (chal != null && LivePage.mHandler != null && LivePage.mHandler.page != null) {
                LivePage.mHandler.page.startNumPlayTask(String.valueOf(chal.getNumber()));
                adapter.window.dismiss();
            }
        }
    }

    public static final class LongClickHandler implements View.OnLongClickListener {
        public RecomListAdapter adapter;

        LongClickHandler(RecomListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            Chal chal = adapter == null ? null : adapter.chalOf(v);
            if (chal != null && LivePage.mHandler != null && LivePage.mHandler.page != null) {
                LivePage.mHandler.page.startFavTask(chal, v);
            }
            // Returning true consumes the long press, so the click handler does not also play the
            // channel. For a view with no channel it returns false.
            return chal != null;
        }
    }
}
