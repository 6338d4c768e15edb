/*
 * Download listener for Custompage75437 that passes each download the WebView offers to another
 * app as an ACTION_VIEW intent started from the page.
 */
package net.mivorio.dev24266.app227188;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Download listener of Custompage75437: a link the WebView cannot show (a file to download) is
 * handed to the app that opens its type.
 */
final class WebPageDownloadListenerAlt implements DownloadListener {

	final Custompage75437 owner;

	WebPageDownloadListenerAlt(Custompage75437 owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Data and type are set in one call because setData clears any type; an empty or missing
		// type leaves the choice of app to the URI.
		if (mimetype != null && mimetype.length() > 0) {
			intent.setDataAndType(Uri.parse(url), mimetype);
		}
		else {
			intent.setData(Uri.parse(url));
		}
		try {
			owner.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			// No app opens this file: the download is left alone.
		}
	}
}
