/*
 * Wraps a SimplePool of size two; EMPTY_ITEMS is a shared zero-length AppUtils array.
 */
package app.misc;

import androidx.core.util.Pools;

import app.util.AppUtils;

public final class ItemPool {
	public static final AppUtils[] EMPTY_ITEMS = new AppUtils[0];
	public final Pools.SimplePool pool;

	public ItemPool() {
		pool = new Pools.SimplePool(2);
	}
}
