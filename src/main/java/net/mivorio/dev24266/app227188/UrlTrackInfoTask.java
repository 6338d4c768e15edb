/*
 * Runs one remote lookup on an AsyncTask worker thread. doInBackground stores the address, sorts
 * it with isPlaylistFile and then reads either the playlist or the file's tags; onPostExecute
 * hands the result over on the main thread. The constructor used decides the path: a resolve
 * listener skips tag reading and gets a plain address back unchanged. Cancelling drops both
 * listeners, so a late result goes nowhere.
 */
package net.mivorio.dev24266.app227188;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Looks up a remote address in the background. A playlist file (.pls or .m3u) is read for the
 * stream it names; any other file has its tags read. The resulting Station goes to a
 * StationChangeListener, or the stream address to a UrlResolveListener, unless cancelled.
 */
public final class UrlTrackInfoTask extends AsyncTask implements CancellableFuture {
	/**
	 * Exactly one of these two listeners is set, by whichever constructor made the task; the other
	 * stays null.
	 */
	private StationChangeListener listener;
	private UrlResolveListener resolveListener;
	/**
	 * Set in doInBackground and read again in onPostExecute to choose which resolve answer to
	 * give.
	 */
	private String address;

	public UrlTrackInfoTask(StationChangeListener listener) {
		this.listener = listener;
	}

	public UrlTrackInfoTask(UrlResolveListener resolveListener) {
		this.resolveListener = resolveListener;
	}

	// Judged by the path alone, so "listen.pls?sid=1" counts too.
	static boolean isPlaylistFile(String url) {
		if (url == null) {
			return false;
		}
		// Lowercasing first makes ".PLS" and ".M3U" match as well; ".m3u8" also counts, and a null
		// address is never a playlist.
		String path = url.toLowerCase();
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.endsWith(".pls") || path.endsWith(".m3u") || path.endsWith(".m3u8");
	}

	/**
	 * Reads the first entry of a .pls ("File1=", "Title1=") or .m3u ("#EXTINF:-1,title" then the
	 * address) playlist. Station.empty() when it cannot be fetched or names no entry.
	 */
	static Station readPlaylist(String url) {
		// builder.url keeps the playlist's own address, while the stream address read from the
		// file goes into streamUrl.
		StationBuilder builder = new StationBuilder();
		builder.url = url;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading are each capped at 10000 ms; a timeout surfaces as an
			// IOException and, with no address read, ends in Station.empty().
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				// Reading stops as soon as streamUrl is non-empty, so only the first entry's
				// address is taken and no line after it is read.
				while ((line = reader.readLine()) != null && builder.streamUrl.length() == 0) {
					line = line.trim();
					int equals = line.indexOf('=');
					if (line.regionMatches(true, 0, "File", 0, 4) && equals > 0) {
						builder.streamUrl = line.substring(equals + 1).trim();
					} else if (line.regionMatches(true, 0, "Title", 0, 5) && equals > 0) {
						builder.setTitle(line.substring(equals + 1).trim());
					} else if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
						// The title is whatever follows the first comma: "#EXTINF:-1,Radio" gives
						// "Radio".
						builder.setTitle(line.substring(line.indexOf(',') + 1).trim());
					} else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && !line.matches("\\w+=.*")) {
						// Any other non-empty line that is no comment, no section header such as
						// "[playlist]" and no other key such as "NumberOfEntries=1" or "Version=2"
						// is taken as an m3u address and passed, together with the playlist's
						// address, to NetworkUtils.resolveUrl.
						builder.streamUrl = NetworkUtils.resolveUrl(line, url);
					}
				}
				reader.close();
			} finally {
				// Runs whether reading succeeded or threw, so the connection is released before
				// the exceptions below are handled.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Failures are only logged; the result is then judged solely by whether an address was
			// found before the failure.
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Without an address, any title read is dropped and the shared empty Station is returned.
		return builder.streamUrl.length() > 0 ? builder.build() : Station.empty();
	}

	// Tags of a remote file, as MetadataTask reads them from a bundled one.
	private static Station readTags(String url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The form that takes a header map is used for a remote address; an address it cannot
			// open throws a RuntimeException, which is caught below.
			retriever.setDataSource(url, new HashMap<String, String>());
			// extractMetadata returns null for a missing tag; the artist falls back to the
			// album-artist tag when the artist tag is absent.
			StationBuilder builder = new StationBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
							? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
							: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
			builder.url = url;
			// A tagged file plays from its own address, so url and streamUrl hold the same value.
			builder.streamUrl = url;
			return builder.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Station.empty();
		} finally {
			try {
				// Runs on every path, so the retriever's native resources are freed even after a
				// failed read.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * params[0] must be the address string; this runs off the main thread, so no listener is
	 * called from here.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		this.address = (String) params[0];
		if (isPlaylistFile(this.address)) {
			return readPlaylist(this.address);
		}
		// A plain stream needs no resolving, and its tags are not read.
		return this.resolveListener != null ? Station.empty() : readTags(this.address);
	}

	/**
	 * Called on the main thread instead of onPostExecute after a cancel; clearing the listeners
	 * means the task no longer holds them.
	 */
	@Override
	protected final void onCancelled() {
		this.listener = null;
		this.resolveListener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Station station = (Station) result;
		// Stops delivery once cancel() has been called, even when the result was already produced.
		if (this.isCancelled()) {
			return;
		}
		if (this.listener != null) {
			this.listener.onStationChanged(station);
		} else if (this.resolveListener != null) {
			// The address is tested again rather than the result: a playlist yields the stream
			// address its Station holds, possibly that of Station.empty(), and a plain stream is
			// handed back exactly as it was given.
			if (isPlaylistFile(this.address)) {
				this.resolveListener.onStreamUrlChanged(station.getStreamUrl(), "");
			} else {
				this.resolveListener.onStreamUrlChanged("", this.address);
			}
		}
	}
}
