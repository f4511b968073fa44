/*
 * Sets each received URL on the page's Ijk video view and starts it at once. View calls need the
 * main thread, so the Observable must deliver there.
 */
package com.models.live;

import com.models.vod.views.medias.IjkVideoView;

import io.reactivex.functions.Consumer;

/** Plays a resolved live address in the page's video view. */
public final class PlayUrlConsumer implements Consumer<String> {
    public final LivePage page;

    public PlayUrlConsumer(LivePage page) {
        this.page = page;
    }

    @Override
    public void accept(String url) {
        IjkVideoView view = LivePage.getBinding(page).videoView;
        view.setVideoPath(url);
        view.start();
    }
}
