/*
 * Pull-to-refresh callback that holds its screen and forwards every pull straight to that screen's
 * loadFeed, adding no logic of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * Reloads the feed of Youtube36689 when its list is pulled down.
 */
final class Youtube36689RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final Youtube36689 activity;

	Youtube36689RefreshListener(Youtube36689 activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.loadFeed();
	}
}
