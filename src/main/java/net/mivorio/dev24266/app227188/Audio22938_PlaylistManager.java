/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast Intent in the DEFAULT category. onHandleIntent
 * dispatches on the action. LOAD reads a saved file through a PlaylistSerializer and checks its
 * age, EXPAND builds tracks from four string-array resources with a PlaylistBuilder and can go on
 * to a save, and SAVE writes through a new serializer. Status changes go both to a volatile field
 * and to private SharedPreferences, so the static query methods can read them from any context.
 * CANCEL is acted on in onStartCommand on the main thread, which flags the current serializer and
 * builder for the queued work to check.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is an {@link IntentService} subclass for loading,
 * expanding, and saving  Playlist objects in the background.
 * Intent extras are used to send/return status info about the desired
 * action/result from/to the calling method.
 *
 * Also provides static utility methods for checking status.
 *
 */
public class Audio22938_PlaylistManager extends IntentService {

    /**
     * Written by the worker thread and read on the main thread in onDestroy, hence volatile. It
     * starts as UNKNOWN and changes only through setStatus, which also mirrors it to
     * SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and never cleared in this class, so once it is set, every later LOAD and
     * EXPAND handled by this instance ends as cancelled. SAVE does not read it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the builder of the most recent EXPAND. It is replaced on each expansion and stays
     * after the work ends, so LOAD's cancellation check also sees it.
     */
    private volatile PlaylistBuilder builder;
    /**
     * Holds the serializer of the most recent load or save, which the main thread can mark
     * cancelled while the worker is still using it.
     */
    private volatile PlaylistSerializer serializer;

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public Audio22938_PlaylistManager() {
        super("Audio22938_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If we're being shut down, don't cancel a Save operation because we want it to finish;
        // otherwise cancel anything in progress.
        if (status != PlaylistStatus.SAVING && serializer != null
                && (serializer.isPending() || serializer.isRunning())) {
            // The serializer is cancelled by writing its state field directly, while the builder
            // below uses cancel().
            serializer.state = CancelState.CANCELLED;
        }

        // The builder is cancelled whatever the status is, so an expansion in progress is stopped
        // even if a save was to follow it.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, which lets CANCEL
        // reach objects the worker is busy with right now instead of waiting behind earlier
        // requests.
        if (intent != null) {
            final String action = intent.getAction();
            LOGD("onStartCommand() - action: " + action);
            if ("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    serializer.state = CancelState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf ends the service, so onDestroy runs and repeats the cancellation of
                // anything still pending or running.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still handed to the superclass for queuing, so CANCEL
        // later reaches the empty branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            LOGD("onHandleIntent() - action: " + action);
            if ("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set first so isLoadingOrExpanding reports true while the file is
                // being read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                // The default age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAgeMillis = intent.getLongExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);   // 1 day
                // Will broadcast results to anyone who cares.
                if (filename != null && !"".equals(filename)) {
                    LOGD("handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: "
                            + cancelled);
                    // Besides returning the playlist or null, loadSavedPlaylist sets STALE, FRESH,
                    // NOT_FOUND or ERROR_LOADING, which the branches below rely on.
                    final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load, so even a loaded playlist is thrown
                    // away. A builder left from an earlier EXPAND that was cancelled also counts
                    // here.
                    if (cancelled || (serializer != null && serializer.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        // Cancelled during the load operation,
                        // throw out whatever we may have loaded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        LOGD("broadcastLoaded(), status: " + status);
                        if (loadedPlaylist != null) {
                            final Intent broadcast_intent = new Intent();
                            broadcast_intent
                                    .setAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast."
                                            + "PLAYLIST_LOADED");
                            broadcast_intent
                                    .addCategory("android.intent.category.DEFAULT");
                            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST",
                                    loadedPlaylist);
                            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast_intent);
                        }
                    }
                    else {
                        // Checks have failed, be sure listeners know loading was not successful.
                        LOGD("broadcastNotLoaded(), status: " + status);
                        final Intent broadcast_intent = new Intent();
                        broadcast_intent
                                .setAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast."
                                        + "PLAYLIST_NOT_LOADED");
                        broadcast_intent
                                .addCategory("android.intent.category.DEFAULT");
                        // At this point the status is STALE, NOT_FOUND or ERROR_LOADING as set by
                        // loadSavedPlaylist.
                        broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS", status.name());
                        broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcast_intent);
                    }
                }
                else {
                    // In case Intent lacked the needed filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename here may be null; broadcastError then leaves out the FILENAME
                    // extra.
                    broadcastError(filename, null);
                }
            }
            else if ("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");

