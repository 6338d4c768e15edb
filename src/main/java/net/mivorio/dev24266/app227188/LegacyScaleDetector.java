/*
 * Follows the first two pointers on every touch event. It records their distance and midpoint,
 * keeps the distance from the previous event, and calls the listener on each two-finger move. The
 * listener then reads the factor and focus from this detector.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Scale detection below API 8, where ScaleGestureDetector is not public: a pinch runs while two
 * fingers are down, and each move scales by the change of the distance between them.
 */
final class LegacyScaleDetector extends ScaleDetectorBase {

	private boolean inProgress;
	private float previousSpan;
	private float currentSpan;
	private float focusX;
	private float focusY;

	LegacyScaleDetector(Context context) {
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// One pointer, or any finger or gesture lifting, ends the pinch, and the next two-finger
		// event starts a fresh one.
		if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			inProgress = false;
			return true;
		}
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		float span = (float) Math.sqrt(dx * dx + dy * dy);
		focusX = (event.getX(0) + event.getX(1)) / 2f;
		focusY = (event.getY(0) + event.getY(1)) / 2f;
		// On the first event of a pinch, previous equals current, so the factor is 1. After that,
		// a span going from 100 to 120 gives 1.2.
		previousSpan = inProgress ? currentSpan : span;
		currentSpan = span;
		inProgress = true;
		// With a zero previous span, both fingers are on the same point and no factor exists, so
		// nothing is reported.
		if (action == MotionEvent.ACTION_MOVE && previousSpan > 0) {
			listener.onScale(this);
		}
		return true;
	}

	@Override
	boolean isInProgress() {
		return inProgress;
	}

	@Override
	float getScaleFactor() {
		// Same zero guard: in that case the factor falls back to 1, which means no change.
		return previousSpan > 0 ? currentSpan / previousSpan : 1f;
	}

	@Override
	float getFocusX() {
		return focusX;
	}

	@Override
	float getFocusY() {
		return focusY;
	}
}
