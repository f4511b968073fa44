/*
 * Routes several unrelated UI and script callbacks through one object. The constructor stores a
 * target and an integer type, and each interface method casts target to the class it expects.
 * accept fills a ChalDetailFragment's kind list or content grid, or hands a list to a LivePage.
 * run() emits TRUE and completes an emitter, subscribe emits a MAC-address label for a
 * HomeFragment, and onResult shows a toast. run(Context) executes a Script or initializes a
 * Global. The creator must pair each type with a matching target, because no method checks the
 * target's class before casting.
 */
package app.home;

import android.view.Gravity;

import com.linklib.utils.NetType;
import com.models.live.LivePage;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;

import cy.utils.barcodescanner.core.CameraPreview;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.tools.shell.Global;

import util.ScreenUtil;
import app.task.ResultConsumer;
import home.HomeFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class DispatchingHandler implements Consumer, ObservableOnSubscribe, ResultConsumer.Callback, Action, CameraPreview.b_2, ContextAction {

    @Override
    public void accept(Object value) {
        // type chooses the branch, and target must be the class cast in that branch, or the cast
        // throws ClassCastException.
        switch (type) {

            case 0:
                ChalDetailFragment fragment = (ChalDetailFragment) target;
                List data = (List) value;
                // Clearing first and then inserting at index 0 replaces the whole kind list with
                // data instead of appending to it.
                fragment.kindAdapter.clear();
                fragment.kindAdapter.addAll(0, data);
                // Posted rather than run at once, so ViewActionRunnable type 2 runs on a later
                // pass of the UI loop, after the grid has received the new items.
                fragment.kindGridView.post(new ViewActionRunnable(fragment, 2));
                // The selector is fired by hand for position 0. findViewHolderForAdapterPosition
                // returns null while the grid has not laid out that row, so the listener can
                // receive a null holder.
                if (fragment.kindSelector != null) {
                    fragment.kindSelector.onChildViewHolderSelected(fragment.kindGridView, fragment.kindGridView.findViewHolderForAdapterPosition(0), 0, 0);
                }
                break;
            case 1:
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) value;
                ChalDetailFragment rowFragment = (ChalDetailFragment) target;
                rowFragment.contentBridgeAdapter.setAdapter(adapter);
                rowFragment.currentGrid.setAdapter(rowFragment.contentBridgeAdapter);
                break;
            // Every type other than 0 and 1 reaches this branch, so target must then be a LivePage
            // and value an ArrayList.
            default:
                LivePage page = (LivePage) target;
                ArrayList list = (ArrayList) value;
                page.showRecommendList(list);
                break;
        }
    }

    @Override
    public void run() {
        // Ignores type: target must be an ObservableEmitter or null. A null or already disposed
        // emitter gets nothing.
        ObservableEmitter emitter = (ObservableEmitter) target;
        if (emitter != null) {
            if (!emitter.isDisposed()) {
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        HomeFragment fragment = (HomeFragment) target;
        if (!emitter.isDisposed()) {
            // A single item is emitted only when macView has no text yet. onComplete is still
            // sent, so a subscriber may receive no items at all.
            if (fragment.macView.length() <= 0) {
                emitter.onNext(fragment.getString(R.string.home_simple_page_mac_fmt,
                        NetType.ETH.getMac(fragment.getContext()).toLowerCase()));
            }
            emitter.onComplete();
        }
    }

    @Override
    public void onResult(String tips) {
        PersonalCenterFragment fragment = (PersonalCenterFragment) target;
        // The toast uses its own layout and text view, placed with Gravity.BOTTOM and 30 dp
        // converted to pixels.
        AppMain.showToast(fragment.getContext(), tips, R.layout.clear_memory_tips_layout, R.id.clear_memory_tips_text_v, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(30.0F), 0);
    }

    @Override
    public Object run(Context context) {
        // Type 5 executes target as a Script against the context's global scope and returns its
        // result. Any other type initializes target as a Global and returns null.
        switch (type) {
            case 5:
                return ((Script) target).exec(context, ScriptRuntime.getGlobal(context));
            default:
                ((Global) target).init(context); return null;
        }
    }

    /**
     * One type value is shared by all interface methods. accept tells apart 0, 1 and the rest, and
     * run(Context) tells apart 5 and the rest. The other methods ignore it.
     */
    public final int type;
    public final Object target;
    public DispatchingHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
