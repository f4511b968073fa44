/*
 * Builds a titled list row for a leanback browse page: the item presenter draws the cards inside
 * the row's adapter, while the row presenter is kept apart for whatever picks a presenter for each
 * row.
 */
package com.models.vod.datas;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import java.util.Collection;

/** One row of the kind page: a title (none when null), its items and the row presenter that shows it. */
public class HomeListRow extends ListRow implements IPresenterRow {
    private Presenter presenter;

    public HomeListRow(String title, Collection<?> items, Presenter rowPresenter, Presenter itemPresenter) {
        // A null title gives a row with no header; the items go in their collection order at the
        // start of a fresh adapter.
        super(title == null ? null : new HeaderItem(title), new ArrayObjectAdapter(itemPresenter));
        ((ArrayObjectAdapter) getAdapter()).addAll(0, items);
        presenter = rowPresenter;
    }

    @Override
    public Presenter getPresenter() { return presenter; }

    @Override
    public void setPresenter(Presenter presenter) { this.presenter = presenter; }
}
