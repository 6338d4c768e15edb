/*
 * Keeps one static slot per banner network, each null until an instance is stored, and passes
 * activity lifecycle events to every banner that exists. It also serves as the BannerListener that
 * banners report back to. dispatchStart, dispatchResume and dispatchPause each walk the same eight
 * fields in the same fixed order and skip any that are null. getNextFallbackNetwork advances the
 * shared fallbackIndex and searches the slots up to maxFallbackIndex for a banner. When it finds
 * one, it links the banner back to this listener, inflates the banner's layout into the given view
 * and passes it the inflated view; resetFallbackIndex restarts that search.
 */
package net.mivorio.dev24266.app227188;

import android.app.Activity;
import android.view.View;

public final class AdChainManager implements BannerListener {
   /**
    * Static, so it is shared by every instance. getNextFallbackNetwork increments it before
    * searching, so the first search after a reset starts at index 1; resetFallbackIndex sets it
    * back to 0.
    */
   private static int fallbackIndex = 0;
   /**
    * Each network field is static, so an instance stored here is reached by every dispatch call,
    * whichever activity triggers it; each dispatch method null-checks the field first.
    */
   private static FirstNetworkBanner firstNetwork = null;
   private static BlankPageFragment secondNetwork = null;
   private static BlankDialogFragment thirdNetwork = null;
   private static NoopDisplayProvider fourthNetwork = null;
   private static LeadBoltBanner leadBoltNetwork = null;
   private static FifthNetworkBanner fifthNetwork = null;
   private static NoopBannerProvider sixthNetwork = null;
   private static LastNetworkBanner lastNetwork = null;
   private static final boolean debugEnabled = false;
   private static final boolean testMode = false;
   /**
    * With debugEnabled false this is Math.max(0, 7) = 7; the fallback search gives up once its
    * index passes 7.
    */
   private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 7);
   private static int networkSlot3 = -1;
   private static int networkSlot4 = -1;
   private static int networkSlot5 = -1;
   private static int networkSlot6 = -1;
   private static int networkSlot7 = 0;
   private static int networkSlot8 = -1;
   private static int networkSlot9 = -1;
   private static int networkSlot10 = -1;
   private static int networkSlot11 = -1;
   private static int networkSlot12 = -1;
   private static int networkSlot13 = -1;
   private static int networkSlot14 = -1;
   private static int networkSlot15 = -1;
   private static int networkSlot16 = -1;
   private static int networkSlot17 = -1;
   private static int networkSlot18 = -1;
   private static boolean fallbackStarted = false;

   /**
    * Reached through BannerListener; clears the shared index so the next getNextFallbackNetwork
    * call begins its search at 1 again.
    */
   @Override
   public final void resetFallbackIndex() {
      fallbackIndex = 0;
   }

   /**
    * Calls onAttached on each banner that has been stored, from firstNetwork through lastNetwork;
    * a field that is still null is skipped without error.
    */
   static void dispatchStart(Activity activity) {
      if(firstNetwork != null) {
         FirstNetworkBanner banner = firstNetwork;
         banner.onAttached(activity);
      }

      if(secondNetwork != null) {
         BlankPageFragment banner = secondNetwork;
         banner.onAttached(activity);
      }

      if(thirdNetwork != null) {
         BlankDialogFragment banner = thirdNetwork;
         banner.onAttached(activity);
      }

      if(fourthNetwork != null) {
         NoopDisplayProvider banner = fourthNetwork;
         banner.onAttached(activity);
      }

      if(leadBoltNetwork != null) {
         LeadBoltBanner banner = leadBoltNetwork;
         banner.onAttached(activity);
      }

      if(fifthNetwork != null) {
         FifthNetworkBanner banner = fifthNetwork;
         banner.onAttached(activity);
      }

      if(sixthNetwork != null) {
         NoopBannerProvider banner = sixthNetwork;
         banner.onAttached(activity);
      }

      if(lastNetwork != null) {
         LastNetworkBanner banner = lastNetwork;
         banner.onAttached(activity);
      }

   }

   static void checkInstances() {
      if(firstNetwork != null) {
         FirstNetworkBanner banner = firstNetwork;
      }

      if(secondNetwork != null) {
         BlankPageFragment banner = secondNetwork;
      }

      if(thirdNetwork != null) {
         BlankDialogFragment banner = thirdNetwork;
      }

      if(fourthNetwork != null) {
         NoopDisplayProvider banner = fourthNetwork;
      }

      if(leadBoltNetwork != null) {
         LeadBoltBanner banner = leadBoltNetwork;
      }

      if(fifthNetwork != null) {
         FifthNetworkBanner banner = fifthNetwork;
      }

      if(sixthNetwork != null) {
         NoopBannerProvider banner = sixthNetwork;
      }

      if(lastNetwork != null) {
         LastNetworkBanner banner = lastNetwork;
      }

   }

   /**
    * Same order and null checks as dispatchStart, but forwards onResumed to each stored banner.
    */
   static void dispatchResume(Activity activity) {
      if(firstNetwork != null) {
         FirstNetworkBanner banner = firstNetwork;
         banner.onResumed(activity);
      }

      if(secondNetwork != null) {
         BlankPageFragment banner = secondNetwork;
         banner.onResumed(activity);
      }

      if(thirdNetwork != null) {
         BlankDialogFragment banner = thirdNetwork;
         banner.onResumed(activity);
      }

      if(fourthNetwork != null) {
         NoopDisplayProvider banner = fourthNetwork;
         banner.onResumed(activity);
      }

      if(leadBoltNetwork != null) {
         LeadBoltBanner banner = leadBoltNetwork;
         banner.onResumed(activity);
      }

      if(fifthNetwork != null) {
         FifthNetworkBanner banner = fifthNetwork;
         banner.onResumed(activity);
      }

      if(sixthNetwork != null) {
         NoopBannerProvider banner = sixthNetwork;
         banner.onResumed(activity);
      }

      if(lastNetwork != null) {
         LastNetworkBanner banner = lastNetwork;
         banner.onResumed(activity);
      }

   }

   /**
    * Although the method is named for a pause, each stored banner receives onDetached, in the same
    * order as the other dispatch methods.
    */
   static void dispatchPause(Activity activity) {
      if(firstNetwork != null) {
         FirstNetworkBanner banner = firstNetwork;
         banner.onDetached(activity);
      }

      if(secondNetwork != null) {
         BlankPageFragment banner = secondNetwork;
         banner.onDetached(activity);
      }

      if(thirdNetwork != null) {
         BlankDialogFragment banner = thirdNetwork;
         banner.onDetached(activity);
      }

      if(fourthNetwork != null) {
         NoopDisplayProvider banner = fourthNetwork;
         banner.onDetached(activity);
      }

      if(leadBoltNetwork != null) {
         LeadBoltBanner banner = leadBoltNetwork;
         banner.onDetached(activity);
      }

      if(fifthNetwork != null) {
         FifthNetworkBanner banner = fifthNetwork;
         banner.onDetached(activity);
      }

      if(sixthNetwork != null) {
         NoopBannerProvider banner = sixthNetwork;
         banner.onDetached(activity);
      }

      if(lastNetwork != null) {
         LastNetworkBanner banner = lastNetwork;
         banner.onDetached(activity);
      }

   }

   /**
    * Does nothing for a null view. Otherwise it stores the incremented index before searching, so
    * a later call starts past this one even when no banner was found.
    */
   @Override
   public final void getNextFallbackNetwork(View view) {
      if(view != null) {
         int index = fallbackIndex + 1;
         fallbackIndex = index;
         AnimatedBanner banner;

         // Walk the remaining slots; only LeadBolt is configured as a fallback.
         while(true) {
            // Once the index passes the last slot, the search ends with no banner, and the steps
            // below inflate nothing.
            if(index > maxFallbackIndex) {
               banner = null;
               break;
            }

            // While debugEnabled is false this test passes for every index, so each pass only
            // increments index. Starting from 1, the loop steps through 2 up to 8 and then leaves
            // at the check above with banner null.
            if(!debugEnabled || index != -1) {
               index++;
               continue;
            }

            // The LeadBolt banner is created on first use and kept in the static field, so it is
            // reused and the lifecycle dispatch methods reach it afterwards.
            if(leadBoltNetwork == null) {
               leadBoltNetwork = new LeadBoltBanner();
            }

            banner = leadBoltNetwork;
            break;
         }

         // Setting this manager as the banner's listener lets the banner call back here; the
         // fallback flag marks it as having been picked by this search.
         if(banner != null) {
            banner.listener = this;
            banner.fallback = true;
         }

         if(banner != null) {
            // The banner's own layout id decides what is inflated into the given view;
            // onViewInflated runs only when inflation returned a view.
            View bannerView = ViewUtils.inflateLayout(view, banner.getLayoutId());
            if(bannerView != null) {
               banner.onViewInflated(bannerView);
            }
         }
      }

   }
}
