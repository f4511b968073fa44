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
import org.mozilla.javascript.JavaAdapter;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.tools.shell.Global;

import util.ScreenUtil;

/**
 * One class serving several callback types. type selects the behaviour and fixes which class
 * target must be. A mismatched pair throws ClassCastException.
 */
public final class DispatchingHandler implements t6.c_2, q6.f_2, a6.b_2.a_2, t6.a_2, CameraPreview.b_2, e8.o_2.b_2, ContextAction {

    @Override
    public void accept(Object o) {
        switch (type) {

            case 0:
                ChalDetailFragment fragment = (ChalDetailFragment) target;
                List data = (List) o;
                fragment.listAdapter.f();
                fragment.listAdapter.e(0, data);
                // The adapter is refilled before the runnable is posted, so the runnable sees the
                // new data.
                fragment.listView.post(new ViewActionRunnable(fragment, 2));
                if (fragment.listSelectedListener != null) {
                    // findViewHolderForAdapterPosition can return null before the list is laid
                    // out. The listener then receives null.
                    fragment.listSelectedListener.a(fragment.listView, fragment.listView.findViewHolderForAdapterPosition(0), 0, 0);
                }
                break;
            case 1:
                androidx.leanback.widget.a_2 adapter = (androidx.leanback.widget.a_2) o;
                ChalDetailFragment fragment1 = (ChalDetailFragment) target;
                fragment1.contentBridgeAdapter.z(adapter);
                fragment1.contentGrid.setAdapter(fragment1.contentBridgeAdapter);
                break;
            default:
                LivePage page = (LivePage) target;
                ArrayList list = (ArrayList) o;
                page.showRecommendList(list);
                break;
        }
    }

    @Override
    public void run() {
        q6.e_2 source = (q6.e_2) target;
        if (source != null) {
            z6.b_2.a_2 emitter = (z6.b_2.a_2) source;
            // Emits TRUE once and completes, but only while the emitter is still active.
            if (!emitter.a()) {
                emitter.d(Boolean.TRUE);
                emitter.b();
            }
        }
    }

    @Override
    public void subscribe(q6.e_2 source) {
        HomeFragment fragment = (HomeFragment) target;
        z6.b_2.a_2 emitter = (z6.b_2.a_2) source;
        if (!emitter.a()) {
            // The MAC line is emitted only when macView is still empty. Completion is signalled
            // either way.
            if (fragment.macView.length() <= 0) {
                emitter.d(fragment.t(R.string.home_simple_page_mac_fmt,
                        NetType.ETH.getMac(fragment.g()).toLowerCase()));
            }
            emitter.b();
        }
    }

    @Override
    public void a(String tips) {
        PersonalCenterFragment fragment = (PersonalCenterFragment) target;
        AppMain.showToast(fragment.g(), tips, R.layout.clear_memory_tips_layout, R.id.clear_memory_tips_text_v, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(30.0F), 0);
    }

    @Override
    public Object run(Context context) {
        switch (type) {
            case 5:
                // Type 5 runs target as a Script, any other type treats target as a Global.
                return JavaAdapter.b((Script) target, context);
            default:
                return Global.a((Global) target, context);
        }
    }

    public final int type;
    public final Object target;
    public DispatchingHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
