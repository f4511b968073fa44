/*
 * Handles clicks on the home menu by action code: 0 opens details for the banner movie showing
 * now, 1 opens the personal centre, 2 starts live, 3 starts replay, 4 sends the
 * "action.op.history" action through AppUtils, and any other code starts search. Every case first
 * stores the matching view in the HomeFragment as anchorView.
 */
package app.home;

import android.view.View;

import app.util.AppUtils;

import com.models.vod.base.BaseActivity;
import com.vod.db.datas.VodMovie;

import home.HomeFragment;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final HomeFragment fragment;

    public MenuClickListener(final HomeFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                fragment.anchorView = fragment.bannerRoot;
                // With no banner adapter, or no movie at the current page, the anchor is still set
                // but nothing opens.
                if(null != fragment.bannerAdapter) {
                    VodMovie movie = fragment.bannerAdapter.getItem(fragment.bannerPager.getCurrentItem());
                    if(null != movie) {
                        ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new MovieDetailsPage(movie));
                    }
                }
                break;
            case 1:
                fragment.anchorView = fragment.infoLayout;
                ((BaseActivity) fragment.getActivity()).changeFragmentAnim(new PersonalCenterFragment());
                break;
            case 2:
                fragment.anchorView = fragment.liveItem;
                AppUtils.startLive(fragment.getContext());
                break;
            case 3:
                fragment.anchorView = fragment.playbackItem;
                AppUtils.startReplay(fragment.getContext());
                break;
            case 4:
                fragment.anchorView = fragment.favItem;
                AppUtils.sendAction(fragment.getContext(), "action.op.history");
                break;
            default:
                fragment.anchorView = fragment.searchItem;
                AppUtils.startSearch(fragment.getContext());
                break;
        }
    }
}
