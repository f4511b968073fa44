/*
 * Renders VodMovie cards in a leanback row with poster, title, score, audio, subtitle and Dolby
 * badges and resolution, and reports key presses on any card to registered OnAdapterItemListener
 * objects. The presenter creates one MovieKeyListener, and the MovieViewHolder constructor
 * attaches it to every card. On each key-down it works out the card's adapter position and calls
 * the listeners in the order they were added. addItemListener and delItemListener edit that list,
 * which the key listener reads live on every press.
 */
package app.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;

import images.ImageLoader;

public final class MoviePresenter extends Presenter {
    public ArrayList listeners;
    public LayoutInflater inflater;
    public MovieKeyListener keyListener;

    public MoviePresenter(Context context) {
        this.listeners = new ArrayList();
        this.inflater = LayoutInflater.from(context);
        this.keyListener = new MovieKeyListener(this);
    }

    public void addItemListener(OnAdapterItemListener listener) {
        // Null listeners are skipped and adding the same one twice is ignored, so each listener is
        // called once per press.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The casts assume that only holders built by onCreateViewHolder and only VodMovie items
        // reach here.
        MovieViewHolder movieHolder = (MovieViewHolder) viewHolder;
        VodMovie movie = (VodMovie) item;
        movieHolder.titleView.setText(movie.getTitle());
        ImageLoader.load(movieHolder.root.getContext(), movie.getHfImg(), movieHolder.poster);
        // The score must not be null, because isEmpty is called on it directly.
        String score = movie.getScore();
        // An empty score hides the label rather than showing a blank badge.
        if (!score.isEmpty()) {
            movieHolder.scoreView.setVisibility(View.VISIBLE);
            movieHolder.scoreView.setText(score);
        } else {
            movieHolder.scoreView.setVisibility(View.GONE);
        }
        // Every badge is set both ways on each bind so a recycled card never keeps a badge from
        // its previous movie.
        movieHolder.audioBadge.setVisibility(movie.haveAudio() ? View.VISIBLE : View.GONE);
        movieHolder.subtitleBadge.setVisibility(movie.haveSubtitle() ? View.VISIBLE : View.GONE);
        movieHolder.dolbyBadge.setVisibility(movie.haveDolby() ? View.VISIBLE : View.GONE);
        String resolution = movie.resolution();
        // The text "-1" means no known resolution and hides the label. Any other value, even an
        // empty one, is shown.
        if (!resolution.equals("-1")) {
            movieHolder.resolutionView.setVisibility(View.VISIBLE);
            movieHolder.resolutionView.setText(resolution);
        } else {
            movieHolder.resolutionView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.home_page_ex_row_data_widest_v, parent, false);
        return new MovieViewHolder(view, this);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void delItemListener(OnAdapterItemListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Views are found by child index, not by id, so the layout must keep this order: poster,
     * score, badge group (audio, subtitle, Dolby, resolution), then a text group whose first child
     * is the title.
     */
    public static final class MovieViewHolder extends Presenter.ViewHolder {
        public ViewGroup root;
        public ImageView poster;
        public TextView scoreView;
        public TextView titleView;
        public ViewGroup infoGroup;
        public TextView resolutionView;
        public TextView subtitleBadge;
        public TextView audioBadge;
        public TextView dolbyBadge;

        public MovieViewHolder(View view, MoviePresenter presenter) {
            super(view);
            this.root = (ViewGroup) view;
            this.poster = (ImageView) this.root.getChildAt(0);
            this.scoreView = (TextView) this.root.getChildAt(1);
            this.infoGroup = (ViewGroup) this.root.getChildAt(2);
            ViewGroup textGroup = (ViewGroup) this.root.getChildAt(3);
            this.audioBadge = (TextView) this.infoGroup.getChildAt(0);
            this.subtitleBadge = (TextView) this.infoGroup.getChildAt(1);
            this.dolbyBadge = (TextView) this.infoGroup.getChildAt(2);
            this.resolutionView = (TextView) this.infoGroup.getChildAt(3);
            this.titleView = (TextView) textGroup.getChildAt(0);
            view.setOnKeyListener(presenter.keyListener);
        }
    }

    public static final class MovieKeyListener implements View.OnKeyListener {
        public MoviePresenter adapter;

        public MovieKeyListener(MoviePresenter adapter) {
            this.adapter = adapter;
        }

        @Override
        @SuppressLint("LongLogTag")
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Listeners see each press once and not again on release.
            if (event.getAction() == KeyEvent.ACTION_DOWN && this.adapter != null) {
                try {
                    ViewParent parent = view.getParent();
                    OnAdapterItemListener listener;
                    // If the card is a direct child of the RecyclerView, its own position is used.
                    // If it sits inside a wrapper, the wrapper's position in the grandparent
                    // RecyclerView is used instead.
                    int position = parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(view) : ((RecyclerView) parent.getParent()).getChildAdapterPosition((View) parent);
                    int count = this.adapter.listeners.size();

                    // An exception from one listener jumps to the catch and skips the listeners
                    // after it for that press.
                    for (int i = 0; i < count; ++i) {
                        listener = (OnAdapterItemListener) this.adapter.listeners.get(i);
                        listener.onItemKeyCode(view, keyCode, event, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }

            // Always returns false, so the key still reaches normal focus and click handling.
            return false;
        }
    }
}
