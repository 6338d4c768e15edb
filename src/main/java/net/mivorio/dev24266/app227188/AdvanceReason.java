/*
 * Playlist.next takes this value. Audio22935's next button passes MANUAL when the service is not
 * playing this screen's playlist.
 */
package net.mivorio.dev24266.app227188;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 * Only a track that ended is repeated under RepeatMode.ONE_TRACK.
 */
enum AdvanceReason {
    MANUAL,
    COMPLETED
}
