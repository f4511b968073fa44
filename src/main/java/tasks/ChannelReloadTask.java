/*
 * Reads the channels loaded into LiveData.Holder and the saved lists from AppAdapter, builds fresh
 * maps keyed by kind name, and replaces LiveData's static fields in one pass. It runs after the
 * channels are loaded. Visible channels are deduplicated by name into the all-channels list, and
 * favourites and history resolve their saved names against that list. The saved current kind and
 * channel are then located, falling back to index 0.
 */
package tasks;

import androidx.collection.ArrayMap;

import com.linklib.utils.AppAdapter;
import com.models.live.datas.Chal;
import com.models.live.datas.Kind;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import livedata.LiveData;

/**
 * Builds the store's lists from the loaded channels and the saved choices: the all-channels kind
 * first, the server's kinds (hidden channels only where SHOW-HIDE-CHANNELS says so), then the
 * favourites (FAV-LIST), the history (HIS-LIST, newest first) and the decoder kind. The current kind
 * and channel come back from CUR-KIND and CUR-CHAL. Emits whether any channel can be played.
 */
public final class ChannelReloadTask implements ObservableOnSubscribe<Boolean> {

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        AppAdapter prefs = AppAdapter.getInstance();
        Map<String, ArrayList<Chal>> loaded = LiveData.Holder.INSTANCE.loadedChannels();
        List<String> favNames = names(prefs.getObj("FAV-LIST"));
        List<String> hisNames = names(prefs.getObj("HIS-LIST"));
        Object shown = prefs.getObj("SHOW-HIDE-CHANNELS");
        ArrayMap<String, ArrayList<Chal>> all = new ArrayMap<>();
        ArrayMap<String, ArrayList<Chal>> show = new ArrayMap<>();
        List<Kind> kinds = new ArrayList<>();
        ArrayList<Chal> every = new ArrayList<>();
        ArrayMap<String, Chal> byName = new ArrayMap<>();
        for (Map.Entry<String, ArrayList<Chal>> entry : loaded.entrySet()) {
            String kindName = entry.getKey();
            // Hidden channels show only when the saved value is a Map whose entry for this kind
            // name is Boolean.TRUE. Any other shape hides them.
            boolean showHidden = shown instanceof Map && Boolean.TRUE.equals(((Map) shown).get(kindName));
            ArrayList<Chal> listed = new ArrayList<>();
            for (Chal chal : entry.getValue()) {
                // The favourite flag is set on every loaded channel, hidden ones included.
                chal.setIsFav(favNames.contains(chal.getName()));
                if (showHidden || !chal.isHide()) {
                    listed.add(chal);
                }
                // Only the first visible channel of each name enters the all-channels list and the
                // name lookup. A channel with the same name in a later kind is skipped.
                if (!chal.isHide() && !byName.containsKey(chal.getName())) {
                    byName.put(chal.getName(), chal);
                    every.add(chal);
                }
            }
            // The full map keeps hidden channels too, in a copy of the loaded list.
            all.put(kindName, new ArrayList<>(entry.getValue()));
            show.put(kindName, listed);
            kinds.add(kind(kindName));
        }
        ArrayList<Chal> favs = new ArrayList<>();
        // Favourites keep their saved order. Saved names with no visible channel are dropped.
        for (String name : favNames) {
            if (byName.containsKey(name)) {
                favs.add(byName.get(name));
            }
        }
        ArrayList<Chal> history = new ArrayList<>();
        for (String name : hisNames) {
            if (byName.containsKey(name)) {
                // Inserting at 0 reverses the saved order, so ["A", "B"] gives [B, A].
                history.add(0, byName.get(name));
            }
        }
        ArrayList<Chal> decoders = new ArrayList<>();
        decoders.add(decoder(R.string.hw_dec, 1));
        decoders.add(decoder(R.string.sf_dec, 2));
        String allName = AppMain.ctx().getString(R.string.live_all_tv);
        // Added after the loop, so the all-channels kind is always index 0.
        kinds.add(0, kind(allName));
        show.put(allName, every);
        all.put(allName, every);
        // This snapshot is taken before favourites, history and decoders are added, so it holds
        // the server kinds plus the all-channels list.
        LiveData.entries = new ArrayMap<>(show); // the channel groups only, for the home page's rows
        String[] extraNames = {AppMain.ctx().getString(R.string.sc_tv), AppMain.ctx().getString(R.string.hist_tv),
                AppMain.ctx().getString(R.string.live_decoder)};
        List<ArrayList<Chal>> extraLists = java.util.Arrays.asList(favs, history, decoders);
        // The extra kinds are appended last, so the final three kinds are always favourites,
        // history and decoders.
        for (int i = 0; i < extraNames.length; i++) {
            kinds.add(kind(extraNames[i]));
            show.put(extraNames[i], extraLists.get(i));
            all.put(extraNames[i], extraLists.get(i));
        }
        LiveData.allChals = all;
        // showChals and groups share one map object.
        LiveData.showChals = LiveData.groups = show;
        LiveData.kinds = kinds;
        LiveData.kindCount = kinds.size();
        // A saved kind that is not found gives -1, which is clamped to index 0.
        int kindIndex = Math.max(0, kinds.indexOf(kind(prefs.getStr("CUR-KIND"))));
        ArrayList<Chal> chals = show.get(kinds.get(kindIndex).getName());
        // An empty saved kind falls back to all channels. If that list is empty too, curChal
        // becomes null below.
        if (chals.isEmpty()) {
            kindIndex = 0;
            chals = every;
        }
        Chal saved = new Chal();
        saved.setName(prefs.getStr("CUR-CHAL"));
        // A saved channel that is not found likewise falls back to index 0.
        int chalIndex = Math.max(0, chals.indexOf(saved));
        LiveData.curKindIndex = LiveData.focusKindIndex = kindIndex;
        LiveData.curChalIndex = LiveData.focusChalIndex = chalIndex;
        LiveData.chalCount = chals.size();
        LiveData.curChal = chals.isEmpty() ? null : chals.get(chalIndex);
        emitter.onNext(!every.isEmpty());
        emitter.onComplete();
    }

    private static List<String> names(Object saved) {
        List<String> names = new ArrayList<>();
        // Anything but a List yields no names. Each element goes through String.valueOf, so a null
        // element becomes "null".
        if (saved instanceof List) {
            for (Object o : (List) saved) {
                names.add(String.valueOf(o));
            }
        }
        return names;
    }

    private static Kind kind(String name) {
        Kind kind = new Kind();
        kind.setName(name);
        return kind;
    }

    private static Chal decoder(int nameRes, int number) {
        // Decoder entries are built channels carrying only a name, the numbers 1 and 2, and the
        // decoder category.
        Chal chal = new Chal();
        chal.setName(AppMain.ctx().getString(nameRes));
        chal.setNumber(number);
        chal.setCategory(AppMain.ctx().getString(R.string.live_decoder));
        return chal;
    }
}
