/*
 * Immutable value for one audio cache entry, built from a CacheItemBuilder or read back from a
 * Parcel. The builder constructor falls back to NONE when no status was set, so a built item never
 * has a null status. The parcel form writes progress, status name, complete flag and path in a
 * fixed order, and the Parcel constructor reads them back in that same order. One shared empty
 * instance answers for every unknown entry.
 */
package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry: play progress, status, whether the file is completely downloaded, and the
 * path of the file. It never changes; a changed copy is made with CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());
    final int progress;
    final CacheSource status;
    final boolean complete;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        this.progress = builder.progress;
        this.status = builder.status != null ? builder.status : CacheSource.NONE;
        this.complete = builder.complete;
        this.path = builder.path;
    }

    CacheItem(Parcel in) {
        this.progress = in.readInt();
        // valueOf throws for a name that matches no CacheSource constant; writeToParcel always
        // writes a constant's name, so a round trip succeeds.
        this.status = CacheSource.valueOf(in.readString());
        // Any non-zero int reads as true, which matches the 1 or 0 written by writeToParcel.
        this.complete = in.readInt() != 0;
        this.path = in.readString();
    }

    // Entry of an unknown URI: status NONE, incomplete, no path
    public static CacheItem empty() {
        return EMPTY;
    }

    public final boolean isComplete() {
        return this.complete;
    }

    public final CacheSource getStatus() {
        return this.status;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.progress);
        // The status is written by name so the reader can rebuild it with valueOf; renaming a
        // constant changes what is written.
        dest.writeString(this.status.name());
        dest.writeInt(this.complete ? 1 : 0);
        dest.writeString(this.path);
    }
}
