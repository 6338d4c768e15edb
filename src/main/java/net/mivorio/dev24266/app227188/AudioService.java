/*
 * Plays a playlist's tracks with one MediaPlayerWrapper and keeps the screens, the notification
 * and the audio cache in step. Commands arrive as start intents or as direct calls through the
 * binder. playCurrentTrack stops what plays and picks the source by track type and cache state;
 * preparePlayer hands that source to the player, onPrepared starts playback, and onCompletion
 * advances the playlist. Every state change goes through setState, which informs the playlist and
 * broadcasts. stopPlayback is the common reset, and live streams run a chain of resolve, status
 * read and periodic re-resolve on the handler.
 */
package net.mivorio.dev24266.app227188;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Started and bound service that plays the playlist a screen hands it. Screens bind it through
 * LocalBinder, send the actions its get...Action methods name, and follow it through its
 * broadcasts. A bundled track plays from the assets, a remote file from the audio cache when a
 * copy is there, else streamed or downloaded first as the playback mode says; a live stream's
 * address is resolved and its status read before it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	// Delays (ms) before a live stream's address is resolved again, after a resolve that worked
	// or (retry) failed, on a mobile network (online) or otherwise (offline); and how many failed
	// resolves in a row are retried.
	static final long onlineRefreshDelay = 300000L;
	static final long offlineRefreshDelay = 600000L;
	static final long onlineRetryDelay = 15000L;
	static final long offlineRetryDelay = 30000L;
	static final int onlineMaxRetries = 10;
	static final int offlineMaxRetries = 5;

	static final String EXTRA_TRACK_INDEX = "net.mivorio.dev24266.app227188.extra.TRACK_INDEX";
	static final String BROADCAST_STATE_CHANGED = "net.mivorio.dev24266.app227188.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "net.mivorio.dev24266.app227188.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "net.mivorio.dev24266.app227188.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "net.mivorio.dev24266.app227188.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "net.mivorio.dev24266.app227188.broadcast.ERROR";
	private static final String NOTIFICATION_CHANNEL = "playback";
	private static final int NOTIFICATION_ID = 1;

	MediaPlayerWrapper player;
	/**
	 * Changed only through setState in this class, so the playlist and the screens hear of every
	 * change.
	 */
	PlaybackState state = PlaybackState.Stopped;
	/**
	 * Starts with no focus; requestAudioFocus and onAudioFocusChange move it, and startPlayer
	 * reads it to choose full or ducked volume.
	 */
	AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
	FocusRequest focusRequest;
	Playlist playlist;
	AudioItem currentItem;
	// The address the player was last given, for progress and cache status
	String currentUrl = "";
	String nowPlayingText = "";
	String clientTag;
	// Play the current track as soon as its download lands
	boolean autoPlay;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Bound in onCreate and unbound in onDestroy when cacheServiceBound is set; every use of
	 * cacheService checks it for null first.
	 */
	private final ServiceConnection cacheConnection = new AudioServiceCacheConnection(this);
	private BroadcastReceiver downloadReceiver;
	// Live stream: the station being played, failed resolves in a row, and whether its start
	// waits for the address and status
	Station station = Station.empty();
	int retryCount;
	boolean streamPending;
	boolean destroyed;
	/**
	 * Created on the thread that constructs the service; it runs delayed stream starts and address
	 * refreshes, and stopPlayback withdraws both.
	 */
	final Handler handler = new Handler();
	/**
	 * Always posted, never run directly, so stopPlayback can withdraw a pending restart with
	 * removeCallbacks.
	 */
	final Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			startStream();
		}
	};
	private Runnable refreshRunnable;
	/**
	 * The one lookup in flight (playlist resolve, status read or refresh); each new lookup
	 * overwrites it, and stopPlayback cancels it.
	 */
	private Cancellable lookupTask;
	/**
	 * Its ticks drive onTimerTick; it starts in startPlayer and stops on pause, on completion and
	 * in stopPlayback.
	 */
	RepeatingTask playbackTimer = new RepeatingTask(new ServiceRunnable(this));

	/**
	 * Asks for the audio focus and passes its changes on to the service.
	 */
	static final class FocusRequest implements AudioManager.OnAudioFocusChangeListener {
		final AudioService service;

		FocusRequest(AudioService service) {
			this.service = service;
		}

		final boolean requestFocus(int streamType) {
			AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			// True only on AUDIOFOCUS_REQUEST_GRANTED; any other answer leaves audioFocus
			// unchanged in requestAudioFocus.
			return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
					== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		final void abandonFocus() {
			AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(this);
		}

		@Override
		public final void onAudioFocusChange(int focusChange) {
			service.onAudioFocusChange(focusChange);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayerWrapper();
		player.preparedListener = this;
		player.completionListener = this;
		player.errorListener = this;
		focusRequest = new FocusRequest(this);
		// BIND_AUTO_CREATE creates the cache service if needed, but the connection arrives later,
		// so the first track may be chosen before the cache can be reached.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// A track downloaded for playing starts when its file lands.
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (AudioCacheService.BROADCAST_ERROR.equals(intent.getAction())) {
					// Success broadcasts name the track in FROM_URI, but ERROR names it in FILE,
					// so the key depends on the action.
					fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FILE);
				}
				// Ignores downloads this service is not waiting for: autoPlay must be on and the
				// URI must be the current track's, so a finished download of another track, or of
				// one the user skipped past, does nothing.
				if (!autoPlay || currentItem == null || !currentItem.getUri().equals(fromUri)) {
					return;
				}
				// Cleared before acting, so a second broadcast for the same URI, such as
				// ALREADY_IN_CACHE after DOWNLOADED, cannot prepare the track twice.
				autoPlay = false;
				if (AudioCacheService.BROADCAST_ERROR.equals(intent.getAction())) {
					reportError(getString(R.string.error_accessing_audio_file));
				} else {
					preparePlayer(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH), null);
				}
			}
		};
		IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
		filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
		filter.addAction(AudioCacheService.BROADCAST_ERROR);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// RECEIVER_NOT_EXPORTED, available from TIRAMISU, keeps other apps from sending to this
		// receiver; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Set first so that late lookup callbacks can see the teardown, as readStreamStatus
		// checks.
		destroyed = true;
		// Runs before release, while the player can still be reset; it also cancels timers,
		// lookups and the notification.
		stopPlayback();
		giveUpAudioFocus();
		player.release();
		unregisterReceiver(downloadReceiver);
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Actions must match the strings returned by the get...Action methods the screens send;
		// START only starts the service, and any other action is ignored.
		String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			handleIntent(intent);
		} else if (getPauseAction().equals(action)) {
			pause(true);
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			skip();
		} else if (getPreviousAction().equals(action)) {
			previous();
		}
		// If the process is killed, the system does not restart the service to resume playback.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "net.mivorio.dev24266.app227188.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "net.mivorio.dev24266.app227188.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "net.mivorio.dev24266.app227188.audio.action.STOP";
	}

	public String getSkipAction() {
		return "net.mivorio.dev24266.app227188.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "net.mivorio.dev24266.app227188.audio.action.REWIND";
	}

	public String getNextAction() {
		return "net.mivorio.dev24266.app227188.audio.action.NEXT";
	}

	public String getPreviousAction() {
		return "net.mivorio.dev24266.app227188.audio.action.PREVIOUS";
	}

	// The player type the state broadcasts carry: the audio player is type 0, as the screens name
	// it, whatever its state; SoundboardService reports its own.
	int getIdleState() {
		return 0;
	}

	int getPlayingState() {
		return 0;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	// Tells a newly attached screen where playback stands.
	void refresh() {
		broadcastState();
		Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra("net.mivorio.dev24266.app227188.extra.NOW_PLAYING_TEXT", nowPlayingText);
		sendBroadcast(intent);
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	// The class name of the screen playing; the notification opens it.
	void setClientTag(String clientTag) {
		this.clientTag = clientTag;
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	PlaybackOrder getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaybackOrder.SEQUENTIAL;
	}

	PlaybackState getPlaybackState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean isPrepared() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	boolean isStreaming() {
		return player.isStreamingUrl();
	}

	/**
	 * -1 while nothing is prepared, since MediaPlayer reports a duration only after preparing.
	 */
	int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	int getCurrentPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	AudioItem getCurrentTrack() {
		return currentItem;
	}

	String getCurrentTrackTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	String getCurrentTitle() {
		return nowPlayingText;
	}

	// The now playing text of the station being played
	String getDisplayInfo() {
		return station.getTitle();
	}

	void updateDisplay(String text) {
		// A null text becomes empty, so neither the broadcast nor getCurrentTitle ever carries
		// null.
		nowPlayingText = text != null ? text : "";
		onTitleChanged(nowPlayingText);
	}

	protected void onTitleChanged(String mediaTitle) {
		Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra("net.mivorio.dev24266.app227188.extra.NOW_PLAYING_TEXT", mediaTitle);
		sendBroadcast(intent);
		// The notification exists only while playing; updating it in other states would re-post
		// one that pause or stopPlayback cancelled.
		if (state == PlaybackState.Playing) {
			updateNotification(mediaTitle);
		}
	}

	protected void onProgressChanged(String mediaUrl, long position) {
		Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
		intent.putExtra("net.mivorio.dev24266.app227188.extra.SEEK_POSITION", (int) position);
		sendBroadcast(intent);
		// Progress is stored only for URIs already in the cache, because setProgress on an unknown
		// URI would add an entry for every stream played.
		if (cacheService != null && cacheService.contains(mediaUrl)) {
			cacheService.setProgress(mediaUrl, (int) position);
		}
	}

	// The playback hooks keep the audio cache's status of the track played in step: started,
	// paused, stopped by the user, or ended (player reset) for any reason.
	protected void onPlaybackStarted() {
		setCacheStatus(isStreaming() ? CacheSource.STREAMING : CacheSource.PLAYING);
	}

	protected void onPlaybackPaused() {
		setCacheStatus(CacheSource.PAUSED);
	}

	protected void onPlaybackStopped() {
		setCacheStatus(CacheSource.STOPPED);
	}

	protected void onPlaybackReset() {
		setCacheStatus(CacheSource.STOPPED);
	}

	private void setCacheStatus(CacheSource status) {
		// Keyed by the track's URI, not currentUrl, because currentUrl holds the cached file's
		// path when a cached copy plays.
		if (cacheService != null && currentItem != null && cacheService.contains(currentItem.getUri())) {
			cacheService.setStatus(currentItem.getUri(), status);
		}
	}

	// Ticks of playbackTimer
	void onTimerTick() {
		if (state == PlaybackState.Playing) {
			onProgressChanged(currentUrl, player.getCurrentPosition());
		}
	}

	void setState(PlaybackState newState) {
		// An equal state is dropped, so repeated calls broadcast nothing; the playlist is told
		// first, then the screens.
		if (state != newState) {
			state = newState;
			if (playlist != null) {
				playlist.setPlayerState(newState);
			}
			broadcastState();
		}
	}

	private void broadcastState() {
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra("net.mivorio.dev24266.app227188.extra.STATE", state.name());
		// Both getters return 0 here, so this service always reports type 0.
		intent.putExtra("net.mivorio.dev24266.app227188.extra.PLAYER_TYPE",
				state == PlaybackState.Playing ? getPlayingState() : getIdleState());
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		return intent;
	}

	// Stops what plays, shows the message to the screens, and keeps the service ready for the next
	// request.
	void reportError(String message) {
		// Stops playback first, so the screens see Stopped before the error message arrives.
		stopPlayback();
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra("net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	// PLAY: the track TRACK_INDEX names, else the playlist's current one or its first. The track
	// already playing goes on; a paused one resumes.
	void handleIntent(Intent intent) {
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (!playlist.isValidIndex(index)) {
			// Example: an index of -1 or past the end, with a valid current track 3, plays track
			// 3; if the current track is not valid either, track 0 plays.
			index = playlist.isValidIndex(playlist.getCurrentTrack()) ? playlist.getCurrentTrack() : 0;
		}
		// A PLAY for the loaded track does not restart it: a paused track resumes on the prepared
		// player, a playing or preparing one is left alone, and a stopped one falls through to a
		// fresh start.
		if (AudioItem.isSame(currentItem, playlist.getItem(index))) {
			if (state == PlaybackState.Paused) {
				playlist.setCurrentTrack(index);
				startPlayer();
				setState(PlaybackState.Playing);
				updateNotification(getCurrentTitle());
				return;
			}
			if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
				return;
			}
		}
		playlist.setCurrentTrack(index);
		playCurrentTrack();
	}

	// URL: plays the address in the intent's data on its own.
	void handleUrlIntent(Intent intent) {
		if (intent.getDataString() != null) {
			stopPlayback();
			currentItem = null;
			updateDisplay(intent.getDataString());
			preparePlayer(intent.getDataString(), null);
		}
	}

	void pause(boolean abandonFocus) {
		// Only a playing track pauses; in any other state the call does nothing, so repeated PAUSE
		// requests do nothing more.
		if (state == PlaybackState.Playing && player.canPerform(MediaPlayerAction.PAUSE)) {
			player.pause();
			playbackTimer.stop();
			setState(PlaybackState.Paused);
			cancelNotification();
			onPlaybackPaused();
			// Focus-loss pauses pass false, so the focus listener stays registered and a later
			// AUDIOFOCUS_GAIN still arrives.
			if (abandonFocus) {
				giveUpAudioFocus();
			}
		}
	}

	void stop() {
		stopPlayback();
		onPlaybackStopped();
		giveUpAudioFocus();
		// stopSelf ends only the started state; a screen still bound keeps the service alive until
		// it unbinds.
		stopSelf();
	}

	void skip() {
		if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
			playCurrentTrack();
		}
	}

	void previous() {
		if (playlist != null && playlist.previous()) {
			playCurrentTrack();
		}
	}

	void rewind() {
		seekTo(0);
	}

	void seekTo(int position) {
		if (player.canPerform(MediaPlayerAction.SEEK_TO)) {
			player.seekTo(position);
			onProgressChanged(currentUrl, position);
		}
	}

	// Plays the playlist's current track from the start.
	private void playCurrentTrack() {
		AudioItem item = playlist.getCurrentTrackItem();
		stopPlayback();
		// Set even when null, so a track that is gone is not kept as current; returning then
		// leaves playback stopped.
		currentItem = item;
		if (item == null) {
			return;
		}
		updateDisplay(item.getTitle());
		// Sent before the source is chosen, so screens show the new track while it loads or
		// downloads.
		Intent changed = newBroadcast(BROADCAST_TRACK_CHANGED);
		changed.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentTrack());
		sendBroadcast(changed);

		String uri = item.getUri();
		if (item.getType().isLiveStream()) {
			// Until a lookup says otherwise, the station's page address and stream address are
			// both the item's uri.
			StationBuilder builder = new StationBuilder().setTitle(item.getTitle());
			builder.url = uri;
			builder.streamUrl = uri;
			station = builder.build();
			retryCount = 0;
			// streamPending holds the start back until readStreamStatus runs once; a playlist file
			// is resolved first by UrlTrackInfoTask, while a direct address goes straight to the
			// status read.
			streamPending = true;
			if (UrlTrackInfoTask.isPlaylistFile(uri)) {
				UrlTrackInfoTask task = new UrlTrackInfoTask(new StationListener(this));
				lookupTask = task;
				task.execute(uri);
			} else {
				readStreamStatus();
			}
		} else if (item.isAsset()) {
			String assetName = uri;
			String folder = playlist.getAudioFolder();
			// Example: folder audio and uri intro.mp3 open the asset audio/intro.mp3; with no
			// folder, the uri itself is the asset name.
			if (folder != null && folder.length() > 0) {
				assetName = folder + "/" + uri;
			}
			try {
				preparePlayer(null, getAssets().openFd(assetName));
			} catch (IOException e) {
				e.printStackTrace();
				reportError(getString(R.string.error_accessing_audio_file));
			}
		} else if (cacheService != null && cacheService.isCached(uri)
				&& new File(cacheService.getCachedFilePath(uri)).exists()) {
			preparePlayer(cacheService.getCachedFilePath(uri), null);
		} else if (PodcastPreferences.getPlaybackMode(this) == PlaybackMode.DOWNLOAD_AND_PLAY && item.isCacheable()
				&& cacheService != null) {
			// In download-first mode the track waits in Preparing until downloadReceiver sees its
			// file land; a false from download is reported at once as an error.
			autoPlay = true;
			setState(PlaybackState.Preparing);
			if (!cacheService.download(uri, false, true)) {
				reportError(getString(R.string.error_accessing_audio_file));
			}
		} else {
			// Everything else, including a remote track while no cache service is connected, plays
			// straight from its address.
			preparePlayer(uri, null);
		}
	}

	// Hands the player a path or URL, or else a bundled asset, and prepares it.
	void preparePlayer(String path, AssetFileDescriptor asset) {
		try {
			// Reset first so the player accepts a new data source whatever state it was in.
			player.reset();
			if (asset != null) {
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				// The player does not need the descriptor to stay open after setDataSource
				// returns, so it is closed here.
				asset.close();
				// An asset has no path, so the track's uri stands for it in progress and cache
				// updates.
				currentUrl = currentItem != null ? currentItem.getUri() : "";
			} else {
				player.setDataSource(path);
				currentUrl = path;
			}
			// Stays Preparing until onPrepared or onError answers the asynchronous prepare.
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			reportError(getString(R.string.error_accessing_audio_file));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reportError(getString(R.string.error_accessing_audio_file));
		}
	}

	// Ends whatever plays or waits to play; the state becomes Stopped.
	private void stopPlayback() {
		// Pending starts, refreshes and lookups are cancelled before the player resets, so none of
		// them acts on the reset player.
		handler.removeCallbacks(startRunnable);
		cancelUrlRefresh();
		if (lookupTask != null) {
			lookupTask.cancel(true);
			lookupTask = null;
		}
		streamPending = false;
		autoPlay = false;
		playbackTimer.stop();
		player.reset();
		cancelNotification();
		// Marks the cache entry STOPPED before playCurrentTrack replaces currentItem, so it still
		// names the old track.
		onPlaybackReset();
		setState(PlaybackState.Stopped);
	}

	void startPlayer() {
		requestAudioFocus();
		// Example: while another app ducks us, both channels play at 0.1; otherwise at 1.0, even
		// if focus was refused.
		float volume = audioFocus == AudioFocus.NoFocusCanDuck ? 0.1f : 1.0f;
		player.setVolume(volume, volume);
		player.start();
		playbackTimer.start();
		onPlaybackStarted();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// State and notification come before start, so the now playing text appears on a
		// notification that exists only while playing.
		setState(PlaybackState.Playing);
		updateNotification(getCurrentTitle());
		startPlayer();
	}

	// At a track's end the playlist moves on as its repeat mode and play order say, or stops.
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playbackTimer.stop();
		// currentItem is null after handleUrlIntent, so a single URL stops at its end instead of
		// advancing the playlist.
		if (playlist != null && currentItem != null && playlist.next(AdvanceReason.COMPLETED)) {
			playCurrentTrack();
		} else {
			stopPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		reportError(getString(R.string.error_accessing_audio_file));
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	void requestAudioFocus() {
		// Skipped when focus is already held, so repeated starts make only one request.
		if (audioFocus != AudioFocus.Focused && focusRequest != null && focusRequest.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = AudioFocus.Focused;
		}
	}

	void giveUpAudioFocus() {
		if (audioFocus == AudioFocus.Focused && focusRequest != null) {
			focusRequest.abandonFocus();
		}
		// Always reset, even when focus was not held, so the next start asks for it again.
		audioFocus = AudioFocus.NoFocusNoDuck;
	}

	// A lost focus pauses; a short loss that allows ducking lowers the volume until focus is back.
	void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			audioFocus = AudioFocus.Focused;
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			audioFocus = AudioFocus.NoFocusCanDuck;
		} else {
			audioFocus = AudioFocus.NoFocusNoDuck;
			pause(false);
			return;
		}
		// Only when the player can take a volume change; otherwise the next startPlayer sets the
		// volume.
		if (player.canPerform(MediaPlayerAction.SET_VOLUME)) {
			float volume = audioFocus == AudioFocus.NoFocusCanDuck ? 0.1f : 1.0f;
			player.setVolume(volume, volume);
		}
	}

	void updateNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from Android O on; creating one again with the same id only updates it,
		// so this can run on every update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		if (clientTag != null && clientTag.length() > 0) {
			Intent open = new Intent().setClassName(this, clientTag);
			// PendingIntents need an explicit mutability flag from Android 12 on, and this one
			// never needs to change.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	// Live stream: once its address is known, its status is read; StreamInfoListener starts it
	// when the station is on air.
	void readStreamStatus() {
		// Runs at most once per stream start, because the flag is cleared before the lookup;
		// destroyed stops callbacks that arrive after onDestroy.
		if (!streamPending || destroyed) {
			return;
		}
		streamPending = false;
		if (UrlTrackInfoTask.isPlaylistFile(station.getStreamUrl())) {
			cancelUrlRefresh();
			// A playlist-file address is resolved again after onlineRefreshDelay (five minutes),
			// so a moved stream address is picked up.
			scheduleUrlRefresh(station.getStreamUrl(), onlineRefreshDelay);
		}
		RemoteTrackInfoTask task = new RemoteTrackInfoTask(new StreamInfoListener(this));
		lookupTask = task;
		task.execute(station.getUrl());
	}

	// The live stream's address changed while it plays: play the new one.
	void onStationChanged() {
		// Ignored while the first start still waits for its status, and after playback has
		// stopped.
		if (!streamPending && (state == PlaybackState.Playing || state == PlaybackState.Preparing)) {
			handler.post(startRunnable);
		}
	}

	private void startStream() {
		preparePlayer(station.getUrl(), null);
	}

	void scheduleUrlRefresh(final String url, long delay) {
		// Only the newest runnable is kept for cancelUrlRefresh, so callers cancel the old one
		// before scheduling, as readStreamStatus does.
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				UrlTrackInfoTask task = new UrlTrackInfoTask(new StreamUrlListener(AudioService.this));
				lookupTask = task;
				task.execute(url);
			}
		};
		handler.postDelayed(refreshRunnable, delay);
	}

	void cancelUrlRefresh() {
		if (refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			refreshRunnable = null;
		}
	}
}
