package net.mivorio.dev24266.app227188;

/**
 * The type of the audio screens' pendingTask field; the screens call no member of it.
 */
interface PendingTask {
}
