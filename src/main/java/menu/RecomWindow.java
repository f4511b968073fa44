/*
 * Builds a focusable, full-height popup around a vertical list of recommended channels, whose
 * adapter also holds this window. Nothing here shows the window. dismiss closes it only when it is
 * showing, and a BACK released on the content view calls dismiss. requestListFocus gives the first
 * laid-out row the focus.
 */
package menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import adapters.RecomListAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.timi.tv.s703.mkcp.R;

/** The popup listing the channels a voice search recommends. */
public final class RecomWindow {
    public Activity activity;
    public View contentView;
    public PopupWindow window;
    public RecomListAdapter adapter;
    public WindowKeyHandler windowKeyHandler;

    public RecomWindow(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_recom_window, null);
        RecyclerView list = contentView.findViewById(R.id.live_recom_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecomListAdapter(list, this);
        list.setAdapter(adapter);
        // Focusable is true so the popup takes key events, which the BACK handler relies on.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        windowKeyHandler = new WindowKeyHandler(this);
        contentView.setOnKeyListener(windowKeyHandler);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** Gives the first row the focus once the list is laid out. */
    public void requestListFocus() {
        if (adapter != null && adapter.listView != null) {
            RecyclerView list = adapter.listView;
            // Posting waits for the pending layout so rows exist; if the list still has no
            // children, nothing gets focus. getChildAt(0) is the first attached row, which after
            // scrolling is not position 0.
            list.post(() -> {
                View first = list.getChildAt(0);
                if (first != null) {
                    first.requestFocus();
                }
            });
        }
    }

    public static final class WindowKeyHandler implements View.OnKeyListener {
        public RecomWindow owner;

        WindowKeyHandler(RecomWindow owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the UP of BACK dismisses; the DOWN returns false.
            if (owner != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                owner.dismiss();
                return true;
            }
            return false;
        }
    }
}
