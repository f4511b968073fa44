/*
 * Serves four roles for the search page's on-screen keyboard. Subscribe builds the pinyin and
 * zhuyin key-row adapters from string arrays, records each zhuyin key's pinyin in tagMap, and
 * picks the default input mode from the system language. It then emits that mode. Accept switches
 * the page to the given mode. Apply updates the page count, and run hides loading and cancels the
 * search.
 */
package app.home;

import android.content.res.Resources;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.timi.tv.s703.mkcp.R;
import com.vod.utils.VodUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PinyinLoader
        implements Consumer, ObservableOnSubscribe, Action, Function {

    public final SearchFragment owner;

    public PinyinLoader(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object t) {
        List<String> keywords = (List<String>) t;
        Objects.toString(keywords);

        // The page count comes from pageParams.total; the list passed in is returned unchanged.
        final int total = owner.pageParams.total;

        // Ceiling division by a page size of 4. A total of 10 gives 2, then 3 because 10 % 4 is 2;
        // a total of 8 stays 2; a total of 0 gives 0.
        owner.pageCount.set(total / 4);
        if (total % 4 != 0) {
            owner.pageCount.addAndGet(1);
        }

        return t;
    }

    @Override
    public void run() {
        View loadingView = this.owner.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        this.owner.hideLoading();
        this.owner.cancelSearch();
    }

    @Override
    public void accept(Object t) {
        Boolean pinyinMode = (Boolean) t;
        // The emitted Boolean goes unchanged to the fragment's static switchInputMode.
        SearchFragment.switchInputMode(owner, pinyinMode);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        Resources res = this.owner.getResources();
        String[] stringArray = res.getStringArray(R.array.pinyin_arr);
        List list = new ArrayList(stringArray.length);
        // A disposal mid-loop stops the copying, but the adapter below is still created from the
        // entries copied so far.
        for (int i = 0; i < stringArray.length && !emitter.isDisposed(); i++) {
            list.add(stringArray[i]);
        }
        owner.pyRowAdapter = new ArrayObjectAdapter(owner.keyPresenter);
        owner.pyRowAdapter.addAll(0, list);

        stringArray = res.getStringArray(R.array.zhuyin_arr);
        String[] zhuYins = res.getStringArray(R.array.zhuyin_pinyin_arr);
        list = new ArrayList(stringArray.length);
        for (int i = 0; i < stringArray.length && !emitter.isDisposed(); i++) {
            // zhuyin_pinyin_arr is read at the same index, so it must have at least as many
            // entries as zhuyin_arr or this throws ArrayIndexOutOfBoundsException.
            owner.tagMap.put(stringArray[i], zhuYins[i]);
            list.add(stringArray[i]);
        }
        owner.zyRowAdapter = new ArrayObjectAdapter(owner.keyPresenter);
        owner.zyRowAdapter.addAll(0, list);

        final String zhTw = "zh-TW";
        /** 自动选择默认输入方式 */
        owner.pyMode = !VodUtils.getSysLanguage(null).equals(zhTw);

        // The mode is emitted, and the stream completed, only while still subscribed.
        if (!emitter.isDisposed()) {
            emitter.onNext(owner.pyMode);
            emitter.onComplete();
        }
    }
}
