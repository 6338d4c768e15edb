/*
 * Parcelable creator that rebuilds a Playlist from a Parcel and makes Playlist arrays of the
 * requested size.
 */
package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return new Playlist(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new Playlist[size];
    }
}
