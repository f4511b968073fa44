/*
 * Runs as an RxJava source. It strips every non-digit from key and parses the rest. It then emits
 * the first channel in chals with that number and completes; otherwise it signals
 * NoSuchElementException, also when chals is null.
 */
package livedata;

import com.models.live.datas.Chal;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.NoSuchElementException;

/** Finds the channel whose number is the digits of key ("007" and "第7台" find 7); fails when none has it. */
public final class NumberSearchTask implements ObservableOnSubscribe<Chal> {
    public final String key;
    public final List<Chal> chals;

    public NumberSearchTask(String key, List<Chal> chals) {
        this.key = key;
        this.chals = chals;
    }

    @Override
    public void subscribe(ObservableEmitter<Chal> emitter) {
        int number;
        try {
            // A key with no digits, or with too many for an int, throws here and ends in the same
            // error as no match; "第七台" has no digits, so it fails.
            number = Integer.parseInt(key.replaceAll("\\D+", ""));
        } catch (NumberFormatException e) {
            emitter.onError(new NoSuchElementException("No channel " + key));
            return;
        }
        if (chals != null) {
            for (Chal chal : chals) {
                // When several channels share a number, the first one in list order wins.
                if (chal.getNumber() == number) {
                    emitter.onNext(chal);
                    emitter.onComplete();
                    return;
                }
            }
        }
        emitter.onError(new NoSuchElementException("No channel " + key));
    }
}
