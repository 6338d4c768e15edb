/*
 * Each constant pairs a record flag with the set of PlayerStates in which the call is legal.
 * isValidIn lets the wrapper check a call before making it, and shouldRecord says whether to keep
 * the call as the last command. NONE is legal in no state and is never recorded.
 */
package net.mivorio.dev24266.app227188;

import java.util.EnumSet;

import static net.mivorio.dev24266.app227188.PlayerState.*;

/**
 * The MediaPlayer calls the wrapper makes, each with the PlayerStates Android's MediaPlayer state
 * diagram allows it in. Queries are not recorded as the last command.
 */
public enum MediaPlayerAction
{
    /**
     * The empty set makes isValidIn return false for every state.
     */
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
    PREPARE_ASYNC(true, EnumSet.of(INITIALIZED, STOPPED)),
    START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    /**
     * RESET also lists ERROR, so it can be used to leave ERROR.
     */
    RESET(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR)),
    /**
     * complementOf covers every PlayerState except RELEASED, including any constant added to
     * PlayerState later.
     */
    RELEASE(true, EnumSet.complementOf(EnumSet.of(RELEASED))),
    SET_VOLUME(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * Unlike the other queries, this leaves out IDLE and INITIALIZED, where nothing has been
     * prepared yet.
     */
    GET_DURATION(false, EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED));

    private final boolean record;
    /**
     * The set passed in is held by reference and shared by the constant for the life of the
     * process.
     */
    private final EnumSet<PlayerState> validStates;

    MediaPlayerAction(boolean record, EnumSet<PlayerState> validStates)
    {
        this.record = record;
        this.validStates = validStates;
    }

    // whether the wrapper keeps this action as its last command
    final boolean shouldRecord()
    {
        return record;
    }

    // whether MediaPlayer accepts this call in the given state
    final boolean isValidIn(PlayerState state)
    {
        return validStates.contains(state);
    }
}
