/*
 * One lazily created navigator holds the shared list; stackCount is reset to the list's size after
 * every change, so the two never differ.
 */
package nav;

import java.util.ArrayList;

import base.BaseFragment;

/**
 * Keeps the pages shown through BaseActivity.changeFragment in the order they were shown, mirroring
 * the fragment back stack: track adds a page, unregister (from the page's onPageDestroy, i.e. when
 * it is popped) removes it, so the last entry is the page on screen.
 */
public class FragmentNavigator {
    public static FragmentNavigator instance;

    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    /** Entries in fragments: the back-stack entries to pop when the activity is torn down. */
    public int stackCount;

    public static synchronized FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    public void track(BaseFragment fragment) {
        // Tracking the same page twice adds two entries; unregister removes only the first, so one
        // remains.
        fragments.add(fragment);
        stackCount = fragments.size();
    }

    public void unregister(BaseFragment fragment) {
        fragments.remove(fragment);
        stackCount = fragments.size();
    }

    /** The page shown last, or null when none is tracked. */
    public BaseFragment currentFragment() {
        int size = fragments.size();
        // An empty list gives null; otherwise this is the most recently tracked page still
        // present.
        return size <= 0 ? null : fragments.get(size - 1);
    }

    public BaseFragment getCurrent() {
        return currentFragment();
    }
}
