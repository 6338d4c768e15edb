/*
 * Single-method callback through which a chooser model reports the intent of the activity that was
 * picked.
 */
package net.mivorio.dev24266.app227188;

import android.content.Intent;

/**
 * Told when an activity is chosen from an ActivityChooserModel. Returning true means the listener
 * has handled the intent, so the model hands none back.
 */
public interface OnChooseActivityListener {

	boolean onChooseActivity(ActivityChooserModel host, Intent intent);
}