                // Will broadcast results to anyone who cares.
                if (playlist != null) {
                    String playlist_id = playlist.getId();

                    // Each ID must name a string-array resource, because all four are read with
                    // getStringArray below. A missing extra gives 0.
                    int files_res_id = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id =
                            intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_id =
                            intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test, so the save flag is still read.
                    // savePlaylist then rejects the null name and broadcasts ERROR_SAVING.
                    if (!"".equals(filename)) {
                        // Saving after expansion is only considered when the filename isn't empty.
                        saveAfterExpanding =
                                intent.getBooleanExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);
                    }
                    Playlist expandedPlaylist = null;
                    LOGD("handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
                    // This check comes before any building, and the early return sends only the
                    // error broadcast, with the incoming playlist's ID.
                    if (cancelled) {
                        // Cancelled before Playlist expansion actually started.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new builder replaces the field before building starts, so a CANCEL
                            // or onDestroy during the build targets this one.
                            builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (builder != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] track_types = res.getStringArray(track_types_id);
                                // Copies title, description, image URI and options from the
                                // incoming playlist, adds the tracks from the four arrays, then
                                // builds the expanded copy.
                                expandedPlaylist =
                                        builder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setImageUri(
                                                playlist.getImageUri()).setOptions(playlist.getOptions()).addTracks(files, titles,
                                                descriptions, track_types).build();

                                LOGD("playlist ID = " + playlist.getId() + ", activityClassName = "
                                        + playlist.getActivityClassName());
                                LOGD("mPlaylistBuilder ID = " + builder.getId());
                                LOGD("expandedPlaylist ID = " + expandedPlaylist.getId()
                                        + ", activityClassName = " + playlist.getActivityClassName());
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a build that returned a
                    // playlist is still discarded once the builder reports cancelled.
                    if (builder != null && builder.isCancelled()) {
                        // Cancelled during the expansion operation, so
                        // throw out whatever we may have expanded and clean up.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        LOGD("broadcastExpanded(), status: " + status);
                        // This sends the expanded Playlist back to the Activity.
                        if (expandedPlaylist != null) {
                            final Intent broadcast_intent = new Intent();
                            broadcast_intent
                                    .setAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast."
                                            + "PLAYLIST_EXPANDED");
                            broadcast_intent
                                    .addCategory("android.intent.category.DEFAULT");

                            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST",
                                    expandedPlaylist);
                            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());

                            sendBroadcast(broadcast_intent);
                        }

