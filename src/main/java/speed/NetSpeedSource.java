/*
 * Samples the device's total received bytes through TrafficStats once per INTERVAL_MS and emits
 * the rate as text. subscribe blocks the subscribing thread until the subscriber disposes or the
 * thread is interrupted.
 */
package speed;

import android.net.TrafficStats;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;

/**
 * The download speed of the device, emitted once a second ("512KB/s", "1.5MB/s") while the loading
 * view shows it, until the subscriber disposes.
 */
public final class NetSpeedSource implements ObservableOnSubscribe<StringBuilder> {
    public static final long INTERVAL_MS = 1000L;

    @Override
    public void subscribe(ObservableEmitter<StringBuilder> emitter) {
        long lastBytes = rxBytes();
        long lastTime = System.currentTimeMillis();
        while (!emitter.isDisposed()) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without onComplete or onError.
                return;
            }
            long bytes = rxBytes();
            long now = System.currentTimeMillis();
            // Bytes per second from the elapsed wall time: 600000 bytes over 1200 ms gives 500000,
            // shown as 488KB/s. A clock that did not advance gives 0.
            long perSecond = now > lastTime ? (bytes - lastBytes) * 1000L / (now - lastTime) : 0L;
            lastBytes = bytes;
            lastTime = now;
            if (!emitter.isDisposed()) {
                emitter.onNext(format(perSecond));
            }
        }
    }

    public static StringBuilder format(long bytesPerSecond) {
        StringBuilder sb = new StringBuilder();
        // Below 1 MiB this shows whole kilobytes, truncated and clamped at 0. Above that it shows
        // one decimal with Locale.US so the separator is a dot: 1572864 gives 1.5MB/s.
        if (bytesPerSecond < 1024L * 1024L) {
            sb.append(Math.max(0L, bytesPerSecond) / 1024L).append("KB/s");
        } else {
            sb.append(String.format(Locale.US, "%.1f", bytesPerSecond / (1024f * 1024f))).append("MB/s");
        }
        return sb;
    }

    private static long rxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        // When the counter is unsupported every sample is 0, so the speed reads 0KB/s.
        return bytes == TrafficStats.UNSUPPORTED ? 0L : bytes;
    }
}
