/*
 * Pull-to-refresh callback that holds its screen and forwards every pull straight to that screen's
 * loadFeed, adding no logic of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * Reloads the feed of Youtube36687 when its list is pulled down.
 */
final class Youtube36687RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final Youtube36687 activity;

	Youtube36687RefreshListener(Youtube36687 activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.loadFeed();
	}
}
