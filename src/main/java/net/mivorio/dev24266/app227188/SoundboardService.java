/*
 * Configures the generic audio service for one-shot sounds. It supplies fixed action strings,
 * leaves every progress, title and playback hook empty, and routes start intents to the matching
 * playback call. Replaying while a sound is playing first seeks it back to the start.
 */
package net.mivorio.dev24266.app227188;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	protected final void onProgressChanged(String mediaUrl, long position) {
	}

	@Override
	protected final void onTitleChanged(String mediaTitle) {
	}

	@Override
	final int getIdleState() {
		// The idle and playing values are what this service reports to the base class for those
		// two states.
		return 1;
	}

	@Override
	final int getPlayingState() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "net.mivorio.dev24266.app227188.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "net.mivorio.dev24266.app227188.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "net.mivorio.dev24266.app227188.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "net.mivorio.dev24266.app227188.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "net.mivorio.dev24266.app227188.soundboard.action.REWIND";
	}

	@Override
	protected final void onPlaybackStarted() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackReset() {
	}

	@Override
	final void requestAudioFocus() {
		// Asks only when focus is not already held and a focus request object exists; audioFocus
		// changes only if the request succeeds.
		if (audioFocus != AudioFocus.Focused && focusRequest != null && focusRequest.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = AudioFocus.Focused;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Expects an intent carrying an action; actions other than the six listed are ignored.
		String action = intent.getAction();

		if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.PLAY")) {
			handleIntent(intent);
		}
		else if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.PAUSE")) {
			pause(true);
		}
		else if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.SKIP")) {
			skip();
		}
		else if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.STOP")) {
			stop();
		}
		else if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.REWIND")) {
			rewind();
		}
		else if (action.equals("net.mivorio.dev24266.app227188.soundboard.action.URL")) {
			handleUrlIntent(intent);
		}

		// The system will not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// State and notification are updated before the player starts.
		setState(PlaybackState.Playing);
		updateNotification(getCurrentTitle() + " (playing)");
		startPlayer();
	}

	@Override
	final void handleIntent(Intent intent) {

		// If we are currently playing a sound rewind to beginning
		if (state == PlaybackState.Playing && player != null) {
			// Rewind to beginning of track
			if (player.canPerform(MediaPlayerAction.SEEK_TO)) {
				// Seeks only when the player reports it can; the base handler then sets up
				// playback of the requested sound.
				player.seekTo(0);
			}
		}

		// Set up to play sound once again
		super.handleIntent(intent);
	}
}
