/*
 * A click opens a VoiceResultFragment for the stored name, with the flag true, through the hosting
 * BaseActivity's changeFragmentAnim.
 */
package tags;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.home.VoiceResultFragment;

import com.models.vod.base.BaseActivity;

/**
 * A director or actor chip of the details page (type 2): a click lists the movies of that name,
 * searched as a whole word the way the voice results page searches.
 */
public final class TagClickListener implements View.OnClickListener {
    public final Fragment page;
    public final String name;
    public final int type;

    public TagClickListener(Fragment page, String name, int type) {
        this.page = page;
        this.name = name;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the fragment is detached, so getActivity() is null, or when its
        // activity is not a BaseActivity.
        if (page.getActivity() instanceof BaseActivity) {
            ((BaseActivity) page.getActivity()).changeFragmentAnim(new VoiceResultFragment(name, true));
        }
    }
}
