/*
 * Inflates the live list popup once and keeps direct references to its kind, channel and guide
 * lists, their layouts and the empty-guide text, so the views are looked up only here.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timi.tv.s703.mkcp.R;

/** The views of live_list_layout, the live page's kind/channel/guide popup. */
public final class ListLayoutBinding {
    public final View root;
    public final LinearLayout kindLayout;
    public final RecyclerView kindList;
    public final LinearLayout chalLayout;
    public final RecyclerView chalList;
    public final LinearLayout epgLayout;
    public final RecyclerView epgList;
    public final TextView epgEmptyView;

    private ListLayoutBinding(View root) {
        this.root = root;
        // An id the layout lacks leaves its field null instead of failing.
        kindLayout = root.findViewById(R.id.kindLayout);
        kindList = root.findViewById(R.id.kindList);
        chalLayout = root.findViewById(R.id.chalLayout);
        chalList = root.findViewById(R.id.chalList);
        epgLayout = root.findViewById(R.id.epgLayout);
        epgList = root.findViewById(R.id.epgList);
        epgEmptyView = root.findViewById(R.id.epgEmptyView);
    }

    public static ListLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root LayoutParams are dropped until the root
        // is added to a container.
        return new ListLayoutBinding(inflater.inflate(R.layout.live_list_layout, null));
    }
}
