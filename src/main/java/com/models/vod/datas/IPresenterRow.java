/*
 * Lets a row carry its own presenter, so a selector can show each row differently.
 */
package com.models.vod.datas;

import androidx.leanback.widget.Presenter;

/**
 * A row item that carries the presenter it is shown with (RowPresenterSelector reads it).
 */
public interface IPresenterRow {

    Presenter getPresenter();

    void setPresenter(Presenter presenter);
}
