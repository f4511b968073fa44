/*
 * A single boolean callback; false means the programme did not start.
 */
package callbacks;

/** Told whether a programme started playing. */
public interface ResultCallback {
    void onResult(boolean started);
}
