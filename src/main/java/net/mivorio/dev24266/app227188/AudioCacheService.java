/*
 * Runs an Android service that keeps a map of audio URIs to cached files and starts downloads,
 * deletions, saves and loads of that map. Each outcome is reported as an app broadcast. Callers
 * use startService intents, which onStartCommand dispatches, or the binder, whose AudioCacheStore
 * methods forward to the current map. The helper services reply with broadcasts, and the three
 * nested receivers registered in onCreate turn those replies into cache status changes and
 * service-level broadcasts. The saving and loading flags and file names track work in flight, and
 * switchCache saves the loaded map before loading the next one through pendingFileName.
 */
package net.mivorio.dev24266.app227188;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore by delegation, so binder clients and the service itself read and
 * write the same map held in cache; that map is replaced outright when a load completes.
 */
public class AudioCacheService
extends Service
implements AudioCacheStore {
    /**
     * Actions matched in onStartCommand; ACTION_SET_ITEM is matched but does nothing there, and
     * ACTION_START matches no branch, so both only return the start mode.
     */
    public static final String ACTION_SAVE_CACHE = "net.mivorio.dev24266.app227188.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "net.mivorio.dev24266.app227188.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "net.mivorio.dev24266.app227188.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "net.mivorio.dev24266.app227188.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "net.mivorio.dev24266.app227188.AudioCache.action.DELETE";
    public static final String ACTION_START = "net.mivorio.dev24266.app227188.AudioCache.action.START";
    public static final String EXTRA_FROM_URI = "net.mivorio.dev24266.app227188.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "net.mivorio.dev24266.app227188.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "net.mivorio.dev24266.app227188.extra.ACCEPT_HEADER";
    /**
     * Broadcast actions sent by this service; every helper below adds the DEFAULT category, so a
     * receiver's filter has to list that category for these intents to match it.
     */
    public static final String BROADCAST_ALREADY_IN_CACHE = "net.mivorio.dev24266.app227188.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_STATUS_CHANGE = "net.mivorio.dev24266.app227188.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_DOWNLOADING = "net.mivorio.dev24266.app227188.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "net.mivorio.dev24266.app227188.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_ERROR = "net.mivorio.dev24266.app227188.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_DELETED = "net.mivorio.dev24266.app227188.AudioCache.broadcast.DELETED";
    public static final String EXTRA_FILE = "net.mivorio.dev24266.app227188.extra.FILE";
    public static final String EXTRA_STATUS = "net.mivorio.dev24266.app227188.extra.STATUS";
    public static final String EXTRA_ERROR_MESSAGE = "net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE";
    public static final String EXTRA_AUDIO_CACHE = "net.mivorio.dev24266.app227188.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "net.mivorio.dev24266.app227188.extra.FILENAME";
    public static final String EXTRA_OVERWRITE = "net.mivorio.dev24266.app227188.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "net.mivorio.dev24266.app227188.extra.AUTOPLAY";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "net.mivorio.dev24266.app227188.extra.UNACCEPTABLE_MIME_TYPES";
    /**
     * Receivers for replies from the loader, saver and downloader services; each is created and
     * registered at most once in onCreate, then unregistered and nulled in onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    CacheListener listener;
    /**
     * Starts as a fresh map, is replaced by the parcel that comes back from the loader, and is set
     * to null in onDestroy, which is why every delegate below checks it for null.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * True from startLoader until the loader reports LOADED, CANCELLED or ERROR for
     * loadingFileName; loadingFileName is reset to "" when no load is in flight.
     */
    boolean loading;
    String loadingFileName;
    /**
     * Name of the cache file the current map came from; while it is "", switchCache loads
     * directly, and the final save in onDestroy is skipped by startSaver's empty-name check.
     */
    String loadedFileName = "";
    /**
     * saving and savingFileName mirror the loading pair for the save in flight; startSaver refuses
     * a second save under the same name until the saver receiver resets them.
     */
    boolean saving;
    String savingFileName;
    // Cache file to load once the current cache has been saved
    String pendingFileName = "";
    private final Handler handler = new Handler();

    /**
     * Sends the status as the enum constant's name string rather than as the enum value.
     */
    final void broadcastStatusChange(String fileUri, CacheSource status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, fileUri);
        this.sendBroadcast(intent);
    }

    /**
     * Announces a started download with both its source URI and its destination path.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        this.sendBroadcast(intent);
    }

    /**
     * Carries the autoplay flag that download copied from the original request through the
     * downloader and back.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        this.sendBroadcast(intent);
    }

    /**
     * broadcastFileError, broadcastError and broadcastErrorMessage all send BROADCAST_ERROR; they
     * differ only in EXTRA_FILE, which holds the URI or "", and in whether EXTRA_ERROR_MESSAGE is
     * present.
     */
    final void broadcastFileError(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILE, fromUri);
        this.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILE, "");
        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, fromUri);
        this.sendBroadcast(intent);
    }

    /**
     * The SAVED, CANCELLED and LOADED actions are written inline with the same prefix as the
     * constants above.
     */
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev24266.app227188.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.sendBroadcast(intent);
    }

    /**
     * Serves both a cancelled save and a cancelled load, so receivers can tell them apart only by
     * the file name.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev24266.app227188.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev24266.app227188.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.sendBroadcast(intent);
    }

    /**
     * Reports the source URI together with the path of the file that was removed.
     */
    final void broadcastDeleted(String fromUri, String deletedPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, deletedPath);
        this.sendBroadcast(intent);
    }

    /**
     * Each store method below forwards to cache; once cache is null after onDestroy, they return
     * an empty item, false, NONE or "", or do nothing, instead of throwing.
     */
    @Override
    public final CacheItem getItem(String name) {
        return this.cache != null ? this.cache.getItem(name) : CacheItem.empty();
    }

    @Override
    public final boolean contains(String fileUri) {
        return this.cache != null ? this.cache.contains(fileUri) : false;
    }

    @Override
    public final CacheSource getStatus(String fileUri) {
        return this.cache != null ? this.cache.getStatus(fileUri) : CacheSource.NONE;
    }

    @Override
    public final String getCachedFilePath(String fileUri) {
        return this.cache != null ? this.cache.getCachedFilePath(fileUri) : "";
    }

    @Override
    public final String getCacheDirectory() {
        return this.cache != null ? this.cache.getCacheDirectory() : "";
    }

    @Override
    public final boolean isCached(String fileUri) {
        return this.cache != null ? this.cache.isCached(fileUri) : false;
    }

    /**
     * Stores the listener on the service only; the cache map's own listener is set separately in
     * onCreate and after each load.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setStatus(String fileUri, CacheSource status) {
        if (this.cache != null) {
            this.cache.setStatus(fileUri, status);
        }
    }

    @Override
    public final void updateItem(String fileUri, int status, CacheSource sourceType) {
        if (this.cache != null) {
            this.cache.updateItem(fileUri, status, sourceType);
        }
    }

    @Override
    public final void setPath(String fromUri, String toPath) {
        if (this.cache != null) {
            this.cache.setPath(fromUri, toPath);
        }
    }

    @Override
    public final void setComplete(String fileUri, boolean complete) {
        if (this.cache != null) {
            this.cache.setComplete(fileUri, complete);
        }
    }

    @Override
    public final void setProgress(String fileUri, int progress) {
        if (this.cache != null) {
            this.cache.setProgress(fileUri, progress);
        }
    }

    /**
     * The map computes both the final and the temporary path; with no map, both return "".
     */
    @Override
    public final String generatePath(String fileUri) {
        return this.cache != null ? this.cache.generatePath(fileUri) : "";
    }

    @Override
    public final String getTempPath(String fileUri) {
        return this.cache != null ? this.cache.getTempPath(fileUri) : "";
    }

    /**
     * Returns false unless cache exists, fromUri is non-empty, NetworkState reports online and the
     * item is marked cached. Example: for a cached URI whose file still exists, a FileDeleteTask
     * runs the delete with a DeleteCallback holding the URI and path, and true is returned before
     * the task finishes.
     */
    public final boolean deleteCachedFile(String fromUri) {
        boolean result = true;
        if (this.cache != null && fromUri != null && fromUri.length() > 0
                && NetworkState.isOnline() && this.cache.isCached(fromUri)) {
            String deletedPath = this.cache.getCachedFilePath(fromUri);
            // An empty recorded path skips both branches, yet the method still returns true.
            if (deletedPath != null && deletedPath.length() > 0) {
                File deleteTarget = new File(deletedPath);
                if (deleteTarget.exists()) {
                    FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, deletedPath));
                    task.execute(deletedPath);
                } else {
                    // The file is already gone, so the entry is only marked incomplete and READY,
                    // with no task started and no DELETED broadcast.
                    this.cache.setComplete(fromUri, false);
                    this.cache.setStatus(fromUri, CacheSource.READY);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true when a download was queued or the file was already cached, and false for a
     * missing map, an empty URI or an offline device. Example: with overwrite false, an item
     * marked cached whose file exists gets READY and an ALREADY_IN_CACHE broadcast, and true is
     * returned without touching the network.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
        boolean result = true;
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            if (!overwrite && this.cache.isCached(fromUri)) {
                String cachePath = this.cache.getCachedFilePath(fromUri);
                File cacheFile = new File(cachePath);
                // A cached entry whose file has vanished falls through and is downloaded again.
                if (cacheFile.exists()) {
                    this.cache.setStatus(fromUri, CacheSource.READY);
                    Intent cachedIntent = new Intent();
                    cachedIntent.setAction(BROADCAST_ALREADY_IN_CACHE);
                    cachedIntent.addCategory("android.intent.category.DEFAULT");
                    cachedIntent.putExtra(EXTRA_FROM_URI, fromUri);
                    cachedIntent.putExtra(EXTRA_TO_PATH, cachePath);
                    cachedIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                    this.sendBroadcast(cachedIntent);
                    return result;
                }
            }
            // The offline check follows the cache check, so files already cached are still
            // reported while offline; when offline, the status is left unchanged.
            if (!NetworkState.isOnline()) {
                return false;
            }
            // The status becomes QUEUED before the downloader starts; the downloader's DOWNLOADING
            // broadcast later moves it on.
            this.cache.setStatus(fromUri, CacheSource.QUEUED);
            // The cache directory is created before a path is generated; the result of mkdirs is
            // ignored, so a directory that already exists is fine.
            File taskPath = new File(this.cache.getCacheDirectory());
            taskPath.mkdirs();
            // The generated path is stored first and then read back with getCachedFilePath for
            // TO_PATH, so the downloader gets the path the map recorded.
            String targetPath = this.cache.generatePath(fromUri);
            this.cache.setPath(fromUri, targetPath);
            Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadIntent.putExtra(EXTRA_TO_PATH, this.cache.getCachedFilePath(fromUri));
            // Asks FileDownloader for audio content and lists text/html as unacceptable; the
            // overwrite extra sent there is false whatever the caller passed.
            downloadIntent.putExtra("net.mivorio.dev24266.app227188.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
            downloadIntent.putExtra(EXTRA_OVERWRITE, false);
            ArrayList<String> unacceptable = new ArrayList<String>();
            unacceptable.add("text/html");
            downloadIntent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptable);
            this.startService(downloadIntent);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sends a CANCEL action to FileDownloader only when the item's status is DOWNLOADING, so
     * QUEUED and every other status leave the request alone; the status change comes back through
     * the downloader's CANCELLED broadcast.
     */
    public final void cancelDownload(String fromUri) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            CacheSource status = this.cache.getStatus(fromUri);
            if (status != CacheSource.QUEUED && status == CacheSource.DOWNLOADING) {
                Intent cancelIntent = new Intent("net.mivorio.dev24266.app227188.FileDownloader.action.CANCEL");
                cancelIntent.setClass(this, FileDownloader.class);
                cancelIntent.putExtra(EXTRA_FROM_URI, fromUri);
                this.startService(cancelIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        // Gives NetworkState the application context before download or deleteCachedFile can call
        // isOnline.
        NetworkState.setContext(this.getApplicationContext());
        // Replaces a missing map or the shared EMPTY instance with a fresh one, so the listener
        // below is not attached to EMPTY.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // ServiceCacheListener links the map's callbacks to this service; a completed load
        // installs a LoaderCacheListener on the new map instead.
        this.cache.setListener(new ServiceCacheListener(this));
        if (this.downloaderReceiver == null) {
            // Each filter lists exactly the actions that the matching receiver's onReceive checks.
            IntentFilter filter = new IntentFilter(("net.mivorio.dev24266.app227188" + ".FileDownloader") + ".broadcast.DOWNLOADED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".FileDownloader") + ".broadcast.DOWNLOADING");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".FileDownloader") + ".broadcast.CANCELLED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".FileDownloader") + ".broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter(("net.mivorio.dev24266.app227188" + ".AudioCacheSaver") + ".broadcast.SAVED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".AudioCacheSaver") + ".broadcast.CANCELLED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".AudioCacheSaver") + ".broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, filter);
                // Save tracking starts idle once its receiver is in place; the loader block below
                // does the same for loading.
                this.saving = false;
                this.savingFileName = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(("net.mivorio.dev24266.app227188" + ".AudioCacheLoader") + ".broadcast.LOADED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".AudioCacheLoader") + ".broadcast.CANCELLED");
            filter.addAction(("net.mivorio.dev24266.app227188" + ".AudioCacheLoader") + ".broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }
    }

    /**
     * On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
     * this app; older versions use the two-argument form, which has no export flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_SAVE_CACHE)) {
            // Save and load fall back to a default cache file name when EXTRA_FILENAME is missing
            // or empty.
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0) {
                fileName = "net.mivorio.dev24266.app227188_cache.dat";
            }
            this.startSaver(fileName);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0) {
                fileName = "net.mivorio.dev24266.app227188_cache.dat";
            }
            this.startLoader(fileName);
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Setting a single item is not handled here
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            // Missing overwrite and autoplay extras default to false; the boolean results of
            // download and deleteCachedFile are not passed back to the sender of the intent.
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            this.download(fromUri, overwrite, autoPlay);
        } else if (action.equals(ACTION_DELETE)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            this.deleteCachedFile(fromUri);
        }
        // START_NOT_STICKY
        return 2;
    }

    /**
     * Sends the whole map as a Parcelable extra to AudioCacheSaver and marks saving. Example:
     * while savingFileName is "a", another startSaver("a") is ignored until the saver answers for
     * "a". startSaver("b") starts and replaces the tracked name, so a later answer for "a" is
     * dropped by the receiver.
     */
    private void startSaver(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.savingFileName)) {
            Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            // The cast requires the current store to be an AudioCacheMap, which is what onCreate
            // and the loader receiver install.
            saveIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) this.cache);
            saveIntent.putExtra(EXTRA_FILENAME, fileName);
            this.saving = true;
            this.savingFileName = fileName;
            this.startService(saveIntent);
        }
    }

    /**
     * Uses the same duplicate guard as startSaver, applied to loadingFileName; a load that starts
     * clears pendingFileName when it is the file being loaded, so that switch is not repeated.
     */
    final void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.loadingFileName)) {
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra(EXTRA_FILENAME, fileName);
            this.loading = true;
            this.loadingFileName = fileName;
            this.startService(loadIntent);
            if (fileName.equals(this.pendingFileName)) {
                this.pendingFileName = "";
            }
        }
    }

    // Saves the currently loaded cache first; the requested one is loaded once saving ends
    public final void switchCache(String fileName) {
        // Example: with nothing loaded, switchCache("b") loads "b" at once. With "a" loaded, it
        // sets pendingFileName to "b" and saves "a", and the saver receiver then loads "b". Asking
        // for "a" again only clears any pending switch.
        if (fileName != null && fileName.length() > 0) {
            if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
                this.startLoader(fileName);
            } else if (!fileName.equals(this.loadedFileName)) {
                this.pendingFileName = fileName;
                this.startSaver(this.loadedFileName);
            } else {
                this.pendingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so no reply can touch the map during teardown; clearing the
        // in-flight names also lets startSaver below run for loadedFileName even if a save of it
        // was still pending.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }
        // Final save of the loaded map; with nothing loaded, the empty name makes startSaver do
        // nothing, and no reply to this save is handled because the saver receiver is already
        // gone.
        this.startSaver(this.loadedFileName);
        if (this.cache != null) {
            this.cache.setListener(null);
        }
        // From here on, the store methods fall back to their empty results.
        this.cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder built around this service.
        LocalBinder localBinder = new LocalBinder(this);
        return localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Applies AudioCacheLoader replies and ignores any whose file name is not the load in flight,
     * so stale or duplicate replies change nothing.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
            super();
            this.service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                    this.service.loadedFileName = fileName;
                    // The parceled map replaces the current one outright and gets its own listener
                    // below; the service listener set in onCreate does not carry over to it.
                    this.service.cache = (AudioCacheMap) intent.getParcelableExtra("net.mivorio.dev24266.app227188.extra.AUDIO_CACHE");
                    if (fileName.equals(this.service.pendingFileName)) {
                        this.service.pendingFileName = "";
                    }
                    this.service.cache.setListener(new LoaderCacheListener(this));
                    this.service.broadcastLoaded(fileName);
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            } else if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                    // A cancelled or failed load leaves the previous map and loadedFileName in
                    // place.
                    this.service.broadcastCancelled(fileName);
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            } else if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                    // The error broadcast carries an empty EXTRA_FILE rather than the cache file
                    // name.
                    this.service.broadcastError();
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            }
        }
    }

    /**
     * Applies AudioCacheSaver replies for the save in flight; SAVED, CANCELLED and ERROR each end
     * the save and then start any pending load, so a switch goes ahead even when the save did not
     * succeed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
            super();
            this.service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.savingFileName)) {
                    this.service.broadcastSaved(fileName);
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                        // startLoader already clears pendingFileName when it starts that load;
                        // this explicit clear also drops it when startLoader declines, for example
                        // because the same file is already loading.
                        this.service.startLoader(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            } else if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.savingFileName)) {
                    this.service.broadcastCancelled(fileName);
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                        this.service.startLoader(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            } else if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.savingFileName)) {
                    this.service.broadcastError();
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                        this.service.startLoader(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Maps FileDownloader progress onto cache statuses for URIs the map already holds; URIs absent
     * from the map are ignored, with no broadcast.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService audioCacheService) {
            super();
            this.service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.TO_PATH");
                    // Moves QUEUED to DOWNLOADING, the only status for which cancelDownload sends
                    // a cancel.
                    this.service.cache.setStatus(fromUri, CacheSource.DOWNLOADING);
                    this.service.broadcastDownloading(fromUri, toPath);
                }
            }
            if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.TO_PATH");
                    // Completion is recorded before the status, so the entry is already complete
                    // when DOWNLOADED is set and announced.
                    this.service.cache.setComplete(fromUri, true);
                    this.service.cache.setStatus(fromUri, CacheSource.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", false);
                    this.service.broadcastDownloaded(fromUri, toPath, autoPlay);
                }
            } else if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                    // A cancel only changes the status; this receiver sends no service-level
                    // broadcast for it.
                    this.service.cache.setStatus(fromUri, CacheSource.CANCELLED);
                }
            } else if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                    this.service.cache.setStatus(fromUri, CacheSource.ERROR);
                    String errorMessage = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE");
                    // A non-empty downloader message is forwarded with the URI; otherwise the
                    // generic error goes out with an empty EXTRA_FILE instead of the URI.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        this.service.broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        this.service.broadcastError();
                    }
                }
            }
        }
    }
}
