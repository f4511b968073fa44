/*
 * Puts the average-speed text built by an upstream step into a MovieDetailsPage's speed label.
 */
package app.home;

import io.reactivex.functions.Consumer;

public final class TitleConsumer implements Consumer {
    public final MovieDetailsPage fragment;

    public TitleConsumer(MovieDetailsPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object t) {
        // The value must be a StringBuilder; setText takes it as a CharSequence.
        StringBuilder avgSpeed = (StringBuilder) t;
        fragment.speedText.setText(avgSpeed);
    }
}
