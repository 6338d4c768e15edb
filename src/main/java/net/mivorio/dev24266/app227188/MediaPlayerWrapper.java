package net.mivorio.dev24266.app227188;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

// wraps a MediaPlayer, tracks its state and forwards its notices
// NOTE: this class is not thread-safe
public final class MediaPlayerWrapper
{
    // fields
    MediaPlayer player = null;
    /**
     * state mirrors the MediaPlayer lifecycle and canPerform judges every action by it, so it must
     * be updated after each call that changes the player.
     */
    PlayerState state = PlayerState.IDLE;
    private PlayerController controller = null;
    DataSourceType sourceType = DataSourceType.NONE;
    String dataSource = "";

    /**
     * The internal listeners are built once and reattached in releasePlayer, so state tracking
     * carries over to each new MediaPlayer.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

    private PlayerObserver playerObserver = null;
    private StateObserver stateObserver = null;

    MediaPlayerAction command = MediaPlayerAction.NONE;

    // listeners
    MediaPlayer.OnPreparedListener preparedListener = null;
    /**
     * Caller listeners; the forwarders read them when each event fires, after the state has been
     * updated.
     */
    MediaPlayer.OnCompletionListener completionListener = null;
    MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private MediaPlayer.OnInfoListener infoListener = null;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = null;

    /**
     * Self-timing for streams: playStartMillis of 0 means the clock is not running, and the played
     * time so far sits in accumulatedPositionMs.
     */
    private long accumulatedPositionMs = 0L;
    long playStartMillis = 0L;
    boolean timingEnabled = false;

    // methods

