/*
 * Checks custom widgets in isolation: image zoom driven by synthetic touches, the sliding panel's
 * attribute and saved state, the share provider's ranked targets, and the cursor pager adapter.
 * The touch helpers build events at one fixed point with explicit times, then advance the main
 * looper so gesture timeouts and animations complete. The share test registers fake targets in the
 * package manager and makes the app's services unbindable before building the screen. It first
 * clears the static map of chooser models.
 */
package net.mivorio.dev24266.app227188;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	final Context context = RuntimeEnvironment.getApplication();

	static void touch(View view, int action, long time) {
		// The down time equals the event time and the point is always (100, 100), so repeated taps
		// land on the same spot.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, 100, 0));
	}

	/**
	 * Two 50 ms taps 150 ms apart, close enough to form a double tap; the 600 ms idle lets the
	 * zoom animation finish.
	 */
	static void doubleTap(ImageViewTouch view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now);
		touch(view, MotionEvent.ACTION_UP, now + 50);
		touch(view, MotionEvent.ACTION_DOWN, now + 150);
		touch(view, MotionEvent.ACTION_UP, now + 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void imageZoomsStepwiseOnDoubleTapAndSnapsBackInRange() {
		ImageViewTouch view = new ImageViewTouch(context, null);
		// A 200 by 100 image in a 400 by 400 view.
		view.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		float max = view.getMaxZoom();
		doubleTap(view);
		// Each double tap steps the scale: first 1 + max/3, then max, then back to 1. With max 3,
		// for example, the steps are 2, 3 and 1.
		assertEquals(1 + max / 3, view.getScale(), 0.01f);
		doubleTap(view);
		assertEquals(max, view.getScale(), 0.01f);
		doubleTap(view);
		assertEquals(1, view.getScale(), 0.01f);

		// Zooming past the maximum and then lifting the finger animates back to max; zooming below
		// 1 snaps back to 1.
		view.zoomTo(max * 2, 200, 200);
		touch(view, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(max, view.getScale(), 0.01f);
		view.zoomTo(0.5f, 200, 200);
		touch(view, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, view.getScale(), 0.01f);
	}

	@Test
	public void slidingPanelTakesItsDurationAndKeepsItsOpenState() {
		// The duration attribute given as 700 is read into the duration field.
		SlidingPanel panel = new SlidingPanel(context, Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "700").build());
		assertEquals(700, (int) ReflectionHelpers.getField(panel, "duration"));
		// Saved state is keyed by view id, so both panels need the same id.
		panel.setId(1);
		ReflectionHelpers.setField(panel, "isOpen", true);
		SparseArray<Parcelable> saved = new SparseArray<Parcelable>();
		panel.saveHierarchyState(saved);
		// The saved state goes through a parcel and SavedState.CREATOR before being restored into
		// a fresh panel.
		Parcel parcel = Parcel.obtain();
		saved.get(1).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		saved.put(1, (Parcelable) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel));

		SlidingPanel restored = new SlidingPanel(context, null);
		restored.setId(1);
		restored.restoreHierarchyState(saved);
		assertTrue((Boolean) ReflectionHelpers.getField(restored, "isOpen"));
	}

	@Test
	public void shareItemListsTargetsMostUsedFirstAndSendsTheChosenOne() throws Exception {
		// Models are kept per history file across tests; an earlier test's one writes to its own application.
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ActivityChooserModel.class, "models")).clear();
		// Five fake share targets, each with an activity filter for sending plain text.
		for (int i = 0; i < 5; i++) {
			ComponentName target = new ComponentName("com.example.share" + i, "com.example.Send");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(target);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(target, filter);
		}
		// Binds to the app's services fail, so the screen is built with no service behind them.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, AudioService.class));
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, AudioCacheService.class));
		Audio22935 screen = Robolectric.buildActivity(Audio22935.class).setup().get();
		// The screen's options menu is reached through its mSherlock helper.
		Menu menu = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mSherlock"), "mMenu");
		menu.performIdentifierAction(R.id.share, 0);
		SubMenu targets = menu.findItem(R.id.share).getSubMenu();
		// All five targets appear, and the fifth entry holds a submenu that again lists five.
		assertEquals(5, targets.size());
		assertEquals(5, targets.getItem(4).getSubMenu().size());
		// Choosing item id 3 starts SEND on share3 and records the choice in share_history.xml.
		targets.performIdentifierAction(3, 0);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.share3", sent.getComponent().getPackageName());
		assertTrue(context.getFileStreamPath("share_history.xml").exists());

		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		// After one use, share3 ranks first in the history model.
		provider.onPrepareSubMenu(targets);
		assertEquals(sent.getComponent().getPackageName(), ActivityChooserModel.get(context, "share_history.xml")
				.getActivity(0).activityInfo.packageName);
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		// The default button launches the top-ranked target.
		view.defaultButton.performClick();
		assertEquals("com.example.share3", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		// A callback set on the provider hears of the chosen target.
		Intent[] told = new Intent[1];
		provider.callback = (source, intent) -> told[0] = intent;
		provider.setHistoryFileName("share_history.xml");
		view.defaultButton.performClick();
		assertEquals("com.example.share3", told[0].getComponent().getPackageName());
	}

	// Offered as is, used by no screen: pages from cursor rows in the app's pager, on support-v4 r7
	@Test
	public void cursorPagerMakesOnePagePerRowKeyedByItsId() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MatrixCursor cursor = new MatrixCursor(new String[] {"title", "_id"});
		cursor.addRow(new Object[] {"a", 7});
		cursor.addRow(new Object[] {"b", 9});
		final List<String> made = new ArrayList<String>();
		// The adapter is asked for one fragment per row and records each row's first column.
		CursorPagerAdapter adapter = new CursorPagerAdapter(activity, activity.getSupportFragmentManager(), cursor) {
			@Override
			public Fragment newFragment(Context context, Cursor row) {
				made.add(row.getString(0));
				return new Fragment();
			}
		};
		WebViewPager pager = new WebViewPager(activity, null);
		// Gives the pager a view id, as fragment containers need one.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		pager.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, both rows have been made into pages, in cursor order.
		assertEquals(Arrays.asList("a", "b"), made);
		// Item ids come from the _id column, so row 1 gives 9.
		assertEquals(9, adapter.getItemId(1));
	}
}
