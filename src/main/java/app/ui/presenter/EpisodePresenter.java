/*
 * Shows a list of episode entries and forwards clicks and key presses to registered adapter item
 * listeners. The entry whose url index equals playingIndex gets a playing background and a looping
 * three-bar waveform animation. One click listener and one key listener are created per presenter
 * and shared by every item view; each finds the item's adapter position from its parent
 * RecyclerView when the event arrives. select posts a GridScrollTask, which scrolls the grid and
 * then, one message later, requests focus on the episode view at that position.
 */
package app.ui.presenter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.WaveformUpdateListener;
import com.timi.tv.s703.mkcp.R;
import com.views.WaveformAnimationView;
import com.vod.db.datas.VODPlayUrl;

import java.util.ArrayList;

/**
 * 剧集列表 Presenter：绑定剧集项，并支持滚动到指定位置后请求焦点。
 */
public final class EpisodePresenter extends Presenter {
    public boolean initialized;
    /**
     * Url index of the episode being played. With -1, no episode matches as long as url indices
     * are non-negative. Set it before the items are rebound, since only onBindViewHolder reads it.
     */
    public int playingIndex = -1;

    public int zoomIndex;
    public boolean useDimmer;
    public ArrayList<com.linklib.listeners.OnAdapterItemListener> listeners = new ArrayList<>();
    public EpisodeClickListener clickListener;
    public EpisodeKeyListener keyListener;
    public LayoutInflater inflater;

    /**
     * Ignores null and any listener already registered, so each listener gets an event once per
     * dispatch.
     */
    public void addListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null || listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }
    public void delListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null){
            return;
        }
        listeners.remove(listener);
    }

    public EpisodePresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.zoomIndex = 1;
        this.useDimmer = false;
        clickListener = new EpisodeClickListener(this);
        keyListener = new EpisodeKeyListener(this);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View root = inflater.inflate(R.layout.vod_episode_item, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(root,this);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
        VODPlayUrl episode = (VODPlayUrl) item;
        // 将剧集数据存到条目视图的 tag 中
        episodeHolder.view.setTag(R.id.vh_data, episode);
        episodeHolder.titleView.setText(episode.getTitle());

        // 播放中项高亮：仅当 playingIndex == 逻辑索引 时生效
        boolean isPlaying = (episode.getUrlIndex() == playingIndex);
        // Example: with playingIndex 2, only the episode whose getUrlIndex returns 2 takes this
        // branch; with the default -1, every item takes the else branch.
        if (isPlaying) {
            //说明集数在播放中
            episodeHolder.view.setBackgroundResource(R.drawable.vod_episode_item_playing_selector);
            if (episodeHolder.waveformView != null){
                episodeHolder.waveformView.setVisibility(View.VISIBLE);
                WaveformAnimationView waveform = episodeHolder.waveformView;
                // The animating flag stops a rebind of an item that is already playing from
                // building and starting a second AnimatorSet on the same waveform view.
                if (!waveform.animating) {
                    waveform.animating = true;
                    waveform.animatorSet = new AnimatorSet();
                    // 三条波形错开启动，往返无限循环
                    ValueAnimator[] animators = new ValueAnimator[3];
                    for (int i = 0; i < 3; i++) {
                        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        animator.setDuration(800L);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                        animator.setInterpolator(new LinearInterpolator());
                        // Start delays are 0, 200 and 400 ms, so the three bars start one after
                        // another; each rises from 0 to 1 over 800 ms and falls back over another
                        // 800 ms, forever.
                        animator.setStartDelay(i * 200);
                        animator.addUpdateListener(new WaveformUpdateListener(waveform, i));
                        animators[i] = animator;
                    }
                    waveform.animatorSet.playTogether(animators);
                    waveform.animatorSet.start();
                }
            }
        } else {
            // 非播放项：使用普通背景并停止波形动画
            episodeHolder.view.setBackgroundResource(R.drawable.vod_episode_item_text_selector);
            // A recycled holder may still run the animation from an episode that was playing
            // before, so a non-playing bind calls stopAnimation and hides the view.
            if (episodeHolder.waveformView != null){
                episodeHolder.waveformView.stopAnimation();
                episodeHolder.waveformView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    public static final class EpisodeViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public WaveformAnimationView waveformView;


        public EpisodeViewHolder(View view, EpisodePresenter presenter) {
            super(view);
            view.setTag(null);
            view.setOnClickListener(presenter.clickListener);
            view.setOnKeyListener(presenter.keyListener);
            ViewGroup root = (ViewGroup) view;
            // The title must be the root's first child. The waveform view is looked up by id and
            // may be absent, which is why binding checks it for null.
            titleView = (TextView) root.getChildAt(0);
            waveformView = view.findViewById(R.id.waveform_animation);
        }
    }
    public static final class EpisodeClickListener implements View.OnClickListener{
        public EpisodePresenter owner;
        public EpisodeClickListener(EpisodePresenter presenter){
            owner = presenter;
        }

        @Override
        public void onClick(View view) {
            EpisodePresenter presenter = owner;
            if (presenter == null)return;
            try {
                View parent = (View) view.getParent();
                // Throws ClassCastException if the item view is not directly inside a
                // RecyclerView; the catch below swallows it and no listener is called.
                RecyclerView rv = (RecyclerView)parent;
                // Returns RecyclerView.NO_POSITION (-1) when the view is no longer tied to an
                // adapter item, and that -1 is passed to the listeners unchanged.
                int position = rv.getChildAdapterPosition(view);
                // The size is read once. An exception from a listener, or from get after a
                // listener shrinks the list, silently ends the dispatch for the remaining
                // listeners.
                int size = presenter.listeners.size();
                for (int j=0;j<size;j++){
                    presenter.listeners.get(j).onItemClick(view,position);
                }
            }catch (Exception e){
            }
        }
    }
    public static final class EpisodeKeyListener implements View.OnKeyListener{
        public EpisodePresenter owner;
        public EpisodeKeyListener(EpisodePresenter presenter){
            owner = presenter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            EpisodePresenter presenter = owner;
            if (presenter == null)return false;
            // Only key-down events are forwarded, so each press reaches the listeners once and not
            // again on release.
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    View parent = (View) view.getParent();
                    RecyclerView rv = (RecyclerView) parent;
                    int position = rv.getChildAdapterPosition(view);
                    int size = presenter.listeners.size();
                    for (int j = 0; j < size; j++) {
                        presenter.listeners.get(j).onItemKeyCode(view,keyCode, keyEvent,position);
                    }
                }catch (Exception e){
                }
            }
            // Returning false leaves the event unconsumed, so default handling such as D-pad focus
            // movement still runs after the listeners.
            return false;
        }
    }

    /**
     * Posting defers the scroll until the current message finishes; the task then posts its own
     * second stage to request focus.
     */
    public final void select(VerticalGridView verticalGridView, int adapterPosition) {
        verticalGridView.post(new GridScrollTask(verticalGridView,adapterPosition,0));
    }
}
