/*
 * Declares the three choices only, with no fields or methods.
 */
package net.mivorio.dev24266.app227188;

/**
 * What happens when a track ends: go on and stop after the last, play the same track again, or
 * start over after the last.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
