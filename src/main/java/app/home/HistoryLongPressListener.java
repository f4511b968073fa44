package app.home;

/** Told of a long press on a recently watched channel tile (HistoryChalPresenter). */
public interface HistoryLongPressListener {
}
