/*
 * Decides whether the search query changed and, if so, rewrites the fragment's page parameters and
 * emits. Non-empty text is converted from traditional to simplified Chinese. Text containing an
 * ideograph is searched as is with mode 1; any other text is rebuilt one character at a time,
 * mapped through tagMap unless pyMode is on, and lowercased, with mode 2. Empty text counts as a
 * change only when a keyword was set before, which clears it. A change emits onNext and no
 * onComplete; no change emits only onComplete.
 */
package app.home;

import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.regex.Pattern;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SearchKeywordSubscriber implements ObservableOnSubscribe<Boolean> {
    public final SearchFragment owner;
    public final boolean force;

    public SearchKeywordSubscriber(SearchFragment fragment, boolean forced) {
        owner = fragment;
        force = forced;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        // a forced refresh always emits and leaves the query as it is
        boolean changed = force;
        if (!changed) {
            // check if keywords changed
            final int searchMode;
            String keyword = null;
            final String text = owner.searchText.getText().toString();
            // chinese text is searched as is, anything else as pinyin
            final int len = text.length();
            changed = len > 0;
            if (changed) {
                final String simplified = ChineseConverter.convert(text, ConversionType.T2S, owner.getContext());
                // The range U+4E00 to U+9FA5 covers the basic CJK ideographs, and one match
                // anywhere is enough, e.g. "abc中" takes this branch.
                if (Pattern.compile("[\\u4e00-\\u9fa5]").matcher(simplified).find()) {
                    // normal chinese char
                    keyword = simplified;
                    searchMode = 1;
                } else {
                    // pinyin
                    final char[] chars = simplified.toCharArray();
                    final int count = chars.length;
                    final StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        final char c = chars[i];
                        String inquiry = String.valueOf(c);
                        // In pyMode each character is kept; otherwise it is replaced by its tagMap
                        // entry. E.g. with pyMode on, "ABC" becomes "abc".
                        if (!owner.pyMode) inquiry = owner.tagMap.get(inquiry);
                        builder.append(inquiry.toLowerCase());
                    }
                    keyword = builder.toString();
                    searchMode = 2;
                }
            } else {
                // Empty text changes the query only if one was set; keyword is still null here, so
                // the stored keyword is cleared.
                changed = owner.pageParams.keyword != null;
                searchMode = 2;
            }
            if (changed) {
                owner.pageParams.keyword = keyword;
                owner.pageParams.dirty = true;
                owner.pageParams.mode = searchMode;
                owner.pageParams.type = 2;
            }
        }
        if (!emitter.isDisposed()) {
            // An unchanged query completes without a value, so subscribers see no onNext.
            if (changed) emitter.onNext(changed);
            else emitter.onComplete();
        }
    }
}
