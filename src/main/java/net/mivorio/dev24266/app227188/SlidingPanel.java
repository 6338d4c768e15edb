/*
 * Linear layout that remembers whether it is open across state saves and reads an animation
 * duration from its XML attributes. The open flag travels in a SavedState parcel that is written
 * and read in a fixed order.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    
	private int duration = 300;
    private boolean isOpen = false;
    private Animation animation = null;
	
public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        
        // Falls back to 300, matching the field default.
        duration     =          a.getInt(R.styleable.SlidingPanel_duration, 300);
        
        // The typed array must be recycled after reading so the pooled array can be reused.
        a.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		// Stored as an int, 1 for open and 0 for closed.
		state.panelOpen = isOpen ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the parcelable came from onSaveInstanceState; any other type fails this cast.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		isOpen = savedState.panelOpen != 0;
	}
    
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		};

	static class SavedState extends View.BaseSavedState
	{
		/**
		 * The platform reads this static CREATOR to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();
		int panelOpen;

		SavedState(Parcel parcel)
		{
			super(parcel);
			// Reads in the same order writeToParcel writes: the superclass state first, then
			// panelOpen.
			this.panelOpen = parcel.readInt();
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.panelOpen);
		}
	}
}
