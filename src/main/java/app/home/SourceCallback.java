/*
 * Only holds the ChalDetailFragment passed in; it has no behaviour.
 */
package app.home;

public final class SourceCallback {
    public final ChalDetailFragment source;

    public SourceCallback(final ChalDetailFragment source) {
        this.source = source;
    }
}
