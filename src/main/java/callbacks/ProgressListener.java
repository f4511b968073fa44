/*
 * Receives the position and the duration together, both in milliseconds.
 */
package callbacks;

/** Told the playback position of the page's player, in ms. */
public interface ProgressListener {
    void onProgress(long positionMs, long durationMs);
}
