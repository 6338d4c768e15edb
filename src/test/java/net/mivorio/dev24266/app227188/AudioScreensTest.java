/*
 * Robolectric tests that drive the three audio screens through their UI. start sets a screen up
 * and calls deliver, which hands queued service intents to the playlist managers and to the
 * screen's own audio service, then idles the main looper. Each test repeats its steps for every
 * screen and stops it at the end. Private screen state is read by reflection, and waitFor polls
 * while background work runs.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The three audio screens as the launcher starts them, with their services bound for real. A
 * local HTTP server answers for the example hosts (feed, stream playlists, stream status page).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
	/**
	 * Every test loops over these, except the cache test, which uses only the first two.
	 */
	static final Class<?>[] SCREENS = {Audio22935.class, Audio22938.class, Audio28813.class};
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	ActivityController<? extends Activity> controller;
	SherlockListActivity activity;

	@Before
	public void setUp() throws Exception {
		// Makes bound services connect to the real service classes; cleared again in tearDown.
		System.setProperty("robolectric.bindRealServices", "true");
		// Every source reports 180000 ms, which the screens show as "3:00".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The track info test reads 5 current and 4 unique listeners, online status and the
			// song "Song" from the status page. Any path not matched gets the three bytes "ID3",
			// which is why a remote ringtone file holds 3 bytes. Every body is ASCII, so its
			// character count equals the bytes sent.
			String body = path.endsWith(".pls") ? "[playlist]\nFile1=http://radio.example.com/stream\nTitle1=Radio\n"
					: path.equals("/7.html") ? "<html><body>5,1,10,100,4,128,Song</body></html>"
					: path.endsWith(".xml") ? "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
						+ "<item><title>Ep 1</title><enclosure url=\"http://media.example.com/ep1.mp3\" type=\"audio/mpeg\"/></item>"
						+ "</channel></rss>"
					: "ID3";
			// The podcast episode's file is gone.
			exchange.sendResponseHeaders(path.endsWith("ep1.mp3") ? 404 : 200, body.length());
			exchange.getResponseBody().write(body.getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("robolectric.bindRealServices");
	}

	void start(Class<?> screen) throws Exception {
		// setup takes the activity from create through resume and makes it visible.
		controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
		activity = (SherlockListActivity) controller.get();
		deliver();
	}

	void stop() {
		controller.pause().stop().destroy();
	}

	/** Hands the started services their intents, as the system would, and lets the screen react. */
	void deliver() throws Exception {
		idle(100);
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// An intent with no component gets an empty name and, like any service not matched
			// below, is dropped.
			String name = i.getComponent() != null ? i.getComponent().getClassName() : "";
			if (name.endsWith("PlaylistManager")) {
				// The playlist manager's work runs on this thread through a direct call to
				// onHandleIntent.
				Object service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create().get();
				ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, i));
			} else if (name.endsWith(".AudioService")) {
				// Audio service intents go to the instance the screen is bound to, not to a new
				// one.
				audio().onStartCommand(i, 0, 1);
			}
			// Handling one intent may queue more, so the loop runs until none is left.
			idle(100);
		}
	}

	void idle(long millis) throws InterruptedException {
		// The short real sleep lets worker threads and the HTTP server make progress before the
		// main looper's clock moves on.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries up to 300 times, each with a 10 ms sleep and 50 ms of looper time, then asserts so
		// that a timeout fails the test.
		for (int n = 0; n < 300 && !condition.call(); n++) {
			idle(50);
		}
		assertTrue(condition.call());
	}

	AudioService audio() {
		// These helpers read the screen's private fields by name.
		return ReflectionHelpers.getField(activity, "audioService");
	}

	Playlist playlist() {
		return ReflectionHelpers.getField(activity, "playlist");
	}

	<T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	Menu menu() {
		// The options menu is taken from ActionBarSherlock's internal fields, since the test never
		// opens it.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mSherlock"), "mMenu");
	}

	void click(int id) throws Exception {
		view(id).performClick();
		deliver();
	}

	int icon(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the track's context menu and picks the item of the group, as a long press would. */
	void contextItem(int position, int group) throws Exception {
		RoboMenu items = new RoboMenu(activity);
		// RoboMenu is not a ContextMenu, so a proxy forwards every call to it except the setHeader
		// calls, which only return the proxy.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ContextMenu.class},
				(proxy, method, args) -> method.getName().startsWith("setHeader") ? proxy : method.invoke(items, args));
		// The menu info carries only the position; its view is null and its id is 0.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
		for (int n = 0; n < items.size(); n++) {
			// The first item in the given group is picked; a group with no item fails the test.
			if (items.getItem(n).getGroupId() == group) {
				activity.onContextItemSelected(items.getItem(n));
				return;
			}
		}
		fail("no item of group " + group);
	}

	@Test
	public void listsTracksPlaysPausesSkipsAndSeeks() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			// The titles come from each screen's "<name>_track_titles" string array.
			String[] titles = app.getResources().getStringArray(app.getResources().getIdentifier(
					screen.getSimpleName() + "_track_titles", "array", app.getPackageName()));
			ListView list = activity.getListView();
			// Audio22938's podcast entry is expanded into its feed's episode.
			assertEquals(titles.length, list.getAdapter().getCount());
			assertEquals(screen == Audio22938.class ? "Ep 1" : titles[titles.length - 1],
					((AudioItem) list.getAdapter().getItem(titles.length - 1)).getTitle());
			shadowOf(list).performItemClick(0);
			deliver();
			waitFor(() -> audio().isPlaying());
			assertEquals(titles[0], ((TextView) view(R.id.track_title)).getText().toString());
			// The notification opens the screen that handed the service its playlist when it bound
			// (Audio22938's comes later, from its manager).
			Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
			if (screen != Audio22938.class) {
				assertEquals(screen.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
			}
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> b.getAction().endsWith(".broadcast.TRACK_CHANGED")));
			assertEquals(View.GONE, view(R.id.play).getVisibility());
			assertEquals("3:00", ((TextView) view(R.id.time_total)).getText().toString());
			SeekBar bar = view(R.id.seekbar);
			// Dragging to 61000 ms shows "1:01" at once; the player's position follows after the
			// looper runs.
			shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
			assertEquals("1:01", ((TextView) view(R.id.time_current)).getText().toString());
			idle(0);
			assertEquals(61, audio().getCurrentPosition() / 1000);

			click(R.id.pause);
			assertTrue(audio().isPaused());
			assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
			// While paused, the elapsed time blinks: hidden after 500 ms, shown again after
			// another 500 ms.
			idle(500);
			assertEquals(View.INVISIBLE, view(R.id.time_current).getVisibility());
			idle(500);
			assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());

			click(R.id.next);
			waitFor(() -> audio().isPlaying());
			assertEquals(titles[1], audio().getCurrentTrackTitle());
			click(R.id.prev);
			waitFor(() -> audio().isPlaying());
			// Going back from track 1 makes track 0 current again.
			assertEquals(0, playlist().getCurrentTrack());
			stop();
		}
	}

	/**
	 * Toggles made from the indicators and from the menu must show on the icons, reach the
	 * playlist and still be in place when the screen is started again.
	 */
	@Test
	public void shuffleAndRepeatToggleFromIndicatorsAndMenuAndAreRemembered() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			click(R.id.indicator_shuffle_box);
			assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
			assertEquals(PlaybackOrder.SHUFFLE, playlist().getPlaylistMode());
			click(R.id.indicator_repeat_box);
			// From the starting state, one click on the repeat box selects repeat-one.
			assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
			activity.onOptionsItemSelected(menu().findItem(R.id.repeat_mode_all));
			assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
			assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
			stop();

			start(screen);
			assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
			assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
			assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
			// The check marks are set by onPrepareOptionsMenu, so it is called before they are
			// read.
			activity.onPrepareOptionsMenu(menu());
			assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
			assertTrue(menu().findItem(R.id.repeat_mode_all).isChecked());
			activity.onOptionsItemSelected(menu().findItem(R.id.shuffle_mode_off));
			assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
			stop();
		}
	}

	/**
	 * With nothing playing, going to the current track only shows a toast; once row 1 plays, the
	 * same action selects row 1 with no new toast. Share sends the playing title, and stop leaves
	 * the player Stopped with play shown.
	 */
	@Test
	public void optionsMenuSharesWhatPlaysStopsAndGoesToTheCurrentTrack() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			activity.onOptionsItemSelected(menu().findItem(R.id.goto_current_track));
			assertEquals("No current track available.", ShadowToast.getTextOfLatestToast());
			ListView list = activity.getListView();
			shadowOf(list).performItemClick(1);
			deliver();
			waitFor(() -> audio().isPlaying());
			list.setSelection(0);
			int toasts = ShadowToast.shownToastCount();
			activity.onOptionsItemSelected(menu().findItem(R.id.goto_current_track));
			assertEquals(1, list.getSelectedItemPosition());
			assertEquals(toasts, ShadowToast.shownToastCount());
			activity.onOptionsItemSelected(menu().findItem(R.id.share));
			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + audio().getCurrentTrackTitle()));
			activity.onOptionsItemSelected(menu().findItem(R.id.stop));
			deliver();
			assertEquals(PlaybackState.Stopped, audio().getPlaybackState());
			assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
			stop();
		}
	}

	/**
	 * Only Audio22938 offers refresh; while its expandable entry loads, the menu item shows an
	 * action view, which is removed once the episode fills position 2.
	 */
	@Test
	public void refreshShowsProgressWhileTheExpandablePlaylistExpands() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			MenuItem refresh = menu().findItem(R.id.refresh);
			if (screen != Audio22938.class) {
				assertNull(refresh);
			} else {
				activity.onOptionsItemSelected(refresh);
				assertNotNull(refresh.getActionView());
				deliver();
				assertNull(refresh.getActionView());
				assertEquals("Ep 1", playlist().getItem(2).getTitle());
			}
			stop();
		}
	}

	/**
	 * Returns null for a hidden field, so a check can tell a hidden field from an empty one.
	 */
	String text(AlertDialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void trackInfoShowsTagsOrStreamStatusAndSurvivesRotation() throws Exception {
		// A bundled file's tags on Audio22938, a live stream's status on the other two.
		int[] positions = {2, 0, 1};
		for (int s = 0; s < SCREENS.length; s++) {
			start(SCREENS[s]);
			AudioItem item = playlist().getItem(positions[s]);
			contextItem(positions[s], 6);
			waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
			// The checks run twice: on the first dialog, and on the dialog shown again after the
			// activity is recreated.
			for (int turn = 0; turn < 2; turn++) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				assertSame(activity, dialog.getOwnerActivity());
				assertEquals(item.getDescription(), text(dialog, R.id.description_text));
				assertNull(text(dialog, R.id.artist_text));
				if (SCREENS[s] == Audio22938.class) {
					assertEquals(item.getTitle(), text(dialog, R.id.title_text));
					assertNull(text(dialog, R.id.shoutcast_text));
				} else {
					// The live stream screens add the song from the status page below the title.
					assertEquals(item.getTitle() + "\n\nSong", text(dialog, R.id.title_text));
					assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Status: online\nCurrent Listeners: 5 (4 unique)"));
				}
				controller.recreate();
				activity = (SherlockListActivity) controller.get();
				deliver();
				// The system shows the managed dialog again (Robolectric's showDialog keeps none).
				assertTrue((Boolean) ReflectionHelpers.getField(activity, "showingTrackInfo"));
				activity.showDialog(2);
			}
			stop();
		}
	}

	int mediaStoreRows() {
		// Net rows added to the media store: inserts minus deletes.
		return shadowOf(app.getContentResolver()).getInsertStatements().size() - shadowOf(app.getContentResolver()).getDeletedUris().size();
	}

	/**
	 * Each screen first refuses the ringtone when there is no external storage. With storage
	 * mounted it then refuses either the live stream as alarm sound or, on a device without a
	 * phone, the ringtone. It then copies files through SetRingtoneService and finally shares row
	 * 0.
	 */
	@Test
	public void contextMenuSetsRingtoneOrRefusesAndShares() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			contextItem(0, 1);
			assertEquals("Unable to set the ringtone: no external storage.", ShadowToast.getTextOfLatestToast());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			if (screen == Audio28813.class) {
				contextItem(1, 3);
				assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
			} else {
				shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
				contextItem(0, 1);
				assertEquals("This device has no phone, so it has no ringtone to set.", ShadowToast.getTextOfLatestToast());
				// A bundled file on one screen, a remote one on the other, is copied and set; the
				// episode whose file is gone (404) adds no media-store row.
				for (int position : screen == Audio22935.class ? new int[] {0} : new int[] {1, 2}) {
					contextItem(position, 2);
					Intent set = shadowOf(app).getNextStartedService();
					Object service = Robolectric.buildService(SetRingtoneService.class, set).create().startCommand(0, 1).get();
					// Counted before the service's looper runs, so the later comparison covers
					// only this job's rows.
					int rows = mediaStoreRows();
					shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
					List<Intent> sent = shadowOf(app).getBroadcastIntents();
					if (position == 2) {
						assertTrue(sent.get(sent.size() - 1).getAction().endsWith("SetRingtoneService.ERROR"));
						assertEquals(rows, mediaStoreRows());
						continue;
					}
					Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
					// The set file has the size of its source: the bundled chime asset for row 0,
					// and the three "ID3" bytes for a remote file.
					assertEquals(position == 0 ? app.getAssets().open("Audio22935/chime.ogg").available() : 3,
							app.getContentResolver().openInputStream(uri).available());
					assertTrue(sent.get(sent.size() - 1).getAction().endsWith("SetRingtoneService.RINGTONE_SET"));
				}
			}
			contextItem(0, 4);
			assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
					.startsWith("Listening to " + playlist().getItem(0).getTitle()));
			// Storage is removed again so that the next screen starts without it.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			stop();
		}
	}

	// A short screen shows only part of the list: the row scrolled to stays first after a rotation
	// and a restart.
	@Test
	@Config(qualifiers = "h240dp")
	public void listPositionSurvivesRotationAndRestart() throws Exception {
		for (Class<?> screen : SCREENS) {
			start(screen);
			activity.getListView().setSelectionFromTop(1, 0);
			// Idling lets the list lay out, so the first visible row reflects the selection.
			idle(0);
			assertEquals(1, activity.getListView().getFirstVisiblePosition());
			controller.recreate();
			activity = (SherlockListActivity) controller.get();
			deliver();
			assertEquals(1, activity.getListView().getFirstVisiblePosition());
			stop();
			// A fresh start after destroy still opens at row 1, so the position outlives the
			// activity.
			start(screen);
			assertEquals(1, activity.getListView().getFirstVisiblePosition());
			stop();
		}
	}

	@Test
	public void cacheSyncMarksEntriesOnTheScreensWithACache() throws Exception {
		// Only these two screens have a cache service.
		for (Class<?> screen : new Class<?>[] {Audio22935.class, Audio22938.class}) {
			start(screen);
			AudioCacheService cache = ReflectionHelpers.getField(activity, "audioCacheService");
			String uri = playlist().getItem(1).getUri();
			// Left marked as playing and complete, though nothing plays it and its file is gone.
			cache.setStatus(uri, CacheSource.PLAYING);
			cache.setPath(uri, "/gone.mp3");
			cache.setComplete(uri, true);
			// Pausing, stopping and restarting the screen brings the stale entry back in line: its
			// status becomes STOPPED and it is no longer complete.
			controller.pause().stop().restart().resume();
			waitFor(() -> cache.getStatus(uri) == CacheSource.STOPPED && !cache.getItem(uri).isComplete());
			stop();
		}
	}
}
