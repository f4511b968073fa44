package app.ui.presenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.k0_2;
import androidx.leanback.widget.u_2;

import com.timi.tv.s703.mkcp.R;

/**
 * Every row gets the click, selected and key listeners held at creation time. Setting them later
 * only affects rows created afterwards.
 */
public class CustomListRowPresenter extends u_2 {


    public a0_2 clickedListener;
    public b0_2 selectedListener;
    public View.OnKeyListener keyListener;

    @Override
    public final k0_2.b_2 h(ViewGroup parent) {

        Context context = parent.getContext();
        // Only the first call, while u_2.n is still 0, reads the selected-row top padding into it.
        // Later rows reuse that value.
        if (u_2.n == 0) {
            u_2.n = context.getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_browse_selected_row_top_padding);
            context.getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_browse_expanded_selected_row_top_padding);
            context.getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_browse_expanded_row_no_hovercard_bottom_padding);
        }

        ListRowView rowView = new ListRowView(parent.getContext());
        HorizontalGridView gridView = rowView.getGridView();
        // A negative h means the fading edge length has not been read yet. It is read from the
        // theme once and then reused for every row.
        if (h < 0) {
            TypedArray ta = gridView.getContext().obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            h = (int) ta.getDimension(androidx.leanback.R.styleable.LeanbackTheme_browseRowsFadingEdgeLength, 0.0F);
            // A TypedArray from obtainStyledAttributes must be recycled after reading.
            ta.recycle();
        }

        gridView.setFadingLeftEdgeLength(h);

        u_2.d_2 viewHolder = new u_2.d_2(rowView, rowView.getGridView());
        viewHolder.setOnItemViewClickedListener(clickedListener);
        viewHolder.setOnItemViewSelectedListener(selectedListener);
        viewHolder.setOnKeyListener(keyListener);
        HorizontalGridView grid = viewHolder.m;
        // The int cast truncates a fractional pixel size, so 12.5 becomes 12.
        int spacpx = (int) grid.getResources().getDimension(R.dimen.home_ex_layout_movies_row_horizontal_space);
        grid.setHorizontalSpacing(spacpx);

        return viewHolder;
    }

    @Override
    public void n(k0_2.b_2 holder, boolean selected) {
        // Delegates directly to i with the same arguments.
        i(holder, selected);
    }


    public void setOnItemViewClickedListener(a0_2 clickedListener) {
        this.clickedListener = clickedListener;
    }

    public void setOnItemViewSelectedListener(b0_2 selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
