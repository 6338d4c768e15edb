/*
 * Prepared listener that sets the owning wrapper's state to PREPARED and then hands the notice to
 * the wrapper's prepared listener, if one is set.
 */
package net.mivorio.dev24266.app227188;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener
{
    final MediaPlayerWrapper owner;

    PreparedForwarder(MediaPlayerWrapper owner)
    {
        this.owner = owner;
    }

    /**
     * State is updated first, so a forwarded listener reading it already sees PREPARED.
     */
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer)
    {
        // update state
        owner.setState(PlayerState.PREPARED);

        // forward notice
        if (owner.preparedListener != null)
            owner.preparedListener.onPrepared(mediaPlayer);
    }
}
