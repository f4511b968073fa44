/*
 * Picks each row's presenter by asking the row itself, so any IPresenterRow supplies its own
 * presenter and any other item gets null.
 */
package app.ui.presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.models.vod.datas.IPresenterRow;

public final class RowPresenterSelector extends PresenterSelector{
    public final int type;

    public RowPresenterSelector(int type) {
        this.type = type;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return item instanceof IPresenterRow
                    ? ((IPresenterRow)item).getPresenter() : null;
    }
}
