/*
 * WebView client for Custompage75437, handling page events and link routing the same way
 * WebPageClient does for its page. Page start and finish toggle the owner's progressShowing flag
 * and its indicator, web, file and about links load in place, and any other scheme goes out as an
 * ACTION_VIEW intent.
 */
package net.mivorio.dev24266.app227188;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of Custompage75437: shows the progress indicator while a page loads and hands every
 * link that is no web page (mailto:, tel:, market: ...) to the app that handles it.
 */
final class WebPageClientAlt extends WebViewClient {

	final Custompage75437 owner;

	WebPageClientAlt(Custompage75437 owner) {
		this.owner = owner;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The flag is set even when showProgress keeps the indicator hidden, so it always tracks
		// whether a load is running.
		owner.progressShowing = true;
		if (owner.showProgress) {
			owner.showProgressIndicator();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		owner.progressShowing = false;
		owner.hideProgressIndicator();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A link without a scheme, such as a relative "page2.html", is kept in the WebView.
		String scheme = Uri.parse(url).getScheme();
		// Web pages and bundled pages stay in the WebView.
		if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
			return false;
		}
		try {
			owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e) {
			// No app takes this link: it is left alone.
		}
		// Returning true keeps the WebView from loading the link even when no app accepted it, so
		// the click then has no effect.
		return true;
	}
}
