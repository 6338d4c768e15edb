/*
 * Wraps a ListView and watches its touches to turn a downward drag from the top into a refresh. In
 * onTouch, a press at the top records downY, and each move turns half the drag into pull, which
 * showHeader draws. Releasing past threshold calls setRefreshing and the listener; any other
 * release calls onRefreshComplete. While refreshing is set, every touch passes straight to the
 * list, and only onRefreshComplete clears it.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down past its top. The list's first row is a header that
 * shows the pull and the refresh, so list positions are shifted by one.
 */
public class PullToRefreshListView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Told when the list was pulled far enough and let go.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ListView listView;
	private final LinearLayout header;
	private final TextView headerText;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private boolean pulling = false;
	private int pull = 0;
	/**
	 * -1 means there is no pull start yet. A pull only begins from a y taken while the list was at
	 * its top.
	 */
	private float downY = -1;
	// Pull distance, in pixels, that starts a refresh on release
	private final int threshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, so at density 2 this is 120.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setVisibility(View.GONE);
		header = new LinearLayout(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		listView = new ListView(context);
		// The header is not selectable. It is added before any adapter can be set through
		// getRefreshableView, as older Android versions require for header views.
		listView.addHeaderView(header, null, false);
		listView.setOnTouchListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Shows the list as refreshing, without telling the listener.
	 */
	public void setRefreshing() {
		refreshing = true;
		showHeader(threshold, R.string.rss_refreshing);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
		header.setPadding(0, 0, 0, 0);
	}

	// The header shows as tall as the pull, up to its text's full height and beyond
	private void showHeader(int pull, int textId) {
		headerText.setText(textId);
		headerText.setVisibility(View.VISIBLE);
		header.setPadding(0, pull - threshold, 0, 0);
	}

	/**
	 * The list is at the top when the header row is first and its top edge has not scrolled above
	 * the list. An empty list also counts as at the top.
	 */
	private boolean isAtTop() {
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts its pull from the point where the list reaches the
			// top.
			if (downY < 0 && isAtTop()) {
				downY = event.getY();
			}
			// Only half the finger's travel counts. A 150 px drag gives a pull of 75, which
			// against a 120 px threshold still shows the pull text.
			pull = downY < 0 ? 0 : (int) (event.getY() - downY) / 2;
			if (pull <= 0) {
				// Once a pull has begun, moving back above its start still consumes the moves, so
				// the list does not scroll under the header.
				return pulling;
			}
			if (!pulling) {
				// The list lets go of the press, so no click or long press follows the pull.
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			showHeader(pull, pull >= threshold ? R.string.rss_release_to_refresh : R.string.rss_pull_to_refresh);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (!pulling) {
				return false;
			}
			pulling = false;
			// A cancelled gesture never refreshes, however far it was pulled.
			if (event.getAction() == MotionEvent.ACTION_UP && pull >= threshold) {
				setRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}
