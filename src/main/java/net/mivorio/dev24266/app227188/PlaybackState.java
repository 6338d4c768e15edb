package net.mivorio.dev24266.app227188;

/**
 * Current state of the media player, exactly one at a time.
 */
enum PlaybackState {
	Stopped,   // media player is stopped
	Preparing, // media player is preparing
	Playing,   // playback active
	Paused     // playback paused
}
