/*
 * Runs playlist work on IntentService's single worker thread and reports each outcome by
 * broadcast: it loads a saved playlist unless it is too old, expands a playlist from four
 * string-array resources (optionally saving the result), or saves a playlist to a file. Each step
 * records its PlaylistStatus in a field and in private SharedPreferences, so the static helpers
 * can read the last status from any other component with a context. A CANCEL intent is handled at
 * once in onStartCommand on the main thread, which is why the fields shared with the worker thread
 * are volatile. The worker checks those fields after a load or build finishes to decide between a
 * cancelled, failed or successful broadcast.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A Service that loads/saves the given Playlist in the background using an IntentService.
 */
public class Audio28813_PlaylistManager extends IntentService {

    /**
     * Last status set by setStatus. It is also read by broadcastError and by the not-loaded
     * broadcast, so it must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so every later LOAD or
     * EXPAND handled by this same service instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Serializer for the load or save in progress, kept in a field so onStartCommand and onDestroy
     * can mark it CANCELLED from the main thread.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * Builder for the expansion in progress, kept so a CANCEL or onDestroy can call cancel() on it
     * while it runs.
     */
    private volatile PlaylistBuilder builder;

    /**
     * Constructor
     */
    public Audio28813_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio28813_PlaylistManager");
    }

    /**
     * Load the Playlist from the given file, but only if younger than the given age in milliseconds.
     *
     * @param filename the filename
     * @param maxAgeMillis the maximum age of the file to load it.
     * @return The Playlist loaded from the given file, or null if it's older than the give age.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        // A local switch that leaves all debug logging in this method off.
        boolean loggingEnabled = false;
        if (loggingEnabled) Log.d("PlaylistManager", "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis);

        Playlist playlist = null;

        if (loggingEnabled) Log.d("PlaylistManager", "Checking for playlist: " + filename);

        // A new serializer replaces any earlier one, so a later cancel targets only this load.
        mPlaylistSerializer = new PlaylistSerializer();

        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before the file is read, so the time spent reading does not
                // add to the computed age.
                long now = System.currentTimeMillis();
                mPlaylistSerializer.loadFromFile(this, filename);
                // A cancelled read sets no status, and the caller reports CANCELLED_LOADING; a
                // failed one without an exception is ERROR_LOADING. The playlist stays null.
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.hasFailed()) {
                    if (loggingEnabled) Log.d("PlaylistManager", "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);
                    // Example: saved 10000 ms before now with maxAgeMillis 5000 gives age 10000,
                    // which is over the limit, so the file is STALE. A maxAgeMillis of zero or
                    // less turns the age check off. A negative age, meaning a saved time later
                    // than now, is also rejected when the check is on.
                    long age = now - mPlaylistSerializer.savedTimeMillis;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        if (loggingEnabled) Log.d("PlaylistManager", "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch builds a Playlist; every other path returns null and
                        // leaves a status behind for the caller.
                        playlist = mPlaylistSerializer.toPlaylist(this);
                        if (loggingEnabled) Log.d("PlaylistManager", "playlist ID = " + playlist.getId());
                        if (loggingEnabled)
                            Log.d("PlaylistManager", "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (mPlaylistSerializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is logged as a warning without a stack trace and reported as
                // NOT_FOUND, not as a read error.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sends the ERROR broadcast carrying the current status name. The filename and playlist id
     * extras are added only when they are non-null, so receivers must allow for them being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        boolean loggingEnabled = false;
        if (loggingEnabled) Log.d("PlaylistManager", "broadcastError(), status: " + status);

        // Now launch an implicit Intent to broadcast this
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Save the given Playlist to the given filename.
     *
     * @param playlist the Playlist
     * @param filename the filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean loggingEnabled = false;
        if (loggingEnabled)
            Log.d("PlaylistManager", "savePlaylist(), filename: " + filename);
        if (loggingEnabled) Log.d("PlaylistManager", "playlist: " + playlist);

        // A null playlist and a null or empty filename are rejected before any serializer is made.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set here as well as in the SAVE action, because EXPAND also calls this method
        // after it has set EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        if (loggingEnabled) Log.d("PlaylistManager", "Saving playlist to: \"" + filename + "\"");

        // Replaces the field so onDestroy can see that a save is in progress and leave it running.
        mPlaylistSerializer = new PlaylistSerializer(playlist);
        if (loggingEnabled) Log.d("PlaylistManager", "playlist ID = " + playlist.getId());
        if (loggingEnabled) Log.d("PlaylistManager", "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);

        if (mPlaylistSerializer == null) {
            return;
        }

        try {
            mPlaylistSerializer.saveToFile(this, filename);
            // SAVED is set only when saveToFile returns without throwing.
            setStatus(PlaylistStatus.SAVED);

            if (loggingEnabled) Log.d("PlaylistManager", "broadcastSaved(), status: " + status);

            // Now launch an implicit Intent to broadcast this
            Intent intent = new Intent();
            intent.setAction("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
            this.sendBroadcast(intent);

            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when saveToFile threw an IOException; the success path has already
        // returned.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the shared preference together, so getStatus in other components sees
     * the same value the worker uses.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // already current when the following broadcast is received.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Reads the status persisted by the service, so callers need only a context and not a service
     * instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or an EXPAND is the most recent status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a SAVE or an EXPAND is the most recent status written.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preference has never been written.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        boolean loggingEnabled = false;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            // The stored string is always the name() of a PlaylistStatus written by setStatus, and
            // valueOf turns it back into the constant.
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
                if (loggingEnabled) Log.d("PlaylistManager", "got Status from prefs: " + status);
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running load, but not a save, so a file being written when the service
     * is destroyed is not cut short; a running build is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (mPlaylistSerializer != null && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
                mPlaylistSerializer.state = CancelState.CANCELLED;
            }
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a LOAD, EXPAND and SAVE
     * never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean loggingEnabled = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (loggingEnabled)
                Log.d("PlaylistManager", "onHandleIntent() - action: " + action);
            if ("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true for the whole time this intent is handled.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // An empty or missing filename ends the request with ERROR_LOADING and an ERROR
                // broadcast, without touching any file.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loggingEnabled)
                    Log.d("PlaylistManager", "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled);

                // The status left by the load decides the broadcast: FRESH gives a playlist, while
                // NOT_FOUND, STALE and ERROR_LOADING give null.
                Playlist playlist = loadSavedPlaylist(filename, maxAge);
                // Checked after the load so that a CANCEL that arrives during the read overrides
                // whatever the load produced. The builder is tested too because it may still hold
                // an earlier, cancelled expansion.
                if (cancelled ||
                        (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) ||
                        (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A loaded playlist is sent as a Parcelable extra together with the filename it
                // came from.
                if (playlist != null) {
                    if (loggingEnabled)
                        Log.d("PlaylistManager", "broadcastLoaded(), status: " + status);

                    if (playlist != null) {
                        // Now launch an implicit Intent to broadcast this
                        Intent intentBroadcastLoaded = new Intent();
                        intentBroadcastLoaded.setAction("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intentBroadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcastLoaded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST", playlist);
                        intentBroadcastLoaded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(intentBroadcastLoaded);
                    }
                } else {
                    if (loggingEnabled)
                        Log.d("PlaylistManager", "broadcastNotLoaded(), status: " + status);

                    // Now launch an implicit Intent to broadcast this
                    Intent intentBroadcastNotLoaded = new Intent();
                    intentBroadcastNotLoaded.setAction("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentBroadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries NOT_FOUND, STALE or ERROR_LOADING from the load.
                    intentBroadcastNotLoaded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS", status.name());
                    intentBroadcastNotLoaded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(intentBroadcastNotLoaded);
                }
            } else if ("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored first, so isExpanding is already true while the intent
                // extras are being read.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");
                String playlistId = null;
                // Without a playlist there is no id to report, so the error broadcast carries
                // neither a filename nor a playlist id.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                playlistId = playlist.getId();

                // All four array ids must be real resource ids; the default of 0 is not a valid
                // resource id.
                final int filesResId = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                // Saving happens only when the flag is true and the filename is not empty. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (loggingEnabled)
                    Log.d("PlaylistManager", "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);

                Playlist expandedPlaylist = null;
                // A cancel that arrived before expansion began stops here, before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expanded playlist keeps the source playlist's id and activity class
                        // name; only the tracks come from resources.
                        builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                        if (builder != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copies the title, description, playlist mode and repeat mode from
                            // the source playlist, then adds one track for each entry of the four
                            // parallel arrays.
                            expandedPlaylist = builder
                                    .setTitle(playlist.getTitle())
                                    .setDescription(playlist.getDescription())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            if (loggingEnabled) {
                                Log.d("PlaylistManager", "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                                Log.d("PlaylistManager", "mPlaylistBuilder ID = " + builder.getId());
                                Log.d("PlaylistManager", "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                            }
                        }
                    }
                }

                // A cancel during build() takes priority over any result, so no EXPANDED broadcast
                // is sent.
                if ((builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (loggingEnabled)
                        Log.d("PlaylistManager", "broadcastExpanded(), status: " + status);

                    if (expandedPlaylist != null) {
                        // Now launch an implicit Intent to broadcast this
                        Intent intentBroadcastExpanded = new Intent();
                        intentBroadcastExpanded.setAction("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intentBroadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcastExpanded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                        intentBroadcastExpanded.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        this.sendBroadcast(intentBroadcastExpanded);
                    }

                    // The save runs only after PLAYLIST_EXPANDED has been broadcast, so receivers
                    // get the expanded playlist even if the save then fails.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; an invalid playlist or
                // filename still ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing
            }
        }
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect at once instead of waiting behind queued
     * intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean loggingEnabled = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (loggingEnabled)
                Log.d("PlaylistManager", "onStartCommand() - action: " + action);
            if ("net.mivorio.dev24266.app227188.Audio28813.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag covers the time between two steps, when neither the serializer nor the
                // builder is running yet.
                cancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = CancelState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf leads to onDestroy, which cancels anything still pending or running.
                stopSelf();
            }
        }

        // The base class still queues every intent, CANCEL included; onHandleIntent ignores CANCEL
        // when its turn comes.
        return super.onStartCommand(intent, flags, startId);
    }
}
