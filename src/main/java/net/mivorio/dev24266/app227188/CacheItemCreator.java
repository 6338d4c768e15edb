/*
 * Rebuilds a CacheItem from a Parcel through its Parcel constructor and creates CacheItem arrays
 * of a requested size.
 */
package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new CacheItem(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CacheItem[size];
	}
}
