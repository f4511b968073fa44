/*
 * Holds one precompiled pattern: "[4K] 【国语】 Movie " matches with group 1 "Movie", and the leading
 * tags and trailing spaces are skipped.
 */
package helpers;

import java.util.regex.Pattern;

/**
 * The movie title cleaned of the bracketed tags a server title may start with ("[4K] ", "【国语】").
 * The last group of TITLE is the title itself.
 */
public final class TitlePatterns {
    public static final Pattern TITLE = Pattern.compile("^\\s*(?:[\\[【(（][^\\]】)）]*[\\]】)）]\\s*)*(\\S.*?)\\s*$");

    private TitlePatterns() {
    }
}
