/*
 * Each phase, loading, expanding and saving, has running, finished, failed and cancelled states;
 * saving has no cancelled state.
 */
package net.mivorio.dev24266.app227188;

/**
 * Status of a PlaylistManager job. The managers store it by name in shared preferences, so a
 * renamed constant no longer reads back.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
