/*
 * Multiplies each pinch step's factor into the current scale; for example, scale 2 times factor
 * 1.1 zooms to 2.2.
 */
package net.mivorio.dev24266.app227188;

/**
 * Pinch handling of ImageViewTouch: each scale event zooms about the fingers' midpoint. A pinch
 * may go past 1 or the maximum zoom; ImageViewTouch pulls the scale back when the fingers lift.
 */
final class ImageTouchCallback {

	final ImageViewTouch owner;

	ImageTouchCallback(ImageViewTouch owner) {
		this.owner = owner;
	}

	boolean onScale(ScaleDetectorBase detector) {
		owner.zoomTo(owner.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		// Returning true makes the platform detector start each factor afresh from this step. That
		// is required here, because every factor is multiplied into the already-updated scale.
		return true;
	}
}
