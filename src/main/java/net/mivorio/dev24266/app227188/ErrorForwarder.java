/*
 * Error listener that sets the owning wrapper's state to ERROR, then returns what the wrapper's
 * error listener returns, or false when none is set.
 */
package net.mivorio.dev24266.app227188;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener
{
    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper owner)
    {
        this.owner = owner;
    }

    /**
     * A false result tells MediaPlayer the error went unhandled, so it may then call the
     * completion listener.
     */
    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, int what, int extra)
    {
        // update state
        owner.setState(PlayerState.ERROR);

        // forward notice
        return owner.errorListener != null
            ? owner.errorListener.onError(mediaPlayer, what, extra)
            : false;
    }
}
