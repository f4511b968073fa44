/*
 * Voice callback that turns each recognized result string into actions. SpeechRecognizeTask parses
 * the single result on a computation thread. Each CmdDatas it emits is handed, on the main thread,
 * to a CommandSubscriber that touches the UI. The chain is subscribed with no consumers, so errors
 * reach RxJava's global error handler. onVoiceIdle does nothing.
 */
package app.tv.control;

import com.renbevia.MainActivity;
import com.voiceprj.datas.CmdDatas;

import voice.SpeechRecognizeTask;
import voice.VoiceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class VoiceCommandHandler implements VoiceHelper.Callback {
    public final MainActivity activity;

    public VoiceCommandHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVoiceResult(String result) {
        final VoiceHelper helper = MainActivity.getVoiceHelper(activity);
        // Fails fast with NullPointerException when the activity supplies no voice helper, before
        // any parsing work is started.
        Objects.requireNonNull(helper);
        // Wraps the one result in a mutable ArrayList for the recognition task.
        Observable.create(new SpeechRecognizeTask(new ArrayList<>(Collections.singletonList(result)), this.activity))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CmdDatas, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(CmdDatas datas) {
                        Objects.toString(Thread.currentThread());
                        return Observable.create(new CommandSubscriber(activity, datas));
                    }
                }).subscribe();
    }

    @Override
    public void onVoiceIdle() {

    }
}
