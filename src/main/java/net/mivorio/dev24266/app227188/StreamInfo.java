/*
 * Immutable value holding one status reading of a live stream; readings are made only inside this
 * package, and empty() returns one shared all-zero reading instead of null.
 */
package net.mivorio.dev24266.app227188;

/**
 * A live stream's status as a SHOUTcast server reports it: current listeners, status (1 when the
 * source is on air, 0 when not), peak and maximum listeners, unique listeners, bitrate and the song
 * now playing. StreamInfo.empty() stands for "status could not be read".
 */
public final class StreamInfo {

	/**
	 * All counts and the status are zero and the title is empty, so this shared reading reports
	 * isOnline() as false.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Package-private, so readings can only be made inside this package; the arguments are stored
	 * as given, with no range checks.
	 */
	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public static StreamInfo empty() {
		return EMPTY;
	}

	/**
	 * Any non-zero status counts as online, not only 1: a status of 1 gives true and 0 gives
	 * false.
	 */
	public final boolean isOnline() {
		return this.status != 0;
	}

	public final int getStatus() {
		return this.status;
	}

	public final int getCurrentListeners() {
		return this.currentListeners;
	}

	public final int getUniqueListeners() {
		return this.uniqueListeners;
	}

	public final int getPeakListeners() {
		return this.peakListeners;
	}

	public final int getMaxListeners() {
		return this.maxListeners;
	}

	public final int getBitrate() {
		return this.bitrate;
	}

	public final String getSongTitle() {
		return this.songTitle;
	}
}
