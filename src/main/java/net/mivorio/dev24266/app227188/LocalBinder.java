/*
 * Works within one process only: a client casts the IBinder it receives to LocalBinder and calls
 * getService to reach the instance directly.
 */
package net.mivorio.dev24266.app227188;

import android.app.Service;
import android.os.Binder;

/**
 * Binder for in-process clients: it hands back the service that created it.
 */
public final class LocalBinder extends Binder {

	private final Service service;

	public LocalBinder(Service service) {
		this.service = service;
	}

	public final Service getService() {
		return this.service;
	}
}
