package app.home;

public final class NestedFocusRunnable implements Runnable {

    public static final int _FILTER = 0;
    public static final int _WANTED = 1;

    public final int mode;
    public final MoviesFragment.SearchFilterKeyListener owner;

    public NestedFocusRunnable(MoviesFragment.SearchFilterKeyListener _owner,
                               int _action) {
        mode = _action;
        owner = _owner;
    }

    @Override
    public void run() {
        // _FILTER focuses the filter button and _WANTED focuses the second list; any other mode
        // falls back to the search button.
        switch (mode) {
            case _FILTER:
                owner.fragment.filterButton.requestFocus();
                break;
            case _WANTED:
                owner.fragment.secondList.requestFocus();
                break;
            default:
                owner.fragment.searchButton.requestFocus();
                break;
        }
    }
}
