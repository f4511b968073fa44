package app.home;

/**
 * Holds the fragment it was built for; the reference never changes.
 */
public final class SourceCallback implements b6.i_2.b_2 {
    public final ChalDetailFragment source;

    public SourceCallback(final ChalDetailFragment source) {
        this.source = source;
    }
}
