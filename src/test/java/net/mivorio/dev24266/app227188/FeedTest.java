/*
 * Runs the feed screens under Robolectric against a local HTTP server that answers every request
 * with a generated Atom feed or a tiny PNG. Each test sets the volatile fields entries, feedFound
 * and feedDelay before it builds a screen, then polls with await until the loads land. The server
 * records every URL it is asked for in requests, and tests clear that list before the load they
 * inspect. startServer must run before any screen is built so the proxy properties are in place,
 * and stopServer removes them again.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private HttpServer server;
	/**
	 * Read by the server thread on each feed request, so setting it to 3 before a pull makes the
	 * next feed carry three entries.
	 */
	private volatile int entries = 2;
	private volatile boolean feedFound = true;
	/**
	 * Milliseconds the server sleeps before answering a feed request; 1000 keeps the first load
	 * running long enough to see the loading header.
	 */
	private volatile int feedDelay = 0;
	/**
	 * The server thread appends while the test thread reads and clears, so the list must tolerate
	 * concurrent use.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String url = exchange.getRequestURI().toString();
			requests.add(url);
			// Only feed requests are delayed, so thumbnails still arrive promptly once the list
			// has filled.
			if (!url.endsWith(".png")) {
				try {
					Thread.sleep(feedDelay);
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
			}
			// The last five characters of the requested URL become the channel. For example,
			// "...channel_id=UCyoutube36688" gives "36688", so that feed's second thumbnail is
			// requested as ".../vi/366882.png", and a test can tell which screen asked for it.
			byte[] body = url.endsWith(".png") ? png() : feed(url.substring(url.length() - 5)).getBytes("UTF-8");
			// The status follows feedFound, but a full body is sent either way, so a failed load
			// can only be detected from the 404 status.
			exchange.sendResponseHeaders(feedFound ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Picasso's singleton would keep the loader threads of an earlier test
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		// The server acts as the HTTP proxy, so requests to any host reach it with the full
		// absolute URL as the request URI, which is why requests holds complete URLs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Without clearing them, later tests in the same JVM would be proxied to a port that is
		// already closed.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// A YouTube videos feed: Atom with a media:group per entry; thumbnails differ by channel
	private String feed(String channel) {
		StringBuilder s = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>"
				+ "<title>Channel</title><link rel='self' href='http://www.youtube.com/self'/>");
		// The published date uses i % 9, so entry 1 is "2015-03-01" and entry 2 is "2015-03-02".
		// The description is escaped markup that parses to "About <b>2</b>", and the entry screen
		// is expected to show it as "About 2".
		for (int i = 1; i <= entries; i++) {
			s.append("<entry><title>Video " + i + "</title><link rel='alternate' href='http://www.youtube.com/watch?v=" + i
					+ "'/><published>2015-03-0" + (i % 9) + "</published><updated>2016</updated><media:group><media:title>M</media:title>"
					+ "<media:thumbnail url='http://i1.ytimg.com/vi/" + channel + i + ".png'/><media:description>About &lt;b&gt;" + i
					+ "&lt;/b&gt;</media:description></media:group></entry>");
		}
		return s.append("</feed>").toString();
	}

	// A 1x1 red PNG
	private static byte[] png() throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Closing the deflater stream finishes the zlib data; only after that is
		// data.toByteArray() complete for the IDAT chunk.
		try (DeflaterOutputStream z = new DeflaterOutputStream(data, new Deflater())) {
			z.write(new byte[] {0, (byte) 255, 0, 0});
		}
		chunk(out, "IDAT", data.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * Writes one PNG chunk as its length, its type, its data and a CRC-32 over the type and data
	 * together.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.write(int32(data.length));
		out.write(type.getBytes());
		out.write(data);
		out.write(int32(crc.getValue()));
	}

	/**
	 * Big-endian low 32 bits, for example 13 gives {0, 0, 0, 13}. The byte casts drop any higher
	 * bits of the long CRC value.
	 */
	private static byte[] int32(long v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	/**
	 * Runs up to 250 rounds of 20 ms on the main looper's clock plus 20 ms of real sleep, roughly
	 * five seconds, before the final check fails the test.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			// Lets the clock run too: Picasso hands on its results 200 ms late
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static PullToRefreshListView pullList(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
	}

	// Starts the screen and waits until its list holds the feed; the header is list row 0
	private static <T extends Activity> ActivityController<T> launch(Class<T> screen, int rows) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		ListView list = pullList(controller.get()).getRefreshableView();
		// The count includes the header row, hence rows + 1. Requiring more than one child also
		// waits until entry rows are laid out, not just added to the adapter.
		await(() -> list.getCount() == rows + 1 && list.getChildCount() > 1);
		return controller;
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachScreenListsItsFeed() throws Exception {
		Class<?>[] screens = {Youtube36687.class, Youtube36688.class, Youtube36689.class, Youtube36690.class};
		for (Class<?> screen : screens) {
			requests.clear();
			feedDelay = 1000;
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			ListView list = pullList(a).getRefreshableView();
			// "Loading…" is on screen while the first load runs
			TextView header = ReflectionHelpers.getField(pullList(a), "headerText");
			assertEquals(a.getString(R.string.rss_refreshing), header.getText().toString());
			assertTrue(header.isShown());
			await(() -> list.getCount() == 3 && list.getChildCount() > 1);
			// "Youtube36687".substring(7) gives "36687", the number the feed URL and thumbnail
			// names must carry.
			String number = screen.getSimpleName().substring(7);
			// The list was cleared before this screen was built, and thumbnails are only requested
			// after the feed arrives, so the first request is the feed.
			assertEquals("http://www.youtube.com/feeds/videos.xml?channel_id=UCyoutube" + number, requests.get(0));
			assertEquals("Video 1", text(list.getChildAt(1), R.id.rss_entry_title));
			assertEquals("2015-03-01", text(list.getChildAt(1), R.id.rss_entry_date));
			ImageView thumbnail = (ImageView) list.getChildAt(2).findViewById(R.id.rss_entry_thumbnail);
			// Row 2 holds entry 2, whose thumbnail loads asynchronously.
			await(() -> thumbnail.getDrawable() != null);
			assertTrue(requests.contains("http://i1.ytimg.com/vi/" + number + "2.png"));
		}
	}

	@Test
	public void pullingPastTheTopRefreshes() throws Exception {
		Activity a = launch(Youtube36688.class, 2).get();
		ListView list = pullList(a).getRefreshableView();
		entries = 3;
		requests.clear();
		long t = SystemClock.uptimeMillis();
		// Presses near the top, drags down to 200 and then 400 pixels, and lifts, pulling the list
		// well past its top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
		TextView header = (TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertEquals(a.getString(R.string.rss_refreshing), header.getText().toString());
		assertEquals(android.view.View.VISIBLE, header.getVisibility());
		// Header plus three entries, the third being the one the refreshed feed added.
		await(() -> list.getCount() == 4);
		assertEquals(android.view.View.GONE, header.getVisibility());
		assertFalse(requests.isEmpty());
		// No tap or long press comes of the pull
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tapOpensTheEntryScreen() throws Exception {
		Activity a = launch(Youtube36689.class, 2).get();
		ListView list = pullList(a).getRefreshableView();
		// Position 2 is the second entry, because position 0 is the header.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(RSSClassicContentActivity.class.getName(), intent.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
		assertEquals("Video 2", text(entry.getWindow().getDecorView(), R.id.rss_entry_title));
		assertEquals("2015-03-02", text(entry.getWindow().getDecorView(), R.id.rss_entry_date));
		assertEquals("About 2", text(entry.getWindow().getDecorView(), R.id.rss_entry_text));
		entry.findViewById(R.id.rss_entry_link).performClick();
		Intent video = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=2", video.getDataString());
	}

	@Test
	public void longPressOffersTheEntrysOptions() throws Exception {
		Activity a = launch(Youtube36690.class, 2).get();
		ListView list = pullList(a).getRefreshableView();
		// Calls the long-click listener directly for position 1, the first entry; it must report
		// the press as consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Video 1", shadowOf(dialog).getTitle().toString());
		// Three options are offered, and the one at index 1 starts a view of the entry's link.
		assertEquals(3, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://www.youtube.com/watch?v=1", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void listPositionSurvivesRotation() throws Exception {
		// Thirty entries give enough rows for position 20 to become the first visible one.
		entries = 30;
		ActivityController<Youtube36687> controller = launch(Youtube36687.class, 30);
		ListView list = pullList(controller.get()).getRefreshableView();
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		requests.clear();
		// requests was cleared just before, so the check at the end proves the recreated screen
		// restored its list without fetching the feed again.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ListView restored = pullList(controller.get()).getRefreshableView();
		assertEquals(20, restored.getFirstVisiblePosition());
		assertFalse(requests.toString().contains("feeds"));
	}

	@Test
	public void unreachableFeedGivesAMessage() throws Exception {
		// Every response, feed or image, now carries a 404 status.
		feedFound = false;
		Activity a = Robolectric.buildActivity(Youtube36688.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.rss_feed_error), ShadowToast.getTextOfLatestToast());
		// Only the header row, hidden again
		assertEquals(1, pullList(a).getRefreshableView().getCount());
		assertFalse(((TextView) ReflectionHelpers.getField(pullList(a), "headerText")).isShown());
	}
}
