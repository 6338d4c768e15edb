/*
 * Fills four TextViews from the Bundle that the feed screen put into the intent's extras. A tap on
 * the link view opens link through ACTION_VIEW.
 */
package net.mivorio.dev24266.app227188;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows one feed entry from its extras: title, date, text and a link that opens the entry, the
 * video for a YouTube feed.
 */
public class RSSClassicContentActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Kept for onClick, which runs after onCreate.
	 */
	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);
		// Any key the entry lacks reads as null, and a TextView given null shows nothing.
		Bundle entry = getIntent().getExtras();
		String text = entry.getString(RSSActivityBase.TEXT);
		link = entry.getString(RSSActivityBase.LINK);
		((TextView) findViewById(R.id.rss_entry_title)).setText(entry.getString(RSSActivityBase.TITLE));
		((TextView) findViewById(R.id.rss_entry_date)).setText(entry.getString(RSSActivityBase.DATE));
		// RSS descriptions are often HTML
		((TextView) findViewById(R.id.rss_entry_text)).setText(text != null ? Html.fromHtml(text) : null);
		TextView linkView = (TextView) findViewById(R.id.rss_entry_link);
		linkView.setText(link);
		linkView.setOnClickListener(this);
	}

	public void onClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
