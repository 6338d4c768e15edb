/*
 * Pager adapter that creates one fragment per cursor row, moving the cursor to the row before
 * asking the subclass for a fragment; an absent or invalid cursor means zero pages. Each fragment
 * made by instantiateItem is mapped to its row's _id until destroyItem removes it. getItemPosition
 * turns that id into a position through positionIds, so a page keeps its place only while
 * positionIds holds its id.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {

	protected Context context;
	protected Cursor cursor;
	protected boolean cursorValid;
	protected int idColumn;
	protected HashMap itemPositions;
	protected SparseIntArray positionIds;

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column;
	 * with a null cursor, idColumn stays -1 and cursorValid false.
	 */
	public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		this.itemPositions = new HashMap();
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		this.cursorValid = cursorPresent;
		this.context = context;
		int i = -1;
		if (cursorPresent) {
			i = cursor.getColumnIndexOrThrow("_id");
		}
		this.idColumn = i;
	}

	public abstract Fragment newFragment(Context context, Cursor cursor);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		this.itemPositions.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.cursorValid) {
			count = this.cursor.getCount();
		}
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (this.cursorValid) {
			Cursor cursor = this.cursor;
			cursor.moveToPosition(position);
			fragment = newFragment(this.context, cursor);
		}
		return fragment;
	}

	/**
	 * FragmentPagerAdapter builds its fragment tags from this id, so a row's fragment is found
	 * again as long as its _id stays the same.
	 */
	public long getItemId(int position) {
		// Falls back to the position when the cursor is invalid or the row is missing.
		long id = position;
		if (this.cursorValid && this.cursor.moveToPosition(position)) {
			id = this.cursor.getInt(this.idColumn);
		}
		return id;
	}

	@Override
	public int getItemPosition(Object object) {
		Integer itemPosition = (Integer) itemPositions.get(object);
		if (itemPosition == null) {
			// With POSITION_NONE the pager removes the item and creates it again.
			// The lookup goes from fragment to row id, then from row id to position, and a miss at
			// either step gives POSITION_NONE.
			return POSITION_NONE;
		}
		if (positionIds == null) {
			return POSITION_NONE;
		}
		return positionIds.get(itemPosition, POSITION_NONE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The id recorded here is what getItemPosition later looks up; a position the cursor
		// cannot reach throws instead of mapping another row.
		if (this.cursorValid) {
			if (!this.cursor.moveToPosition(position)) {
				throw new IllegalStateException(new StringBuilder().append("couldn't move cursor to position ").append(position).toString());
			}
			int itemId = this.cursor.getInt(this.idColumn);
			Object instantiatedItem = super.instantiateItem(container, position);
			itemPositions.put(instantiatedItem, itemId);
			return instantiatedItem;
		}
		throw new IllegalStateException("this should only be called when the cursor is valid");
	}
}