                        // The save runs on the same worker call after the EXPANDED broadcast.
                        // savePlaylist sets SAVING, so an onDestroy during this save leaves the
                        // serializer alone.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // Some sort of error occurred, send the results of this failure as a
                        // broadcast so it can be handled by the calling Activity.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else {
                    // Without a Playlist there is nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                // A null playlist or an empty or null filename makes savePlaylist broadcast
                // ERROR_SAVING without touching any file.
                savePlaylist(playlist, filename);
            }
            else if ("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Returns null when the playlist is stale, not found, unreadable, cancelled, or reported as
     * failed by the serializer. Only when cancelled is the status not changed here.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        LOGD("loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis);
        Playlist loaded_playlist = null;

        LOGD("Checking for playlist: " + filename);
        // Stored in the field rather than a local so that CANCEL or onDestroy can mark it while
        // loadFromFile is running.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The current time is taken before the read, so the time spent loading is not
                // counted in the age.
                final long now_time = System.currentTimeMillis();

                serializer.loadFromFile(this, filename);

                if (!serializer.isCancelled() && !serializer.hasFailed()) {
                    LOGD("mPlaylistSerializer ID = " + serializer.playlistId);
                    // Example: saved at 1,000,000 and read at 1,090,000 gives an age of 90,000 ms.
                    // That is fresh under the one-day default but stale when maxAgeMillis is
                    // 60,000. A saved time in the future gives a negative age and is also rejected
                    // when a limit is set.
                    long age = now_time - serializer.savedTimeMillis;
                    // A max age of 0 or less accepts the saved Playlist regardless of its age.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        LOGD("Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loaded_playlist = serializer.toPlaylist(this);

                        LOGD("playlist ID = " + loaded_playlist.getId());
                        LOGD("Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (serializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // The status is stored in Shared Prefs so callers can query it.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded_playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        LOGD("savePlaylist(), filename: " + filename);
        LOGD("playlist: " + playlist);
        // Starts as true and is cleared only after saveToFile returns. A null playlist, an empty
        // or null filename, or an IOException therefore all end in an ERROR_SAVING broadcast.
        boolean broadcast_error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again here because the EXPAND path arrives with the status at EXPANDED, and
            // onDestroy checks for SAVING before cancelling the serializer.
            setStatus(PlaylistStatus.SAVING);

            LOGD("Saving playlist to: \"" + filename + "\"");
            // Replaces any serializer left from a load, so a cancellation from now on marks this
            // save's serializer.
            serializer = new PlaylistSerializer(playlist);
            LOGD("playlist ID = " + playlist.getId());
            LOGD("mPlaylistSerializer ID = " + serializer.playlistId);
            if (serializer == null) {
                return;
            }
            try {
                serializer.saveToFile(this, filename);
                broadcast_error = false;
                // SAVED is set only after the write succeeds, before the success broadcast goes
                // out.
                setStatus(PlaylistStatus.SAVED);
                LOGD("broadcastSaved(), status: " + status);
                final Intent broadcast_intent = new Intent();
                broadcast_intent
                        .setAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast."
                                + "PLAYLIST_SAVED");
                broadcast_intent.addCategory("android.intent.category.DEFAULT");
                broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(broadcast_intent);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Send the result of this failure as a broadcast so it can be handled by the
        // calling Activity.
        if (broadcast_error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every failure goes through here. The receiver tells causes apart by the STATUS extra, which
     * is the current status name. FILENAME and PLAYLIST_ID are added only when they are not null.
     */
    private void broadcastError(String filename, String playlist_id) {
        LOGD("broadcastError(), status: " + status);
        final Intent broadcast_intent = new Intent();
        broadcast_intent
                .setAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast."
                        + "ERROR");
        broadcast_intent.addCategory("android.intent.category.DEFAULT");
        broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            broadcast_intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }

        sendBroadcast(broadcast_intent);
    }

    /**
     * The field is updated before the preferences, so broadcasts built right after this call see
     * the new value. commit writes synchronously, so readStatus in another context sees the change
     * once this returns.
     */
    private void setStatus(PlaylistStatus new_status) {
        status = new_status;
        SharedPreferences pls_mgr_prefs = getSharedPreferences("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager",
                Context.MODE_PRIVATE);
        if (pls_mgr_prefs != null) {
            SharedPreferences.Editor pls_mgr_editor = pls_mgr_prefs.edit();
            if (pls_mgr_editor != null) {
                pls_mgr_editor.putString("STATUS",
                        new_status.name());
                pls_mgr_editor.commit();
            }
        }
    }

    /**
     * The static checks read SharedPreferences rather than the field, so any ContextWrapper, such
     * as an Activity, can call them without holding the service.
     */
    static boolean isExpanding(ContextWrapper src_context) {
        return (readStatus(src_context) == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a file is being read or a playlist is being built; every other status, UNKNOWN
     * included, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper src_context) {
        final PlaylistStatus ps = readStatus(src_context);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    /**
     * True while saving or expanding, so a caller can tell that an expansion may still be followed
     * by a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper src_context) {
        final PlaylistStatus ps = readStatus(src_context);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }

    private static PlaylistStatus readStatus(ContextWrapper src_context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pls_mgr_prefs = src_context.getSharedPreferences("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager",
                Context.MODE_PRIVATE);
        // When the key is absent, as before the first setStatus, the result stays UNKNOWN.
        if (pls_mgr_prefs != null
                && pls_mgr_prefs.contains("STATUS")) {
            String status_string =
                    pls_mgr_prefs.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name());
            // setStatus stores name(), which valueOf maps back to the same constant.
            status = PlaylistStatus.valueOf(status_string);
            LOGD("got Status from prefs: " + status);
        }
        else {
            // shared prefs not set or error
            status = PlaylistStatus.UNKNOWN;
        }

        return status;
    }

    // Debug messages are built by callers but not written anywhere.
    private static void LOGD(String message) {
    }

}
