/*
 * A ListActivity whose rows come from ActionBarHelper.SCREENS through an ArrayAdapter. Each row's
 * text is set from the item's title resource. Its icon is loaded in the background through
 * ImageLoader, with a TaggedImageCallback tied to the row's position. Tapping a row starts that
 * item's activity class. onDestroy recycles the loaded icons.
 */
package net.mivorio.dev24266.app227188;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the app's screens (ActionBarHelper.SCREENS) with their titles and icons and opens the one
 * tapped. The icons come through ImageLoader, one request per row.
 */
public class Launcher extends ListActivity {
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One loader and one memory cache per activity instance; both are created here and
		// released in onDestroy.
		imageLoader = new ImageLoader(new MemoryDrawableCache(this), this);
		setListAdapter(new ArrayAdapter<BaseItem>(this, android.R.layout.activity_list_item, android.R.id.text1, ActionBarHelper.SCREENS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and fills text1 from the item's
				// toString, which the next line replaces with the title.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).titleId);
				ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
				// Clears the icon left over from a recycled row; the tag records which position
				// this view now shows.
				icon.setImageDrawable(null);
				icon.setTag(position);
				loadIcon(getItem(position).iconIndex, new TaggedImageCallback(icon, position));
				return row;
			}
		});
	}

	/**
	 * Queues the request under the worker's lock and runs the worker on a new thread; a worker
	 * that is already running drains the queue, a second one finds it empty.
	 */
	private void loadIcon(int iconIndex, DrawableCallback callback) {
		LoadRequest request = new LoadRequest(imageLoader);
		request.resourceId = iconIndex;
		request.callback = callback;
		// The add happens under the worker's monitor, so it cannot interleave with a worker that
		// is taking requests off the queue.
		synchronized (imageLoader.loadWorker) {
			imageLoader.queue.add(request);
		}
		imageLoader.thread = new Thread(imageLoader.loadWorker);
		imageLoader.thread.start();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The position indexes SCREENS directly, which matches the adapter's order.
		startActivity(new Intent(this, ActionBarHelper.SCREENS[position].activityClass));
	}

	@Override
	protected void onDestroy() {
		imageLoader.recycleIcons();
		super.onDestroy();
	}
}
