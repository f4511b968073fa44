/*
 * Rewrites a text by passing each match of Patterns.PATTERN through toNumber and splicing the
 * number in its place. setInput stores the rewritten text, and parse only forwards to it.
 * getResult returns that stored text, which is empty until the first call.
 */
package decoder;

import patterns.Patterns;

import java.util.regex.Matcher;

/**
 * Replaces each run of Chinese numerals in a text with its number ("第二十三集" → "第23集").
 */
public class Decoder {

    private static final String DIGITS = "零一二三四五六七八九";
    private String result = "";

    public void setInput(String text) {
        Matcher m = Patterns.PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // The replacement holds only digits, so appendReplacement finds no group references in
            // it.
            m.appendReplacement(out, String.valueOf(toNumber(m.group())));
        }
        m.appendTail(out);
        result = out.toString();
    }

    public void parse(String text) {
        setInput(text);
    }

    public String getResult() {
        return result;
    }

    static long toNumber(String numeral) {
        String s = numeral.replace('〇', '零').replace('两', '二');
        // Without a unit character the numeral is read digit by digit, so "二〇二三" becomes 2023.
        if (!s.matches(".*[十百千万].*")) {
            long n = 0;
            for (char c : s.toCharArray()) n = n * 10 + DIGITS.indexOf(c);
            return n;
        }
        // digit holds the last digit, section the sum below 万 and total the 万 part: "二十三" gives
        // section 20 and digit 3, so 23; a bare 十 counts as one ten.
        long total = 0, section = 0, digit = 0;
        for (char c : s.toCharArray()) {
            int d = DIGITS.indexOf(c);
            if (d >= 0) {
                digit = d;
            } else if (c == '万') {
                total += (section + digit) * 10000;
                section = 0;
                digit = 0;
            } else {
                section += (digit == 0 ? 1 : digit) * (c == '十' ? 10 : c == '百' ? 100 : 1000);
                digit = 0;
            }
        }
        return total + section + digit;
    }
}
