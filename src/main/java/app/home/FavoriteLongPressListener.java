package app.home;

/** Told of a long press on a favourite channel tile (FavoriteChalPresenter). */
public interface FavoriteLongPressListener {
}
