package app.tv.control;

import com.renbevia.MainActivity;
import com.voiceprj.datas.CmdDatas;

import voice.SpeechRecognizeTask;
import voice.VoiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class VoiceCommandHandler implements VoiceHelper.Callback {
    public final MainActivity activity;

    public VoiceCommandHandler(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Wraps the recognized text in a one-element list. It then runs the matched command through
     * CommandSubscriber.
     */
    @Override
    public void onResult(String s) {
        final VoiceHelper helper = MainActivity.getVoiceHelper(activity);
        // Throws NullPointerException when the activity has no voice helper, before any work
        // starts.
        Objects.requireNonNull(helper);
        q6.d_2.f(new SpeechRecognizeTask(new ArrayList<>(Collections.singletonList(s)), this.activity))
                .o(f7.a_2.b)
                .k(p6.b_2.a())
                .i(new t6.d_2<CmdDatas, q6.d_2<Boolean>>() {
                    @Override
                    public q6.d_2<Boolean> apply(CmdDatas datas) {
                        Objects.toString(Thread.currentThread());
                        return q6.d_2.f(new CommandSubscriber(activity, datas));
                    }
                }).m();
    }

    @Override
    public void onFinish() {

    }
}
