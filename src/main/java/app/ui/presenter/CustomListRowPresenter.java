/*
 * Extends the leanback list-row presenter so that every row it creates gets the click, selection
 * and key listeners held in its fields, plus a fixed horizontal item spacing read from resources.
 * The setters only store the listeners, and createRowViewHolder copies them into each new row
 * holder. They must therefore be set before rows are built, because rows that already exist keep
 * whatever they were given.
 */
package app.ui.presenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.RowPresenter;

import com.timi.tv.s703.mkcp.R;

public class CustomListRowPresenter extends ListRowPresenter {


    public OnItemViewClickedListener clickedListener;
    public OnItemViewSelectedListener selectedListener;
    public View.OnKeyListener keyListener;

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        // The library's own row: the selected-row paddings are read once into its statics, and
        // the fading edge length is read from the theme once and reused for every row.
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        viewHolder.setOnItemViewClickedListener(clickedListener);
        viewHolder.setOnItemViewSelectedListener(selectedListener);
        viewHolder.setOnKeyListener(keyListener);
        HorizontalGridView grid = viewHolder.getGridView();
        // getDimension returns pixels as a float, and the cast drops the fraction, so 12.75
        // becomes 12.
        int spacingPx = (int) grid.getResources().getDimension(R.dimen.home_ex_layout_movies_row_horizontal_space);
        grid.setHorizontalSpacing(spacingPx);

        return viewHolder;
    }

    /**
     * The base class is not called here, so selecting a row only dispatches to the selection
     * listener.
     */
    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        // Delegates directly to dispatchItemSelectedListener with the same arguments.
        dispatchItemSelectedListener(holder, selected);
    }


    public void setOnItemViewClickedListener(OnItemViewClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
