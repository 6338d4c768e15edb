/*
 * Static helpers for store links: one tells from the device maker whether the Amazon store
 * applies, the other opens a store-app address and falls back to a web address.
 */
package net.mivorio.dev24266.app227188;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Store links: which store the device uses, and opening a store-app URI with a web URL as the
 * fallback.
 */
final class StoreUtils {

	private StoreUtils() {
	}

	/**
	 * Amazon's devices (the Kindle Fire line) use the Amazon store.
	 */
	static boolean isAmazonStore() {
		// The maker is compared ignoring case, so "amazon" or "AMAZON" also match.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Opens uri in the store app; without one, opens fallbackUrl (the store's web page).
	 */
	static void openUriWithFallback(Context context, String uri, String fallbackUrl) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		catch (ActivityNotFoundException e) {
			// Reached only when no app takes the first address; if none takes the fallback either,
			// nothing opens and no error reaches the caller.
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
			}
			catch (ActivityNotFoundException e2) {
			}
		}
	}
}
