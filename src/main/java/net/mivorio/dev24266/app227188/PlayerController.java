/*
 * Holds the MediaPlayerWrapper it was created for; the wrapper builds one lazily.
 */
package net.mivorio.dev24266.app227188;

public final class PlayerController
{
    final MediaPlayerWrapper owner;

    public PlayerController(MediaPlayerWrapper owner)
    {
        this.owner = owner;
    }
}
