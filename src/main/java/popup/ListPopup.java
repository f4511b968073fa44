/*
 * The popup's whole content is a horizontal RecyclerView, full width and 60 dp tall, backed by
 * ItemAdapter's name list. setItems replaces that list and then redraws every row. Rows are
 * focusable TextViews built in code. Each row gets a KeyHandler made from the adapter and 1 when
 * it is created, and a fresh click listener each time it is bound.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.KeyHandler;
import app.util.AppUtils;

import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line list of names shown in a PopupWindow across the top of the screen. A click hands the
 * position to the adapter's listener; each item's keys go to KeyHandler (DOWN closes the popup
 * through the listener's page).
 */
public final class ListPopup {
    /** Receives the position of the clicked item. */
    public interface OnItemListener {
        void onItemClick(int position);
    }

    public final PopupWindow popupWindow;
    public final RecyclerView listView;
    public final ItemAdapter adapter;

    public ListPopup(Context context, OnItemListener listener) {
        adapter = new ItemAdapter(listener);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
        listView.setBackgroundColor(context.getResources().getColor(R.color.home_page_ex_popup_bg_color));
        int height = AppUtils.dpToPx(60);
        // Focusable is true so the popup takes D-pad keys for its rows.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This is the height passed in at construction, 60 dp in pixels, not a measured size.
     */
    public int getHeight() {
        return popupWindow.getHeight();
    }

    public void setItems(List<String> names) {
        adapter.names.clear();
        adapter.names.addAll(names);
        adapter.notifyDataSetChanged();
    }

    public static final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public OnItemListener listener;
        public final ArrayList<String> names = new ArrayList<>();

        public ItemAdapter(OnItemListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int pad = AppUtils.dpToPx(16);
            // 16 dp left and right, 8 dp top and bottom.
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setFocusable(true);
            view.setBackgroundResource(R.drawable.home_page_ex_popup_item_bg);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // One KeyHandler per created row, shared by every position the row is later bound to.
            view.setOnKeyListener(new KeyHandler(this, 1));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(names.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of captured at bind time, so a
                    // row moved by a later change reports its current index. During a pending
                    // update it is NO_POSITION and the click is ignored, as it is when listener is
                    // null.
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }
}
