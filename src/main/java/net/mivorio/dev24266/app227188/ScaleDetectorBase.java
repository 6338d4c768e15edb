/*
 * Subclasses do the detection. The owner sets listener, which is package-visible and not final.
 */
package net.mivorio.dev24266.app227188;

import android.view.MotionEvent;

/**
 * Two-finger scale detection for ImageViewTouch: reads touch events and calls listener.onScale
 * while a pinch is in progress.
 */
abstract class ScaleDetectorBase {

	ImageTouchCallback listener;

	abstract boolean onTouchEvent(MotionEvent event);

	abstract boolean isInProgress();

	/** The span's change since the previous scale event, as a factor. */
	abstract float getScaleFactor();

	abstract float getFocusX();

	abstract float getFocusY();
}
