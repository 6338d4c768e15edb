/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a broadcast in the default category. Loading reads
 * a saved file through a PlaylistSerializer and accepts it only if it is young enough. Expanding
 * builds a full playlist from four string-array resources with a PlaylistBuilder and can chain
 * into a save. Every status change is also committed to SharedPreferences, so other components can
 * query progress through the static helpers. Cancel requests are handled in onStartCommand on the
 * main thread, which sets a shared volatile flag and cancels the serializer or builder the worker
 * is currently using.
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

public class Audio22935_PlaylistManager extends IntentService {

    /**
     * The ACTION_ values select the branch in onHandleIntent, the BROADCAST_ACTION_ values are the
     * replies sent back, and the EXTRA_ values are keys used in both directions.
     */
    public static final String ACTION_LOAD = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_ACTION_ERROR = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev24266.app227188.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST = "net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILES_RES_ID = "net.mivorio.dev24266.app227188.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "net.mivorio.dev24266.app227188.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev24266.app227188.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev24266.app227188.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev24266.app227188.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = "net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS";

    /**
     * These name the preferences file and the key that hold the status name; setStatus writes them
     * and getStatus reads them.
     */
    public static final String PLAYLIST_MANAGER_STATUS = "net.mivorio.dev24266.app227188.Audio22935.PlaylistManager"; 
    public static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS"; 

    /**
     * This is the in-memory copy of the last status; broadcastError and the not-loaded broadcast
     * read it, so setStatus must run before either one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once onStartCommand sets this, nothing in this class clears it for the life of the instance,
     * so later LOAD and EXPAND requests on the same instance also see it.
     */
    private volatile boolean cancelled;

