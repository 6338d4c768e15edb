/*
 * A parcelable playlist with fixed metadata and a track list, plus mutable playback state: order
 * mode, repeat mode, player state, current track index and a permutation of track indexes. The
 * constructor starts the permutation as the identity, and setPlaylistMode reshuffles it whenever
 * SHUFFLE is entered. next and previous move through play positions, using positionOf and trackAt
 * to convert between positions and track indexes. The Parcel constructor and writeToParcel must
 * keep the same field order. Playlists match by id alone (isSamePlaylist) or by id plus identical
 * tracks (isEqualTo).
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its play order, repeat mode and current track. The id names the
 * screen's audio folder before its '/', e.g. "Audio22938/playlist_..." keeps its bundled tracks in
 * assets/Audio22938.
 */
public final class Playlist implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    final String id;
    final String activityClassName;
    final String title;
    final String description;
    final String imageUri;
    final int options;
    final Bundle extras;
    final List<AudioItem> items;
    PlaybackOrder playlistMode = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playerState = PlaybackState.Stopped;
    /**
     * -1 means no track is selected; getItem returns null for it.
     */
    int currentTrack = -1;
    /** Track indexes in shuffled play order; used while the mode is SHUFFLE. */
    int[] order;

    Playlist(String id, String activityClassName, String title, String description, String imageUri,
            int options, Bundle extras, List<AudioItem> items) {
        this.id = id;
        this.activityClassName = activityClassName;
        this.title = title;
        this.description = description;
        this.imageUri = imageUri;
        this.options = options;
        this.extras = extras;
        this.items = items;
        // Starts as the identity, so 3 tracks give {0, 1, 2}; sequential order and the unshuffled
        // order agree until shuffle runs.
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing only one side
     * misaligns every later field.
     */
    Playlist(Parcel in) {
        id = in.readString();
        activityClassName = in.readString();
        title = in.readString();
        description = in.readString();
        imageUri = in.readString();
        options = in.readInt();
        extras = in.readBundle(Playlist.class.getClassLoader());
        items = in.createTypedArrayList(AudioItem.CREATOR);
        // valueOf throws IllegalArgumentException for a name that no constant has.
        playlistMode = PlaybackOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlaybackState.valueOf(in.readString());
        currentTrack = in.readInt();
        order = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUri);
        out.writeInt(options);
        out.writeBundle(extras);
        out.writeTypedList(items);
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeInt(currentTrack);
        out.writeIntArray(order);
    }

    /**
     * True when the track types name a podcast feed, whose episodes are only known once the feed
     * has been fetched.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        // Stops at the shorter of the two arrays, so a type without a matching file entry is never
        // checked.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromName(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing needs preparing: isEqualTo reads only the two playlists' own fields.
     */
    static void prepareComparison() {
    }

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getImageUri() {
        return imageUri;
    }

    int getOptions() {
        return options;
    }

    Bundle getExtras() {
        return extras;
    }

    String getAudioFolder() {
        // Returns the text before the first '/'. With no slash, or a slash at index 0, the result
        // is the empty string; for example, "A/b/c" gives "A".
        int slash = id.indexOf('/');
        return slash > 0 ? id.substring(0, slash) : "";
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        // Out-of-range indexes, including -1 for no current track, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first exact URI match wins, and -1 means no track has this URI.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentTrack() {
        return currentTrack;
    }

    void setCurrentTrack(int index) {
        currentTrack = index;
    }

    boolean isCurrentTrack(int index) {
        return currentTrack == index;
    }

    AudioItem getCurrentTrackItem() {
        return getItem(currentTrack);
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackOrder getPlaylistMode() {
        return playlistMode;
    }

    /**
     * Switching to SHUFFLE makes a new shuffled order; staying in it keeps the current one.
     */
    void setPlaylistMode(PlaybackOrder mode) {
        if (mode == PlaybackOrder.SHUFFLE && playlistMode != PlaybackOrder.SHUFFLE) {
            shuffle();
        }
        playlistMode = mode;
    }

    void shuffle() {
        Random random = new Random();
        // Fisher–Yates shuffle done in place: going from the end down, position i swaps with a
        // random position from 0 to i. Arrays of length 0 or 1 stay as they are.
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
    }

    boolean sharesOrderWith(Playlist other) {
        // Compares the two permutations element by element; a null other gives false.
        return other != null && Arrays.equals(order, other.order);
    }

    /**
     * Maps a track index to its place in play order. Outside SHUFFLE that is the index itself; in
     * SHUFFLE it is the index's position in order, or -1 if it is absent.
     */
    private int positionOf(int track) {
        if (playlistMode != PlaybackOrder.SHUFFLE) {
            return track;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == track) {
                return i;
            }
        }
        return -1;
    }

    private int trackAt(int position) {
        // The inverse of positionOf; when shuffling, position must lie within order's bounds.
        return playlistMode == PlaybackOrder.SHUFFLE ? order[position] : position;
    }

    /**
     * Moves to the next track in play order. A track that ended is played again under ONE_TRACK;
     * after the last track ALL_TRACKS starts over and OFF stops, returning false.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Only a track that completed repeats under ONE_TRACK; any other reason moves on.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentTrack)) {
            return true;
        }
        // With no current track (-1), positionOf gives -1 in either mode, so play starts at
        // position 0. For example, under SHUFFLE with order {2, 0, 1} and current track 0, the
        // position is 1 + 1 = 2, so track 1 comes next.
        int position = positionOf(currentTrack) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // Wraps to the start. Under OFF or ONE_TRACK the method returns false and leaves the
            // current track unchanged.
            position = 0;
        }
        currentTrack = trackAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order; before the first, ALL_TRACKS goes on to the last
     * and the other modes stay on the first.
     */
    boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current track the position is -2, and it is handled like any position before the
        // first.
        int position = positionOf(currentTrack) - 1;
        if (position < 0) {
            // For example, with 4 tracks at position 0, ALL_TRACKS moves to position 3 while the
            // other modes stay on 0; both still return true.
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentTrack = trackAt(position);
        return true;
    }

    /**
     * The same playlist is the one with the same id, whatever its tracks are at the moment.
     */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * Equal playlists are the same playlist holding the same tracks in the same order.
     */
    boolean isEqualTo(Playlist other) {
        // Size is checked first, so the index loop never runs past the shorter list.
        if (!isSamePlaylist(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }
}
