package patterns;

import java.util.regex.Pattern;

/**
 * Patterns of spoken commands: PATTERN (= NUMERAL) finds Chinese numerals to convert with
 * decoder.Decoder, SWITCH a channel number to switch to.
 */
public final class Patterns {
    public static final Pattern PATTERN = Pattern.compile("[零〇一二两三四五六七八九十百千万]+");
    public static final Pattern NUMERAL = PATTERN;
    public static final Pattern SWITCH = Pattern.compile("^(?:第|换到|切换到)?(\\d+)(?:台|频道|号)?$");
}
