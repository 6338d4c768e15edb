/*
 * Base for banners whose subclasses supply a layout id, a view stub id, an enabled flag and an
 * onViewInflated hook. showIn inflates the layout into the activity's stub and hides the stub when
 * nothing is shown. showAnimated builds the view through createView, appends it to a given parent
 * and, for UP or DOWN, schedules a slide by the view's own height after 20 seconds. Only showIn
 * uses the hook's result.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {
	boolean shown = false;
	BannerListener listener = null;
	boolean fallback = false;

	protected abstract int getLayoutId();

	protected abstract int getViewStubId();

	protected abstract boolean isEnabled();

	protected abstract boolean onViewInflated(View view);

	protected void onAttached(Activity activity) {
	}

	protected void onDetached(Activity activity) {
	}

	protected void onResumed(Activity activity) {
	}

	/**
	 * Returns null when the banner is disabled or no inflater is given; the onViewInflated result
	 * is ignored, so a view the subclass rejects is still returned.
	 */
	public View createView(LayoutInflater layoutInflater) {
		View view = null;
		int layoutId = getLayoutId();
		if ((isEnabled()) && (layoutInflater != null)) {
			view = layoutInflater.inflate(layoutId, null);
			if (view != null) {
				onViewInflated(view);
			}
		}
		return view;
	}

	/**
	 * Returns false when an argument is null or no view is made, and true once the view is added,
	 * whether or not an animation is scheduled; a null slideDirection throws in the switch.
	 */
	public boolean showAnimated(Activity activity, ViewGroup parentView, SlideDirection slideDirection) {
		if (activity == null || parentView == null) {
			return false;
		}
		View view = createView(activity.getLayoutInflater());
		if (view == null) {
			return false;
		}
		parentView.addView(view);
		switch (slideDirection) {
			case DOWN:
				if (ActivityUtils.canAnimate(activity)) {
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
					translateAnimation.setDuration(500L);
					translateAnimation.setInterpolator(new AccelerateInterpolator(1.0F));
					translateAnimation.setAnimationListener(new ViewEndAnimationListener(view));
					// new Handler() binds to the calling thread's looper, so this must run on a
					// looper thread, normally the UI thread.
					Handler handler = new Handler();
					handler.postDelayed(new AnimationStarter(view, translateAnimation), 20000L);
				}
				break;
			case UP:
				if (ActivityUtils.canAnimate(activity)) {
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
					translateAnimation.setDuration(500L);
					translateAnimation.setInterpolator(new AccelerateInterpolator(1.0F));
					translateAnimation.setAnimationListener(new ViewEndAnimationListener(view));
					Handler handler = new Handler();
					handler.postDelayed(new AnimationStarter(view, translateAnimation), 20000L);
				}
				break;
		}
		return true;
	}

	public boolean showIn(Activity parentActivity) {
		boolean isShown = false;
		if (isEnabled() && parentActivity != null) {
			ViewStub viewStub = (ViewStub) parentActivity.findViewById(getViewStubId());
			if (parentActivity != null && viewStub != null) {
				if (ScreenUtils.canShowBanner(parentActivity)) {
					// At density 2.0 the minimum height below is (int)(100 + 0.5) = 100 px; the
					// added 0.5 rounds to the nearest pixel.
					float density = 1.0F;
					if (parentActivity != null) {
						density = parentActivity.getResources().getDisplayMetrics().density;
					}
					// minimum height of 50dp in pixels
					int minHeight = (int) (density * 50.0F + 0.5F);
					viewStub.setLayoutResource(getLayoutId());
					// With NO_ID the inflated view keeps its own layout id.
					viewStub.setInflatedId(View.NO_ID);
					View view = viewStub.inflate();
					if (view != null) {
						if (minHeight > 0) {
							view.setMinimumHeight(minHeight);
						}
						isShown = onViewInflated(view);
					}
				}

				// When the screen refuses the banner or onViewInflated returns false, the stub is
				// set GONE so it takes no layout space.
				if (!isShown) {
					viewStub.setVisibility(View.GONE);
				}
			}
		}

		return isShown;
	}
}
