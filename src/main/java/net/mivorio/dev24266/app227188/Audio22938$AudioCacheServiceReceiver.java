/*
 * Broadcast receiver whose onReceive ignores every intent, and no constructor here sets its
 * activity field.
 */
package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio22938$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio22938 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
