/*
 * Completion listener that sets the owning wrapper's state to PLAYBACK_COMPLETED and then passes
 * the notice to the wrapper's completion listener when one is set.
 */
package net.mivorio.dev24266.app227188;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener
{
    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer)
    {
        // update state
        owner.setState(PlayerState.PLAYBACK_COMPLETED);

        // forward notice
        if(owner.completionListener != null)
            owner.completionListener.onCompletion(mediaPlayer);
    }
}
