/*
 * Handle to a task that can be released and asked whether it is ready.
 */
package net.mivorio.dev24266.app227188;

public interface TaskHandle {
	void release();
	boolean isReady();
}
