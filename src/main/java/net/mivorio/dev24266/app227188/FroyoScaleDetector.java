/*
 * Adapts the platform ScaleGestureDetector to ScaleDetectorBase. Touch events and gesture values
 * pass straight through. The platform's scale callback is relayed to the base listener, with this
 * adapter passed as the detector, so listeners can work with either implementation.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Scale detection through android.view.ScaleGestureDetector (API 8 and later).
 */
final class FroyoScaleDetector extends ScaleDetectorBase implements ScaleGestureDetector.OnScaleGestureListener {

	private final ScaleGestureDetector detector;

	FroyoScaleDetector(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	float getScaleFactor() {
		return detector.getScaleFactor();
	}

	@Override
	float getFocusX() {
		return detector.getFocusX();
	}

	@Override
	float getFocusY() {
		return detector.getFocusY();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The listener's result goes back to the platform detector, which uses it to decide
		// whether to reset its scale baseline.
		return listener.onScale(this);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets every pinch begin; a false here would make the platform ignore the
		// gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
