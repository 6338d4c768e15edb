/*
 * A two-method interface; whoever implements it keeps the fallback position that these calls reset
 * and advance.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;

/**
 * Told by a banner's owner to start the fallback walk again or to try the next network in it.
 */
public interface BannerListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(View view);
}
