/*
 * Presents each VodMovie as a poster card with a title, score, feature icons, resolution text, a
 * badge and an episode label, and relays clicks and key-down presses on the cards to registered
 * OnAdapterItemListener objects. The constructor builds one click listener and one key listener,
 * and every card shares them; both look up the card's adapter position through its RecyclerView
 * parent. The view holder finds its child views by fixed child index, so the card layout's child
 * order is part of its contract. SelectionCallback lets a bridge adapter pass newly created item
 * views to shadowOverlayHelper once that helper has been set.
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
import com.utils.AppMain;
import com.vod.db.datas.VodMovie;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import images.ImageLoader;

public final class MoviePresenter2 extends Presenter {
    public androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper shadowOverlayWrapper;
    public MoviePresenter2.ClickListener clickListener;
    public KeyListener keyListener;
    // Set by listeners while handling onItemKeyCode to consume the key event.
    public boolean keyHandled;
    public LayoutInflater inflater;
    public int focusZoomFactor;
    public boolean useFocusDimmer;

    public MoviePresenter2(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.focusZoomFactor = 3;
        this.useFocusDimmer = false;
        this.clickListener = new MoviePresenter2.ClickListener(this);
        this.keyListener = new MoviePresenter2.KeyListener(this);
    }

    /**
     * Not assigned in this class; while it stays null, SelectionCallback.onCreate does nothing.
     */
    public ShadowOverlayHelper shadowOverlayHelper;

    /**
     * Dispatch follows insertion order; addListener rejects null and equal duplicates, and
     * delListener ignores null.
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
     * Only onCreate does anything here, and only when shadowOverlayHelper has been set. The other
     * callbacks are empty.
     */
    public static final class SelectionCallback extends ItemBridgeAdapter {

        public MoviePresenter2 adapter;

        public SelectionCallback(MoviePresenter2 adapter) {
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
            MoviePresenter2 presenter = adapter;
            if (presenter != null) {
                // The helper is read on each create, so a helper set after the callback exists
                // still applies to views created afterwards, but not to earlier ones.
                if ( presenter.shadowOverlayHelper != null) {
                    adapter.shadowOverlayHelper.onViewCreated(viewHolder.itemView);

                }
            }
        }

        @Override
        public void onUnbind(ViewHolder viewHolder) {

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The holder must come from onCreateViewHolder and the item must be a VodMovie, or the
        // casts throw ClassCastException.
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        VodMovie movie = (VodMovie) item;
        Context context = holder.view.getContext();
        holder.title.setText(movie.getTitle());
        ImageLoader.load(holder.view.getContext(), movie.getImg(), holder.poster);
        String score = movie.getScore();
        // getScore must not return null because isEmpty is called on it; an empty score hides the
        // view, and any other text is shown as given.
        if (!score.isEmpty()) {
            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreText.setText(score);
        } else {
            holder.scoreText.setVisibility(View.GONE);
        }
        // Every optional view gets its visibility set on each bind, in both branches, because a
        // recycled card keeps the state of the movie it showed before.
        holder.audioIcon.setVisibility(movie.haveAudio() ? View.VISIBLE : View.GONE);
        holder.subtitleIcon.setVisibility(movie.haveSubtitle() ? View.VISIBLE : View.GONE);
        holder.dolbyIcon.setVisibility(movie.haveDolby() ? View.VISIBLE : View.GONE);

        String resolution = movie.resolution();
        // Only the exact string "-1" hides the resolution text; any other value, even an empty
        // one, is shown. resolution() must not return null.
        if (!resolution.equals("-1")) {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        } else {
            holder.resolution.setVisibility(View.GONE);
        }
        // The badge shows only when isShortFormDrama and AppMain.isCN are both true.
        holder.badge.setVisibility((movie.isShortFormDrama() && AppMain.isCN()) ? View.VISIBLE : View.GONE);
        int total = movie.getVideoTotal();
        // Example: total 20 and current 7 shows gxz_fmt formatted with 7; current 20 or higher
        // shows ywj formatted with 20; total 1 or 0 hides the label.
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
    public MovieViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MovieViewHolder(inflater.inflate(R.layout.movies_page_video_item_layout, parent, false), this);
    }

    public static final class MovieViewHolder extends ViewHolder {
        public ImageView poster;
        public TextView title, currentEpisode, scoreText, resolution;
        public View audioIcon, subtitleIcon, badge, dolbyIcon;

        public MovieViewHolder(View view, MoviePresenter2 adapter) {
            super(view);
            // Only click and key listeners are set, so focus changes on cards are not reported to
            // listeners.
            view.setOnClickListener(adapter.clickListener);
            view.setOnKeyListener(adapter.keyListener);

            // Views are found by child index, so the layout must keep this order: poster, score,
            // icon row, text group, loading indicator. The icon row holds audioIcon, subtitleIcon,
            // dolbyIcon, resolution and badge, and the text group holds the episode label, then
            // the title. Reordering the layout breaks the casts or binds data to the wrong view.
            ViewGroup group = (ViewGroup) view;
            poster = (ImageView) group.getChildAt(0);
            scoreText = (TextView) group.getChildAt(1);
            ViewGroup iconRow = (ViewGroup) group.getChildAt(2);
            audioIcon = iconRow.getChildAt(0);
            subtitleIcon = iconRow.getChildAt(1);
            dolbyIcon = iconRow.getChildAt(2);
            resolution = (TextView) iconRow.getChildAt(3);
            badge = iconRow.getChildAt(4);
            ViewGroup textGroup = (ViewGroup) group.getChildAt(3);
            currentEpisode = (TextView) textGroup.getChildAt(0);
            title = (TextView) textGroup.getChildAt(1);
            AVLoadingIndicatorView loadingBar = (AVLoadingIndicatorView) group.getChildAt(4);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public MoviePresenter2 adapter;

        public ClickListener(MoviePresenter2 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            MoviePresenter2 presenter = adapter;
            if (presenter == null) {
                return;
            }
            try {
                RecyclerView recyclerView = (RecyclerView) view.getParent();
                // position comes from the RecyclerView that directly holds the card and is
                // NO_POSITION (-1) if the card is not tied to an adapter item.
                int position = recyclerView.getChildAdapterPosition(view);
                int count = presenter.listeners.size();
                for (int i = 0; i < count; i++) {
                    presenter.listeners.get(i).onItemClick(view, position);
                }
            } catch (Exception e) {

            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public MoviePresenter2 adapter;

        public KeyListener(MoviePresenter2 adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            MoviePresenter2 presenter = adapter;
            if (presenter == null) {
                return false;
            }
            int action = event.getAction();
            // Only key-down events are dispatched; key-up and other actions return false without
            // reaching listeners.
            if (action == KeyEvent.ACTION_DOWN) {
                try {
                    RecyclerView recyclerView = (RecyclerView) view.getParent();
                    int position = recyclerView.getChildAdapterPosition(view);
                    int count = presenter.listeners.size();
                    // Cleared before dispatch so a true from an earlier press cannot carry over;
                    // whatever the listeners leave here becomes the return value.
                    adapter.keyHandled = false;
                    for (int i = 0; i < count; i++) {
                        presenter.listeners.get(i).onItemKeyCode(view, keyCode, event, position);
                    }
                    return adapter.keyHandled;
                } catch (Exception e) {

                }
            }
            // Reached for actions other than key-down and after an exception, so those keys are
            // never marked handled.
            return false;
        }
    }

    public boolean shadowEnabled = true;

    public boolean roundedCornersEnabled = true;

    public boolean initialized;

}
