/*
 * Two values that choose between list order and shuffled order.
 */
package net.mivorio.dev24266.app227188;

/**
 * The order a playlist's tracks are played in: as listed, or in the playlist's shuffled order.
 */
enum PlaybackOrder {
    SEQUENTIAL,
    SHUFFLE
}
