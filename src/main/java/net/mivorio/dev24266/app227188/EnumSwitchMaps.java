package net.mivorio.dev24266.app227188;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps
{
  /**
   * Each array is indexed by ordinal and holds 1-based case numbers, with 0 meaning no case. For
   * example, PlaybackOrder.SHUFFLE maps to 2.
   */
  static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder = new int[PlaybackOrder.values().length];
  static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus;
  static final int[] $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState;
  static final int[] $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode;

  static
  {
    // Each entry is guarded separately, so a constant absent at run time leaves its slot at 0
    // instead of failing class initialization.
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
    // Array sizes come from values(), so they always match the enums' lengths at run time.
    $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch(NoSuchFieldError e) {}
    $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      $SwitchMap$net$mivorio$dev24266$app227188$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
  }
}
