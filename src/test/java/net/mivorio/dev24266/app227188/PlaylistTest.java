/*
 * Exercises building and parceling Playlists and the three screens' PlaylistManager
 * IntentServices. run builds a manager by class name, queues the given intents as start commands,
 * then idles the service's own looper so they are handled in order. It returns every broadcast
 * they produce, and check compares those by action and STATUS extra. Feed fetches go through the
 * proxy properties to a local server that serves a fixed RSS body, or only feedStatus when that is
 * changed. Playlists saved in the files directory are read back by later LOAD intents, so the
 * order of steps inside a test matters.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playlists built from the screens' arrays, the feed expansion (a local HTTP server answers for
 * feeds.example.com through the proxy properties) and the three PlaylistManagers' jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static final String P = "net.mivorio.dev24266.app227188.";
    /**
     * Prefix of every manager extra key; intent and check both append the bare name, as in X +
     * STATUS.
     */
    static final String X = P + "PlaylistManager.extra.";
    /**
     * Three items, one of them a PDF enclosure. Expansion keeps the two audio enclosures, so a
     * screen with two array tracks ends with four, and Ep 2 is third with its year taken from
     * pubDate.
     */
    static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
            + "<item><title>Ep 2</title><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate>"
            + "<enclosure url=\"http://media.example.com/ep2.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Notes</title><enclosure url=\"http://media.example.com/n.pdf\" type=\"application/pdf\"/></item>"
            + "<item><title>Ep 1</title><enclosure url=\"http://media.example.com/ep1.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    /**
     * A test can set 404 before running; the server then writes no body.
     */
    int feedStatus = 200;
    /**
     * Written on the server's thread while a fetch is being served and read by the test thread
     * afterwards, hence volatile.
     */
    volatile boolean expandingWhileFetching;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; any other path gets the server's default 404.
        server.createContext("/audio22938/podcast.xml", exchange -> {
            expandingWhileFetching = Audio22938_PlaylistManager.isExpanding(app);
            byte[] body = RSS.getBytes("UTF-8");
            exchange.sendResponseHeaders(feedStatus, feedStatus == 200 ? body.length : -1);
            if (feedStatus == 200) {
                exchange.getResponseBody().write(body);
            }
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
    }

    /**
     * Looks up the array named screen_track_part; getIdentifier returns 0 when no such array
     * exists.
     */
    int array(String screen, String part) {
        return app.getResources().getIdentifier(screen + "_track_" + part, "array", app.getPackageName());
    }

    Playlist build(String screen, boolean withTracks) {
        // The id is screen/playlist, and the activity class name is the screen's full class name.
        PlaylistBuilder b = new PlaylistBuilder(screen + "/playlist", P + screen);
        if (withTracks) {
            b.setTrackResources(app, array(screen, "files"), array(screen, "titles"),
                    array(screen, "descriptions"), array(screen, "types"));
        }
        return b.setRepeatMode(RepeatMode.ALL_TRACKS).build();
    }

    /**
     * Extras come as name/value pairs, each name prefixed with X. The value's runtime type picks
     * the putExtra overload, and any other value, null included, is cast to String.
     */
    Intent intent(String screen, String action, Object... extras) {
        Intent i = new Intent(P + screen + ".PlaylistManager.action." + action);
        for (int n = 0; n < extras.length; n += 2) {
            Object v = extras[n + 1];
            String key = X + extras[n];
            if (v instanceof Playlist) i.putExtra(key, (Playlist) v);
            else if (v instanceof Long) i.putExtra(key, (Long) v);
            else if (v instanceof Integer) i.putExtra(key, (Integer) v);
            else if (v instanceof Boolean) i.putExtra(key, (Boolean) v);
            else i.putExtra(key, (String) v);
        }
        return i;
    }

    /** Starts the screen's manager with the intents, runs its queue and returns the broadcasts. */
    List<Intent> run(String screen, Intent... intents) throws Exception {
        // Clears earlier broadcasts so that only this run's are returned.
        shadowOf(app).clearBroadcastIntents();
        // Each intent gets start id n + 1 and is queued for the service's worker looper, where it
        // is not yet handled.
        ServiceController<?> c = Robolectric.buildService(Class.forName(P + screen + "_PlaylistManager").asSubclass(IntentService.class)).create();
        for (int n = 0; n < intents.length; n++) {
            c.withIntent(intents[n]).startCommand(0, n + 1);
        }
        // Idling the IntentService's mServiceLooper handles the queued intents in order before the
        // broadcasts are read.
        shadowOf((Looper) ReflectionHelpers.getField(c.get(), "mServiceLooper")).idle();
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Expects exactly half as many broadcasts as arguments, each matching its action suffix and
     * STATUS in order; a null expects the extra to be absent.
     */
    static void check(List<Intent> sent, String screen, String... actionsAndStatus) {
        assertEquals(actionsAndStatus.length / 2, sent.size());
        for (int n = 0; n < sent.size(); n++) {
            assertEquals(P + screen + ".PlaylistManager.broadcast." + actionsAndStatus[2 * n], sent.get(n).getAction());
            assertEquals(actionsAndStatus[2 * n + 1], sent.get(n).getStringExtra(X + "STATUS"));
        }
    }

    /**
     * Compares contents, the shared shuffle order, position, modes, state, activity, and each
     * item's title, description and year.
     */
    static void assertUnchanged(Playlist a, Playlist b) {
        assertTrue(a.isEqualTo(b));
        assertTrue(a.sharesOrderWith(b));
        assertEquals(a.getCurrentTrack(), b.getCurrentTrack());
        assertEquals(a.getRepeatMode(), b.getRepeatMode());
        assertEquals(a.getPlaylistMode(), b.getPlaylistMode());
        assertEquals(a.getPlayerState(), b.getPlayerState());
        assertEquals(a.getActivityClassName(), b.getActivityClassName());
        for (int n = 0; n < a.size(); n++) {
            assertEquals(a.getItem(n).getTitle(), b.getItem(n).getTitle());
            assertEquals(a.getItem(n).getDescription(), b.getItem(n).getDescription());
            assertEquals(a.getItem(n).getYear(), b.getItem(n).getYear());
        }
    }

    @Test
    public void managersExpandSaveLoadAndCancel() throws Exception {
        // Each screen's manager gets the same sequence: expand and save, load, change and save
        // again, then cancel in both orders.
        for (String screen : new String[] { "Audio22935", "Audio22938", "Audio28813" }) {
            String file = screen + "_playlist.json";
            // Expansion fills the tracks from the screen's arrays, and SAVE_AFTER_EXPANDING saves
            // the result at once, which gives two broadcasts.
            List<Intent> sent = run(screen, intent(screen, "EXPAND", "PLAYLIST", build(screen, false),
                    "FILES_RES_ID", array(screen, "files"), "TITLES_RES_ID", array(screen, "titles"),
                    "DESCRIPTIONS_RES_ID", array(screen, "descriptions"), "TRACK_TYPES_RES_ID", array(screen, "types"),
                    "FILENAME", file, "SAVE_AFTER_EXPANDING", true));
            check(sent, screen, "PLAYLIST_EXPANDED", null, "PLAYLIST_SAVED", null);
            Playlist expanded = sent.get(0).getParcelableExtra(X + "PLAYLIST");
            assertEquals(screen + "/playlist", expanded.getId());

            sent = run(screen, intent(screen, "LOAD", "FILENAME", file));
            check(sent, screen, "PLAYLIST_LOADED", null);
            assertUnchanged(expanded, sent.get(0).getParcelableExtra(X + "PLAYLIST"));

            Playlist changed = sent.get(0).getParcelableExtra(X + "PLAYLIST");
            // Moving to track 1 and saving again must survive the next load.
            changed.setCurrentTrack(1);
            check(run(screen, intent(screen, "SAVE", "PLAYLIST", changed, "FILENAME", file)), screen, "PLAYLIST_SAVED", null);
            sent = run(screen, intent(screen, "LOAD", "FILENAME", file));
            assertEquals(1, ((Playlist) sent.get(0).getParcelableExtra(X + "PLAYLIST")).getCurrentTrack());

            // A LOAD and a CANCEL queued in one run give a single ERROR broadcast with
            // CANCELLED_LOADING and no loaded playlist.
            check(run(screen, intent(screen, "LOAD", "FILENAME", file), intent(screen, "CANCEL")),
                    screen, "ERROR", "CANCELLED_LOADING");
            // An expand after a cancel reports the cancel alone.
            check(run(screen, intent(screen, "CANCEL"), intent(screen, "EXPAND", "PLAYLIST", build(screen, false))),
                    screen, "ERROR", "CANCELLED_EXPANDING");
        }
        // At least one feed fetch saw Audio22938's manager report that it was expanding.
        assertTrue(expandingWhileFetching);
        // Once the queues have run, none of the managers reports work in progress.
        assertFalse(Audio22935_PlaylistManager.isLoadingOrExpanding(app) || Audio22938_PlaylistManager.isLoadingOrExpanding(app)
                || Audio28813_PlaylistManager.isSavingOrExpanding(app));
        // Reloads the podcast playlist saved in the loop above, which holds the feed's episodes.
        List<Intent> sent = run("Audio22938", intent("Audio22938", "LOAD", "FILENAME", "Audio22938_playlist.json"));
        Playlist podcast = sent.get(0).getParcelableExtra(X + "PLAYLIST");
        assertEquals(4, podcast.size());
        assertEquals("http://media.example.com/ep2.mp3", podcast.getUriAt(2));
        assertEquals("2024", podcast.getItem(2).getYear());
        assertEquals("Show", podcast.getItem(3).getAlbum());
        // The last track comes from the feed; it carries the channel title as its album and may be
        // cached.
        assertTrue(podcast.getItem(3).isCacheable());
    }

    @Test
    public void staleMissingAndUnreadableFilesAreNotLoaded() throws Exception {
        String screen = "Audio28813";
        // Saves a playlist with tracks to p.json, then moves its savedTimeMillis 90,000,000 ms,
        // which is 25 hours, into the past.
        run(screen, intent(screen, "SAVE", "PLAYLIST", build(screen, true), "FILENAME", "p.json"));
        File f = new File(app.getFilesDir(), "p.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        saved.put("savedTimeMillis", System.currentTimeMillis() - 90000000L);
        Files.write(f.toPath(), saved.toString().getBytes("UTF-8"));
        // With no MAX_AGE_MILLISECS the 25-hour-old file is reported STALE; with 0 passed, the
        // next line loads it anyway.
        check(run(screen, intent(screen, "LOAD", "FILENAME", "p.json")), screen, "PLAYLIST_NOT_LOADED", "STALE");
        check(run(screen, intent(screen, "LOAD", "FILENAME", "p.json", "MAX_AGE_MILLISECS", 0L)), screen, "PLAYLIST_LOADED", null);
        // A missing file reports NOT_FOUND.
        check(run(screen, intent(screen, "LOAD", "FILENAME", "none.json")), screen, "PLAYLIST_NOT_LOADED", "NOT_FOUND");
        // A truncated JSON object makes the load report ERROR_LOADING rather than NOT_FOUND or
        // STALE.
        FileOutputStream out = new FileOutputStream(f);
        out.write("{\"savedTimeMillis\":".getBytes());
        out.close();
        check(run(screen, intent(screen, "LOAD", "FILENAME", "p.json")), screen, "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
    }

    @Test
    public void unreachableFeedAddsNoTracksAndNoPlaylistIsAnError() throws Exception {
        // With the feed answering 404, expansion still succeeds and keeps only the two tracks from
        // the screen's arrays.
        feedStatus = 404;
        String screen = "Audio22938";
        List<Intent> sent = run(screen, intent(screen, "EXPAND", "PLAYLIST", build(screen, false),
                "FILES_RES_ID", array(screen, "files"), "TITLES_RES_ID", array(screen, "titles"),
                "DESCRIPTIONS_RES_ID", array(screen, "descriptions"), "TRACK_TYPES_RES_ID", array(screen, "types")));
        check(sent, screen, "PLAYLIST_EXPANDED", null);
        assertEquals(2, ((Playlist) sent.get(0).getParcelableExtra(X + "PLAYLIST")).size());
        // An EXPAND with no PLAYLIST extra reports ERROR_EXPANDING.
        check(run(screen, intent(screen, "EXPAND")), screen, "ERROR", "ERROR_EXPANDING");
    }

    @Test
    public void parcelRoundTripKeepsOrderAndState() {
        // The shuffled order, current track and paused state must all come back from the parcel,
        // which is read from position 0.
        Playlist p = build("Audio22935", true);
        p.setPlaylistMode(PlaybackOrder.SHUFFLE);
        p.setCurrentTrack(2);
        p.setPlayerState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertUnchanged(p, (Playlist) Playlist.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void skipLeavesRepeatedTrackAndPreviousStopsOrWrapsAtFirst() {
        // Audio22935's arrays give three tracks, so index 2 is the last one.
        Playlist p = build("Audio22935", true);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.setCurrentTrack(0);
        // A manual skip moves off a track that repeats on its own. Without repeat, previous at
        // track 0 returns true but stays at 0; with repeat all, it wraps to track 2.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(1, p.getCurrentTrack());
        p.setRepeatMode(RepeatMode.OFF);
        p.setCurrentTrack(0);
        assertTrue(p.previous());
        assertEquals(0, p.getCurrentTrack());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentTrack());
    }
}
