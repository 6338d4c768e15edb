/*
 * Single-method callback that reports the intent of the share target that was picked, together
 * with the provider that raised it.
 */
package net.mivorio.dev24266.app227188;

import android.content.Intent;

/**
 * The callback a ShareActionProvider may hold. While one is set, setHistoryFileName installs the
 * provider's own choose listener on the history file's model, which tells it each chosen target.
 */
public interface OnShareTargetSelectedListener {
	void onShareTargetSelected(ShareActionProvider source, Intent intent);
}
