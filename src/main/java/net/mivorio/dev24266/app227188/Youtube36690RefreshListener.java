/*
 * Pull-to-refresh callback that holds its screen and forwards every pull straight to that screen's
 * loadFeed, adding no logic of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * Reloads the feed of Youtube36690 when its list is pulled down.
 */
final class Youtube36690RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final Youtube36690 activity;

	Youtube36690RefreshListener(Youtube36690 activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.loadFeed();
	}
}
