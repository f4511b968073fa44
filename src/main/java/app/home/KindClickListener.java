/*
 * Opens a MoviesFragment for the clicked kind; before switching, it stores in the HomeFragment the
 * view that should act as the anchor. Every case creates MoviesFragment(kind, null) the same way,
 * and only the anchor differs. Indexes 0 to 4 map to secondRowItems 5 to 9, 5 maps to movieItem, 6
 * to 9 map to secondRowItems 0 to 3, and any other value maps to secondRowItems 4.
 */
package app.home;

import android.view.View;

import com.models.vod.base.BaseActivity;
import com.vod.db.datas.VodKind;
import home.HomeFragment;

public final class KindClickListener implements View.OnClickListener {
    /**
     * Chooses the anchor view only; the kind decides what is opened.
     */
    public final int index;
    public final HomeFragment fragment;
    public final VodKind kind;

    public KindClickListener(final HomeFragment fragment, final VodKind  kind, final int index) {
        this.index = index;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // For example, index 2 anchors on secondRowItems[7] and index 9 anchors on
        // secondRowItems[3].
        switch (index) {
            case 0:
                // anchorView is set before the switch, so the HomeFragment already holds it when
                // the new page is shown.
                fragment.anchorView = fragment.secondRowItems[5];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 1:
                fragment.anchorView = fragment.secondRowItems[6];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 2:
                fragment.anchorView = fragment.secondRowItems[7];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 3:
                fragment.anchorView = fragment.secondRowItems[8];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 4:
                fragment.anchorView = fragment.secondRowItems[9];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 5:
                fragment.anchorView = fragment.movieItem;
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 6:
                fragment.anchorView = fragment.secondRowItems[0];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 7:
                fragment.anchorView = fragment.secondRowItems[1];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 8:
                fragment.anchorView = fragment.secondRowItems[2];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            case 9:
                fragment.anchorView = fragment.secondRowItems[3];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
            // Any index above 9 or below 0, such as 12 or -1, anchors on secondRowItems[4].
            default:
                fragment.anchorView = fragment.secondRowItems[4];
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MoviesFragment(kind, null));
                break;
        }
    }
}
