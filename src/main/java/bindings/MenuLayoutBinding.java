/*
 * Inflates the live menu popup and keeps references to its touch area, focus view, title,
 * favourites button and list, and its option, auto-start and two action buttons. It also keeps the
 * version, id and days texts. Each inflate() call builds a new, separate view tree with its own
 * binding.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timi.tv.s703.mkcp.R;

/** The views of live_menu_layout, the live page's menu popup. */
public final class MenuLayoutBinding {
    public final View root;
    public final View touchArea;
    public final LinearLayout menuLayout;
    public final View menuFocusView;
    public final TextView titleText;
    public final TextView favBtn;
    public final LinearLayout favLayout;
    public final RecyclerView favList;
    public final TextView optionBtn;
    public final TextView autoStartBtn;
    public final TextView primaryActionBtn;
    public final TextView secondaryActionBtn;
    public final TextView versionText;
    public final TextView idText;
    public final TextView daysText;

    /**
     * Views are read once here; an id the layout lacks leaves its field null.
     */
    private MenuLayoutBinding(View root) {
        this.root = root;
        touchArea = root.findViewById(R.id.touchArea);
        menuLayout = root.findViewById(R.id.menuLayout);
        menuFocusView = root.findViewById(R.id.menuFocusView);
        titleText = root.findViewById(R.id.titleText);
        favBtn = root.findViewById(R.id.favBtn);
        favLayout = root.findViewById(R.id.favLayout);
        favList = root.findViewById(R.id.favList);
        optionBtn = root.findViewById(R.id.optionBtn);
        autoStartBtn = root.findViewById(R.id.autoStartBtn);
        primaryActionBtn = root.findViewById(R.id.primaryActionBtn);
        secondaryActionBtn = root.findViewById(R.id.secondaryActionBtn);
        versionText = root.findViewById(R.id.versionText);
        idText = root.findViewById(R.id.idText);
        daysText = root.findViewById(R.id.daysText);
    }

    public static MenuLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the XML root's layout parameters are dropped until the root
        // is attached.
        return new MenuLayoutBinding(inflater.inflate(R.layout.live_menu_layout, null));
    }
}
