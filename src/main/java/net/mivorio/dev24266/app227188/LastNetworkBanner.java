/*
 * An AnimatedBanner subclass with no state of its own; what it answers is fixed by these
 * overrides.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the last ad network's banner: the network is not rebuilt. Like the other blank
 * banners, every hook returns 0, false or null, so it never shows anything.
 */
public final class LastNetworkBanner extends AnimatedBanner
{
    @Override
    protected int getLayoutId()
    {
        // Returns no layout resource, since 0 is never a valid Android id.
        return 0;
    }

    @Override
    protected int getViewStubId()
    {
        return 0;
    }

    @Override
    protected boolean onViewInflated(View layout)
    {
        return false;
    }

    @Override
    protected boolean isEnabled()
    {
        // Always reports itself disabled.
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater)
    {
        // Gives no view, so a caller must check for null before adding it anywhere.
        return null;
    }

    @Override
    public boolean showAnimated(Activity owner, ViewGroup insertPoint, SlideDirection direction)
    {
        // The false results of both show methods say that nothing was shown, whatever activity or
        // insert point was passed.
        return false;
    }

    @Override
    public boolean showIn(Activity owner)
    {
        return false;
    }
}
