/*
 * Callback for the result of resolving an address; as UrlTrackInfoTask calls it, at least one of
 * the two arguments is always empty.
 */
package net.mivorio.dev24266.app227188;

/**
 * Receives the result of resolving a stream address: the stream URL read from a playlist file
 * (.pls or .m3u), or "" when none was read; and the address itself when it is a plain stream rather
 * than a playlist file, else "".
 */
public interface UrlResolveListener {
	void onStreamUrlChanged(String playlistUrl, String offlineFileUrl);
}
