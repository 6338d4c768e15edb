/*
 * Null, empty or offline stream info, or a destroyed service, leads to an error report; otherwise
 * the start runnable is posted after 100 ms, the playback timer starts and the state becomes
 * Preparing.
 */
package net.mivorio.dev24266.app227188;

final class StreamInfoListener implements StreamInfoCallback {

	final AudioService service;

	StreamInfoListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
		} else if (!streamInfo.isOnline()) {
			this.service.reportError(this.service.getString(R.string.shoutcast_stream_offline));
		} else if (!this.service.destroyed) {
			this.service.handler.postDelayed(this.service.startRunnable, 100L);
			this.service.playbackTimer.start();
			this.service.setState(PlaybackState.Preparing);
		} else {
			this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
		}
	}
}
