/*
 * Single-value enum that sets how the builder treats feed entries.
 */
package net.mivorio.dev24266.app227188;

/**
 * AUTOMATIC builds replace each podcast feed entry with the feed's episodes.
 */
enum PlaylistBuildMode {
    AUTOMATIC
}
