package app.home;

import android.view.View;

public final class PageStateConsumer implements t6.c_2 {
    public final MovieDetailsPage fragment;

    public PageStateConsumer(MovieDetailsPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object t) {
        Boolean success = (Boolean) t;
        fragment.infoBridgeAdapter.z(fragment.infoItems);
        fragment.episodeBridgeAdapter.z(fragment.episodeItems);
        fragment.sourceBridgeAdapter.z(fragment.sourceItems);
        fragment.recommendBridgeAdapter.z(fragment.recommendItems);
        fragment.audioBridgeAdapter.z(fragment.audioItems);
        // The audio shortcut is shown only when there is at least one audio item.
        fragment.audioShortcutText.setVisibility(fragment.audioItems.c() > 0 ? View.VISIBLE : View.GONE);
    }
}
