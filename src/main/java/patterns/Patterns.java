/*
 * Holds the compiled patterns for spoken commands; NUMERAL is the same Pattern object as PATTERN.
 */
package patterns;

import java.util.regex.Pattern;

/**
 * Patterns of spoken commands: PATTERN (= NUMERAL) finds the Chinese numerals that stand for a
 * number, to convert with decoder.Decoder: an episode (第二十集), a seek (快进三十秒), a channel
 * (换到十二台) or the whole text (十二); inside a title (三国演义) they stay. SWITCH finds a channel
 * number to switch to.
 */
public final class Patterns {
    public static final Pattern PATTERN = Pattern.compile(
            "(?<=^|第|换到|切换到|快进|快退|后退)[零〇一二两三四五六七八九十百千万]+(?=$|集|秒|分|台|频道|号)");
    public static final Pattern NUMERAL = PATTERN;
    /**
     * Must match the whole text, so 换到12台 gives group 1 as 12 while 换到12台吧 fails.
     */
    public static final Pattern SWITCH = Pattern.compile("^(?:第|换到|切换到)?(\\d+)(?:台|频道|号)?$");
}
