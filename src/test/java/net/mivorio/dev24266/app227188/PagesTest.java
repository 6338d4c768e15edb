package net.mivorio.dev24266.app227188;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	static final Class[] PAGES = { Custompage75422.class, Custompage75437.class };

	// Starts the screen through the intent its launcher row starts.
	static <T extends Activity> T start(Class<T> screen) {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		int row = 0;
		// The row index equals the list position. The screen must appear in SCREENS, or the loop
		// runs off the end of the array.
		while (ActionBarHelper.SCREENS[row].activityClass != screen) {
			row++;
		}
		shadowOf(launcher.getListView()).performItemClick(row);
		return Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webView1);
	}

	static Intent started(Activity activity) {
		// Idling first lets any start posted to the main looper run before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pageLoadsItsBundledContent() throws Exception {
		for (Class page : PAGES) {
			Activity activity = start(page);
			String url = shadowOf(web(activity)).getLastLoadedUrl();
			assertEquals(activity.getString(page == PAGES[0] ? R.string.Custompage75422_webview_content
					: R.string.Custompage75437_webview_content), url);
			// Removing the asset prefix leaves the path inside the APK's assets folder.
			InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()));
			// The \A delimiter makes the whole stream a single token.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html.contains("href=\"mailto:") && html.contains(".pdf\""));
		}
	}

	@Test
	public void refreshReloadsAndProgressShowsWhileLoading() {
		for (Class page : PAGES) {
			Activity activity = start(page);
			// The menu is reached through private ActionBarSherlock fields by reflection.
			Menu menu = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mSherlock"), "mMenu");
			ShadowWebView web = shadowOf(web(activity));
			((SherlockActivity) activity).onOptionsItemSelected(menu.findItem(R.id.refresh));
			assertEquals(1, web.getReloadInvocations());

			WebViewClient client = web.getWebViewClient();
			// The client callbacks are called directly. The refresh item shows an action view
			// while a page loads and loses it when the load finishes.
			client.onPageStarted(web(activity), "http://www.example.com/", null);
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			client.onPageFinished(web(activity), "http://www.example.com/");
			assertNull(menu.findItem(R.id.refresh).getActionView());
		}
	}

	@Test
	public void mailLinkAndDownloadGoToTheAppsThatHandleThem() {
		for (Class page : PAGES) {
			Activity activity = start(page);
			ShadowWebView web = shadowOf(web(activity));
			// A web link stays in the WebView (false), while a mail link is handed to another app
			// (true) through a started view intent.
			assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web(activity), "http://www.example.com/"));
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web(activity), "mailto:info@example.com"));
			Intent mail = started(activity);
			assertEquals(Intent.ACTION_VIEW, mail.getAction());
			assertEquals("mailto:info@example.com", mail.getDataString());

			// The download listener must start an intent carrying the file's URL and MIME type.
			web.getDownloadListener().onDownloadStart("http://www.example.com/files/brochure.pdf", "agent",
					"attachment", "application/pdf", 1000);
			Intent download = started(activity);
			assertEquals("http://www.example.com/files/brochure.pdf", download.getDataString());
			assertEquals("application/pdf", download.getType());
		}
	}

	@Test
	public void backWalksThePageHistoryBeforeLeaving() {
		for (Class page : PAGES) {
			Activity activity = start(page);
			ShadowWebView web = shadowOf(web(activity));
			// With history available, the back key goes back one page and the screen stays open.
			web.setCanGoBack(true);
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(1, web.getGoBackInvocations());
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void savedPageStateKeepsItsViews() {
		for (Class page : PAGES) {
			Bundle state = new Bundle();
			// Built directly rather than through the launcher, since only the saved view state is
			// checked.
			Robolectric.buildActivity(page).setup().saveInstanceState(state);
			assertNotNull(state.getBundle("android:viewHierarchyState"));
		}
	}

	@Test
	public void aboutOpensEachLink() {
		About19701 about = start(About19701.class);
		// views and urls are parallel arrays: index i pairs a view with the URL its click must
		// open.
		int[] views = { R.id.about_website, R.id.about_email, R.id.about_rate };
		int[] urls = { R.string.about19701_website_url, R.string.about19701_email_url, R.string.about19701_rate_url };
		for (int i = 0; i < views.length; i++) {
			about.findViewById(views[i]).performClick();
			Intent intent = started(about);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(about.getString(urls[i]), intent.getDataString());
		}
	}

	static void register(String scheme, String type) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName("com.example." + scheme, "com.example.Viewer");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		if (type != null) {
			filter.addDataType(type);
		}
		pm.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void pdfStartsAViewerThatCanReadIt() throws Exception {
		register("content", "application/pdf");
		// From here on, starting an activity fails when nothing resolves the intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Pdf7902 pdf = start(Pdf7902.class);
		Intent intent = started(pdf);
		assertEquals("application/pdf", intent.getType());
		// The read grant lets the viewer open the content URI. Reading its first four bytes
		// confirms the data is a PDF.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = pdf.getContentResolver().openInputStream(intent.getData())) {
			assertEquals("%PDF", new String(new byte[] { (byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read() }));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pdfWithoutViewerOffersTheStore() throws Exception {
		// Only the market scheme resolves, so no PDF viewer is found. Nothing is started, a dialog
		// is shown instead, and its positive button opens the store page.
		register("market", null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Pdf7902 pdf = start(Pdf7902.class);
		assertNull(started(pdf));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse("market://details?id=com.adobe.reader"), started(pdf).getData());
	}
}
