/*
 * Reads ActManager's initialized flag under the manager's monitor and combines it with whether the
 * activity is finishing. It emits that single Boolean, then completes.
 */
package startup;

import act.ActManager;

import com.renbevia.MainActivity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits whether the activation manager was set up (MainActivity.onCreate) and the activity still
 * runs: the second half of MainActivity's init chain.
 */
public final class InitSource implements ObservableOnSubscribe<Boolean> {
    public final MainActivity activity;

    public InitSource(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        ActManager manager = ActManager.getInstance();
        boolean ready;
        synchronized (manager) {
            ready = manager.initialized;
        }
        // This is false when the manager is not ready or the activity is finishing, and exactly
        // one value is emitted either way.
        emitter.onNext(ready && !activity.isFinishing());
        emitter.onComplete();
    }
}
