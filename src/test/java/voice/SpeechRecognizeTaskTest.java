/*
 * Checks SpeechRecognizeTask.parse, which turns recognised Chinese text into a CmdDatas type and
 * arguments, and Decoder, which rewrites spoken numerals as digits.
 */
package voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.voiceprj.datas.CmdDatas;

import decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizeTaskTest {

    private static void assertCmd(String text, int type, String... args) {
        CmdDatas cmd = SpeechRecognizeTask.parse(text);
        assertEquals(type, cmd.type);
        assertArrayEquals(args, cmd.args);
    }

    @Test
    public void spokenTextBecomesCommands() {
        // Playback commands come back as type 4 with the action first. Seek amounts are in
        // milliseconds: thirty seconds gives 30000 and two minutes gives 120000.
        assertCmd("直播", 2, "直播");
        assertCmd("暂停", 4, "PAUSE");
        assertCmd("第十二集", 4, "SWITCH", "12");
        assertCmd("快退三十秒", 4, "REWIND", "30000");
        assertCmd("快进两分钟", 4, "FORWARD", "120000");
        assertCmd("西游记", 1, "西游记");
    }

    @Test
    public void numeralsBecomeNumbersWhereTheyStandForOne() {
        Decoder decoder = new Decoder();
        // an episode, a seek, a channel, a whole number; a title keeps its numerals
        String[][] cases = {{"第二十三集", "第23集"}, {"快进三十秒", "快进30秒"}, {"换到一百零五台", "换到105台"},
                {"十", "10"}, {"一九九八", "1998"}, {"三万零七", "30007"}, {"三国演义", "三国演义"}};
        // One Decoder serves every case, so setInput must replace the earlier input. 三万零七 shows a
        // skipped place giving 30007.
        for (String[] c : cases) {
            decoder.setInput(c[0]);
            assertEquals(c[1], decoder.getResult());
        }
    }
}
