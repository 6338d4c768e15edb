/*
 * A private constructor blocks instances, and initialize has an empty body, so calling it from any
 * screen has no effect and cannot fail.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;

/**
 * Stand-in for the set-up of the third-party (ad network) SDKs that every screen asks for at the
 * end of onCreate: those SDKs are not rebuilt, so it sets up nothing.
 */
final class ActivityBootstrap {
	private ActivityBootstrap() {
	}

	static void initialize(Activity activity) {
	}
}
