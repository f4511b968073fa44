/*
 * Base of the activity's page fragments. It records in public fields whether the page is paused
 * and hidden, and turns onStop and onDestroy into the onPageStop and onPageDestroy hooks that
 * subclasses override. Each hook runs after the framework's own handling, so a page's hook sees
 * the fragment already stopped or destroyed.
 */
package base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment模板: every page of the main activity extends it. BaseActivity.changeFragment tracks the
 * page in FragmentNavigator; onPageDestroy is where a page unregisters from it again.
 */
public class BaseFragment extends Fragment {
    /** The page's inflated layout, kept across view re-creation on the back stack. */
    public ViewGroup rootView;
    /** True between onPause and the next onResume. */
    public boolean paused;
    /** The state last given to onHiddenChanged. */
    public boolean hidden;

    /**
     * Called on every fragment of the activity when the activation service hands out a new token.
     */
    public void onTokenUpdated() {
    }

    /** True while the fragment is added and not on its way out, so late results may touch it. */
    public boolean isFragmentAdded() {
        // Both checks are needed, because a fragment whose removal has begun still reports isAdded
        // until the removal finishes.
        return isAdded() && !isRemoving();
    }

    /** Page hook run from onStop. */
    public void onPageStop() {
    }

    /** Page hook run from onDestroy: release work and listeners, unregister from the navigator. */
    public void onPageDestroy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag changes only after the framework's own pause handling has run.
        paused = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onStop() {
        super.onStop();
        onPageStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onPageDestroy();
    }
}
