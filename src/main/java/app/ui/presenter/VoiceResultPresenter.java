/*
 * Shows VodMovie search results as poster cards with a score, feature badges, a resolution label
 * and an episode count. Clicks and key presses on a card are reported to registered listeners
 * together with its adapter position. VoiceResultViewHolder attaches the presenter's shared click
 * and key listeners to each inflated card and keeps its views by child index, and onBindViewHolder
 * fills them from the movie. VoiceResultChildListener is an ItemBridgeAdapter whose onCreate hook
 * passes each new item view to the presenter's shadowOverlayHelper when one is set. Listeners are
 * registered with addListener and removed with delListener.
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
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import images.ImageLoader;

public final class VoiceResultPresenter extends Presenter {
    public static final class VoiceResultViewHolder extends Presenter.ViewHolder {
        public ImageView image;
        public TextView score;
        public TextView title;
        public View audio;
        public View subtitle;
        public View dolby;
        public TextView resolution;
        public TextView episode;

        public VoiceResultViewHolder(View view, VoiceResultPresenter voiceResultPresenter) {
            super(view);
            view.setOnClickListener(voiceResultPresenter.onClickListener);
            view.setOnKeyListener(voiceResultPresenter.onKeyListener);
            // The card layout needs this child order: image, score, badge row (audio, subtitle,
            // dolby, resolution), text row (episode, title), then an AVLoadingIndicatorView at
            // index 4. Any other order fails with a ClassCastException here.
            ViewGroup group = (ViewGroup) view;
            this.image = (ImageView) group.getChildAt(0);
            this.score = (TextView) group.getChildAt(1);
            ViewGroup row = (ViewGroup) group.getChildAt(2);
            // The badges are kept as plain Views because only their visibility is changed.
            this.audio = row.getChildAt(0);
            this.subtitle = row.getChildAt(1);
            this.dolby = row.getChildAt(2);
            this.resolution = (TextView) row.getChildAt(3);
            row = (ViewGroup) group.getChildAt(3);
            this.episode = (TextView) row.getChildAt(0);
            this.title = (TextView) row.getChildAt(1);
            // the loading indicator is looked up but not kept
            AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) group.getChildAt(4);
        }
    }

    /**
     * Unlike the key listeners of the other presenters, this one needs the card to be a direct
     * child of the RecyclerView. A wrapped card makes the cast throw, the exception is swallowed,
     * and no listener hears the click.
     */
    public static final class VoiceResultClickListener implements View.OnClickListener {
        public VoiceResultPresenter voiceResultPresenter;

        public VoiceResultClickListener(VoiceResultPresenter voiceResultPresenter) {
            this.voiceResultPresenter = voiceResultPresenter;
        }

        @Override
        public final void onClick(View view) {
            if (this.voiceResultPresenter != null) {
                try {
                    // The position can be RecyclerView.NO_POSITION (-1) while the item is being
                    // removed; listeners get it unchanged.
                    int childAdapterPosition = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                    int size = this.voiceResultPresenter.listeners.size();
                    for (int i = 0; i < size; i++) {
                        this.voiceResultPresenter.listeners.get(i).onItemClick(view, childAdapterPosition);
                    }
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Has the same direct-child requirement as the click listener, and errors are dropped without
     * output.
     */
    public static final class VoiceResultKeyListener implements View.OnKeyListener {
        public VoiceResultPresenter voiceResultPresenter;

        public VoiceResultKeyListener(VoiceResultPresenter voiceResultPresenter) {
            this.voiceResultPresenter = voiceResultPresenter;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (this.voiceResultPresenter != null) {
                // Only ACTION_DOWN is forwarded, so each press reaches listeners once and not
                // again on release.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        int childAdapterPosition = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                        int size = this.voiceResultPresenter.listeners.size();
                        for (int i = 0; i < size; i++) {
                            this.voiceResultPresenter.listeners.get(i).onItemKeyCode(view, keyCode, keyEvent, childAdapterPosition);
                        }
                    } catch (Exception unused) {
                    }
                }
            }
            // Returning false leaves the key unconsumed, so focus movement and the view's own
            // click on the confirm keys still happen. Such a press can therefore reach listeners
            // as onItemKeyCode on key-down and again as onItemClick.
            return false;
        }
    }

    /**
     * Only onCreate does work here; the unbind, attach and bind hooks are empty.
     */
    public static final class VoiceResultChildListener extends ItemBridgeAdapter {
        public VoiceResultPresenter voiceResultPresenter;

        public VoiceResultChildListener(VoiceResultPresenter voiceResultPresenter) {
            this.voiceResultPresenter = voiceResultPresenter;
        }

        @Override
        public final void onCreate(ItemBridgeAdapter.ViewHolder holder) {
            // Does nothing while the presenter reference or its helper is null, so it can run
            // before a helper has been assigned.
            if (this.voiceResultPresenter != null) {
                ShadowOverlayHelper helper = this.voiceResultPresenter.shadowOverlayHelper;
                if (helper != null) {
                    helper.onViewCreated(holder.itemView);
                }
            }
        }

        @Override
        public final void onUnbind(ItemBridgeAdapter.ViewHolder holder) {
        }

        @Override
        public final void onAttachedToWindow(ItemBridgeAdapter.ViewHolder holder) {
        }

        @Override
        public final void onBind(ItemBridgeAdapter.ViewHolder holder) {
        }
    }

    public boolean shadowEnabled = true;
    public boolean roundedCornersEnabled = true;
    public boolean initialized;
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public int focusZoomFactor;
    public boolean useFocusDimmer;
    public VoiceResultClickListener onClickListener;
    public VoiceResultKeyListener onKeyListener;
    public ItemBridgeAdapterShadowOverlayWrapper shadowOverlayWrapper;
    /**
     * Null unless assigned from outside; VoiceResultChildListener.onCreate reads it for each new
     * item view.
     */
    public ShadowOverlayHelper shadowOverlayHelper;

    public VoiceResultPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The constructor gives the public focus settings their start values; shadowEnabled and
        // roundedCornersEnabled start as true through their field initialisers.
        this.focusZoomFactor = 3;
        this.useFocusDimmer = false;
        this.onClickListener = new VoiceResultClickListener(this);
        this.onKeyListener = new VoiceResultKeyListener(this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VoiceResultViewHolder holder = (VoiceResultViewHolder) viewHolder;
        Context context = holder.view.getContext();
        // Each optional part is set both ways because holders are reused for other movies.
        holder.title.setText(((VodMovie) item).getTitle());
        ImageLoader.load(holder.view.getContext(), ((VodMovie) item).getImg(), holder.image);
        String score = ((VodMovie) item).getScore();
        // An empty score hides the label.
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
        // Only the string "-1" from resolution() hides the resolution label.
        if (resolution.equals("-1")) {
            holder.resolution.setVisibility(View.GONE);
        } else {
            holder.resolution.setVisibility(View.VISIBLE);
            holder.resolution.setText(resolution);
        }
        int videoTotal = ((VodMovie) item).getVideoTotal();
        // Example: videoTotal 12 with videoNum 5 shows gxz_fmt formatted with 5, and videoNum 12
        // shows ywj formatted with 12. videoTotal 1 or less hides the line. This card has no
        // extra-description line to take priority.
        if (videoTotal > 1) {
            int videoNum = ((VodMovie) item).getVideoNum();
            holder.episode.setText(videoNum < videoTotal ? context.getString(R.string.gxz_fmt, videoNum) : context.getString(R.string.ywj, videoTotal));
            holder.episode.setVisibility(View.VISIBLE);
        } else {
            holder.episode.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params.
        return new VoiceResultViewHolder(this.inflater.inflate(R.layout.voice_result_page_ex_item_layout, viewGroup, false), this);
    }

    public void addListener(OnAdapterItemListener onAdapterItemListener) {
        // Null and listeners equal to one already registered are ignored, so one press reaches
        // each listener once.
        if (onAdapterItemListener != null && !this.listeners.contains(onAdapterItemListener)) {
            this.listeners.add(onAdapterItemListener);
        }
    }

    public void delListener(OnAdapterItemListener onAdapterItemListener) {
        // Removes the first equal entry; null is ignored.
        if (onAdapterItemListener != null) {
            this.listeners.remove(onAdapterItemListener);
        }
    }
}
