/*
 * Pull-to-refresh callback that holds its screen and forwards every pull straight to that screen's
 * loadFeed, adding no logic of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * Reloads the feed of Youtube36688 when its list is pulled down.
 */
final class Youtube36688RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final Youtube36688 activity;

	Youtube36688RefreshListener(Youtube36688 activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.loadFeed();
	}
}
