/*
 * Checks that the launcher lists exactly one row per declared activity except the launcher and the
 * entry screen. Every row must get a non-empty, distinct title and an icon, and tapping it must
 * start a screen that can then be built. StartApp's server runs around each test because opening a
 * feed screen starts loading its feed.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private HttpServer server;

	// The feed screens load their feeds as they open
	@Before
	public void serveNothing() throws Exception {
		server = StartApp.serveNothing();
	}

	@After
	public void stopServer() {
		StartApp.stop(server);
	}

	@Test
	public void listsEveryScreenAndOpensTheTappedOne() throws Exception {
		// Gives any screen that plays media a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartApp.bindServices();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ListView list = launcher.getListView();
		List<String> screens = new ArrayList<>();
		for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(launcher.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (!info.name.endsWith(".Launcher") && !info.name.endsWith(".RSSClassicContentActivity")) {
				screens.add(info.name);
			}
		}
		assertEquals(screens.size(), list.getAdapter().getCount());
		View[] rows = new View[screens.size()];
		for (int i = 0; i < rows.length; i++) {
			// Passing null inflates a fresh row each time, and the rows are kept so the icon loads
			// arrive in these same views.
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		// The icons load on worker threads, one queue served in order, and arrive through the main looper.
		for (int i = 0; i < 200 && icon(rows[rows.length - 1]) == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < rows.length; i++) {
			String title = ((TextView) rows[i].findViewById(android.R.id.text1)).getText().toString();
			assertNotNull(title, icon(rows[i]));
			shadowOf(list).performItemClick(i);
			Intent intent = shadowOf(launcher).getNextStartedActivity();
			String screen = intent.getComponent().getClassName();
			// Each started screen is removed, so the final check fails if any declared screen was
			// never reached from a row.
			screens.remove(screen);
			// titles.add returns false for a repeated title, and the message names the screen and
			// title involved.
			assertTrue(screen + " " + title, !title.isEmpty() && titles.add(title));
			Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup();
		}
		assertEquals(new ArrayList<String>(), screens);
	}

	private static Object icon(View row) {
		return ((ImageView) row.findViewById(android.R.id.icon)).getDrawable();
	}
}
