/*
 * A GestureDetector listener that turns double taps and drags into zoom and pan calls on its
 * ImageViewTouch.
 */
package net.mivorio.dev24266.app227188;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures of ImageViewTouch: a double tap steps to the next zoom level (nextZoom) about the tapped
 * point, and a drag pans the image while it is zoomed in.
 */
final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

	final ImageViewTouch owner;

	ImageGestureListener(ImageViewTouch owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Three levels: 1, 1 plus a third of the maximum zoom, and the maximum zoom.
		owner.zoomStep = owner.getMaxZoom() / 3;
		float target = owner.nextZoom(owner.getScale(), owner.getMaxZoom());
		// Animated over 200 ms about the tapped point.
		owner.zoomTo(target, e.getX(), e.getY(), 200);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// At scale 1 or below the whole image already fits, so the drag is left unhandled by
		// returning false.
		if (owner.getScale() <= 1f) {
			return false;
		}
		owner.scrolled = true;
		// The distances run from the current event back to the previous one, so they are negated
		// to move the image with the finger.
		owner.panBy(-distanceX, -distanceY);
		return true;
	}
}
