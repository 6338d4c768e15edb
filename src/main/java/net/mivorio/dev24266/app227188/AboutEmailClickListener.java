/*
 * About19701 attaches this listener to its about_email view with the about19701_email_url string.
 * Both fields are final, so the screen and URL pair never changes after construction.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;

/**
 * Each click passes the fixed URL to owner.openLink.
 */
final class AboutEmailClickListener implements View.OnClickListener {

	final About19701 owner;
	final String url;

	AboutEmailClickListener(About19701 owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		owner.openLink(url);
	}
}
