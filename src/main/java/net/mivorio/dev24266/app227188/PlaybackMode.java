/*
 * Two ways media can be handled: streamed, or downloaded then played.
 */
package net.mivorio.dev24266.app227188;

enum PlaybackMode
{
    STREAM,
    DOWNLOAD_AND_PLAY
}
