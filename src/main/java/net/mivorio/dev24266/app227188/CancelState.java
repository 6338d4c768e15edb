/*
 * A plain enum with five constants and no fields or methods of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * Progress of a playlist job that another thread may cancel.
 */
enum CancelState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
