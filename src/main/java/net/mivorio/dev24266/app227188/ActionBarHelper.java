/*
 * Holds a static table that maps each screen activity to a title string and an icon slot, and
 * helpers that push those values into a Sherlock action bar. A screen finds its own index once
 * with getThemeIndex and then passes it to applyTheme, applyTitle or getTitle. Every helper
 * range-checks the index, so the -1 of an unlisted screen falls back to the app name or leaves the
 * bar unchanged.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Keeps the app's screens, each with its title and its icon in R.array.activity_icons, and sets
 * up a screen's action bar from them. A screen's theme index is its place in SCREENS.
 */
final class ActionBarHelper {
	/**
	 * These are positions in R.array.activity_icons, not drawable ids. Several screens share one
	 * slot: all three audio screens use slot 0, so they show the same icon.
	 */
	private static final int ICON_AUDIO = 0, ICON_FEED = 1, ICON_PAGE = 2, ICON_ABOUT = 3, ICON_PDF = 4;

	/**
	 * getThemeIndex searches this array by class on every call. A screen missing from it gets -1,
	 * which gives it the app-name title and no icon.
	 */
	static final BaseItem[] SCREENS = {
		screen(Audio22935.class, R.string.title_audio22935, ICON_AUDIO),
		screen(Audio22938.class, R.string.title_audio22938, ICON_AUDIO),
		screen(Audio28813.class, R.string.title_audio28813, ICON_AUDIO),
		screen(Youtube36687.class, R.string.title_youtube36687, ICON_FEED),
		screen(Youtube36688.class, R.string.title_youtube36688, ICON_FEED),
		screen(Youtube36689.class, R.string.title_youtube36689, ICON_FEED),
		screen(Youtube36690.class, R.string.title_youtube36690, ICON_FEED),
		screen(Custompage75422.class, R.string.title_custompage75422, ICON_PAGE),
		screen(Custompage75437.class, R.string.title_custompage75437, ICON_PAGE),
		screen(About19701.class, R.string.title_about19701, ICON_ABOUT),
		screen(Pdf7902.class, R.string.title_pdf7902, ICON_PDF),
	};

	private ActionBarHelper() {
	}

	/**
	 * Fills a DefaultListItem through the BaseItem fields; the helpers below read titleId and
	 * iconIndex back from it.
	 */
	private static BaseItem screen(Class<?> activityClass, int titleId, int iconIndex) {
		BaseItem item = new DefaultListItem();
		item.activityClass = activityClass;
		item.titleId = titleId;
		item.iconIndex = iconIndex;
		return item;
	}

	/**
	 * The activity's place in SCREENS, or -1 for a screen that is not listed.
	 */
	static int getThemeIndex(Activity activity) {
		for (int i = 0; i < SCREENS.length; i++) {
			// Classes are compared with ==, so a subclass of a listed activity does not match and
			// gets -1.
			if (SCREENS[i].activityClass == activity.getClass()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The screen's title; the app's name for an index outside SCREENS.
	 */
	static String getTitle(Context context, int themeIndex) {
		if (themeIndex < 0 || themeIndex >= SCREENS.length) {
			return context.getString(R.string.app_name);
		}
		return context.getString(SCREENS[themeIndex].titleId);
	}

	static void setDisplayHomeAsUp(ActionBar actionBar, boolean showHomeAsUp) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	/**
	 * Shows the screen's icon in the action bar.
	 */
	static void applyTheme(ActionBar actionBar, int themeIndex) {
		if (actionBar != null && themeIndex >= 0 && themeIndex < SCREENS.length) {
			// The drawable is fetched before recycle, because a recycled TypedArray must not be
			// read again.
			TypedArray icons = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_icons);
			actionBar.setIcon(icons.getDrawable(SCREENS[themeIndex].iconIndex));
			icons.recycle();
		}
	}

	/**
	 * Shows the screen's title in the action bar.
	 */
	static void applyTitle(ActionBar actionBar, int themeIndex) {
		if (actionBar != null && themeIndex >= 0 && themeIndex < SCREENS.length) {
			actionBar.setTitle(SCREENS[themeIndex].titleId);
		}
	}

	/**
	 * The home button leaves the screen; other items are left to the screen.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		// Only android.R.id.home is consumed. A false return lets callers such as Audio22935 pass
		// the item on to their superclass.
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
