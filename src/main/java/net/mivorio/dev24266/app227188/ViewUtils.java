/*
 * Static helper that inflates a layout and adds the new view to a parent view group.
 */
package net.mivorio.dev24266.app227188;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ViewUtils {
	private ViewUtils() {
	}

	/**
	 * Inflates the layout into the given view group and returns the new view; null when the view
	 * is no view group or there is no layout.
	 */
	static View inflateLayout(View parent, int layoutId) {
		if (!(parent instanceof ViewGroup) || layoutId == 0) {
			return null;
		}
		ViewGroup group = (ViewGroup) parent;
		// With attachToRoot false, inflate returns the new view rather than the parent and still
		// applies the parent's layout params; addView then attaches it.
		View view = LayoutInflater.from(group.getContext()).inflate(layoutId, group, false);
		group.addView(view);
		return view;
	}
}
