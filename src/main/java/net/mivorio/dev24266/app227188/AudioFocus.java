package net.mivorio.dev24266.app227188;

/**
 * Which audio focus the player holds, from none to full.
 */
enum AudioFocus {
    NoFocusNoDuck,    // we don't have audio focus, and can't duck
    NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
    Focused           // we have full audio focus
}
