/*
 * Builds the personal center page, where eight tiles each open a dialog, a history or favourites
 * fragment, system settings, or a background cleanup. The view tree is inflated once and kept in
 * rootView, so later onCreateView calls reuse it with the listeners already attached. A click
 * stores the tile in focusedView, and onCreateView posts a UiTask with code 23 on that view.
 * Cleanup runs through an RxJava observer held in pendingRequest. That observer is disposed by a
 * new cleanup click or by onPageDestroy, which also cuts both listeners off from the fragment.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.ui.focus.FocusScaler;
import base.BaseFragment;
import app.dialog.CustomerServiceDialog;
import app.dialog.DecodeDialog;
import app.dialog.ModeDialog;
import app.dialog.UpdateDialog;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import nav.FragmentNavigator;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.task.CleanTask;
import app.task.ResultConsumer;
import app.ui.UiTask;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;

/**
 * Personal center page with eight clickable tiles. Listeners and animators are built in onCreate so
 * that onCreateView can attach them when it inflates the layout.
 */
public class PersonalCenterFragment extends BaseFragment{

    public ClickListener clickListener;
    public FocusChangeListener focusListener;
    public FocusScaler focusScaler;
    /**
     * Observer of the running cleanup, or null. It is disposed before a new cleanup starts and
     * when the page is destroyed.
     */
    public LambdaObserver pendingRequest;

    public RelativeLayout customerServiceView;
    public RelativeLayout historyView;
    public RelativeLayout collectView;
    public RelativeLayout networkView;
    public RelativeLayout cleanView;
    public RelativeLayout updateView;
    public RelativeLayout decodeView;
    public RelativeLayout modeView;
    /**
     * Last clicked tile. It starts as null and is set to the history tile on the first
     * onCreateView.
     */
    public View focusedView;
    public static final int DEFAULT_TAB = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        clickListener = new ClickListener(this);
        focusListener = new FocusChangeListener(this);

