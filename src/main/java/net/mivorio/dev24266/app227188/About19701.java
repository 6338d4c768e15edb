/*
 * Builds the about screen from the about19701 layout and gives each of its three link views a
 * click listener holding this activity and a URL string resource. The listener shown here calls
 * back into openLink, which starts an ACTION_VIEW intent for the parsed URL.
 */
package net.mivorio.dev24266.app227188;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * About screen: the app's name, a short text and three links (web site, e-mail, store page), each
 * opened by the app that handles it when tapped.
 */
public class About19701 extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about19701);

		// setContentView must run first, because findViewById returns null before the layout is
		// set and these setOnClickListener calls would throw NullPointerException.
		findViewById(R.id.about_website).setOnClickListener(
				new AboutLinkClickListener(this, getString(R.string.about19701_website_url)));
		findViewById(R.id.about_email).setOnClickListener(
				new AboutEmailClickListener(this, getString(R.string.about19701_email_url)));
		findViewById(R.id.about_rate).setOnClickListener(
				new AboutActionClickListener(this, getString(R.string.about19701_rate_url)));
	}

	/**
	 * Hands the link to the app that handles it; a link no app takes is left alone.
	 */
	final void openLink(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e) {
		}
	}
}
