/*
 * Runs the owner's task, then posts the owner's tick again after intervalMs, so each run schedules
 * the next.
 */
package net.mivorio.dev24266.app227188;

final class RepeatingTaskRunner implements Runnable {

	final RepeatingTask owner;

	RepeatingTaskRunner(RepeatingTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.task != null) {
			this.owner.task.run();
			this.owner.handler.postDelayed(this.owner.tick, this.owner.intervalMs);
		}
	}
}
