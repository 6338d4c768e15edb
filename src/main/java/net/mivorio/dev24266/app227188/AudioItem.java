/*
 * Describes one playlist track as an immutable value that can cross process boundaries as a
 * Parcel. The TrackType drives behaviour: the service asks isAsset, isCacheable and the type's
 * isLiveStream to choose between assets, cache, download and stream. isSame compares tracks by uri
 * and type only. writeToParcel and CREATOR must keep the same order of seven strings, and the type
 * travels as its enum name.
 */
package net.mivorio.dev24266.app227188;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist. The uri is an asset name inside the playlist's audio folder for a
 * bundled track, or an http URL for a remote file, a live stream or a podcast feed.
 */
public final class AudioItem implements Parcelable {

    /**
     * The kinds of track the track_types arrays name, in lower case ("asset", "remote", "stream",
     * "podcast").
     */
    enum TrackType {
        ASSET,
        REMOTE,
        STREAM,
        PODCAST;

        static TrackType fromName(String name) {
            // Trims and upper-cases with Locale.US, so " Remote " becomes REMOTE whatever the
            // device language. Any other word makes valueOf throw IllegalArgumentException, and a
            // null name throws NullPointerException.
            return valueOf(name.trim().toUpperCase(Locale.US));
        }

        boolean isLocal() {
            return this == ASSET;
        }

        boolean isLiveStream() {
            return this == STREAM;
        }

        boolean isExpandable() {
            return this == PODCAST;
        }
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads in the constructor's order (uri, title, description, type, album, artist,
            // year), which matches writeToParcel; the type is read with valueOf on the exact name
            // written, not with fromName.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String album;
    private final String artist;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType type, String album,
            String artist, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Two items are the same track when both exist and have the same uri and type.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        // Title and the other text fields are ignored, so a retitled copy of the playing track
        // still counts as the same one; a null on either side is never the same, not even null
        // against null.
        return a != null && b != null && a.uri.equals(b.uri) && a.type == b.type;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    TrackType getType() {
        return type;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * Only remote files can be downloaded into the audio cache.
     */
    boolean isCacheable() {
        return type == TrackType.REMOTE;
    }

    /**
     * A bundled asset's name means nothing to others, so only remote tracks share their uri.
     */
    boolean includesUriInShare() {
        return !type.isLocal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // name() pairs with TrackType.valueOf in CREATOR, so a renamed constant makes parcels that
        // hold the old name unreadable.
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }
}
