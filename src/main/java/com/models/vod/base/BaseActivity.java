/*
 * Base FragmentActivity for the app's screens. It wraps the base context with ContextLocaleUtils
 * and rescales resource density from the screen width on every getResources call. Fragments are
 * swapped into one container. Two flags make the subclass stop and destroy hooks run at most once:
 * the stop hook once per start, the destroy hook once per instance. Those hooks fire from onStop,
 * from onDestroy, or early from exitApp, whichever comes first.
 */
package com.models.vod.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.linklib.utils.MLog;
import com.timi.tv.s703.mkcp.R;

import base.BaseFragment;

import java.util.List;
import java.util.Objects;

import appsupport.ContextLocaleUtils;
import nav.FragmentNavigator;

import app.util.AppUtils;

/**
 * Activity模板
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Only the two-argument changeFragment uses this field; the other methods name
     * R.id.main_fragment_container directly.
     */
    private int containerViewId = R.id.main_fragment_container;
    public boolean actRestarted = false;
    public boolean execDestroyed;
    public boolean execStoped;

    @Override
    public final void attachBaseContext(Context context) {
        MLog.d(TAG, "attachBaseContext");
        super.attachBaseContext(ContextLocaleUtils.wrap(context));
    }

    public void changeFragment(final BaseFragment fragment) {
        // The fragment is tracked with the navigator before the transaction is committed; commit
        // runs asynchronously.
        FragmentNavigator.getInstance().track(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.main_fragment_container, fragment);
        transaction.commit();
    }

    /**
     * execDestroyed is never reset, so the destroy hook runs at most once for an activity
     * instance.
     */
    public final void execDestroy() {
        if (execDestroyed) {
            return;
        }
        execDestroyed = true;
        execExDestroy();
    }

    /**
     * Empty hooks for subclasses: cleanup on destroy and on stop.
     */
    public void execExDestroy() {

    }

    public void execExStop() {

    }

    /**
     * Runs the stop hook unless it already ran since the last onStart, then the destroy hook, so
     * that a later onStop or onDestroy does not run them again.
     */
    public void exitApp() {
        if (!execStoped) {
            execStoped = true;
            execExStop();
        }
        execDestroy();
    }

    public void changeFragmentAnim(final BaseFragment fragment) {
        FragmentNavigator.getInstance().track(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The four animators are, in order, enter, exit, pop-enter and pop-exit, so going back
        // plays the close pair.
        transaction.setCustomAnimations(R.animator.fragment_open_enter,
                R.animator.fragment_open_exit,
                R.animator.fragment_close_enter,
                R.animator.fragment_close_exit);
        transaction.replace(R.id.main_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public BaseFragment getLastFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        // An empty list gives null; so does a last fragment that is not a BaseFragment.
        int count = fragments == null ? 0 : fragments.size();
        Fragment lastFragment = count <= 0 ? null : fragments.get(count-1);

        if (lastFragment instanceof BaseFragment) {
            return (BaseFragment)lastFragment;
        }
        return null;
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    @Override
    public Resources getResources() {
        Resources source = super.getResources();
        Objects.requireNonNull(source, "Argument 'resources' of type Resources (#0 out of 2, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
        DisplayMetrics displayMetrics = source.getDisplayMetrics();
        long widthPx = displayMetrics.widthPixels;
        // Width is scaled against a 1280 px baseline: 1280 px gives 72 and 1920 px gives 108, and
        // AppUtils.adjustDensity gets that value each time resources are fetched.
        float ratio = 72f * widthPx / 1280;
        AppUtils.adjustDensity(source, ratio);
        return source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actRestarted = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        execDestroy();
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
        // Clearing the flag lets the stop hook run again at the next onStop or exitApp.
        execStoped = false;
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (!execStoped) {
            execStoped = true;
            execExStop();
        }
    }

    public void setActRestarted(boolean restarted) {
        actRestarted = restarted;
    }

    /**
     * The replaced fragment goes on the back stack only when removeVideoBg is true; otherwise back
     * cannot bring it back.
     */
    public void changeFragment(final BaseFragment fragment, boolean removeVideoBg) {
        FragmentNavigator.getInstance().track(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (removeVideoBg) {
            transaction.addToBackStack(null);
        }
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }
}
