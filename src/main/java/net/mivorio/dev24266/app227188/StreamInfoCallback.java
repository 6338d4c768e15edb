/*
 * Callback through which a stream status lookup hands back the reading it made.
 */
package net.mivorio.dev24266.app227188;

/**
 * Receives a live stream's status; StreamInfo.empty() when the status could not be read.
 */
public interface StreamInfoCallback {
	void onStreamInfo(StreamInfo streamInfo);
}
