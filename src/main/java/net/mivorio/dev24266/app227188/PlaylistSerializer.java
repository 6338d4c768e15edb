/*
 * Converts a Playlist to and from a JSON document of the form {savedTimeMillis, playlist} and
 * writes or reads it with the context's private file streams. The state moves from PENDING to
 * RUNNING to FINISHED, or to FAILED on an error. A CANCELLED state set from outside is checked
 * between reads and before parsing. toJson and fromJson mirror each other field by field, and a
 * successful load replaces the held playlist, which toPlaylist then returns.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a Playlist as JSON to a file in the app's files directory (the screens name them
 * <Screen>_playlist.json) and loads it back with the time it was saved. A missing file throws
 * FileNotFoundException; a file that cannot be read or is not a saved playlist throws
 * IOException. The managers set state to CANCELLED from the main thread.
 */
final class PlaylistSerializer {

    /**
     * Volatile, so the read loop sees a cancel written on another thread.
     */
    volatile CancelState state = CancelState.PENDING;
    String playlistId;
    /**
     * Wall-clock milliseconds, set when saving and restored when loading.
     */
    long savedTimeMillis;
    private Playlist playlist;

    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        playlistId = playlist.getId();
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    boolean hasFailed() {
        return state == CancelState.FAILED;
    }

    /**
     * The loaded playlist, or the one given to the constructor.
     */
    Playlist toPlaylist(Context context) {
        return playlist;
    }

    void loadFromFile(Context context, String filename) throws IOException {
        // A serializer loads at most once; after any run, cancel or failure, the call returns
        // without touching the file.
        if (state != CancelState.PENDING) {
            return;
        }
        state = CancelState.RUNNING;
        try {
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Stops reading as soon as the state leaves RUNNING, as happens after a cancel.
                while ((n = in.read(buffer)) != -1 && state == CancelState.RUNNING) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // A cancelled load returns before parsing, leaving playlist, savedTimeMillis and the
            // CANCELLED state unchanged.
            if (state != CancelState.RUNNING) {
                return;
            }
            // The whole file is decoded as UTF-8, the same encoding saveToFile writes.
            JSONObject root = new JSONObject(bytes.toString("UTF-8"));
            savedTimeMillis = root.getLong("savedTimeMillis");
            playlist = fromJson(root.getJSONObject("playlist"));
            playlistId = playlist.getId();
        } catch (JSONException e) {
            state = CancelState.FAILED;
            // Missing required keys or wrong JSON types arrive as JSONException and leave the
            // state FAILED.
            throw new IOException("Not a saved playlist: " + filename + ": " + e.getMessage());
        } catch (IOException e) {
            state = CancelState.FAILED;
            throw e;
        }
        // Skipped when a cancel arrives after reading, so CANCELLED stays.
        if (state == CancelState.RUNNING) {
            state = CancelState.FINISHED;
        }
    }

    void saveToFile(Context context, String filename) throws IOException {
        // Unlike loadFromFile, saving does not require PENDING, so one serializer can save
        // repeatedly.
        state = CancelState.RUNNING;
        try {
            JSONObject root = new JSONObject();
            savedTimeMillis = System.currentTimeMillis();
            root.put("savedTimeMillis", savedTimeMillis);
            root.put("playlist", toJson(playlist));
            // MODE_PRIVATE replaces any earlier file of this name instead of appending to it.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(root.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            state = CancelState.FAILED;
            throw new IOException("Cannot save playlist " + playlistId + ": " + e.getMessage());
        } catch (IOException e) {
            state = CancelState.FAILED;
            throw e;
        }
        if (state == CancelState.RUNNING) {
            state = CancelState.FINISHED;
        }
    }

    private static JSONObject toJson(Playlist p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("activityClassName", p.activityClassName);
        o.put("title", p.title);
        o.put("description", p.description);
        o.put("imageUri", p.imageUri);
        o.put("options", p.options);
        // Only string values are carried: each key is read with getString.
        if (p.extras != null) {
            JSONObject extras = new JSONObject();
            for (String key : p.extras.keySet()) {
                extras.put(key, p.extras.getString(key));
            }
            o.put("extras", extras);
        }
        o.put("playlistMode", p.playlistMode.name());
        o.put("repeatMode", p.repeatMode.name());
        o.put("playerState", p.playerState.name());
        o.put("currentTrack", p.currentTrack);
        // The shuffle permutation is saved, so a restored SHUFFLE playlist keeps its order.
        JSONArray order = new JSONArray();
        for (int track : p.order) {
            order.put(track);
        }
        o.put("order", order);
        JSONArray items = new JSONArray();
        for (AudioItem item : p.items) {
            JSONObject i = new JSONObject();
            i.put("uri", item.getUri());
            i.put("title", item.getTitle());
            i.put("description", item.getDescription());
            i.put("type", item.getType().name());
            i.put("album", item.getAlbum());
            i.put("artist", item.getArtist());
            i.put("year", item.getYear());
            items.put(i);
        }
        o.put("items", items);
        return o;
    }

    private static Playlist fromJson(JSONObject o) throws JSONException {
        JSONArray array = o.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int n = 0; n < array.length(); n++) {
            JSONObject i = array.getJSONObject(n);
            // optString with a null default turns a missing key into null instead of an empty
            // string; uri and type are required.
            items.add(new AudioItem(i.getString("uri"), i.optString("title", null),
                    i.optString("description", null), AudioItem.TrackType.valueOf(i.getString("type")),
                    i.optString("album", null), i.optString("artist", null), i.optString("year", null)));
        }
        Bundle extras = null;
        JSONObject e = o.optJSONObject("extras");
        if (e != null) {
            extras = new Bundle();
            JSONArray keys = e.names();
            // names() returns null for an empty object, which is why it is checked.
            for (int n = 0; keys != null && n < keys.length(); n++) {
                extras.putString(keys.getString(n), e.optString(keys.getString(n), null));
            }
        }
        // The constructor creates an identity order sized to the items, and the saved order is
        // copied over it below.
        Playlist p = new Playlist(o.getString("id"), o.optString("activityClassName", null),
                o.optString("title", null), o.optString("description", null),
                o.optString("imageUri", null), o.getInt("options"), extras, items);
        p.playlistMode = PlaybackOrder.valueOf(o.getString("playlistMode"));
        p.repeatMode = RepeatMode.valueOf(o.getString("repeatMode"));
        p.playerState = PlaybackState.valueOf(o.getString("playerState"));
        p.currentTrack = o.getInt("currentTrack");
        JSONArray order = o.getJSONArray("order");
        // Copies at most one entry per track. For example, a saved order of 5 values for 3 items
        // fills only 3 slots, and a shorter saved order leaves the remaining slots as identity.
        for (int n = 0; n < order.length() && n < p.order.length; n++) {
            p.order[n] = order.getInt(n);
        }
        return p;
    }
}
