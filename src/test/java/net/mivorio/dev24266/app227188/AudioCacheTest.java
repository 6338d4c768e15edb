/*
 * Robolectric tests of the audio cache service's job flow. A test starts the service with an
 * action; runNext then builds whichever service that step queued and runs its work, and last
 * checks the broadcasts sent along the way. A local HttpServer answers every request, and two
 * latches let one test hold a download halfway.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
 * Audio cache jobs against a local HTTP server, reached through the proxy properties for the host
 * name media.example.net.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * The host is never looked up; the proxy properties send the request to the local server.
	 */
	static final String URI = "http://media.example.net/track.mp3";
	/**
	 * Counted down by the server once the first half of a /slow reply is flushed, so the test
	 * knows the download is under way.
	 */
	final CountDownLatch sent = new CountDownLatch(1);
	/**
	 * Holds a /slow reply at its halfway point until counted down or 10 s pass; tearDown counts it
	 * down so no server thread is left waiting.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	Application app;
	HttpServer server;
	/**
	 * Written on the server's thread and read by the test thread, hence volatile.
	 */
	volatile String accept;
	AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			accept = exchange.getRequestHeaders().getFirst("Accept");
			boolean html = path.startsWith("/page");
			// Paths starting with "/page" are served as HTML and every other path as audio.
			exchange.getResponseHeaders().add("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
			// The declared length of 200000 matches the two 100000-byte writes, so a finished
			// download is exactly 200000 bytes.
			exchange.sendResponseHeaders(200, 200000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[100000]);
			out.flush();
			if (path.startsWith("/slow")) {
				sent.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			out.write(new byte[100000]);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Created once per test; start calls its onStartCommand directly instead of going through
		// the system.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// Starts the service next in line (FileDownloader, AudioCacheSaver, AudioCacheLoader) and
	// runs its work
	ServiceController<? extends IntentService> runNext() throws Exception {
		// The service class comes from the intent's component name, so one helper can run
		// whichever job the previous step queued.
		Intent intent = shadowOf(app).getNextStartedService();
		Class<? extends IntentService> c = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
		ServiceController<? extends IntentService> controller = Robolectric.buildService(c, intent).create().startCommand(0, 1);
		// Idling the service looper runs the job on this thread, and idling the main looper then
		// delivers whatever the job posted.
		idle(controller.get());
		return controller;
	}

	static void idle(IntentService s) {
		// mServiceLooper is IntentService's private looper field, reached by reflection.
		shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent last(String action) {
		// Keeps the last match, so a check sees the newest broadcast of that action; returns null
		// when none was sent.
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	Intent start(String action, String extra, String value) {
		// Every job started here asks for autoplay, which the download test expects to see echoed
		// in the finished broadcast.
		Intent intent = new Intent(action).putExtra(extra, value).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true);
		service.onStartCommand(intent, 0, 1);
		return intent;
	}

	@Test
	public void downloadLandsInCacheThenAnswersAlreadyInCache() throws Exception {
		start(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, URI);
		assertEquals("QUEUED", last(AudioCacheService.BROADCAST_STATUS_CHANGE).getStringExtra(AudioCacheService.EXTRA_STATUS));
		runNext();
		String path = last(AudioCacheService.BROADCAST_DOWNLOADING).getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		Intent done = last(AudioCacheService.BROADCAST_DOWNLOADED);
		assertEquals(path, done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		assertTrue(path.startsWith(service.getCacheDirectory()));
		assertEquals(200000, new File(path).length());
		assertEquals("audio/*", accept);
		assertNotNull(last("net.mivorio.dev24266.app227188.FileDownloader.broadcast.PROGRESS"));
		assertTrue(service.isCached(URI));

		start(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, URI);
		assertEquals(path, last(AudioCacheService.BROADCAST_ALREADY_IN_CACHE).getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * With no active network, the download is refused at once and nothing is queued.
	 */
	@Test
	public void noNetworkRefusesDownload() {
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(service.download(URI, false, false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * An HTML reply counts as an error that names the address and the content type; the status
	 * becomes ERROR, no file is left and no finished broadcast is sent.
	 */
	@Test
	public void htmlReplyIsRefusedWithError() throws Exception {
		String uri = "http://media.example.net/page.mp3";
		service.download(uri, false, false);
		runNext();
		Intent error = last(AudioCacheService.BROADCAST_ERROR);
		assertEquals(uri, error.getStringExtra(AudioCacheService.EXTRA_FILE));
		assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
		assertEquals(CacheSource.ERROR, service.getStatus(uri));
		assertFalse(new File(service.getCachedFilePath(uri)).exists());
		assertNull(last(AudioCacheService.BROADCAST_DOWNLOADED));
	}

	/**
	 * The cancel is sent to the same service instance while its worker is held halfway through the
	 * download; afterwards the status is CANCELLED and neither the cached file nor the temporary
	 * file remains.
	 */
	@Test
	public void cancelStopsRunningDownload() throws Exception {
		String uri = "http://media.example.net/slow.mp3";
		service.download(uri, false, false);
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
		// The download blocks inside the service looper, so that looper is idled on a separate
		// thread while the test keeps control.
		Thread worker = new Thread(() -> shadowOf((Looper) ReflectionHelpers.getField(downloader.get(), "mServiceLooper")).idle());
		worker.start();
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheSource.DOWNLOADING, service.getStatus(uri));
		service.cancelDownload(uri);
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
		downloader.withIntent(cancel).startCommand(0, 2);
		// Releasing the held reply lets the blocked download end, so the worker thread can finish
		// and be joined.
		release.countDown();
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheSource.CANCELLED, service.getStatus(uri));
		assertFalse(new File(service.getCachedFilePath(uri)).exists());
		assertFalse(new File(service.getTempPath(uri)).exists());
	}

	/**
	 * A cached file is made by hand, then deleted through the service; the entry remains with
	 * status READY but is no longer cached.
	 */
	@Test
	public void deleteRemovesCachedFile() throws Exception {
		String path = service.generatePath(URI);
		new File(service.getCacheDirectory()).mkdirs();
		new File(path).createNewFile();
		service.setPath(URI, path);
		service.setComplete(URI, true);
		start(AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, URI);
		// The delete result arrives asynchronously, so this polls up to 100 times, 20 ms apart
		// (about 2 s), idling the main looper each time.
		for (int i = 0; i < 100 && last(AudioCacheService.BROADCAST_DELETED) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(path, last(AudioCacheService.BROADCAST_DELETED).getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		assertFalse(new File(path).exists());
		assertEquals(CacheSource.READY, service.getStatus(URI));
		assertFalse(service.isCached(URI));
	}

	/**
	 * Saving writes the cache to a named file; loading it replaces the store with a new object
	 * whose entry matches the saved one field for field.
	 */
	@Test
	public void savedCacheLoadsBackEqual() throws Exception {
		service.setPath(URI, "/x/a.mp3");
		service.updateItem(URI, 4200, CacheSource.PAUSED);
		service.setComplete(URI, true);
		start(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "test.dat");
		runNext();
		assertEquals("test.dat", last("net.mivorio.dev24266.app227188.AudioCache.broadcast.SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
		AudioCacheStore saved = service.cache;
		start(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "test.dat");
		runNext();
		assertNotNull(last("net.mivorio.dev24266.app227188.AudioCache.broadcast.LOADED"));
		assertNotSame(saved, service.cache);
		CacheItem item = service.getItem(URI);
		CacheItem before = saved.getItem(URI);
		assertEquals(before.progress, item.progress);
		assertEquals(before.status, item.status);
		assertEquals(before.complete, item.complete);
		assertEquals(before.path, item.path);
		assertEquals(4200, item.progress);
	}

	@Test
	public void switchCacheSavesOneAndLoadsTheOther() throws Exception {
		// After the first switch one queued job is run, and after each later switch two; an entry
		// set under a.dat is absent under b.dat and returns when a.dat is loaded again.
		service.switchCache("a.dat");
		runNext();
		service.setPath(URI, "/x/a.mp3");
		service.switchCache("b.dat");
		runNext();
		runNext();
		assertEquals("b.dat", service.loadedFileName);
		assertFalse(service.contains(URI));
		service.switchCache("a.dat");
		runNext();
		runNext();
		assertEquals("/x/a.mp3", service.getCachedFilePath(URI));
		assertTrue(app.getFileStreamPath("b.dat").exists());
	}
}
