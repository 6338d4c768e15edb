/*
 * Connects an AudioService to an AudioCacheService running in the same process. When the binding
 * comes up, the binder is unwrapped to the cache service and stored on the AudioService. When the
 * binding drops, that reference is cleared.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the service's cacheService reference and cacheServiceBound flag in step with the binding.
 */
final class AudioServiceCacheConnection implements ServiceConnection {

	final AudioService service;

	AudioServiceCacheConnection(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder baseBinder) {
		// The cast holds only for a LocalBinder from this process; any other binder type throws
		// ClassCastException here.
		LocalBinder binder = (LocalBinder) baseBinder;
		this.service.cacheService = (AudioCacheService) binder.getService();
		// The flag is set after the reference, so a true flag always has a service stored behind
		// it.
		this.service.cacheServiceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Both fields are cleared together, so the flag never claims a service that is gone.
		this.service.cacheServiceBound = false;
		this.service.cacheService = null;
	}
}
