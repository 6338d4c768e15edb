/*
 * Answers two questions for the audio cache: whether a network is connected, using the static
 * context that setContext stores, and whether external storage is mounted, which needs no context.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage state for the audio cache. AudioCacheService hands over the application
 * context when it is created; before that no network is reported.
 */
public final class NetworkState {
    private static Context context;

    private NetworkState() {
    }

    static void setContext(Context appContext) {
        context = appContext;
    }

    // True while the active network is connected
    public static boolean isOnline() {
        // Reads the static field once, so the null check and the service lookup use the same
        // reference even if setContext runs in between.
        Context appContext = context;
        if (appContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    // True while external storage, where the cached files are kept, can be read and written
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
