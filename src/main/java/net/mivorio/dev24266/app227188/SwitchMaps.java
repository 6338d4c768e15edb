package net.mivorio.dev24266.app227188;

/**
 * Maps enum ordinals to case numbers starting at 1; 0 means no case.
 */
final class SwitchMaps {
   /**
    * Array sizes come from values().length, so adding a constant does not overflow these arrays.
    */
   static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder = new int[PlaybackOrder.values().length];
   static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus;
   static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState;
   static final int[] $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode;

   // Constants missing at runtime are skipped.
   static {
      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Each array is created just before its entries are filled.
      $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
