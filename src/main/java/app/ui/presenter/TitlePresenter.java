/*
 * Header presenter for home rows that inflates its own title layout and exposes the title TextView
 * through TitleViewHolder.
 */
package app.ui.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.timi.tv.s703.mkcp.R;

public final class TitlePresenter extends RowHeaderPresenter {

    public final int layoutRes;

    public TitlePresenter() {
        super(R.layout.home_page_ex_row_title_v, false);
        // The layout id is also kept in a field because onCreateViewHolder inflates it directly.
        this.layoutRes = R.layout.home_page_ex_row_title_v;
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent, because the list adds the returned view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new TitleViewHolder(view);
    }

    public static final class TitleViewHolder extends RowHeaderPresenter.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ViewGroup layout = (ViewGroup) itemView;
            // 安全获取：防止布局子项不存在
            if (layout.getChildCount() > 1) {
                this.titleView = (TextView) layout.getChildAt(1);
            }
        }
    }
}
