/*
 * Builds four tables at class load that turn an enum constant's ordinal into a small case number
 * for switch statements over PlaybackOrder, PlaylistStatus, PlaybackState and RepeatMode. Each
 * array is sized from values().length, so any constant not named keeps 0. Each assignment sits in
 * its own try block catching NoSuchFieldError, so a constant missing at run time leaves its slot
 * at 0 while the rest are still filled.
 */
package net.mivorio.dev24266.app227188;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps
{
  /**
   * Each array is indexed by ordinal and holds 1-based case numbers, with 0 meaning no case. For
   * example, PlaybackOrder.SHUFFLE maps to 2.
   */
  static final int[] PLAYBACK_ORDER = new int[PlaybackOrder.values().length];
  /**
   * The remaining three arrays are created inside the static block, each just before its own
   * entries are filled.
   */
  static final int[] PLAYLIST_STATUS;
  static final int[] PLAYBACK_STATE;
  static final int[] REPEAT_MODE;

  static
  {
    try
    {
      PLAYBACK_ORDER[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYBACK_ORDER[PlaybackOrder.SHUFFLE.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
    // PlaybackState numbers run Preparing 1, Stopped 2, Playing 3, Paused 4, whatever the
    // constants' ordinals are.
    PLAYBACK_STATE = new int[PlaybackState.values().length];
    try
    {
      PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
    try
    {
      PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
    } catch(NoSuchFieldError e) {}
    // For example, RepeatMode.ALL_TRACKS maps to 3, while any RepeatMode constant not named here
    // maps to 0.
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    } catch(NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch(NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch(NoSuchFieldError e) {}
  }
}
