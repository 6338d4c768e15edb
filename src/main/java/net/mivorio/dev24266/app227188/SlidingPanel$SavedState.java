package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
	public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();
	int panelOpen;

	SlidingPanel$SavedState(Parcel paramParcel)
	{
		super(paramParcel);
		// Must read in the order writeToParcel writes: superclass state first, then panelOpen.
		this.panelOpen = paramParcel.readInt();
	}

	SlidingPanel$SavedState(Parcelable superState)
	{
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		super.writeToParcel(paramParcel, paramInt);
		paramParcel.writeInt(this.panelOpen);
	}
}
