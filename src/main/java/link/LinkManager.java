/*
 * Adds to ActController a header builder, an activated getter and a network speed meter. Pages
 * register OnSpeedListener objects. A SpeedTestTask reads the device's received-byte counter once
 * a second and calls every listener with the rate. stopSpeedTest cancels the Future kept in
 * speedFuture, which interrupts the task and ends its loop.
 */
package link;

import android.content.Context;
import android.net.TrafficStats;

import act.ActController;

import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnSpeedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * The activation manager as the live and playback pages use it: request headers, the activated
 * state and the network speed shown while a stream loads.
 */
public class LinkManager extends ActController {

    /**
     * The list is copy-on-write, so the task can iterate it while pages add or remove listeners
     * without a ConcurrentModificationException.
     */
    public final List<OnSpeedListener> speedListeners = new CopyOnWriteArrayList<>();
    public Future speedFuture;

    public Map<String, String> buildHeaders(Context ctx, boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appID", String.valueOf(config.appID));
        headers.put("devType", String.valueOf(config.devType));
        headers.put("mac", String.valueOf(UsrInfo.Ins().getUsrMAC()));
        if (withToken) {
            headers.put("userID", String.valueOf(UsrInfo.Ins().getUsrID()));
        }
        return headers;
    }

    public boolean isActivated() {
        return activated;
    }

    public void addSpeedListener(OnSpeedListener listener) {
        // A null listener and one already registered are ignored, so each listener is called once
        // per tick.
        if (listener != null && !speedListeners.contains(listener)) speedListeners.add(listener);
    }

    public void delSpeedListener(OnSpeedListener listener) {
        speedListeners.remove(listener);
    }

    public synchronized void stopSpeedTest() {
        if (speedFuture != null) {
            // cancel(true) interrupts the task's thread, which ends its sleep and so its loop.
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /** Reports the bytes received each second, as "N KB/s", until it is cancelled. */
    public static final class SpeedTestTask implements Runnable {
        public final LinkManager manager;

        public SpeedTestTask(LinkManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            long last = TrafficStats.getTotalRxBytes();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                long now = TrafficStats.getTotalRxBytes();
                // Math.max keeps the rate at zero if the counter drops; 1,048,576 bytes in a
                // second gives "1024KB/s", with no space.
                String speed = Math.max(0, now - last) / 1024 + "KB/s";
                last = now;
                for (OnSpeedListener l : manager.speedListeners) {
                    // Listeners run on the task's thread, not on the thread that registered them.
                    l.onSpeed(speed);
                }
            }
        }
    }
}
