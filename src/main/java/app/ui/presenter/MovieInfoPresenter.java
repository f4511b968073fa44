/*
 * Shows VodMovie items as poster cards with a score, feature badges and a resolution label. Each
 * card also has one line that shows either an extra description or an episode count. Key presses
 * on the cards go to registered listeners. onCreateViewHolder inflates the card, and
 * MovieInfoViewHolder picks out its views by child index and attaches the shared
 * MovieInfoKeyListener. onBindViewHolder fills each part from the movie and shows or hides it. The
 * key listener computes the card's adapter position and hands each key-down to every listener
 * added through addItemListener.
 */
package app.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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

public final class MovieInfoPresenter extends Presenter {
    public static final class MovieInfoViewHolder extends Presenter.ViewHolder {
        public ViewGroup root;
        public ImageView image;
        public TextView score;
        public ViewGroup tags;
        public TextView audio;
        public TextView subtitle;
        public TextView dolby;
        public TextView resolution;
        public TextView episode;
        public TextView exDesc;
        public TextView title;

        public MovieInfoViewHolder(View view, MovieInfoPresenter movieInfoPresenter) {
            super(view);
            view.setOnKeyListener(movieInfoPresenter.onKeyListener);
            this.root = (ViewGroup) view;
            this.image = (ImageView) this.root.getChildAt(0);
            this.score = (TextView) this.root.getChildAt(1);
            this.tags = (ViewGroup) this.root.getChildAt(2);
            // The layout must keep this child order: image, score, badge group, text row. Inside
            // the badge group the order is audio, subtitle, dolby, resolution; inside the text row
            // it is episode, exDesc, title. Reordering the layout breaks these casts when the
            // holder is built.
            ViewGroup textRow = (ViewGroup) this.root.getChildAt(3);
            this.audio = (TextView) this.tags.getChildAt(0);
            this.subtitle = (TextView) this.tags.getChildAt(1);
            this.dolby = (TextView) this.tags.getChildAt(2);
            this.resolution = (TextView) this.tags.getChildAt(3);
            this.episode = (TextView) textRow.getChildAt(0);
            this.exDesc = (TextView) textRow.getChildAt(1);
            this.title = (TextView) textRow.getChildAt(2);
        }
    }

    /**
     * One instance is shared by all cards of the presenter. It reports key-down events with the
     * card's adapter position and returns false so normal focus handling continues.
     */
    public static final class MovieInfoKeyListener implements View.OnKeyListener {
        public MovieInfoPresenter movieInfoPresenter;

        public MovieInfoKeyListener(MovieInfoPresenter movieInfoPresenter) {
            this.movieInfoPresenter = movieInfoPresenter;
        }

        @Override
        @SuppressLint({"LongLogTag"})
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (this.movieInfoPresenter != null) {
                    try {
                        int childAdapterPosition;
                        ViewParent parent = view.getParent();
                        // the item may be wrapped in a container inside the RecyclerView
                        if (parent instanceof RecyclerView) {
                            childAdapterPosition = ((RecyclerView) parent).getChildAdapterPosition(view);
                        } else {
                            // A view with no parent, or a grandparent that is not a RecyclerView,
                            // throws here; the catch below then ends dispatch for that press.
                            childAdapterPosition = ((RecyclerView) parent.getParent()).getChildAdapterPosition((View) parent);
                        }
                        int size = this.movieInfoPresenter.listeners.size();
                        for (int i = 0; i < size; i++) {
                            this.movieInfoPresenter.listeners.get(i).onItemKeyCode(view, keyCode, keyEvent, childAdapterPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Optional string resource for formatting the extra description. It stays 0 unless set from
     * outside, and at 0 the description is shown as is.
     */
    public int exDescFormatRes;
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public MovieInfoKeyListener onKeyListener;

    public MovieInfoPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.onKeyListener = new MovieInfoKeyListener(this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        MovieInfoViewHolder holder = (MovieInfoViewHolder) viewHolder;
        Context context = holder.view.getContext();
        // Optional parts are set both ways because holders are reused.
        holder.title.setText(((VodMovie) item).getTitle());
        // The image comes from getImg(), while the wide and wider presenters load getHfImg().
        ImageLoader.load(holder.root.getContext(), ((VodMovie) item).getImg(), holder.image);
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
        // Only the exact string "-1" from resolution() hides the label; any other value is shown
        // as text.
        if (resolution.equals("-1")) {
            holder.resolution.setVisibility(View.GONE);
        } else {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        }
        String exDesc = ((VodMovie) item).getExDesc();
        TextUtils.isEmpty(exDesc);
        int videoTotal = ((VodMovie) item).getVideoTotal();
        // The extra description wins. When it is non-empty, the episode line is hidden even for a
        // series; the episode count is used only when the description is empty or null.
        if (TextUtils.isEmpty(exDesc)) {
            holder.exDesc.setVisibility(View.GONE);
            // Example: videoTotal 10 with videoNum 3 shows gxz_fmt formatted with 3, and videoNum
            // 10 or more shows ywj formatted with 10. A videoTotal of 1 or less hides the line.
            if (videoTotal > 1) {
                int videoNum = ((VodMovie) item).getVideoNum();
                holder.episode.setText(videoNum < videoTotal ? context.getString(R.string.gxz_fmt, videoNum) : context.getString(R.string.ywj, videoTotal));
                holder.episode.setVisibility(View.VISIBLE);
            } else {
                holder.episode.setVisibility(View.GONE);
            }
        } else {
            holder.episode.setVisibility(View.GONE);
            holder.exDesc.setVisibility(View.VISIBLE);
            // With exDescFormatRes above 0, getString fills that resource's format argument with
            // exDesc; otherwise the raw text is used.
            holder.exDesc.setText(this.exDescFormatRes > 0 ? context.getString(this.exDescFormatRes, exDesc) : exDesc);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The layout id is fixed here, unlike KindPresenter2's public layoutId. attachToRoot is
        // false so the row adds the view itself.
        return new MovieInfoViewHolder(this.inflater.inflate(R.layout.home_page_ex_row_data_v, viewGroup, false), this);
    }

    public void addItemListener(OnAdapterItemListener onAdapterItemListener) {
        // Null and listeners equal to one already present are ignored, so each listener is called
        // at most once per press.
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
