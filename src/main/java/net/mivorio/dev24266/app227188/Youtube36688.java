/*
 * List activity for one RSS feed whose URL comes from a string resource. The base activity does
 * the loading and calls back here for the list view, adapter, row layout, display options and
 * refresh indicator. onCreate wires a pull-to-refresh list before the base onCreate runs. Clicks
 * are mapped to entry indexes through itemOffset. The list scroll state is saved in the bundle and
 * applied again on the next resume.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Youtube36688 extends RSSActivityBase implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

	private PullToRefreshListView pullRefreshList;
	private boolean showMedia = true;
	private boolean showThumbnail = true;
	RSSDisplayMode displayMode = RSSDisplayMode.SHOW_RSS_CONTENT;
	private Parcelable listState = null;
	private int itemOffset = 0;

	@Override
	protected final RSSDisplayMode getDisplayMode() {
		return displayMode;
	}

	@Override
	protected final void setAdapter(RSSFeedAdapter adapter) {
		// Does nothing when the layout has no pull-to-refresh list or it yields no list view.
		if (pullRefreshList != null) {
			final ListView listView = pullRefreshList.getRefreshableView();

			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Youtube36688_rss_feed_url);
	}

	@Override
	protected final boolean isShowMedia() {
		return showMedia;
	}

	@Override
	protected final boolean isShowThumbnail() {
		return showThumbnail;
	}

	@Override
	protected final int getRowLayout() {
		// Both flags default to true, so the media row layout is used unless both are turned off.
		return (showMedia || showThumbnail) ? R.layout.rss_media_entry_row : R.layout.rss_entry_row;
	}

	@Override
	protected final ListView getListView() {
		return pullRefreshList != null ? pullRefreshList.getRefreshableView() : null;
	}

	@Override
	protected final void startRefresh() {
		if (pullRefreshList != null) {
			pullRefreshList.setRefreshing();
		}
	}

	@Override
	protected final void stopRefresh() {
		if (pullRefreshList != null) {
			pullRefreshList.onRefreshComplete();
		}
	}

    @Override
	protected final Class getDetailActivityClass() { return RSSClassicContentActivity.class; }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rss_list_youtube36688);

		// Views are looked up before super.onCreate, so the overrides above already find the list
		// during it.
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Clicked list positions are shifted by one row
		itemOffset--;
		
		if (pullRefreshList != null) {
			pullRefreshList.setOnRefreshListener(new Youtube36688RefreshListener(this));

			ListView listView = pullRefreshList.getRefreshableView();
			if (listView != null) {
				listView.setDivider(new ColorDrawable(getResources().getColor(
						R.color.list_divider_color)));
				listView.setDividerHeight(2);
				// Both listeners are this activity; onItemLongClick returns true so a long press
				// does not also fire a click.
				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// itemOffset is -1 after onCreate, so a tap on position 3 opens entry 2.
		openEntry(itemOffset + position);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		showEntryOptions(itemOffset + position);
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Held until onResume, which runs after this in the lifecycle and applies it to the list.
		listState = savedInstanceState.getParcelable("listState");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Restore the saved list position once
		if (listState != null) {
			if (pullRefreshList != null) {
				ListView listView = pullRefreshList.getRefreshableView();
				listView.onRestoreInstanceState(listState);
			}

			// Cleared so later resumes keep the user's current position.
			listState = null;
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pullRefreshList != null) {
			ListView listView = pullRefreshList.getRefreshableView();
			listState = listView.onSaveInstanceState();
		}
		// If the list is missing, whatever listState still holds, possibly null, is saved instead.
		savedInstanceState.putParcelable("listState", listState);
	}
}
