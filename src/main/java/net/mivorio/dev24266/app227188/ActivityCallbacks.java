/*
 * Holds static hooks that screens call from their lifecycle methods. Start, resume and pause pass
 * the activity to an AdChainManager static. handleDestroy ignores its argument and calls
 * checkInstances. attachToLayout is the only hook that creates a chain instance.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The lifecycle calls every screen makes; they drive the ad chain (AdChainManager and its
 * banners). The session calls, onRestart and handleBackPressed are stand-ins for ad-network hooks
 * that are not rebuilt: they do nothing.
 */
final class ActivityCallbacks {
	private ActivityCallbacks() {
	}

	/**
	 * Tells the banners of the chain about the screen and, given a layout, starts the fallback
	 * walk in it from the first network.
	 */
	static void attachToLayout(Activity activity, ViewGroup layout) {
		AdChainManager.dispatchStart(activity);
		// Audio22935 passes null, so for that screen only dispatchStart runs and no fallback walk
		// starts.
		if (layout != null) {
			// The new chain is held only in this local variable, so this class keeps no reference
			// to it after the call returns.
			AdChainManager chain = new AdChainManager();
			chain.resetFallbackIndex();
			chain.getNextFallbackNetwork(layout);
		}
	}

	static void handleResume(Activity activity) {
		AdChainManager.dispatchResume(activity);
	}

	static void handlePause(Activity activity) {
		AdChainManager.dispatchPause(activity);
	}

	static void handleDestroy(Activity activity) {
		AdChainManager.checkInstances();
	}

	static void handleBackPressed(Activity activity) {
	}

	static void startSession() {
	}

	static void pauseSession() {
	}

	static void stopSession() {
	}

	static void onRestart() {
	}
}
