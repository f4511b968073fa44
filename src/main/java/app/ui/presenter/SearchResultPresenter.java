/*
 * Presents each VodMovie search result as a poster card showing a title, score, feature icons,
 * resolution text and an episode label, and relays clicks and key-down presses on the cards to
 * registered OnAdapterItemListener objects. The constructor builds one click listener and one key
 * listener, and every card shares them; both find the card's adapter position through its
 * RecyclerView parent. The holder finds its child views by fixed index, so the card layout's child
 * order is part of the contract. SelectionCallback lets a bridge adapter pass newly created item
 * views to overlayHelper once it has been set, and the key listener never marks a key as handled.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Objects;

import images.ImageLoader;

public final class SearchResultPresenter extends Presenter {
    public androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper overlayWrapper;
    public ClickListener clickHandler;
    public KeyListener keyHandler;
    public boolean gridInitialized;
    public LayoutInflater inflater;
    public int focusZoomFactor;
    public boolean focusDimmerEnabled;

    public SearchResultPresenter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.focusZoomFactor = 3;
        this.focusDimmerEnabled = false;
        this.clickHandler = new ClickListener(this);
        this.keyHandler = new KeyListener(this);
    }

    /**
     * Not assigned in this class; SelectionCallback.onCreate skips its call while this is null.
     */
    public ShadowOverlayHelper overlayHelper;

    /**
     * Dispatch follows insertion order; null and equal duplicates are never added.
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

    /**
     * Only onCreate does anything here, and only when overlayHelper has been set. The other
     * callbacks are empty.
     */
    public static final class SelectionCallback extends ItemBridgeAdapter {

        public SearchResultPresenter adapter;

        public SelectionCallback(SearchResultPresenter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAttachedToWindow(ViewHolder viewHolder) {

        }

        @Override
        public void onBind(ViewHolder viewHolder) {

        }

        @Override
        public void onCreate(ViewHolder viewHolder) {
            SearchResultPresenter presenter = adapter;
            if (presenter != null) {
                // The helper is read at each create, so a helper set later still reaches views
                // created after that point, but not earlier ones.
                if (presenter.overlayHelper != null) {
                    adapter.overlayHelper.onViewCreated(viewHolder.itemView);
                }
            }
        }

        @Override
        public void onUnbind(ViewHolder viewHolder) {

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Objects.toString(item);
        // The holder must come from onCreateViewHolder and the item must be a VodMovie, or the
        // casts throw ClassCastException.
        SearchResultViewHolder holder = (SearchResultViewHolder) viewHolder;
        VodMovie movie = (VodMovie) item;
        Context context = holder.view.getContext();
        holder.title.setText(movie.getTitle());
        ImageLoader.load(holder.view.getContext(), movie.getImg(), holder.poster);
        String score = movie.getScore();
        // getScore must not return null since isEmpty is called on it; an empty score hides the
        // view, and any other text is shown unchanged.
        if (!score.isEmpty()) {
            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreText.setText(score);
        } else {
            holder.scoreText.setVisibility(View.GONE);
        }
        // Visibility is set in both branches on each bind because a recycled card keeps whatever
        // its previous movie left.
        holder.audioIcon.setVisibility(movie.haveAudio() ? View.VISIBLE : View.GONE);
        holder.subtitleIcon.setVisibility(movie.haveSubtitle() ? View.VISIBLE : View.GONE);
        holder.dolbyIcon.setVisibility(movie.haveDolby() ? View.VISIBLE : View.GONE);

        String resolution = movie.resolution();
        // Only the exact string "-1" hides the resolution text; any other value, empty included,
        // is shown. resolution() must not return null.
        if (!resolution.equals("-1")) {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        } else {
            holder.resolution.setVisibility(View.GONE);
        }
        int total = movie.getVideoTotal();
        // Example: total 12 and current 5 shows gxz_fmt formatted with 5; current 12 or more shows
        // ywj formatted with 12; total 1 or 0 hides the label.
        if (total > 1) {
            int current = movie.getVideoNum();
            holder.currentEpisode.setText(current < total ? context.getString(R.string.gxz_fmt, current) : context.getString(R.string.ywj, total));
            holder.currentEpisode.setVisibility(View.VISIBLE);
        } else {
            holder.currentEpisode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout root must be a ViewGroup whose children follow the index order
        // SearchResultViewHolder reads.
        return new SearchResultViewHolder(inflater.inflate(R.layout.search_page_result_item_layout, parent, false), this);
    }

    public static final class SearchResultViewHolder extends ViewHolder {
        public ImageView poster;
        public TextView title, currentEpisode, scoreText, resolution;
        public View audioIcon, subtitleIcon, dolbyIcon;

        public SearchResultViewHolder(View view, SearchResultPresenter adapter) {
            super(view);
            // No focus listener is attached, so focus changes on result cards are not reported to
            // listeners.
            view.setOnClickListener(adapter.clickHandler);
            view.setOnKeyListener(adapter.keyHandler);

            // Children are read by index: poster, score, icon row, text group, loading indicator.
            // The icon row holds audioIcon, subtitleIcon, dolbyIcon and resolution, and the text
            // group holds the episode label, then the title. Changing that order in the layout
            // breaks the casts or fills the wrong views.
            ViewGroup group = (ViewGroup) view;
            poster = (ImageView) group.getChildAt(0);
            scoreText = (TextView) group.getChildAt(1);
            ViewGroup iconRow = (ViewGroup) group.getChildAt(2);
            audioIcon = iconRow.getChildAt(0);
            subtitleIcon = iconRow.getChildAt(1);
            dolbyIcon = iconRow.getChildAt(2);
            resolution = (TextView) iconRow.getChildAt(3);
            ViewGroup textGroup = (ViewGroup) group.getChildAt(3);
            currentEpisode = (TextView) textGroup.getChildAt(0);
            title = (TextView) textGroup.getChildAt(1);
            AVLoadingIndicatorView loadingBar = (AVLoadingIndicatorView) group.getChildAt(4);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public SearchResultPresenter owner;

        public ClickListener(SearchResultPresenter adapter) {
            super();
            this.owner = adapter;
        }

        @Override
        public void onClick(View view) {
            SearchResultPresenter presenter = owner;
            if (presenter == null) {
                return;
            }
            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                // The card must be a direct child of a RecyclerView; a card not tied to an adapter
                // item gives NO_POSITION (-1), which listeners receive as is.
                int position = recyclerView.getChildAdapterPosition(view);
                // The count is read once, so a listener added during dispatch is not called for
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
        public SearchResultPresenter owner;

        public KeyListener(SearchResultPresenter adapter) {
            super();
            this.owner = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            SearchResultPresenter presenter = owner;
            if (presenter == null) {
                return false;
            }
            int action = event.getAction();
            // Only key-down events reach listeners; other actions go straight to the return below.
            if (action == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView recyclerView = (RecyclerView) view.getParent();
                    int position = recyclerView.getChildAdapterPosition(view);
                    int count = presenter.listeners.size();
                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemKeyCode(view, keyCode, event, position);
                    }
                } catch (Exception e) {

                }
            }
            // false is returned on every path, even after listeners ran, so the framework's
            // default key handling, such as focus movement, always follows.
            return false;
        }
    }

    public boolean shadowEnabled = true;

    public boolean roundedCornersEnabled = true;

}
