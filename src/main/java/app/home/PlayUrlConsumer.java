/*
 * Switches the movie details page's player to a newly chosen play url. It sets the previous and
 * next arrows from the episode position and marks the old url finished unless playback is forced.
 * It clears queued progress and control messages, saves progress, resets the page to a loading
 * state and releases the player. Then it either stops because the login token has expired, or
 * starts the proxied url with play options from the stored auth info.
 */
package app.home;

import android.text.TextUtils;
import android.view.View;

import act.ActManager;
import io.reactivex.functions.Consumer;
import com.example.MkcpPlayer.network.ProxyConfig;
import com.linklib.data.UsrInfo;
import com.linklib.utils.Utils;
import com.vod.db.datas.VODPlayUrl;

import java.util.Objects;

public final class PlayUrlConsumer implements Consumer {

    public final MovieDetailsPage owner;
    public final boolean forceStart;

    public PlayUrlConsumer(MovieDetailsPage owner, boolean forceStart) {
        this.owner = owner;
        this.forceStart = forceStart;
    }

    @Override
    public final void accept(Object t) {
        VODPlayUrl newUrl = (VODPlayUrl) t;
        Objects.toString(newUrl);

        /** 处理上一集、下一集的显示状态 */
        int count = owner.detail.getPlayUrlNum();
        // With zero or one episode there is nowhere to step, so both arrows are hidden.
        if (count <= 1) {
            owner.previousText.setVisibility(View.GONE);
            owner.nextText.setVisibility(View.GONE);
        } else {
            // With 5 episodes, position 0 shows only next, position 4 only previous, and position
            // 2 shows both.
            int current = owner.movie.getPlayPos();
            if (current == 0) {
                /** 第一集 */
                owner.previousText.setVisibility(View.GONE);
                owner.nextText.setVisibility(View.VISIBLE);
            } else if (current + 1 == count) {
                /** 最后一集 */
                owner.previousText.setVisibility(View.VISIBLE);
                owner.nextText.setVisibility(View.GONE);
            } else {
                owner.previousText.setVisibility(View.VISIBLE);
                owner.nextText.setVisibility(View.VISIBLE);
            }
        }

        /** 标记上一个地址播放结束 */
        if (owner.playUrl != null && !forceStart) {
            // With forceStart true, the previous url keeps its finished flag unchanged.
            owner.playUrl.setPlayOver(true);
        }

        // Queued progress and show-controls messages are removed before the hide message is sent,
        // so none of them runs for the old url after the switch.
        Utils.removeMsg(owner.messageHandler, MovieDetailsPage.Def.TYPE_UPDATE_PROGRESS);
        Utils.removeMsg(owner.messageHandler, MovieDetailsPage.Def.TYPE_CONTROL_VISIBLE);
        Utils.sendMsg(owner.messageHandler, MovieDetailsPage.Def.TYPE_CONTROL_GONE);

        // saveProgress runs before playUrl is replaced below, while the field still refers to the
        // previous url.
        owner.saveProgress();
        owner.updateProgress(false);
        owner.setPrepared(false);
        owner.loadBackground(false);
        owner.bindTitle();
        owner.showLoading();
        owner.playUrl = newUrl;
        if (owner.playUrl != null) {
            owner.playUrl.setPlayOver(false);
        }

        // The old player is released before the token check, so an expired token leaves nothing
        // playing.
        owner.releasePlayer();
        // The assignment inside the condition stores the expiry result in pendingReload and
        // returns early when it is true.
        if (owner.pendingReload = UsrInfo.Ins().tokenExpired()) {
            return;
        }
        // Any saved progress above 0 turns on showPrompt.
        owner.showPrompt = owner.playUrl.getPlayProgress() > 0;

        long waitTime = 20000L;
        // The url goes through the proxy config. An empty result throws IllegalStateException,
        // which propagates out of accept.
        String url = ProxyConfig.INSTANCE.makeUrl(newUrl.getUrl());
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("VOD URL is empty");
        } else {
            // Play options are set before the path, and both before start and prepareAndPlay with
            // its 20000 ms wait.
            owner.playerView
                    .setPlayOptions(ActManager.getAuthInfo()
                            .getPlayOptions(owner.getContext(), false));
            owner.playerView.setVideoPath(url);
            owner.playerView.start();
            owner.prepareAndPlay(waitTime, true);
        }

    }
}
