/*
 * Static check only; the private constructor prevents instances.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.content.res.Configuration;

final class ScreenUtils {
	private ScreenUtils() {
	}

	/**
	 * Small screens get no banner.
	 */
	static boolean canShowBanner(Activity activity) {
		// The mask keeps just the size bits of screenLayout and drops the other flags packed into
		// the same int.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size != Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
