/*
 * The shown matrix is the base matrix, which fits and centers the drawable, followed by the supp
 * matrix, which holds the user's zoom and pan. Every zoom or pan changes suppMatrix first.
 * center() then shifts it so the image stays clamped, and setImageMatrix applies base followed by
 * supp. fitToView runs again on each layout and each new drawable, but only a new drawable resets
 * suppMatrix. Animated zooms run as Runnables posted on the view's handler.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its image into the view (base matrix) and lets the user zoom and pan it
 * (supp matrix). A scale of 1 shows the whole image; the image never leaves the view's edges
 * while it is larger than the view, and stays centered while smaller. Subclasses hook in through
 * setup(), called once from the constructor, and onScale(float), called after every zoom step.
 */
public abstract class ImageViewTouchBase extends ImageView {

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	/**
	 * Reused on every call to getImageViewMatrix, so a caller must not keep the returned matrix
	 * across calls.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected final Handler handler = new Handler();
	/**
	 * Starts at 4 and is recomputed by fitToView once both the view and the drawable have sizes.
	 */
	protected float maxZoom = 4f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/**
	 * Called from the constructor before subclass field initializers run, so an override must not
	 * rely on its own fields.
	 */
	protected void setup() {
		setScaleType(ScaleType.MATRIX);
	}

	protected void onScale(float scale) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets a src drawable before the matrices exist.
		if (suppMatrix != null) {
			suppMatrix.reset();
			fitToView();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitToView();
	}

	// Fits the image into the view, centered. The maximum zoom shows the image at 4 times its own
	// size, and is never below 4.
	private void fitToView() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float width = drawable.getIntrinsicWidth();
		float height = drawable.getIntrinsicHeight();
		// A 2000x1000 image in a 1000x1000 view gives scale min(0.5, 1) = 0.5. It shows at
		// 1000x500 and is shifted 250 down.
		float scale = Math.min(viewWidth / width, viewHeight / height);
		baseMatrix.setScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
		// Same example: max(2, 1) times 4 is 8, so maxZoom is 8. An image no larger than the view
		// keeps 4.
		maxZoom = Math.max(4f, Math.max(width / viewWidth, height / viewHeight) * 4f);
		// Clamps any existing zoom and pan against the new base fit, so a change of view size does
		// not leave the image off-center.
		center();
		setImageMatrix(getImageViewMatrix());
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only the x scale is read. supp is only ever scaled evenly, so its x and y scales always
		// agree.
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	// Moves the image back against the view's edges, or to the middle where it is smaller.
	protected void center() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Maps the drawable's bounds through base and supp to get the image's rectangle on screen.
		getImageViewMatrix().mapRect(rect);
		suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
	}

	private static float offset(float start, float end, int size) {
		if (end - start < size) {
			// An image narrower than the view is centered. For example, a 500-wide image at left
			// 100 in a 1000 view moves by 250 - 100 = 150.
			return (size - (end - start)) / 2f - start;
		}
		// An image at least as large as the view has a gap at the start pulled back to 0, or a gap
		// at the end closed.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// Turns the absolute target into a factor on the current scale; for example, going from 2
		// to 3 scales by 1.5.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
		// Subclasses get the final scale after centering.
		onScale(getScale());
	}

	/**
	 * Zooms about (centerX, centerY) over durationMs, eased by CubicEaser.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		final float deltaScale = scale - oldScale;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each frame works from the start time and start scale, so a late frame skips
				// ahead instead of drifting. Clamping to durationMs ends the run on an exact final
				// step.
				float elapsedMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				if (elapsedMs < durationMs) {
					// The eased offset from CubicEaser is added to the scale at the start, and the
					// next frame follows 10 ms later.
					zoomTo(oldScale + CubicEaser.easeOutCubic(elapsedMs, deltaScale, durationMs), centerX, centerY);
					handler.postDelayed(this, 10);
				}
				else {
					zoomTo(scale, centerX, centerY);
				}
			}
		});
	}

	/**
	 * Zooms about the view's center over durationMs.
	 */
	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void panBy(float dx, float dy) {
		// center() clamps the pan, so dragging past an edge stops at that edge.
		suppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}
}
