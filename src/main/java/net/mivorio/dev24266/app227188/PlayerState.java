/*
 * States a wrapped player passes through, from IDLE to RELEASED, including ERROR.
 */
package net.mivorio.dev24266.app227188;

public enum PlayerState
{
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED;
}