    /**
     * Each request replaces these; they are volatile because onStartCommand and onDestroy read
     * them on the main thread while the worker thread uses them.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    public Audio22935_PlaylistManager() {
        super("Audio22935_PlaylistManager");
    }

    /**
     * Returns a playlist only when the file loads and is fresh; stale, missing and failed files
     * return null with the status set, and the caller picks the broadcast from that status.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Storing the new serializer in the field lets a concurrent cancel reach the load that is
        // running now.
        serializer = new PlaylistSerializer();

        if (serializer != null) {
            try {
                boolean fresh = false;
                // The time is taken before the file is read, so slow reading does not count toward
                // the file's age.
                long nowInMillis = System.currentTimeMillis();

                serializer.loadFromFile(this, filename);
                // If the serializer was cancelled, no status is set here and null is returned; the
                // caller then reports CANCELLED_LOADING. A failure without an exception is
                // ERROR_LOADING, as a thrown one is.
                if (!serializer.isCancelled()
                        && !serializer
                                .hasFailed()) {
                    // Example: with the default 86,400,000 ms limit, a file saved at 1,000 and
                    // checked at 86,401,000 has an age of exactly 86,400,000 and is fresh, while
                    // one millisecond later it is STALE. A saved time later than now gives a
                    // negative age, which is stale unless the limit is non-positive.
                    long fileAgeInMillis = nowInMillis - serializer.savedTimeMillis;
                    // A non-positive max age means any saved playlist is accepted
                    fresh = (maxAgeMillis <= 0 || fileAgeInMillis >= 0 && fileAgeInMillis <= maxAgeMillis);
                    if (fresh) {
                        playlist = serializer.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // A stale file is not converted, so null goes back and the caller
                        // broadcasts NOT_LOADED with STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (serializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to report NOT_FOUND rather than ERROR_LOADING.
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
     * The filename and id extras are added only when non-null, so receivers must treat both as
     * optional.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcastErrorIntent = new Intent();
        broadcastErrorIntent.setAction(BROADCAST_ACTION_ERROR);
        broadcastErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            broadcastErrorIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            broadcastErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastErrorIntent);
    }

    /**
     * Success sets SAVED, broadcasts the filename and returns. A null playlist, a null or empty
     * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String outputFilename) {
        if (playlist != null && outputFilename != null && !"".equals(outputFilename)) {
            setStatus(PlaylistStatus.SAVING);
            serializer = new PlaylistSerializer(playlist);
            if (serializer != null) {
                try {
                    serializer.saveToFile(this, outputFilename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastSavedIntent = new Intent();
                    broadcastSavedIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                    broadcastSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastSavedIntent.putExtra(EXTRA_FILENAME, outputFilename);
                    sendBroadcast(broadcastSavedIntent);
                    // Without this return the success path would go on to overwrite SAVED with
                    // ERROR_SAVING.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }   
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(outputFilename, null);
    }

    /**
     * commit writes synchronously, so once this returns the static readers in other components see
     * the new value. The blocking is acceptable because it runs on the worker thread, except when
     * onDestroy or onStartCommand trigger it indirectly.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences(PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_STATUS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the persisted status, not the instance field, so any component with a
     * context can call them without a service instance. The value is the last one written, which
     * may come from a request that has already finished.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = getStatus(context);
        return storedStatus == PlaylistStatus.LOADING
                || storedStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = getStatus(context);
        return storedStatus == PlaylistStatus.SAVING
                || storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * An absent key gives UNKNOWN. valueOf would throw on a string that is not an enum name, but
     * setStatus only ever stores name() values.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
                storedStatus = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return storedStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A serializer is left alone while SAVING so that a save can finish writing its file;
        // loads in progress are marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (serializer != null) {
                if (serializer.isPending() || serializer.isRunning()) {
                    serializer.state = CancelState.CANCELLED;
                }
            }
        }

        // The builder is cancelled whatever the status is, because an expansion has nothing to
        // keep.
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Each intent is handled to completion before the next one starts; the branch is chosen by the
     * intent action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String filename = null;
            String filenameToLoad = null;
            Playlist playlist = null;
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is validated, so queries see it even
                // when the request fails at once.
                setStatus(PlaylistStatus.LOADING);
                filenameToLoad = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit of 86,400,000 ms is 24 hours.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filenameToLoad != null && !"".equals(filenameToLoad)) {
                    playlist = loadSavedPlaylist(filenameToLoad, maxAgeMillis);
                    // Cancellation is checked after the load because a cancel can arrive while it
                    // runs. A builder left over from an earlier EXPAND on this instance also
                    // counts.
                    if (cancelled || (serializer != null && serializer.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameToLoad, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra(EXTRA_PLAYLIST, playlist);
                                i.putExtra(EXTRA_FILENAME, filenameToLoad);
                                sendBroadcast(i);
                            }
                        } else {
                            // This carries the status set by loadSavedPlaylist, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
                            // loaded.
                            Intent broadcastNotLoadedIntent = new Intent();
                            broadcastNotLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            broadcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastNotLoadedIntent.putExtra(EXTRA_FILENAME, filenameToLoad);
                            sendBroadcast(broadcastNotLoadedIntent);
                        }
                    }
                } else {
                    // A missing or empty filename is an immediate load error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameToLoad, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs the playlist extra and four resource ids that each name a string
                // array; the arrays are passed together to addTracks.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist defaultPlaylist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                if (defaultPlaylist != null) {
                    String playlistId = defaultPlaylist.getId();
                    int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving whatever the flag says. A missing (null)
                    // filename with the flag set reaches savePlaylist and ends in ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename);
                    if (saveAfterExpanding) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // This catches a cancel that arrived before building began; a cancel during
                    // building is seen through the builder further down.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, defaultPlaylist.getId());
                        return;
                    } else if (defaultPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder goes into the field before building so that
                            // onStartCommand or onDestroy can cancel it part-way through.
                            builder = new PlaylistBuilder(defaultPlaylist.getId(), defaultPlaylist.getActivityClassName());
                            if (builder != null) {
                                String[] playlistFileNames = resources.getStringArray(FILES_RES_ID);
                                String[] playlistTitles = resources.getStringArray(TITLES_RES_ID);
                                String[] playlistDescriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
                                String[] playlistTrackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);

                                // Title, options and extras come from the default playlist, and
                                // only the tracks come from the resource arrays.
                                expandedPlaylist = builder.setTitle(defaultPlaylist.getTitle())
                                .setOptions(defaultPlaylist.getOptions())
                                .setExtras(defaultPlaylist.getExtras()).addTracks(playlistFileNames, 
                                        playlistTitles, playlistDescriptions, 
                                        playlistTrackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder takes priority even if build returned a playlist.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastPlaylistExpandedIntent = new Intent();
                            broadcastPlaylistExpandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastPlaylistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastPlaylistExpandedIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            broadcastPlaylistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastPlaylistExpandedIntent);
                        }
                        // The save runs after the expanded broadcast, so receivers get the
                        // playlist before any SAVED or ERROR_SAVING broadcast, and the status
                        // moves from EXPANDED through SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // A null result from building, with no cancel, is reported as an expansion
                        // error with the playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a playlist extra no id is known, so the error broadcast carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist performs its own checks; a missing playlist or filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToSave = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filenameToSave);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, before earlier queued work
        // finishes, which is what lets a cancel interrupt the request that is running now.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // The serializer is marked cancelled directly, with no call, so the worker
                    // sees it through isCancelled after loadFromFile.
                    serializer.state = CancelState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                this.stopSelf();
            }
        }
        // The cancel intent is still handed to the superclass and queued, and onHandleIntent
        // ignores it when it comes up.
        return super.onStartCommand(intent, flags, startId);
    }
}
