/*
 * Presents a row whose item is an ArrayObjectAdapter, shown in a HorizontalGridView taken from the
 * inflated layout, with item spacing read once from a dimension resource.
 */
package app.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.timi.tv.s703.mkcp.R;

public final class MenuPresenter extends Presenter {
    public final static class MenuHolder extends ViewHolder {
        public HorizontalGridView gridView;

        public MenuHolder(View view, MenuPresenter presenter) {
            super(view);
            ViewGroup container = (ViewGroup) view;
            // The layout's root must be a ViewGroup whose first child is a HorizontalGridView, or
            // this cast throws.
            gridView = (HorizontalGridView) container.getChildAt(0);
            gridView.setHorizontalSpacing(presenter.itemSpacing);
        }
    }

    public LayoutInflater inflater;
    /**
     * Pixel gap between grid items, read in the constructor and applied to each holder's grid when
     * it is created.
     */
    public final int itemSpacing;

    public MenuPresenter(final Context ctxt) {
        Resources resources = ctxt.getResources();

        inflater = LayoutInflater.from(ctxt);
        // getDimension returns pixels as a float, and the cast drops the fraction; for example,
        // 12.6 becomes 12.
        itemSpacing = (int) resources.getDimension(R.dimen.movies_page_kind_filter_item_horizontal_spacing);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {

    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {

    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.menu_presenter_item, parent, false);
        return new MenuHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        MenuHolder viewHolder = (MenuHolder)holder;
        // Items bound here must be ArrayObjectAdapter instances, or this cast throws
        // ClassCastException. The ItemBridgeAdapter presents each child with that adapter's own
        // presenter selector.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter)item;
        // A new ItemBridgeAdapter built from the item is set on every bind, replacing the grid's
        // previous adapter.
        viewHolder.gridView.setAdapter(new ItemBridgeAdapter(adapter));
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {

    }
}
