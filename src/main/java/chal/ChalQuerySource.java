/*
 * Runs as an Observable source. It matches the text against the channels shown under the first
 * kind of LiveData, emits the matching list once, then completes.
 */
package chal;

import com.models.live.datas.Chal;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import livedata.LiveData;

/** Finds the channels a spoken text names: those whose name is in the text, or the text in their name. */
public final class ChalQuerySource implements ObservableOnSubscribe<ArrayList<Chal>> {
    public final String text;

    public ChalQuerySource(String text) {
        this.text = text;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayList<Chal>> emitter) {
        ArrayList<Chal> found = new ArrayList<>();
        // Matching is case-insensitive on the trimmed text; a null or blank text matches nothing
        // and emits an empty list.
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        // Only the first kind's channels are searched. With no kinds, or no shown list under that
        // kind's name, the result is empty.
        List<Chal> chals = LiveData.kinds == null || LiveData.kinds.isEmpty() ? null
                : LiveData.showChals.get(LiveData.kinds.get(0).getName());
        if (!query.isEmpty() && chals != null) {
            for (Chal chal : chals) {
                String name = chal.getShowName().toLowerCase(Locale.ROOT);
                // Matching works both ways. The text "play news now" contains "news", and the text
                // "ne" is contained in "news", so a very short text matches every name that
                // contains it.
                if (query.contains(name) || name.contains(query)) {
                    found.add(chal);
                }
            }
        }
        emitter.onNext(found);
        emitter.onComplete();
    }
}
