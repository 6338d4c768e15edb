/*
 * A receiver for SetRingtoneService results that Audio22935 registers in onStart and removes in
 * onStop. It reads only the action, and neither recognised action touches the screen, its views or
 * its state.
 */
package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio22935$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio22935 activity;

    public Audio22935$SetRingtoneReceiver(Audio22935 audio22935) {
        activity = audio22935;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev24266.app227188.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No message is shown when the ringtone is set.
        } else if ("net.mivorio.dev24266.app227188.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported to the user.
        }
    }
}
