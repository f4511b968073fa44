/*
 * The recognizer exists only when the device reports recognition as available, and every other
 * method tolerates its absence. Each session ends through onResults or onError, and both clear
 * listening and report idle before any text is delivered.
 */
package voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice input through the system SpeechRecognizer: one session per startListening(), the best
 * text goes to the callback.
 */
public class VoiceHelper implements RecognitionListener {

    public interface Callback {
        void onVoiceResult(String text);

        void onVoiceIdle();
    }

    public final Callback callback;
    public boolean available;
    public boolean listening;
    public SpeechRecognizer recognizer;

    public VoiceHelper(Activity activity, Callback callback) {
        this.callback = callback;
        available = SpeechRecognizer.isRecognitionAvailable(activity);
        if (available) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        }
    }

    public void startListening() {
        // Without a recognizer this returns silently and listening stays false.
        if (recognizer == null) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Requests free-form recognition in zh-CN.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // The flag is set before the call, so it is already true when the recognizer reports back.
        listening = true;
        recognizer.startListening(intent);
    }

    /** Ends the session's state; the callback hears that voice input is idle. */
    public void resetState() {
        listening = false;
        callback.onVoiceIdle();
    }

    public void dismiss() {
        resetState();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // State is reset first, so the callback sees listening false when the text arrives. Only
        // the first, highest-ranked result is passed on, and an empty result delivers nothing.
        resetState();
        if (texts != null && !texts.isEmpty()) {
            callback.onVoiceResult(texts.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // Any error ends the session with the idle callback only and no result.
        resetState();
    }

    /**
     * Progress events are ignored; only results and errors change state.
     */
    @Override public void onReadyForSpeech(Bundle params) { }
    @Override public void onBeginningOfSpeech() { }
    @Override public void onRmsChanged(float rmsdB) { }
    @Override public void onBufferReceived(byte[] buffer) { }
    @Override public void onEndOfSpeech() { }
    @Override public void onPartialResults(Bundle partialResults) { }
    @Override public void onEvent(int eventType, Bundle params) { }
}
