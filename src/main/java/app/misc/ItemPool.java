package app.misc;

import a4.f_2;

import app.utils.AppUtils;

public final class ItemPool implements f_2 {
	/**
	 * Shared zero-length array, reused so an empty one never needs allocating.
	 */
	public static final AppUtils[] EMPTY_ITEMS = new AppUtils[0];
	public final f4.a_2 pool;

	public ItemPool() {
		pool = new f4.a_2(2);
	}
}
