/*
 * Four shared instances behave the same: each hides the favourites layout of the page reached
 * through LivePage.mHandler when its button gains focus.
 */
package menu;

import android.view.View;

import com.models.live.LivePage;

/** Focus reaching a menu button other than the favourites one hides the favourites list. */
public final class MenuFocusListener implements View.OnFocusChangeListener {
    public static final MenuFocusListener OPTION = new MenuFocusListener();
    public static final MenuFocusListener AUTO_START = new MenuFocusListener();
    public static final MenuFocusListener PRIMARY = new MenuFocusListener();
    public static final MenuFocusListener SECONDARY = new MenuFocusListener();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the handler or its page is gone, the hide is skipped; losing focus never changes
        // the list.
        if (hasFocus && LivePage.mHandler != null && LivePage.mHandler.page != null) {
            LivePage.mHandler.page.menuLayoutBinding.favLayout.setVisibility(View.GONE);
        }
    }
}
