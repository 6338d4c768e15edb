/*
 * An image view with pinch zoom and gesture handling. Each touch goes first to a scale detector
 * chosen by platform level, and then to a GestureDetector only while no pinch is in progress. When
 * a finger lifts, the scale is pulled back into the range from 1 to the maximum zoom. nextZoom
 * cycles through zoom levels for stepped zooming.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

//This class extends ImageViewTouchBase and is used as a simple extension that
//supports zoom

public class ImageViewTouch extends ImageViewTouchBase
{
	protected float lastScale;
	/**
	 * 1 while stepping up, -1 after reaching the limit; nextZoom flips it.
	 */
	protected int zoomDirection;

	ScaleDetectorBase scaleDetector;

	protected ImageGestureListener gestureListener; 
	protected GestureDetector gestureDetector;
	protected ImageTouchCallback scaleListener;
	protected int touchSlop;

	protected float zoomStep;
	protected boolean scrolled;	

	public ImageViewTouch(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Going up, it adds one zoomStep while two more steps still fit under lastZoom; otherwise it
	 * jumps to lastZoom and turns around, and the following call resets to 1. With zoomStep 1 and
	 * lastZoom 4: scale 1 gives 2, scale 3 gives 4 (since 3+2 > 4), and the next call gives 1.
	 */
	protected final float nextZoom(float scale, float lastZoom) 
	{
		float newZoom;
		if (zoomDirection==1) 
		{
			if (scale + zoomStep*2 <= lastZoom) {
				newZoom = scale + zoomStep;
				
			}
			else {
				newZoom = lastZoom;
				zoomDirection = -1;
			}
		}
		else {
				zoomDirection = 1;
				newZoom = 1;
		}		
			
		
		return newZoom;
	}


	@Override
	protected final void setup()	
	{
		super.setup();

		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new ImageGestureListener(this);
		scaleListener = new ImageTouchCallback(this);
		Context context = getContext();
		ScaleDetectorBase detector;
		// Platform levels below 8 get the legacy detector; 8 and up get the Froyo one.
		if (Integer.parseInt(Build.VERSION.SDK)<8) {
			detector = new LegacyScaleDetector(context);
		} else
		{
			detector = new FroyoScaleDetector(context);
		}
		detector.listener = scaleListener;
		scaleDetector = detector;

		if (Integer.parseInt(Build.VERSION.SDK)<8) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		} else
		{
			// API 8+: ignore multitouch in the gesture detector
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}

		// Each setup starts at scale 1, stepping upward.
		lastScale = 1.0f;
		zoomDirection = 1;
	}
	
	
	@Override
	protected final void onScale(float scale)
	{
		super.onScale(scale);
		// Only scale changes made outside a pinch are recorded as lastScale.
		if (!scaleDetector.isInProgress()) 
		{
			lastScale = scale;	
		}
	}	

	@Override 
	public boolean onTouchEvent(MotionEvent event) 
	{
		scaleDetector.onTouchEvent(event);

		if (!scaleDetector.isInProgress()) 
		{
			gestureDetector.onTouchEvent(event);
		}
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			scrolled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Falling below 1 snaps back to 1 with duration 50, while overshooting the maximum
			// zooms back with duration 500.
			if (getScale()<1) zoomTo(1, 50);
			if (getScale()>getMaxZoom())
			{
				zoomTo(getMaxZoom(),500);
				
			}
			break;
		}
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}

}
