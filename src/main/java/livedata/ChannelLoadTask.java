/*
 * Runs as an RxJava source. It fetches the channel JSON and parses it into LiveData.loaded under
 * that map's lock, then emits the kind count. Finally it queues a guide refresh and completes.
 */
package livedata;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Fetches the kinds and channels from the data host and has their guides and catch-up addresses
 * reloaded; emits how many kinds came, fails when none could be read.
 */
public final class ChannelLoadTask implements ObservableOnSubscribe<Integer> {
    public final Context context;

    public ChannelLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        String json = LiveData.get(LiveData.CHANNELS_PATH);
        if (json == null) {
            // Thrown from subscribe, this exception reaches the subscriber as onError.
            throw new java.io.IOException("No channel list from " + LiveData.CHANNELS_PATH);
        }
        synchronized (LiveData.loaded) {
            LiveData.parseChannels(json);
            emitter.onNext(LiveData.loaded.size());
        }
        // refresh only queues work on LiveData's worker, so onComplete comes before any guide has
        // loaded.
        LiveData.Holder.INSTANCE.refresh();
        emitter.onComplete();
    }
}
