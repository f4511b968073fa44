/*
 * Shows VodMovie items as wider cards with a score, feature badges, a resolution label, an episode
 * line and a title, and reports key presses on the cards to registered listeners.
 * WiderMovieViewHolder attaches the shared WiderMovieKeyListener and finds each view by child
 * index. onBindViewHolder fills or hides those views from the movie and loads the image from
 * getHfImg(). The key listener finds the card's adapter position, allowing for one wrapping
 * container, and calls onItemKeyCode on each registered listener for key-down events.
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

public final class WiderMoviePresenter extends Presenter {
    public static final class WiderMovieViewHolder extends Presenter.ViewHolder {
        public ViewGroup root;
        public ImageView image;
        public TextView score;
        public ViewGroup tags;
        public TextView audio;
        public TextView subtitle;
        public TextView dolby;
        public TextView resolution;
        public TextView episode;
        public TextView title;

        public WiderMovieViewHolder(View view, WiderMoviePresenter widerMoviePresenter) {
            super(view);
            view.setOnKeyListener(widerMoviePresenter.onKeyListener);
            this.root = (ViewGroup) view;
            this.image = (ImageView) this.root.getChildAt(0);
            this.score = (TextView) this.root.getChildAt(1);
            this.tags = (ViewGroup) this.root.getChildAt(2);
            // The layout must keep this child order: image, score, badge group, text row. The
            // badge group holds audio, subtitle, dolby, resolution, and the text row holds
            // episode, title. Any other order fails on these casts when the holder is built.
            ViewGroup textRow = (ViewGroup) this.root.getChildAt(3);
            this.audio = (TextView) this.tags.getChildAt(0);
            this.subtitle = (TextView) this.tags.getChildAt(1);
            this.dolby = (TextView) this.tags.getChildAt(2);
            this.resolution = (TextView) this.tags.getChildAt(3);
            this.episode = (TextView) textRow.getChildAt(0);
            this.title = (TextView) textRow.getChildAt(1);
        }
    }

    /**
     * One instance is shared by all cards of the presenter, so the card is found from the view
     * argument.
     */
    public static final class WiderMovieKeyListener implements View.OnKeyListener {
        public WiderMoviePresenter widerMoviePresenter;

        public WiderMovieKeyListener(WiderMoviePresenter widerMoviePresenter) {
            this.widerMoviePresenter = widerMoviePresenter;
        }

        @Override
        @SuppressLint({"LongLogTag"})
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (this.widerMoviePresenter != null) {
                    try {
                        int childAdapterPosition;
                        ViewParent parent = view.getParent();
                        // the item may be wrapped in a container inside the RecyclerView
                        if (parent instanceof RecyclerView) {
                            childAdapterPosition = ((RecyclerView) parent).getChildAdapterPosition(view);
                        } else {
                            // A view without a parent, or a grandparent that is not a
                            // RecyclerView, throws here; the exception is printed and that press
                            // reaches no listener.
                            childAdapterPosition = ((RecyclerView) parent.getParent()).getChildAdapterPosition((View) parent);
                        }
                        int size = this.widerMoviePresenter.listeners.size();
                        for (int i = 0; i < size; i++) {
                            // The position may be RecyclerView.NO_POSITION (-1) while the item is
                            // being removed.
                            this.widerMoviePresenter.listeners.get(i).onItemKeyCode(view, keyCode, keyEvent, childAdapterPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }
            // Returning false keeps the event unconsumed, so normal focus movement follows.
            return false;
        }
    }

    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public WiderMovieKeyListener onKeyListener;

    public WiderMoviePresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.onKeyListener = new WiderMovieKeyListener(this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        WiderMovieViewHolder holder = (WiderMovieViewHolder) viewHolder;
        // Each optional part is set both ways because holders are reused for other movies.
        Context context = holder.view.getContext();
        holder.title.setText(((VodMovie) item).getTitle());
        // Loads getHfImg(), the same image field WideMoviePresenter uses.
        ImageLoader.load(holder.root.getContext(), ((VodMovie) item).getHfImg(), holder.image);
        String score = ((VodMovie) item).getScore();
        // An empty score hides the label instead of leaving a blank one.
        if (score.isEmpty()) {
            holder.score.setVisibility(View.GONE);
        } else {
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText(score);
        }
        holder.audio.setVisibility(((VodMovie) item).haveAudio() ? View.VISIBLE : View.GONE);
        holder.subtitle.setVisibility(((VodMovie) item).haveSubtitle() ? View.VISIBLE : View.GONE);
        holder.dolby.setVisibility(((VodMovie) item).haveDolby() ? View.VISIBLE : View.GONE);
        String resolution = ((VodMovie) item).resolution();
        // Only the exact string "-1" from resolution() hides the label.
        if (resolution.equals("-1")) {
            holder.resolution.setVisibility(View.GONE);
        } else {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        }
        int videoTotal = ((VodMovie) item).getVideoTotal();
        // Example: videoTotal 8 with videoNum 2 shows gxz_fmt formatted with 2, and videoNum 8
        // shows ywj formatted with 8. videoTotal 1 or less falls through and hides the line.
        if (videoTotal > 1) {
            int videoNum = ((VodMovie) item).getVideoNum();
            holder.episode.setText(videoNum < videoTotal ? context.getString(R.string.gxz_fmt, videoNum) : context.getString(R.string.ywj, videoTotal));
            holder.episode.setVisibility(View.VISIBLE);
            // The early return stops the GONE below from undoing the VISIBLE just set.
            return;
        }
        holder.episode.setVisibility(View.GONE);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params.
        return new WiderMovieViewHolder(this.inflater.inflate(R.layout.home_page_ex_row_data_wider_v, viewGroup, false), this);
    }

    public void addItemListener(OnAdapterItemListener onAdapterItemListener) {
        // Null and listeners equal to one already registered are ignored.
        if (onAdapterItemListener != null && !this.listeners.contains(onAdapterItemListener)) {
            this.listeners.add(onAdapterItemListener);
        }
    }

    public void delItemListener(OnAdapterItemListener onAdapterItemListener) {
        // Removes the first equal entry; null is ignored.
        if (onAdapterItemListener != null) {
            this.listeners.remove(onAdapterItemListener);
        }
    }
}
