/*
 * Interface with no methods, used as the type of the wrapper's playerObserver.
 */
package net.mivorio.dev24266.app227188;

public interface PlayerObserver
{
}
