/*
 * ViewPager that leaves horizontal drags to an ExtendedWebView while that view can still scroll.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Negating dx asks the web view whether it can scroll against the drag; if it can, the
        // pager does not change pages.
        return v instanceof ExtendedWebView ? ((ExtendedWebView) v)
                .canScrollInDirection(-dx) : super.canScroll(v, checkV, dx, x, y);
    }
}
