/*
 * Static helper with a private constructor. The OK button has no listener, so tapping it only
 * dismisses the dialog.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0 of the screens: a plain notice with the app's name and an OK button.
 */
final class DialogFactory {
	private DialogFactory() {
	}

	static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
