/*
 * Once a MovieDetailsPage's option lists are ready, attaches its speed, decode, aspect, subtitle
 * and audio item adapters to their bridge adapters, and shows the audio shortcut text only when
 * there is at least one audio item.
 */
package app.home;

import android.view.View;

import io.reactivex.functions.Consumer;

public final class PageStateConsumer implements Consumer {
    public final MovieDetailsPage fragment;

    public PageStateConsumer(MovieDetailsPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object t) {
        // The emitted value must be a Boolean, or this cast throws; the adapters below are set
        // whatever its value.
        Boolean success = (Boolean) t;
        fragment.speedBridge.setAdapter(fragment.speedItems);
        fragment.decodeBridge.setAdapter(fragment.decodeItems);
        fragment.aspectBridge.setAdapter(fragment.aspectItems);
        fragment.subtitleBridge.setAdapter(fragment.subtitleItems);
        fragment.audioBridge.setAdapter(fragment.audioItems);
        // An empty audio list hides the shortcut with GONE, so it takes no layout space.
        fragment.audioShortcutText.setVisibility(fragment.audioItems.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
