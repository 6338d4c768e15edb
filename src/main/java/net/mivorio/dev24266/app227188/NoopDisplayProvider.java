/*
 * A placeholder AnimatedBanner. Each override returns false, null or 0: it cannot be shown,
 * inflated or created as a view, has no layout or stub id, and is reported as disabled.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoopDisplayProvider extends AnimatedBanner {
   @Override
   protected final boolean onViewInflated(View inflatedView) {
      return false;
   }

   @Override
   public final boolean showIn(Activity activity) {
      return false;
   }

   @Override
   public final boolean showAnimated(Activity activity, ViewGroup viewGroup, SlideDirection slideDirection) {
      return false;
   }

   @Override
   public final View createView(LayoutInflater layoutInflater) {
      return null;
   }

   @Override
   protected final int getLayoutId() {
      return 0;
   }

   @Override
   protected final int getViewStubId() {
      return 0;
   }

   @Override
   protected final boolean isEnabled() {
      return false;
   }
}