    MediaPlayerWrapper()
    {
        // create a player
        player = new MediaPlayer();

        // add internal listeners to track state and forward notices
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    // sets volume
    public final void setVolume(float left, float right)
    {
        // The command is recorded before the state check, so an attempt counts even when it then
        // throws.
        recordCommand(MediaPlayerAction.SET_VOLUME);

        // if we can't perform this action now, throw an exception
        if (!canPerform(MediaPlayerAction.SET_VOLUME))
            throw new IllegalStateException();

        // invoke
        player.setVolume(left, right);
    }

    // seeks to the specified time within the media
    public final void seekTo(int mSec)
    {
        recordCommand(MediaPlayerAction.SEEK_TO);

        // if we can't perform this action now, throw an exception
        if(!canPerform(MediaPlayerAction.SEEK_TO))
            throw new IllegalStateException();

        // invoke
        player.seekTo(mSec);

        // if we're tracking just store it
        if(timingEnabled)
        {
            accumulatedPositionMs = mSec;
            // A seek restarts the count from the target; the clock restarts now only while
            // STARTED, otherwise 0 leaves it stopped.
            playStartMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0L;
        }
    }

    // sets the DataSource using the path to a local file or the URL to a remote resource using
    // default headers and cookies
    public final void setDataSource(String path) throws IOException
    {
        recordCommand(MediaPlayerAction.SET_DATA_SOURCE);

        // ensure we're in the valid state
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();

        try
        {
            // invoke and update state
            player.setDataSource(path);

            // update our state
            sourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;

            // INITIALIZED must be set before isStreamingUrl runs, because that check returns false
            // unless isActive() already holds.
            setState(PlayerState.INITIALIZED);

            // if this is a streaming source, enable computing the position ourselves
            timingEnabled = isStreamingUrl();
        }
        catch(IllegalArgumentException e)
        {
            // Any failure leaves the wrapper in ERROR and rethrows the same exception; reset() is
            // the way back to IDLE.
            setState(PlayerState.ERROR);
            throw e; // pass along to caller
        }
        catch(IllegalStateException e)
        {
            setState(PlayerState.ERROR);
            throw e; // pass along to caller
        }
        catch(IOException e)
        {
            setState(PlayerState.ERROR);
            throw e; // pass along to caller
        }
    }

    // sets the DataSource to a range of a file descriptor, such as a bundled asset
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException
    {
        recordCommand(MediaPlayerAction.SET_DATA_SOURCE);

        // ensure we're in the valid state
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();

        try
        {
            // invoke and update state
            player.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(PlayerState.INITIALIZED);
            timingEnabled = false;
        }
        catch(IllegalArgumentException e)
        {
            setState(PlayerState.ERROR);
            throw e; // pass along to caller
        }
        catch(IOException e)
        {
            setState(PlayerState.ERROR);
            throw e; // pass along to caller
        }
    }

    // prepares the player in the background; the prepared listener is told when it is done
    public final void prepareAsync()
    {
        recordCommand(MediaPlayerAction.PREPARE_ASYNC);

        // if we can't perform this action now, throw an exception
        if(!canPerform(MediaPlayerAction.PREPARE_ASYNC))
            throw new IllegalStateException();

        // update state first, a prepared notice may follow at once
        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    // starts or resumes playback
    public final void start()
    {
        recordCommand(MediaPlayerAction.START);

        // if we can't perform this action now, throw an exception
        if(!canPerform(MediaPlayerAction.START))
            throw new IllegalStateException();

        // invoke
        player.start();

        // if we're tracking, start the clock
        if(timingEnabled && playStartMillis == 0L)
            playStartMillis = System.currentTimeMillis();

        // update state
        setState(PlayerState.STARTED);
    }

    // returns the duration of the media in msec, -1 if it isn't known now
    public final int getDuration()
    {
        recordCommand(MediaPlayerAction.GET_DURATION);

        // if we can't perform this action now, return -1
        if(!canPerform(MediaPlayerAction.GET_DURATION))
            return -1;

        // invoke
        return player.getDuration();
    }

    // releases the player for good; the wrapper is unusable afterwards
    public final void release()
    {
        recordCommand(MediaPlayerAction.RELEASE);

        // invoke
        player.release();

        // update state
        setState(PlayerState.RELEASED);
    }

    // records the specified command if the action is one to be kept
    final void recordCommand(MediaPlayerAction action)
    {
        // Only actions whose shouldRecord() is true replace the last command; the rest leave it
        // unchanged.
        if(action.shouldRecord())
            command = action;

        // the observer currently receives nothing
        if(playerObserver != null)
        {
            PlayerObserver observer = playerObserver;
        }
    }

    // updates the state
    final void setState(PlayerState newState)
    {
        // Setting the current state again does nothing.
        if(newState != state)
        {
            // the observer currently receives nothing
            if(stateObserver != null)
            {
                StateObserver observer = stateObserver;
            }

            state = newState;
        }
    }

    // sets whether the player should loop the media when playback completes or not
    public final void setLooping(boolean looping)
    {
        recordCommand(MediaPlayerAction.SET_LOOPING);

        // if we can't perform this action now, throw an exception
        if(!canPerform(MediaPlayerAction.SET_LOOPING))
            throw new IllegalStateException();

        // invoke
        player.setLooping(looping);
    }

    // tells whether the player is actively working with a file or stream
    public final boolean isActive()
    {
        // False in IDLE, ERROR, STOPPED and RELEASED; STARTED counts only through isPlaying(),
        // which asks the player itself.
        return isPlaying()
            || isPaused()
            || state == PlayerState.INITIALIZED
            || state == PlayerState.PREPARING
            || state == PlayerState.PREPARED
            || state == PlayerState.PLAYBACK_COMPLETED;
    }

    // returns whether the player can currently execute the specified action
    public final boolean canPerform(MediaPlayerAction action)
    {
        return action.isValidIn(state);
    }

    // analyzes the URL currently associated with the player and determines if it's a stream
    public final boolean isStreamingUrl()
    {
        // if we have a source and the source originated as a path or URL
        if(!isActive() || sourceType != DataSourceType.PATH_OR_URL)
            return false;

        String source = dataSource;

        // NOTE: assume that if we can't determine the source is a URL that it's local file
        return
            (source != null && (
                (source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5)))
                || (source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6)))
                || (source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5)))));
    }

    // returns whether the player is currently playing, false if the query isn't allowed now
    public final boolean isPlaying()
    {
        // Unlike the setters, this returns false instead of throwing when the query is not
        // allowed.
        recordCommand(MediaPlayerAction.IS_PLAYING);

        // if we can't perform this action now, return false
        if(!canPerform(MediaPlayerAction.IS_PLAYING))
            return false;

        // invoke
        return player.isPlaying();
    }

    // returns true if the player is paused, false otherwise
    public final boolean isPaused()
    {
        return state == PlayerState.PAUSED;
    }

    // pauses playback
    public final void pause()
    {
        recordCommand(MediaPlayerAction.PAUSE);

        // if we can't perform this action now, throw an exception
        if(!canPerform(MediaPlayerAction.PAUSE))
            throw new IllegalStateException();

        // invoke
        player.pause();

        // if we're tracking, add the time played since the last start
        if(timingEnabled && playStartMillis > 0L)
        {
            // Example: started at clock 10,000 and paused at 13,500 adds 3,500 ms; zeroing the
            // start makes a second pause add nothing.
            accumulatedPositionMs += System.currentTimeMillis() - playStartMillis;
            playStartMillis = 0L;
        }

        // update state
        setState(PlayerState.PAUSED);
    }

    // resets the player to its idle state
    public final void reset()
    {
        // reset runs from any state without a canPerform check.
        recordCommand(MediaPlayerAction.RESET);

        // invoke
        player.reset();

        // if we're tracking reset values
        if(timingEnabled)
        {
            // Only the counters are cleared; timingEnabled keeps its value until the next
            // setDataSource.
            playStartMillis = 0L;
            accumulatedPositionMs = 0L;
        }

        // update state
        setState(PlayerState.IDLE);
    }

    // returns the current playback position in msec
    public final int getCurrentPosition()
    {
        recordCommand(MediaPlayerAction.GET_CURRENT_POSITION);

        // if we can't perform this action now, return 0
        if(!canPerform(MediaPlayerAction.GET_CURRENT_POSITION))
            return 0;

        // invoke and check
        int current;
        if (timingEnabled)
        {
            // Once the player reports a nonzero position it is trusted, and self-timing is
            // switched off for this source.
            current = player.getCurrentPosition();

            // if we got a time, zero out our tracker vars
            if(current != 0)
            {
                // remove any flag or accumulation in case they play again
                accumulatedPositionMs = 0L;
                playStartMillis = 0L;

                timingEnabled = false;
            }
            // if the player didn't report a position, compute it
            else if(accumulatedPositionMs > 0L || playStartMillis > 0L)
                current = (int)(accumulatedPositionMs + (playStartMillis > 0L
                    ? (System.currentTimeMillis() - playStartMillis)
                    : 0L));
        }
        else
            current = player.getCurrentPosition();

        return current;
    }

    // creates the PlayerController for this wrapper if one doesn't already exist
    public final PlayerController getController()
    {
        // Created lazily, and the same controller is returned for the life of the wrapper,
        // including after releasePlayer.
        if(controller == null)
            controller = new PlayerController(this);
        return controller;
    }

    // releases the current player and replaces it with a new one, reattaching the listeners
    public final void releasePlayer()
    {
        // release the old player
        player.release();

        // create a new player
        player = new MediaPlayer();

        // reset state, command, and data source
        setState(PlayerState.IDLE);
        // A fresh MediaPlayer starts idle, so state, command and source are cleared to match it.
        command = MediaPlayerAction.NONE;

        // the observer currently receives nothing
        if(playerObserver != null)
        {
            PlayerObserver observer = playerObserver;
        }

        sourceType = DataSourceType.NONE;
        dataSource = "";
        // the old source's self-timing must not count toward the next one
        accumulatedPositionMs = 0L;
        playStartMillis = 0L;

        // attach our internal listeners
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);

        // add listeners
        if(bufferingUpdateListener != null)
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        // Only listeners that were set are copied over; the prepared, completion and error
        // listeners need no copy because the forwarders read them at event time.
        if(infoListener != null)
            player.setOnInfoListener(infoListener);
        if(seekCompleteListener != null)
            player.setOnSeekCompleteListener(seekCompleteListener);
        if(videoSizeChangedListener != null)
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }
}
