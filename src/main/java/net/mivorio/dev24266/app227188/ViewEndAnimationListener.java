/*
 * Animation listener that sets its view to GONE when the animation ends; the start and repeat
 * callbacks do nothing.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the banner once its slide-out animation ends.
 */
final class ViewEndAnimationListener implements Animation.AnimationListener {
	/**
	 * Held weakly, so an animation still running does not keep the view alive; if the view was
	 * collected, the end callback does nothing.
	 */
	private final WeakReference<View> viewRef;

	ViewEndAnimationListener(View view) {
		this.viewRef = new WeakReference<View>(view);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		View view = viewRef.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
