/*
 * Stand-in for the content server's search (part of GET /vod/list, see VodListRoutes; the server is
 * not reachable here). It computes the pinyin of the catalog's titles, directors and actors with
 * pinyin4j and matches the forms the pages send:
 *   search_type=2 and keyword   Chinese text: in the title; other text: in the lower-case initials
 *                               of the title (a Chinese character's pinyin initial, a Latin word's
 *                               first letter, each digit), as the search keyboard types them;
 *   search_name                 the voice query by name: upper-case pinyin syllables, each followed
 *                               by a space ("XI YOU "), in the title's pinyin from a syllable's start;
 *   search_name_director_actor  the same in the title, the director or the actor;
 *   either as "| kw |"          whole-word mode: kw is the whole title or one of its words, or one
 *                               whole name of the director or actor list.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Every match computes pinyin afresh with pinyin4j and takes only a character's first reading, so
 * a character with several readings matches only by the first.
 */
public final class VodSearch {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    /** The separators between the words of a title and between the names of a list. */
    private static final String SEPARATORS = "[\\s,，、/·:：]+";

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private VodSearch() {
    }

    static boolean chinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** A Chinese character's first reading, upper case without tone; null for other characters. */
    static String pinyin(char c) {
        if (!chinese(c)) return null;
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** "西游记2" → "xyj2", "Movies 12" → "m12". */
    public static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String py = pinyin(c);
            if (py != null) {
                sb.append(py.charAt(0));
            } else if (Character.isDigit(c) || (Character.isLetter(c) && (i == 0 || !Character.isLetter(text.charAt(i - 1))))) {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** "西游记" → "XI YOU JI ": each Chinese character's pinyin and a space, other characters upper-cased. */
    public static String spaced(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String py = pinyin(text.charAt(i));
            sb.append(py != null ? py + " " : String.valueOf(text.charAt(i)).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /** The voice query in the field: whole-word ("| kw |") or from a syllable's start in its pinyin. */
    static boolean voiceMatch(String field, String query, boolean words) {
        if (field.isEmpty()) return false;
        String q = query.trim();
        if (q.length() > 1 && q.startsWith("|") && q.endsWith("|")) {
            String word = q.substring(1, q.length() - 1).trim();
            if (field.equalsIgnoreCase(word)) return true;
            for (String w : field.split(words ? SEPARATORS : "[,，、/]+")) {
                if (w.trim().equalsIgnoreCase(word)) return true;
            }
            return false;
        }
        return !q.isEmpty() && (" " + spaced(field)).contains(" " + query.toUpperCase(Locale.ROOT));
    }

    /** Whether the movie answers the query's search parameters (true when it has none). */
    public static boolean matches(JsonObject movie, Map<String, String> q) {
        String title = VodListRoutes.str(movie, "title");
        String keyword = q.get("keyword");
        if ("2".equals(q.get("search_type")) && keyword != null && !keyword.isEmpty()) {
            boolean hanzi = keyword.chars().anyMatch(c -> chinese((char) c));
            if (!(hanzi ? title.contains(keyword) : initials(title).contains(keyword.toLowerCase(Locale.ROOT)))) return false;
        }
        String name = q.get("search_name");
        if (name != null && !voiceMatch(title, name, true)) return false;
        String any = q.get("search_name_director_actor");
        return any == null || voiceMatch(title, any, true)
                || voiceMatch(VodListRoutes.str(movie, "director"), any, false)
                || voiceMatch(VodListRoutes.str(movie, "actor"), any, false);
    }
}