        // Focus-gain animation: 300 duration, scale to 1.2 with an overshoot tension of 6. No
        // target is set here; both animators are handed to focusScaler.
        ObjectAnimator scaleUpObj = new ObjectAnimator();
        scaleUpObj.setDuration(300);
        scaleUpObj.setInterpolator(new OvershootInterpolator(6));
        scaleUpObj.setValues(
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));

        // The focus-loss animator brings both scales back to 1 with the same timing. The overshoot
        // makes a tile dip briefly below normal size before it settles.
        ObjectAnimator scaleDownObj = new ObjectAnimator();
        scaleDownObj.setDuration(300);
        scaleDownObj.setInterpolator(new OvershootInterpolator(6));
        scaleDownObj.setValues(
                PropertyValuesHolder.ofFloat("scaleX", 1.f),
                PropertyValuesHolder.ofFloat("scaleY", 1.f));

        // focusScaler must exist before any tile gains focus, because FocusChangeListener calls it
        // without a null check. onCreate runs before onCreateView, which keeps that order.
        focusScaler = new FocusScaler();
        focusScaler.focusIn = scaleUpObj;
        focusScaler.focusOut = scaleDownObj;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflation and binding happen only while rootView is null. Later calls return the same
        // tree, with its listeners still attached.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.personnal_center_page_layout, container, false);
            customerServiceView = rootView.findViewById(R.id.personnal_center_page_customer_service_v);
            historyView = rootView.findViewById(R.id.personnal_center_page_history_v);
            collectView = rootView.findViewById(R.id.personnal_center_page_collect_v);
            networkView = rootView.findViewById(R.id.personnal_center_page_network_v);
            cleanView = rootView.findViewById(R.id.personnal_center_page_clean_v);
            updateView = rootView.findViewById(R.id.personnal_center_page_update_v);
            decodeView = rootView.findViewById(R.id.personnal_center_page_decode_v);
            modeView = rootView.findViewById(R.id.personnal_center_page_mode_v);

            customerServiceView.setOnClickListener(clickListener);
            historyView.setOnClickListener(clickListener);
            collectView.setOnClickListener(clickListener);
            networkView.setOnClickListener(clickListener);
            cleanView.setOnClickListener(clickListener);
            updateView.setOnClickListener(clickListener);
            decodeView.setOnClickListener(clickListener);
            modeView.setOnClickListener(clickListener);

            customerServiceView.setOnFocusChangeListener(focusListener);
            historyView.setOnFocusChangeListener(focusListener);
            collectView.setOnFocusChangeListener(focusListener);
            networkView.setOnFocusChangeListener(focusListener);
            cleanView.setOnFocusChangeListener(focusListener);
            updateView.setOnFocusChangeListener(focusListener);
            decodeView.setOnFocusChangeListener(focusListener);
            modeView.setOnFocusChangeListener(focusListener);
        }
        // Before any click, the history tile is the view used below.
        if (focusedView == null) {
            focusedView = historyView;
        }
        // Posting runs the UiTask on the main thread after this method has returned the view.
        focusedView.post(new UiTask(this, 23));

        return rootView;
    }

    @Override
    public void onPageDestroy() {
        FragmentNavigator.getInstance().unregister(this);
        //取消异步操作
        if (pendingRequest != null) {
            DisposableHelper.dispose(pendingRequest);
            pendingRequest = null;
        }

        //解除监听器对Fragment的引用
        if (clickListener != null) {
            // The tiles still hold these listener objects. Nulling the back-reference is what
            // makes later clicks and focus changes no-ops, through the listeners' own null checks.
            clickListener.fragment = null;
            clickListener = null;
        }
        if (focusListener != null) {
            focusListener.fragment = null;
            focusListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Routes tile clicks. The fragment field is nulled in onPageDestroy, and every click after
     * that is ignored.
     */
    public static final class ClickListener implements View.OnClickListener {
        public PersonalCenterFragment fragment;

        public ClickListener(PersonalCenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment == null) return;
            // Recorded before dispatch, so the clicked tile is the one onCreateView posts to when
            // it runs again.
            fragment.focusedView = v;
            if (v == fragment.customerServiceView) {
                new CustomerServiceDialog(fragment.getActivity()).show();
            } else if (v == fragment.historyView) {
                //加载播放记录Fragment
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(FavHistoryFragment.newHistoryTab());
            } else if (v == fragment.collectView) {
                //加载收藏夹Fragment
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(FavHistoryFragment.newCollectTab());
            } else if (v == fragment.networkView) {
                //网络设置，先启动TV设置，如果启动失败则打开系统设置
                if (!Utils.startApp(v.getContext(),
                        "com.android.tv.settings",
                        "com.android.tv.settings.MainSettings")) {
                    // NEW_TASK is required because the intent is started from the application
                    // context, not from an activity.
                    final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppMain.ctx().startActivity(intent);
                }
            } else if (v == fragment.cleanView) {
                //清理
                if (fragment.pendingRequest != null) {
                    // Any earlier cleanup is disposed first, so at most one cleanup result can
                    // reach the page at a time.
                    DisposableHelper.dispose(fragment.pendingRequest);
                    fragment.pendingRequest = null;
                }
                Context context = fragment.getContext();
                // The cleanup result is passed to a DispatchingHandler built with code 1, wrapped
                // in a ResultConsumer.
                DispatchingHandler callback = new DispatchingHandler(fragment, 1);
                LambdaObserver observer = null;
                if (context != null) {
                    // CleanTask with code 0 runs on the io scheduler, and its result is delivered
                    // on the main thread.
                    Observable stream = new ObservableCreate<>(new CleanTask(context, 0))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // Errors go to RxJava's default error consumer, completion does nothing, and
                    // the subscription callback ignores the disposable.
                    observer = new LambdaObserver<>(new ResultConsumer<>(callback),
                            Functions.ERROR_CONSUMER,
                            Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    stream.subscribe(observer);
                }
                // With no context, no cleanup starts and the field is left null.
                fragment.pendingRequest = observer;
            } else if (v == fragment.updateView) {
                //检测更新
                new UpdateDialog(fragment.getActivity()).show();
            } else if (v == fragment.decodeView) {
                //解码设置
                new DecodeDialog(fragment.getActivity()).show();
            } else if (v == fragment.modeView) {
                //模式选择
                new ModeDialog(fragment.getActivity()).show();
            }
        }

    }

    /**
     * Forwards every focus change on a tile to focusScaler. It does nothing once onPageDestroy
     * has detached it.
     */
    public static final class FocusChangeListener implements View.OnFocusChangeListener {
        public PersonalCenterFragment fragment;

        public FocusChangeListener(PersonalCenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (fragment == null) return;
            // Both gain and loss go to the same scaler, which holds the two animators built in
            // onCreate.
            fragment.focusScaler.onFocusChange(v, hasFocus);
        }
    }

}
