/*
 * Runs a task on the constructing thread's Handler every 500 ms from start until stop; start while
 * running does nothing, and stop removes any pending tick.
 */
package net.mivorio.dev24266.app227188;

import android.os.Handler;

public final class RepeatingTask {

	Runnable task;
	int intervalMs = 500;
	Handler handler;
	Runnable tick;
	private boolean running;

	public RepeatingTask(Runnable task) {
		if (task != null) {
			this.task = task;
			this.tick = new RepeatingTaskRunner(this);
		}
		this.handler = new Handler();
	}

	public final void start() {
		if (!this.running) {
			this.handler.postDelayed(this.tick, this.intervalMs);
			this.running = true;
		}
	}

	public final void stop() {
		this.handler.removeCallbacks(this.tick);
		this.running = false;
	}
}
