/*
 * Drives AudioService and SoundboardService through their intents, and checks the playback state,
 * the player's data source and the broadcasts each action leaves. setUp gives every source 1000 ms
 * of shadow media and starts a local HTTP server that answers from the pages map. It binds the
 * cache service and points the proxy properties at the server, so any http host the app names
 * reaches it by path alone. Each test calls start before send, because send uses the controller
 * that start builds. tearDown stops the server and clears the proxy properties.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * AudioService and SoundboardService driven by their intents, with the shadow MediaPlayer given
 * 1 s of media for every source; live streams, playlist files and status pages come from a local
 * HTTP server reached through the proxy properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Prefix shared by the app's intent actions, extras and broadcast names; send, for example,
	 * adds extra.TRACK_INDEX to it.
	 */
	static final String P = "net.mivorio.dev24266.app227188.";
	/**
	 * Playlist served for live.pls: one entry whose File1 address is the stream the live-stream
	 * test expects as the player's data source.
	 */
	static final String PLS = "[playlist]\nNumberOfEntries=1\nFile1=http://radio.example.com:8000/stream\nTitle1=Live\n";
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * Response bodies keyed by request path only; the host is ignored because every proxied
	 * request reaches this one server. A path with no entry gets a 404 with no body.
	 */
	Map<String, String> pages = new HashMap<>();
	/**
	 * Set by start and used by send, so send only works after start.
	 */
	ServiceController<? extends AudioService> controller;
	/**
	 * Bound in setUp, so every AudioService built later can find this instance;
	 * downloadThenPlayAndCachedCopy checks it with assertSame.
	 */
	AudioCacheService cache;
	AudioService service;

	@Before
	public void setUp() throws Exception {
		// Every data source reports a 1000 ms duration, so a track ends after 1000 ms of looper
		// time; the 1100 ms idle in indexAfterEnd relies on that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Port 0 picks a free port, which is read back for the proxy port below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = pages.get(exchange.getRequestURI().getPath());
			byte[] bytes = body != null ? body.getBytes("UTF-8") : new byte[0];
			// A length of -1 tells the server that no body follows, which matches the empty 404
			// case.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? bytes.length : -1);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(AudioCacheService.class, new Intent(app, AudioCacheService.class), cache);
		// HttpURLConnection honours these properties, so every http request the app makes goes to
		// the local server instead of the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// Binds the screens' and services' intents as the system would.
	void bind(Class<?> type, Intent intent, android.app.Service bound) {
		// Registers the service's own onBind result for that intent, so a bindService with an
		// equal intent gets this binder and Robolectric starts nothing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), bound.onBind(intent));
	}

	/**
	 * Polls up to 250 times. Each round sleeps 20 ms of real time for background threads and
	 * advances the main looper by 20 ms, so about 5 s of each at most. The final assert fails the
	 * test if the condition never held.
	 */
	void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The title is the text after the last slash, because the greedy pattern removes everything up
	 * to it: a.mp3 from a media URL, while chime.ogg stays as given.
	 */
	static AudioItem item(String uri, AudioItem.TrackType type) {
		return new AudioItem(uri, uri.replaceAll(".*/", ""), "", type, "", "", "");
	}

	AudioService start(Class<? extends AudioService> type, AudioItem... items) {
		controller = Robolectric.buildService(type).create();
		service = controller.get();
		// The START intent is bound to AudioService's class even when type is SoundboardService,
		// so a bind with that intent reaches whichever service this test built.
		bind(type, new Intent(P + "audio.action.START", null, app, AudioService.class), service);
		service.setPlaylist(new Playlist("Audio22935/test", "", "", "", "", 0, null, Arrays.asList(items)));
		return service;
	}

	void send(String action, int index) {
		// Actions that need no track pass -1 as the index. The start id is 1 each time, and the
		// main looper then runs whatever the command posted.
		controller.withIntent(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index)).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the extra from the last matching broadcast, because later matches overwrite earlier
	 * ones; the result is null if none was sent.
	 */
	String lastBroadcast(String action, String extra) {
		String value = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ((P + "broadcast." + action).equals(i.getAction())) {
				value = i.getStringExtra(P + "extra." + extra);
			}
		}
		return value;
	}

	String source() {
		// Reads the wrapper's dataSource, the address or path most recently handed to the player.
		return service.player.dataSource;
	}

	@Test
	public void controls() throws Exception {
		start(AudioService.class, item("http://media.example.com/a.mp3", AudioItem.TrackType.REMOTE),
				item("http://media.example.com/b.mp3", AudioItem.TrackType.REMOTE));
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		service.seekTo(400);
		assertEquals(400, service.getCurrentPosition(), 20);
		// Next and previous move between the two tracks and load the chosen track's URI into the
		// player.
		send(service.getNextAction(), -1);
		assertEquals("http://media.example.com/b.mp3", source());
		send(service.getPreviousAction(), -1);
		assertEquals("http://media.example.com/a.mp3", source());
		// The wrapper times http sources by the wall clock, so a millisecond may have passed.
		assertEquals(0, service.getCurrentPosition(), 20);
		send(service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("Stopped", lastBroadcast("STATE_CHANGED", "STATE"));
	}

	// Plays track 1 of 3 (or of the shuffled order) to its end under the given modes.
	int indexAfterEnd(RepeatMode repeat, PlaybackOrder order, int first) throws Exception {
		// Each call rebuilds the controller and the service, so the fields afterwards hold the
		// last call's service.
		start(AudioService.class, item("http://m.example.com/0.mp3", AudioItem.TrackType.REMOTE),
				item("http://m.example.com/1.mp3", AudioItem.TrackType.REMOTE),
				item("http://m.example.com/2.mp3", AudioItem.TrackType.REMOTE));
		service.getPlaylist().setPlaylistMode(order);
		service.setRepeatMode(repeat);
		send(service.getPlayAction(), first);
		// 1100 ms passes the 1000 ms duration set in setUp, so the first track's completion fires
		// and the repeat and order rules pick what comes next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// -1 means the service stopped, which no track index can be.
		return service.getPlaybackState() == PlaybackState.Stopped ? -1 : service.getPlaylist().getCurrentTrack();
	}

	@Test
	public void trackEndFollowsRepeatAndShuffle() throws Exception {
		// No repeat in sequential order: track 1 ends and 2 follows, but 2 is the last track, so
		// playback stops.
		assertEquals(2, indexAfterEnd(RepeatMode.OFF, PlaybackOrder.SEQUENTIAL, 1));
		assertEquals(-1, indexAfterEnd(RepeatMode.OFF, PlaybackOrder.SEQUENTIAL, 2));
		// Repeat one stays on 2; repeat all wraps from 2 to 0 and keeps playing, now with track
		// 0's source.
		assertEquals(2, indexAfterEnd(RepeatMode.ONE_TRACK, PlaybackOrder.SEQUENTIAL, 2));
		assertEquals(0, indexAfterEnd(RepeatMode.ALL_TRACKS, PlaybackOrder.SEQUENTIAL, 2));
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("http://m.example.com/0.mp3", source());
		int shuffled = indexAfterEnd(RepeatMode.ALL_TRACKS, PlaybackOrder.SHUFFLE, 1);
		int[] order = service.getPlaylist().order;
		// Finds the position of track 1 in the shuffle order and expects the track at the next
		// position, wrapping modulo 3. With order {2, 1, 0}, at is 1 and the expected track is
		// order[2], which is 0.
		int at = Arrays.stream(new int[] {0, 1, 2}).filter(i -> order[i] == 1).findFirst().getAsInt();
		assertEquals(order[(at + 1) % 3], shuffled);
	}

	@Test
	public void liveStreamIsResolvedCheckedAndPlayed() throws Exception {
		// The item's URI names a pls file, which the service fetches and whose File1 address it
		// plays; with this /7.html body playback goes ahead.
		pages.put("/live.pls", PLS);
		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song, A</body></html>");
		start(AudioService.class, item("http://radio.example.com/live.pls", AudioItem.TrackType.STREAM));
		send(service.getPlayAction(), 0);
		waitFor(() -> service.getPlaybackState() == PlaybackState.Playing);
		assertEquals("http://radio.example.com:8000/stream", source());
		// The station keeps the resolved stream address as its URL and the pls address as its
		// stream URL.
		assertEquals("http://radio.example.com:8000/stream", service.station.getUrl());
		assertEquals("http://radio.example.com/live.pls", service.station.getStreamUrl());
	}

	@Test
	public void offlineOrUnreachableStreamGivesErrorText() throws Exception {
		pages.put("/live.pls", PLS);
		// Same playlist, but with this status body the service broadcasts the offline text.
		pages.put("/7.html", "<html><body>0,0,10,100,0,128,</body></html>");
		start(AudioService.class, item("http://radio.example.com/live.pls", AudioItem.TrackType.STREAM));
		send(service.getPlayAction(), 0);
		waitFor(() -> lastBroadcast("ERROR", "ERROR_MESSAGE") != null);
		assertEquals(app.getString(R.string.shoutcast_stream_offline), lastBroadcast("ERROR", "ERROR_MESSAGE"));
		// Without the status page the server answers 404, which gives the generic access error and
		// leaves the service stopped.
		pages.remove("/7.html");
		// Clearing the broadcasts lets lastBroadcast see only the second attempt.
		shadowOf(app).clearBroadcastIntents();
		send(service.getStopAction(), -1);
		send(service.getPlayAction(), 0);
		waitFor(() -> lastBroadcast("ERROR", "ERROR_MESSAGE") != null);
		assertEquals(app.getString(R.string.error_accessing_audio_file), lastBroadcast("ERROR", "ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}

	@Test
	public void failedRefreshesAreRetriedUpToTheLimit() throws Exception {
		start(AudioService.class);
		service.station = new StationBuilder().build();
		StreamUrlListener listener = new StreamUrlListener(service);
		// Twelve calls with empty strings, each counted as a failed refresh.
		for (int i = 0; i < 12; i++) {
			listener.onStreamUrlChanged("", "");
		}
		// Only failures: each one counts, and none schedules past the limit.
		assertEquals(12, service.retryCount);
		assertNull(ReflectionHelpers.getField(service, "refreshRunnable"));
		// A non-empty URL resets the count, becomes the station URL and schedules the next
		// refresh.
		listener.onStreamUrlChanged("http://radio.example.com:8000/stream", "");
		assertEquals(0, service.retryCount);
		assertEquals("http://radio.example.com:8000/stream", service.station.getUrl());
		assertNotNull(ReflectionHelpers.getField(service, "refreshRunnable"));
		// A connected non-roaming Wi-Fi is online too: more than the offline limit of 5 tries.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		for (int i = 0; i < 6; i++) {
			// Six failures go past the offline limit of 5, yet a refresh is still scheduled on
			// this network.
			listener.onStreamUrlChanged("", "");
		}
		assertNotNull(ReflectionHelpers.getField(service, "refreshRunnable"));
	}

	@Test
	public void soundboardRestartsAPlayingSound() throws Exception {
		start(SoundboardService.class, item("chime.ogg", AudioItem.TrackType.ASSET));
		send(service.getPlayAction(), 0);
		// 500 ms of looper time moves the shadow player's position to at least 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(service.player.getCurrentPosition() >= 500);
		// Play on the track that is already playing starts it over from 0 rather than being
		// ignored.
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals(0, service.player.getCurrentPosition());
	}

	@Test
	public void downloadThenPlayAndCachedCopy() throws Exception {
		// In this playback mode a remote item is downloaded first, so play leaves the service
		// Preparing.
		app.getSharedPreferences(PodcastPreferences.PREFERENCES_NAME, 0).edit()
				.putString(PodcastPreferences.KEY_PLAYBACK_MODE, "DOWNLOAD_AND_PLAY").commit();
		String url = "http://media.example.com/a.mp3";
		start(AudioService.class, item(url, AudioItem.TrackType.REMOTE));
		// Lets the service's bind to the cache service complete, after which cacheService is the
		// instance from setUp.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cache, service.cacheService);
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Preparing, service.getPlaybackState());
		File file = new File(app.getCacheDir(), "a.mp3");
		// An empty file is enough, because the shadow player gives every source the same 1000 ms.
		new FileOutputStream(file).close();
		// Sends the broadcast the cache service sends after a download, with autoplay set, so the
		// service plays the local path.
		app.sendBroadcast(new Intent(AudioCacheService.BROADCAST_DOWNLOADED).putExtra(AudioCacheService.EXTRA_FROM_URI, url)
				.putExtra(AudioCacheService.EXTRA_TO_PATH, file.getPath()).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals(file.getPath(), source());
		// Once the cache holds the file, it plays from there at once.
		send(service.getStopAction(), -1);
		// Once the URL is marked complete in the cache, the next play starts from the file without
		// Preparing.
		cache.setPath(url, file.getPath());
		cache.setComplete(url, true);
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals(file.getPath(), source());
	}

	// Bundled files and live streams are looked up from the screens' context menu in AudioScreensTest.
	@Test
	public void remoteFileTagsFillTheTrackInfoDialog() throws Exception {
		// The shadow retriever returns this artist for that exact URI only.
		ShadowMediaMetadataRetriever.addMetadata("http://media.example.com/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		start(AudioService.class);
		Audio22935 screen = Robolectric.buildActivity(Audio22935.class).setup().get();
		screen.trackInfoItem = item("http://media.example.com/a.mp3", AudioItem.TrackType.REMOTE);
		screen.showDialog(3);
		// waitFor gives the lookup real time and looper time to finish before the artist is read.
		waitFor(() -> screen.showingTrackInfo);
		assertEquals("Ann", screen.trackInfoArtist);
	}

	@Test
	public void playerCallsFollowTheStateDiagram() throws Exception {
		// The wrapper tracks its own state: with no data source it refuses start, and seeking
		// before prepare throws IllegalStateException.
		MediaPlayerWrapper player = new MediaPlayerWrapper();
		assertFalse(player.canPerform(MediaPlayerAction.START));
		player.setDataSource("http://media.example.com/a.mp3");
		try {
			player.seekTo(5);
			fail();
		} catch (IllegalStateException expected) {
		}
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerState.PREPARED, player.state);
		// PREPARED allows start but not pause.
		assertFalse(player.canPerform(MediaPlayerAction.PAUSE));
		player.start();
		player.pause();
		player.reset();
		// After reset start is refused again and a data source can be set.
		assertFalse(player.canPerform(MediaPlayerAction.START));
		assertTrue(player.canPerform(MediaPlayerAction.SET_DATA_SOURCE));
	}
}
