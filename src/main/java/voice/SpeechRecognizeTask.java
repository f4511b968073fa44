/*
 * parse classifies one string in a fixed order: replay or live words, an episode number, a seek
 * with amount and unit, exact player phrases, and otherwise a search. subscribe emits the result
 * for the first recognized text only.
 */
package voice;

import android.app.Activity;

import com.voiceprj.datas.CmdDatas;

import decoder.Decoder;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns recognized text into one command (CmdDatas): type 2 replay/live, type 4 a player
 * command (args[0] its name, args[1] its number), type 1 a search for the text.
 */
public class SpeechRecognizeTask implements ObservableOnSubscribe<CmdDatas> {

    /**
     * Used with matches(), so the whole text must be this phrase with ASCII digits. Group 1 is the
     * number.
     */
    private static final Pattern EPISODE = Pattern.compile("第(\\d+)集");
    /**
     * Groups are 1 the direction word, 2 the amount and 3 the unit; it is also a whole-text match.
     */
    private static final Pattern SEEK = Pattern.compile("(快进|快退|后退)(\\d+)(秒|分钟|分)");
    /**
     * Exact phrases mapped to player command names, compared with equals against the trimmed
     * original text.
     */
    private static final String[][] PLAYER = {
            {"重新播放", "RE_PLAY"}, {"继续播放", "PLAY"}, {"播放", "PLAY"}, {"暂停", "PAUSE"},
            {"退出全屏", "NON_FULLSCRENN"}, {"全屏", "FULLSCRENN"}, {"放大", "SCALE_BIG"},
            {"缩小", "SCALE_SMALL"}, {"上一集", "UP"}, {"下一集", "DOWN"}};

    public final ArrayList<String> texts;
    public final Activity activity;

    public SpeechRecognizeTask(ArrayList<String> texts, Activity activity) {
        this.texts = texts;
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<CmdDatas> emitter) {
        // An empty list or a null first text emits nothing and only completes.
        if (!texts.isEmpty() && texts.get(0) != null) {
            emitter.onNext(parse(texts.get(0).trim()));
        }
        emitter.onComplete();
    }

    public static CmdDatas parse(String text) {
        CmdDatas cmd = new CmdDatas();
        String digits = text;
        // When the pattern is found, the Decoder's result replaces the text for the episode and
        // seek checks only. Replay, live and player phrases still compare the original.
        if (patterns.Patterns.PATTERN.matcher(text).find()) {
            Decoder decoder = new Decoder();
            decoder.setInput(text);
            digits = decoder.getResult();
        }
        Matcher m;
        if (text.equals("回看") || text.equals("直播")) {
            cmd.type = 2;
            cmd.args = new String[]{text};
        } else if ((m = EPISODE.matcher(digits)).matches()) {
            cmd.type = 4;
            cmd.args = new String[]{"SWITCH", m.group(1)};
        } else if ((m = SEEK.matcher(digits)).matches()) {
            // Units starting with 分 count minutes and all others count seconds: 30 minutes gives
            // 1800000 ms, 30 seconds gives 30000 ms.
            long ms = Long.parseLong(m.group(2)) * (m.group(3).startsWith("分") ? 60000 : 1000);
            cmd.type = 4;
            // Only the first direction word maps to FORWARD; the other two give REWIND.
            cmd.args = new String[]{m.group(1).equals("快进") ? "FORWARD" : "REWIND", String.valueOf(ms)};
        } else {
            // Search is the default, overwritten when a player phrase matches exactly.
            cmd.type = 1;
            cmd.args = new String[]{text};
            for (String[] p : PLAYER) {
                if (text.equals(p[0])) {
                    cmd.type = 4;
                    cmd.args = new String[]{p[1]};
                    break;
                }
            }
        }
        return cmd;
    }
}
