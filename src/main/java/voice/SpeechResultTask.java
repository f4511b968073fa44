/*
 * Adds nothing but a constructor; parsing and emission come from SpeechRecognizeTask.
 */
package voice;

import android.app.Activity;

import java.util.ArrayList;

/**
 * SpeechRecognizeTask as the live page starts it.
 */
public final class SpeechResultTask extends SpeechRecognizeTask {
    public SpeechResultTask(ArrayList<String> texts, Activity page) {
        super(texts, page);
    }
}
