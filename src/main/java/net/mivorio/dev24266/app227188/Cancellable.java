/*
 * Single-method contract: cancel takes a flag allowing interruption of running work and returns a
 * boolean.
 */
package net.mivorio.dev24266.app227188;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
