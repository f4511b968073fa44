package app.home;

public final class NestedFocusRunnable implements Runnable {

    public static final int FOCUS_FILTER = 0;
    public static final int FOCUS_SECOND_LIST = 1;

    public final int mode;
    public final MoviesFragment.SearchFilterKeyListener owner;

    public NestedFocusRunnable(MoviesFragment.SearchFilterKeyListener _owner,
                               int _mode) {
        mode = _mode;
        owner = _owner;
    }

    @Override
    public void run() {
        // FOCUS_FILTER focuses the filter button and FOCUS_SECOND_LIST focuses the second list; any other mode
        // falls back to the search button.
        switch (mode) {
            case FOCUS_FILTER:
                owner.fragment.filterButton.requestFocus();
                break;
            case FOCUS_SECOND_LIST:
                owner.fragment.secondList.requestFocus();
                break;
            default:
                owner.fragment.searchButton.requestFocus();
                break;
        }
    }
}
