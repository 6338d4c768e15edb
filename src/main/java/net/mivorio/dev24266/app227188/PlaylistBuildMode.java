package net.mivorio.dev24266.app227188;

/**
 * AUTOMATIC builds replace each podcast feed entry with the feed's episodes; MANUAL builds keep
 * the entries as they are listed.
 */
enum PlaylistBuildMode {
    AUTOMATIC,
    MANUAL
}
