/*
 * Builds a bottom row of two buttons for a leanback list and wires both buttons to the click and
 * key listeners held on the presenter. The listeners are copied onto the buttons when each view
 * holder is created. setOnClickListener and setOnKeyListener must therefore be called before the
 * adapter creates holders, because later calls leave existing rows unchanged. Binding does
 * nothing, so the row item's data never reaches the view.
 */
package app.ui.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.timi.tv.s703.mkcp.R;

public final class BottomRowPresenter extends Presenter{
    public View.OnClickListener clickListener;
    public View.OnKeyListener keyListener;
    public static final class BottomRowViewHolder extends Presenter.ViewHolder {
        //根视图
        public BottomRowViewHolder(View view,BottomRowPresenter presenter) {
            super(view);
            ViewGroup root = (ViewGroup) view;
            // The inflated layout must have a ViewGroup as its first child, and that ViewGroup
            // must hold the left and right buttons as its first two children; any other structure
            // makes these casts or lookups fail.
            ViewGroup buttonRow = (ViewGroup)root.getChildAt(0);
            View leftButton = buttonRow.getChildAt(0);
            View rightButton = buttonRow.getChildAt(1);
            leftButton.setOnClickListener(presenter.clickListener);
            leftButton.setOnKeyListener(presenter.keyListener);
            rightButton.setOnClickListener(presenter.clickListener);
            rightButton.setOnKeyListener(presenter.keyListener);
        }
    }
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_page_ex_row_data_bottom_v_layout, parent, false);
        BottomRowViewHolder holder = new BottomRowViewHolder(view,this);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }
}
