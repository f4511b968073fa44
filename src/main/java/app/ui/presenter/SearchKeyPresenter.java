/*
 * Presents each item, a String, as a search key cell whose first child TextView shows the string,
 * and relays clicks, key-down presses and focus gains on the cells to registered
 * OnAdapterItemListener objects. The constructor builds one click, one key and one focus listener,
 * and every cell shares them; each listener resolves the cell's adapter position through the
 * RecyclerView that directly holds it. The key listener returns false on every path, so listeners
 * can observe keys while the framework still processes them.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;

import java.util.ArrayList;

public final class SearchKeyPresenter extends Presenter {
    public LayoutInflater inflater;
    public ClickListener clickHandler;
    public KeyListener keyHandler;
    public FocusListener focusHandler;

    public SearchKeyPresenter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.clickHandler = new ClickListener(this);
        this.keyHandler = new KeyListener(this);
        this.focusHandler = new FocusListener(this);
    }

    /**
     * Listeners run in insertion order; null and equal duplicates are not added, and delListener
     * ignores null.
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
        SearchKeyViewHolder holder = (SearchKeyViewHolder) viewHolder;
        String keyName = (String) item;
        holder.keyLabel.setText(keyName);
        // The key string is also kept as the view's tag, so a listener given the view can read the
        // key name directly.
        holder.view.setTag(keyName);
    }

    @Override
    public SearchKeyViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the list adds the view itself; the root must be a
        // ViewGroup whose first child is a TextView.
        return new SearchKeyViewHolder(inflater.inflate(R.layout.search_page_key_item_layout, parent, false), this);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public static final class SearchKeyViewHolder extends ViewHolder {
        public TextView keyLabel;

        public SearchKeyViewHolder(View view, SearchKeyPresenter adapter) {
            super(view);
            view.setOnClickListener(adapter.clickHandler);
            view.setOnKeyListener(adapter.keyHandler);
            view.setOnFocusChangeListener(adapter.focusHandler);
            keyLabel = (TextView) ((ViewGroup) view).getChildAt(0);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public SearchKeyPresenter owner;

        public ClickListener(SearchKeyPresenter adapter) {
            super();
            this.owner = adapter;
        }

        @Override
        public void onClick(View view) {
            SearchKeyPresenter presenter = owner;
            if (presenter == null) {
                return;
            }
            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                // The cell must be a direct child of a RecyclerView; a cell not tied to an adapter
                // item yields NO_POSITION (-1), which is passed on as is.
                int position = recyclerView.getChildAdapterPosition(view);
                // The size is read once, so a listener added during dispatch is left out for this
                // click.
                int count = presenter.listeners.size();
                for (int i = 0; i < count; i++) {
                    presenter.listeners.get(i).onItemClick(view, position);
                }
            } catch (Exception e) {

            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public SearchKeyPresenter owner;

        public KeyListener(SearchKeyPresenter adapter) {
            super();
            this.owner = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            SearchKeyPresenter presenter = owner;
            if (presenter == null) {
                return false;
            }
            int action = event.getAction();
            // Key-up and other actions never reach listeners.
            if (action == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView recyclerView = (RecyclerView) view.getParent();
                    int position = recyclerView.getChildAdapterPosition(view);
                    int count = presenter.listeners.size();

                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemKeyCode(view, keyCode, event, position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Because false is returned even after listeners ran, default key handling such as
            // focus movement still happens.
            return false;
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public SearchKeyPresenter owner;

        public FocusListener(SearchKeyPresenter adapter) {
            super();
            this.owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            SearchKeyPresenter presenter = owner;
            if (presenter == null) {
                return;
            }
            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                int position = recyclerView.getChildAdapterPosition(view);
                // Listeners hear only focus gains; losing focus does nothing here.
                if (hasFocus) {
                    int count = presenter.listeners.size();
                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemSelected(view, position);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
