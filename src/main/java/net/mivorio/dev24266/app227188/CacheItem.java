package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry. It never changes; a changed copy is made with CacheItemBuilder, whose
 * fields stand for: index the play progress, source the status, shuffled whether the file is
 * completely downloaded and title the path of the file.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder(), (byte) 0);
    final int index;
    final CacheSource source;
    final boolean shuffled;
    final String title;

    CacheItem(CacheItemBuilder builder, byte unused) {
        this.index = builder.index;
        this.source = builder.source != null ? builder.source : CacheSource.NONE;
        this.shuffled = builder.shuffled;
        this.title = builder.title;
    }

    CacheItem(Parcel in, byte unused) {
        this.index = in.readInt();
        this.source = CacheSource.valueOf(in.readString());
        this.shuffled = in.readInt() != 0;
        this.title = in.readString();
    }

    // Entry of an unknown URI: status NONE, incomplete, no path
    public static CacheItem empty() {
        return EMPTY;
    }

    public final boolean isComplete() {
        return this.shuffled;
    }

    public final CacheSource getStatus() {
        return this.source;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.source.name());
        dest.writeInt(this.shuffled ? 1 : 0);
        dest.writeString(this.title);
    }
}
