/*
 * Runs a feed screen's lifecycle and leaves layout, list and refresh indicator to subclasses
 * through the abstract hooks. onCreate either reuses entries retained over a configuration change
 * or shows an empty adapter and calls loadFeed. FeedLoadTask then fetches and parses on a
 * background thread, and its onPostExecute, back on the main thread, stores the new entries and
 * rebuilds the adapter. openEntry and showEntryOptions index into the shared entries list, and
 * onRetainNonConfigurationInstance hands that list to the next instance.
 */
package net.mivorio.dev24266.app227188;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Feed screen: loads the feed the subclass names off the main thread, Atom (with media:group
 * thumbnails, as in a YouTube videos feed) or RSS 2.0, and lists its entries through the
 * subclass's hooks. Each entry is a Bundle of the keys below, which the entry screen reads as
 * its extras.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	static final String TITLE = "title";
	static final String DATE = "date";
	static final String TEXT = "text";
	static final String LINK = "link";
	static final String THUMBNAIL = "thumbnail";

	/**
	 * Namespace URI of the Media RSS elements. With namespace processing on, media:thumbnail and
	 * media:description are matched by this URI plus their local name.
	 */
	private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

	/**
	 * Null until retained entries arrive or the first load succeeds. Each successful load replaces
	 * the whole list.
	 */
	private ArrayList<Bundle> entries;
	/**
	 * Set by loadFeed and cleared in onPostExecute. While it is set, loadFeed does nothing.
	 */
	private FeedLoadTask loadTask;

	protected abstract RSSDisplayMode getDisplayMode();

	protected abstract void setAdapter(RSSFeedAdapter adapter);

	protected abstract String getFeedUrl();

	/** Whether the entries' media:group (thumbnail, description) is read. */
	protected abstract boolean isShowMedia();

	/** Whether rows with a thumbnail view show the entry's thumbnail. */
	protected abstract boolean isShowThumbnail();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract void startRefresh();

	protected abstract void stopRefresh();

	protected abstract Class getDetailActivityClass();

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			int themeIndex = ActionBarHelper.getThemeIndex(this);
			ActionBarHelper.applyTheme(bar, themeIndex);
			ActionBarHelper.applyTitle(bar, themeIndex);
		}
		ActivityCallbacks.attachToLayout(this, (ViewGroup) findViewById(R.id.contentLayout));
		ActivityBootstrap.initialize(this);
		// Entries kept over a rotation are listed at once, so the list can take back its position.
		entries = (ArrayList<Bundle>) getLastNonConfigurationInstance();
		if (entries != null) {
			setAdapter(new RSSFeedAdapter(this, getRowLayout(), entries, isShowThumbnail()));
		} else {
			// An empty list until the entries arrive, so that the list shows its "Loading" header.
			setAdapter(new RSSFeedAdapter(this, getRowLayout(), new ArrayList<Bundle>(), isShowThumbnail()));
			loadFeed();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return entries;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityCallbacks.startSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityCallbacks.handleResume(this);
	}

	@Override
	protected void onPause() {
		ActivityCallbacks.pauseSession();
		ActivityCallbacks.handlePause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityCallbacks.stopSession();
	}

	@Override
	protected void onDestroy() {
		ActivityCallbacks.handleDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityCallbacks.handleBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Loads the feed anew, unless a load is running already.
	 */
	void loadFeed() {
		// A refresh during a running load is ignored rather than starting a second task.
		// startRefresh runs before execute so the indicator shows at once.
		if (loadTask == null) {
			startRefresh();
			loadTask = new FeedLoadTask(getFeedUrl(), isShowMedia());
			loadTask.execute();
		}
	}

	protected void openEntry(int position) {
		// position indexes entries directly, so callers must already have removed the list
		// header's offset. Modes without a case do nothing.
		switch (getDisplayMode()) {
		case SHOW_RSS_CONTENT:
			startActivity(new Intent(this, getDetailActivityClass()).putExtras(entries.get(position)));
			break;
		}
	}

	protected void showEntryOptions(final int position) {
		final Bundle entry = entries.get(position);
		new AlertDialog.Builder(this).setTitle(entry.getString(TITLE))
				.setItems(R.array.rss_entry_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of R.array.rss_entry_options. Index 0 opens the
						// entry, 1 views its link, and any other index shares the title and link
						// as plain text.
						if (which == 0) {
							openEntry(position);
						} else if (which == 1) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getString(LINK))));
						} else {
							Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
									.putExtra(Intent.EXTRA_SUBJECT, entry.getString(TITLE))
									.putExtra(Intent.EXTRA_TEXT, entry.getString(LINK));
							startActivity(Intent.createChooser(send, null));
						}
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item also goes through loadFeed, so it is ignored while a load runs.
		if (item.getItemId() == R.id.refresh) {
			loadFeed();
			return true;
		}
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	static ArrayList<Bundle> parseFeed(InputStream in, boolean readMedia)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing on, getName returns local names and getNamespace returns the
		// URI, which the media checks below rely on. The null encoding lets the parser take the
		// encoding from the stream.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		Bundle entry = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			String name = parser.getName();
			// Atom entries and RSS items both count as entries. Tags outside one, such as the
			// channel's own title, are skipped because entry is null there.
			boolean isEntry = "entry".equals(name) || "item".equals(name);
			if (type == XmlPullParser.START_TAG && isEntry) {
				entry = new Bundle();
			} else if (type == XmlPullParser.END_TAG && isEntry && entry != null) {
				// Each entry is added at its closing tag, in document order, even if it gathered
				// no fields.
				list.add(entry);
				entry = null;
			} else if (type == XmlPullParser.START_TAG && entry != null) {
				// The first value of each field wins: Atom's title before media:title, published
				// before updated.
				if (MEDIA_NS.equals(parser.getNamespace())) {
					if (readMedia && name.equals("thumbnail")) {
						putFirst(entry, THUMBNAIL, parser.getAttributeValue(null, "url"));
					} else if (readMedia && name.equals("description")) {
						putFirst(entry, TEXT, parser.nextText());
					}
				} else if (name.equals("link")) {
					// RSS links carry the address as text. Atom links carry it in href, and only
					// links with no rel or with rel alternate count, so self and enclosure links
					// are skipped.
					String rel = parser.getAttributeValue(null, "rel");
					String href = parser.getAttributeValue(null, "href");
					if (href == null) {
						putFirst(entry, LINK, parser.nextText());
					} else if (rel == null || rel.equals("alternate")) {
						putFirst(entry, LINK, href);
					}
				} else if (name.equals("title")) {
					// nextText reads text-only content and leaves the parser on the element's end
					// tag. An element that holds child tags makes it throw, which fails the whole
					// load.
					putFirst(entry, TITLE, parser.nextText());
				} else if (name.equals("published") || name.equals("updated") || name.equals("pubDate")) {
					putFirst(entry, DATE, parser.nextText());
				} else if (name.equals("description") || name.equals("summary") || name.equals("content")) {
					putFirst(entry, TEXT, parser.nextText());
				}
			}
		}
		return list;
	}

	/**
	 * Stores a trimmed value only while the key is unset and the value has non-blank text. A blank
	 * title is passed over, so a later " News " is stored as "News".
	 */
	private static void putFirst(Bundle entry, String key, String value) {
		if (!entry.containsKey(key) && value != null && value.trim().length() > 0) {
			entry.putString(key, value.trim());
		}
	}

	/**
	 * Fetches and parses the feed in the background; null stands for a feed that could not be
	 * loaded.
	 */
	private class FeedLoadTask extends AsyncTask<Void, Void, ArrayList<Bundle>> {

		/**
		 * These values are taken from the hooks on the main thread, so doInBackground calls no
		 * activity method.
		 */
		private final String url;
		private final boolean readMedia;

		FeedLoadTask(String url, boolean readMedia) {
			this.url = url;
			this.readMedia = readMedia;
		}

		@Override
		protected ArrayList<Bundle> doInBackground(Void... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Connecting and waiting for data each time out after 15 s, so a silent server
				// ends the load instead of hanging it.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				try {
					return parseFeed(connection.getInputStream(), readMedia);
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				return null;
			} catch (XmlPullParserException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Bundle> result) {
			// Cleared first, so the next loadFeed can start even after an error.
			loadTask = null;
			stopRefresh();
			// On failure the earlier entries stay listed, and a toast is the only report.
			if (result == null) {
				Toast.makeText(RSSActivityBase.this, R.string.rss_feed_error, Toast.LENGTH_LONG).show();
			} else {
				entries = result;
				setAdapter(new RSSFeedAdapter(RSSActivityBase.this, getRowLayout(), entries, isShowThumbnail()));
			}
		}
	}
}
