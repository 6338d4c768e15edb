/*
 * Rebuilds SlidingPanel.SavedState from a parcel and creates arrays of it when Android restores
 * saved view state.
 */
package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SlidingPanel.SavedState.
 */
final class SlidingPanelSavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new SlidingPanel.SavedState(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
