/*
 * Backs a share menu item with ActivityChooserModel instances looked up by context and history
 * file name, so each method works on whichever model historyFileName names when it runs.
 * onCreateActionView builds a chooser view over that model, and onPrepareSubMenu fills a submenu
 * from the same model. A submenu click maps the item id back to a model index and launches the
 * returned intent. When callback is set, setHistoryFileName also installs a listener that reports
 * the chosen intent before starting it.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {

	/**
	 * setHistoryFileName installs the choose listener only when this is non-null, so it must be
	 * set before that call.
	 */
	OnShareTargetSelectedListener callback;

	private OnChooseActivityListener chooseListener;

	/**
	 * Listener for the event of selecting an activity.
	 */
	private class ShareChooseActivityListener implements OnChooseActivityListener {

		/**
		 * {@inheritDoc}
		 */
		public boolean onChooseActivity(ActivityChooserModel host, Intent intent) {
			// Tells the callback, which installed this listener, then starts the chosen intent with
			// the provider's context and returns true.
			callback.onShareTargetSelected(ShareActionProvider.this, intent);
			context.startActivity(intent);
			return true;
		}
	}

	/**
	 * Listener for handling menu item clicks.
	 */
	private class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

		/**
		 * {@inheritDoc}
		 */
		public boolean onMenuItemClick(MenuItem item) {
			final int itemId = item.getItemId();
			// The item id is the model index assigned in onPrepareSubMenu, so the activity that
			// was shown at that row is the one chosen; a null intent leaves the click unhandled.
			final Intent launchIntent = ActivityChooserModel.get(context, historyFileName)
					.chooseActivity(itemId);
			if (launchIntent != null) {
				context.startActivity(launchIntent);
				return true;
			}
			return false;
		}
	}

	final Context context;

	private int maxVisibleItems = 4;

	private final ShareMenuItemClickListener menuClickListener = new ShareMenuItemClickListener();

	String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Sets the intent to share on the chooser model of the current history
	 * file.
	 */
	public final void attachIntent(Intent intent) {
		// Uses the file name current at call time; changing it later leaves this intent on the old
		// model.
		ActivityChooserModel.get(context, historyFileName).setIntent(intent);
	}

	/**
	 * Sets the file name of the history file from which to load historical
	 * intents. By default "share_history.xml" is used.
	 * 
	 * @param historyFileName
	 *            The history file name.
	 */
	public final void setHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
		if (callback != null) {
			if (chooseListener == null) {
				chooseListener = new ShareChooseActivityListener();
			}
			ActivityChooserModel.get(context, historyFileName).setOnChooseActivityListener(chooseListener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateActionView() {
		ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);

		ActivityChooserView activityChooserView = new ActivityChooserView(context);
		activityChooserView.setActivityChooserModel(dataModel);

		TypedValue outTypedValue = new TypedValue();
		// Resolves the share icon through the theme; resolving references makes resourceId name
		// the final drawable.
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
		Drawable drawable = context.getResources().getDrawable(outTypedValue.resourceId);
		activityChooserView.setExpandActivityOverflowButtonDrawable(drawable);

		activityChooserView.setProvider(this);
		activityChooserView.setupDefaultActionButton();
		activityChooserView.setupExpandButton();

		return activityChooserView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared first because the submenu is refilled on every prepare.
		subMenu.clear();
		ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);

		PackageManager packageManager = context.getPackageManager();

		final int activityCount = dataModel.getActivityCount();
		// With 6 activities and the cap of 4, indexes 0 to 3 are shown directly.
		final int maxItemCount = Math.min(activityCount, maxVisibleItems);
		for (int i = 0; i < maxItemCount; i++) {
			ResolveInfo activity = dataModel.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(menuClickListener);
		}

		// Only when some were cut off, a see-all submenu with id maxItemCount lists every activity
		// again, all 6 in the example, each keyed by its model index.
		if (maxItemCount < activityCount) {
			SubMenu expandedActivities = subMenu.addSubMenu(0, maxItemCount, maxItemCount,
					context.getString(R.string.abs__activity_chooser_view_see_all));
			for (int i = 0; i < activityCount; i++) {
				ResolveInfo activity = dataModel.getActivity(i);
				expandedActivities.add(0, i, i, activity.loadLabel(packageManager))
						.setIcon(activity.loadIcon(packageManager))
						.setOnMenuItemClickListener(menuClickListener);
			}
		}
	}
}
