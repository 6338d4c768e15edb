/*
 * Gets a stream's status line off the main thread. doInBackground resolves playlist addresses, and
 * readStatus does the network read and the parsing. onPostExecute hands the result to the callback
 * unless the task was cancelled, which also drops the callback.
 */
package net.mivorio.dev24266.app227188;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status in the background from its SHOUTcast server's status page
 * (/7.html: "current listeners,status,peak,max,unique listeners,bitrate,song title"). A playlist
 * file address is first resolved to the stream it names. Unless cancelled, the StreamInfo, or
 * StreamInfo.empty() when the status could not be read, goes to the callback.
 */
public final class RemoteTrackInfoTask extends AsyncTask implements CancellableFuture {
	private StreamInfoCallback callback;

	public RemoteTrackInfoTask(StreamInfoCallback callback) {
		this.callback = callback;
	}

	static StreamInfo readStatus(String streamUrl) {
		try {
			// Resolving an absolute path against the stream address keeps its scheme, host and
			// port and replaces its path and query.
			URL statusUrl = new URL(new URL(streamUrl), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) statusUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// The server answers its status page only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				// The values sit between <body> and </body>; the ring buffer keeps the last few
				// characters read to spot the two tags.
				Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
				// Eight slots are enough because the longer tag, </body>, is seven characters.
				CharRingBuffer recent = new CharRingBuffer(8);
				StringBuilder body = null;
				int c;
				while ((c = reader.read()) != -1) {
					recent.addLast((char) c);
					if (body == null) {
						if (recent.endsWith("<body>")) {
							body = new StringBuilder();
						}
					} else {
						body.append((char) c);
						if (recent.endsWith("</body>")) {
							// The closing tag's seven characters were appended before it was
							// recognised, so they are cut off here.
							body.setLength(body.length() - 7);
							break;
						}
					}
				}
				reader.close();
				if (body != null) {
					// A limit of 7 keeps commas inside the song title. A body of
					// "12,1,40,100,9,128,Song, Part 2" gives the title "Song, Part 2".
					String[] values = body.toString().split(",", 7);
					if (values.length == 7) {
						return new StreamInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
								Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
								Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return StreamInfo.empty();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String url = (String) params[0];
		if (UrlTrackInfoTask.isPlaylistFile(url)) {
			url = UrlTrackInfoTask.readPlaylist(url).getStreamUrl();
		}
		// A playlist that names no stream gives empty without any status request.
		return url != null && url.length() > 0 ? readStatus(url) : StreamInfo.empty();
	}

	@Override
	protected final void onCancelled() {
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!this.isCancelled() && this.callback != null) {
			this.callback.onStreamInfo((StreamInfo) result);
		}
	}
}
