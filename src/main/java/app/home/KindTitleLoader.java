/*
 * Acts as both source and consumer for the results title: subscribe builds the text from the
 * fragment's selections and emits it, and accept writes the StringBuilder into resultsText.
 */
package app.home;

import com.timi.tv.s703.mkcp.R;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

//作用：提取标题数据
public final class KindTitleLoader implements Consumer, ObservableOnSubscribe {
    public final MoviesFragment fragment;

    public KindTitleLoader(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void accept(Object o) {
        StringBuilder sb = (StringBuilder)o;
        fragment.resultsText.setText(sb);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        StringBuilder sb = new StringBuilder();
        // With no sub-kind selected (-1), each kind whose selectedPositions entry is non-zero is
        // joined with '·'; for example, Action and Drama give "Action·Drama·" before the trailing
        // dot is cut.
        if (fragment.selectedKindIndex.get() == -1) {
            for (int i = 0, counter = fragment.selectedPositions.size(); i < counter; ++i) {
                if (fragment.selectedPositions.get(i) != 0) {
                    fragment.selectedKinds.get(i);
                    sb.append(fragment.selectedKinds.get(i).getUiName()).append("·");
                }
            }
        }
        else {
            sb.append(fragment.subKind.getUiName());
        }

        int len = sb.length();
        if (len > 0) {
            int lenSub1 = len - 1;
            if (sb.charAt(lenSub1) == '·') {
                sb.deleteCharAt(lenSub1);
            }
        }
        else {
            // When nothing was appended, the title falls back to the kind_key_all string.
            sb.append(fragment.getContext().getString(R.string.kind_key_all));
        }

        // The emitter must be this type.
        emitter.onNext(sb);
        emitter.onComplete();
    }
}
