/*
 * Runnable that forwards each run to the AudioService's onTimerTick.
 */
package net.mivorio.dev24266.app227188;

final class ServiceRunnable implements Runnable {

	final AudioService service;

	ServiceRunnable(AudioService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.onTimerTick();
	}
}
