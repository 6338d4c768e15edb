/*
 * Marker type that adds no members to Cancellable, only a distinct name for implementers.
 */
package net.mivorio.dev24266.app227188;

public interface CancellableFuture extends Cancellable {
}
