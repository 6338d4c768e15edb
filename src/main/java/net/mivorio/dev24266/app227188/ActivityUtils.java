/*
 * Returns false for a null activity or one whose finish() has already been called, and true
 * otherwise.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;

final class ActivityUtils {
	private ActivityUtils() {
	}

	/**
	 * A banner is only animated on a screen that is still in use.
	 */
	static boolean canAnimate(Activity activity) {
		return activity != null && !activity.isFinishing();
	}
}
