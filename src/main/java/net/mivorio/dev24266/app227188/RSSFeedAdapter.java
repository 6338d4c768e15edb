/*
 * Backs the feed list with the entry Bundles and binds each row in getView. Rows are recycled
 * through convertView, so every field, the thumbnail's visibility included, is set again on each
 * call.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Feed entries in rows of the given layout: title, date and, where the row has one and thumbnails
 * are shown, the thumbnail, which Picasso loads.
 */
public class RSSFeedAdapter extends ArrayAdapter<Bundle> {

	private final int rowLayout;
	private final boolean showThumbnail;

	public RSSFeedAdapter(Context context, int rowLayout, List<Bundle> entries, boolean showThumbnail) {
		super(context, rowLayout, entries);
		this.rowLayout = rowLayout;
		this.showThumbnail = showThumbnail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only new rows are inflated. They are not attached
		// to parent, because the list adds them itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		Bundle entry = getItem(position);
		((TextView) row.findViewById(R.id.rss_entry_title)).setText(entry.getString(RSSActivityBase.TITLE));
		((TextView) row.findViewById(R.id.rss_entry_date)).setText(entry.getString(RSSActivityBase.DATE));
		ImageView thumbnail = (ImageView) row.findViewById(R.id.rss_entry_thumbnail);
		// Layouts without a thumbnail view skip this block. With showThumbnail off, url is null,
		// which hides the view.
		if (thumbnail != null) {
			String url = showThumbnail ? entry.getString(RSSActivityBase.THUMBNAIL) : null;
			thumbnail.setVisibility(url != null ? View.VISIBLE : View.GONE);
			// Loading null clears the row's picture and any earlier request for it
			Picasso.with(getContext()).load(url).into(thumbnail);
		}
		return row;
	}
}
