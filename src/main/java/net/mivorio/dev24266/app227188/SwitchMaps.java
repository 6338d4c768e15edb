/*
 * Maps enum ordinals to fixed case numbers, so switches over PlaybackOrder, PlaylistStatus,
 * PlaybackState and RepeatMode can be done on an int. Each array is sized from its enum's values()
 * when the class loads. Any ordinal that is never assigned stays 0, which matches no case.
 */
package net.mivorio.dev24266.app227188;

final class SwitchMaps {
   static final int[] PLAYBACK_ORDER = new int[PlaybackOrder.values().length];
   static final int[] PLAYLIST_STATUS;
   static final int[] PLAYBACK_STATE;
   static final int[] REPEAT_MODE;

   // Constants missing at runtime are skipped.
   static {
      try {
         PLAYBACK_ORDER[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYBACK_ORDER[PlaybackOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Each array is created just before its entries are filled, because these final fields can
      // only be assigned inside this block.
      PLAYLIST_STATUS = new int[PlaylistStatus.values().length];

      try {
         PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      PLAYBACK_STATE = new int[PlaybackState.values().length];

      // For example, if Paused were the fourth declared constant, PLAYBACK_STATE[3] would hold 4,
      // and a switch on that value would reach the case for Paused.
      try {
         PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      REPEAT_MODE = new int[RepeatMode.values().length];

      try {
         REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
