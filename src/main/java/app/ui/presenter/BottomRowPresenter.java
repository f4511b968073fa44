package app.ui.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.timi.tv.s703.mkcp.R;

public final class BottomRowPresenter extends Presenter{
    public View.OnClickListener clickListener;
    public View.OnKeyListener keyListener;
    /**
     * Two buttons sit inside the first child and share the presenter's listeners.
     */
    public static final class BottomRowViewHolder extends Presenter.ViewHolder {
        //根视图
        public BottomRowViewHolder(View view,BottomRowPresenter p) {
            super(view);
            ViewGroup vg = (ViewGroup) view;
            ViewGroup A = (ViewGroup)vg.getChildAt(0);
            View ALeft = A.getChildAt(0);
            View ARight = A.getChildAt(1);
            // Listeners are read when a holder is created. The setters must run before
            // onCreateViewHolder; later calls never reach existing holders.
            ALeft.setOnClickListener(p.clickListener);
            ALeft.setOnKeyListener(p.keyListener);
            ARight.setOnClickListener(p.clickListener);
            ARight.setOnKeyListener(p.keyListener);
        }
    }
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_page_ex_row_data_bottom_v_layout, parent, false);
        BottomRowViewHolder rv = new BottomRowViewHolder(view,this);
        return rv;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnKeyListener(View.OnKeyListener l) {
        this.keyListener = l;
    }
}
