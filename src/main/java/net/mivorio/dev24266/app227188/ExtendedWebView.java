/*
 * A WebView that can report whether its page can scroll further left or right.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}
	
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * range is the content width minus the visible width. With range 300, direction -1 needs
	 * offset > 0, and direction 1 needs offset < 299. A range of 0 means there is nothing to
	 * scroll.
	 */
	public final boolean canScrollInDirection(int direction) {

		int offset = computeHorizontalScrollOffset();
		int range  = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

		if (range == 0) {
			return false;
		}

		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}

}
