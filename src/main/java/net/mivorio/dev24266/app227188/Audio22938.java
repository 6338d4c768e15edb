/*
 * Lists the tracks of one playlist, drives playback through a bound audio service, and downloads
 * or deletes tracks through a bound cache service. A playlist that is not expandable is built
 * directly from resource arrays. An expandable one is loaded, expanded and saved by a playlist
 * manager service, whose broadcasts the PlaylistManagerReceiver turns back into calls here.
 * Shuffle and repeat modes are stored in shared preferences and pushed to both the activity's
 * playlist and the service's. Receivers and the audio service binding live from onStart to onStop,
 * while view references are found lazily and dropped in onStop. Track info uses dialog 3, a
 * progress dialog that starts the lookup, and dialog 2, which shows the trackInfo fields.
 */
package net.mivorio.dev24266.app227188;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("unused")
public class Audio22938 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is reused for the
	 * action bar title and for the fallback share text.
	 */
	int themeIndex = -1;

	private ImageButton playButton, pauseButton;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio22938$AudioServiceReceiver audioReceiver;
	private Audio22938$SetRingtoneReceiver ringtoneReceiver;
	private Audio22938$PlaylistManagerReceiver playlistManagerReceiver;
	private Toast toast;
	/**
	 * Cleared in onStop together with bindPending; onStart and playTrack bind again only while it
	 * is false.
	 */
	boolean serviceBound;
	/**
	 * Prevents a second bindService call while a bind from onStart or playTrack has not yet
	 * completed.
	 */
	private boolean bindPending;
	/**
	 * These flags gate both the context menu entries and their handlers in onContextItemSelected,
	 * so turning one off hides and disables that action.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true;
    private boolean shareMenuEnabled = true;

	boolean cacheServiceBound, blinkVisible;

    /**
     * Created on the thread that constructs the activity, so track-info results posted through it
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

	private ImageView backgroundImage;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; receivers compare it
	 * with the no-track string, and it is saved across recreation.
	 */
	String statusText;

	private MenuItem refreshMenuItem;
	private View trackInfoView;
	AudioItem trackInfoItem;
	/**
	 * The running metadata lookup; onDestroy cancels it.
	 */
	Cancellable trackInfoLoadTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog, saved only while that dialog is showing and restored
	 * as 0 when absent.
	 */
	int trackInfoScrollY;
    /**
     * startProgressWhenReady remembers a spinner request made before the refresh menu item
     * existed. needRefreshAction decides whether that item stays in the menu. playlistExpandable
     * selects the playlist-manager path; all three survive recreation through the saved bundle.
     */
    private boolean startProgressWhenReady, needRefreshAction, playlistExpandable;
    RemoteCacheSyncTask refreshTask;
    PendingTask pendingTask;
    /**
     * Added to each list position to form a playlist index, and subtracted when scrolling back to
     * the current track.
     */
    private int listOffset;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new RemoteCacheServiceConnection(this);
    private boolean pausedByRetain;
    /**
     * Runs a visibility toggle on this activity repeatedly; the audio receiver starts it on pause
     * and stops it on play, prepare and stop.
     */
    RepeatingTask progressTimer = new RepeatingTask(new ToggleVisibilityTask(this));
    /**
     * Posted on the seek bar one second after updateSeekBar sees the service playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask(this);
    /**
     * List scroll state held until onResume applies it once and clears it.
     */
    private Parcelable listState;

    @Override
    public void onBackPressed() {
    	ActivityCallbacks.handleBackPressed(this);
   		super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityCallbacks.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    /**
     * Only the cache service is unbound here; the audio service binding and the receivers are
     * released in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityCallbacks.handleDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (trackInfoLoadTask != null) {
            // The pending lookup is cancelled and dropped together with the item it was for.
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        unbindService(cacheConnection);
        // The background image's drawables are detached and the reference cleared, so the activity
        // no longer points at them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
	

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            final ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityCallbacks.handleResume(this);
    }

    /**
     * Saves the list scroll state, the item whose info is being fetched, the track-info texts and
     * scroll offset, the refresh-menu flags and the title text; onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The state is also kept in the field, so an onResume without recreation reapplies the
        // same scroll position.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (trackInfoItem != null){
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            // The scroll offset is written only while the info dialog is showing; onCreate
            // otherwise reads the default 0.
            if (sv != null){
                trackInfoScrollY = sv.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear",trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }
	

 	/**
 	 * Stores the first visible row and its pixel offset, which restoreListPosition passes to
 	 * setSelectionFromTop, plus the playlist's player state and current track. Example: if row 12
 	 * is first and its top is 30px above the list, the stored values are listIndex 12 and listTop
 	 * -30. These go to the activity's own preferences, not the shared file that holds the modes.
 	 */
 	private void savePlaylistPosition() {
		
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		final View v=getListView().getChildAt(0);
		// An empty list has no child, so the offset stays 0.
		if (v != null)  {
			listTop = v.getTop();
		}
		final SharedPreferences settings = getPreferences(0);
		if (settings != null)  {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrack());
				}
				// commit writes synchronously, so the position is on disk before onPause returns.
				editor.commit();
			}
		}
	}

    /**
     * Builds share text from the listening-to string, the title, any of album, artist and year
     * joined by commas inside parentheses, and then the URI if the item allows it. Example: title
     * T, no album, artist A and year Y give the listening-to text followed by "T (A, Y)". An
     * untitled item falls back to the listening-to text and its URI alone. A null item, or one
     * with neither title nor URI, gives an empty string.
     */
    private String describeNowPlaying(AudioItem i) {
    	String s = "";
    	if (i != null) {
    		final String lt = getString(R.string.listening_to);
    		String title = i.getTitle();
	    	if (title != null && title.length() > 0){
	    		s = lt + " " + title;
	    		String album = i.getAlbum();
	    		String artist = i.getArtist();
	    		String year = i.getYear();
	    		boolean hasAlbum, hasArtist, hasYear;
	    		hasAlbum = (album != null && album.length() > 0);
	    		hasArtist = (artist != null && artist.length() > 0);
	    		hasYear = (year != null && year.length() > 0);
	    		if (hasAlbum || hasArtist || hasYear) {
	    			s += " (";
	    			if (hasAlbum) {
	    				s += album;
	    				if (hasArtist) {
	    					s += ", " + artist;
	    				}
	    				if (hasYear) {
	    					s += ", " + year;
	    				}
	    			} else if (hasArtist) {
	    				s += artist;
	    				if (hasYear) {
	    					s += ", " + year;
	    				}
	    			} else if (hasYear) {
	    				s += year;
	    			}
	    			s += ")";
	    		}
                if (i.includesUriInShare()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += i.getUri();
                }
	    	} else {
	    		String uri = i.getUri();
	    		if (uri != null && uri.length() > 0) {
	    			s = lt + " " + i.getUri();
	    		}
	    	}
    	}
    	return s;
    }


    /**
     * Prefers the title the prepared service is playing, then the description of the playlist's
     * current track, and finally the screen title, so the text is never empty. The no-track
     * placeholder counts as no title, and the track URI is appended only when the item allows it.
     */
    private Intent createShareIntent() {
		Intent sendIntent;
		String t = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getCurrentTrackTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                t = getString(R.string.listening_to) + " " + title;
            }
            final AudioItem item = audioService.getCurrentTrack();
            if (item != null && item.includesUriInShare()) {
                if (t.length() > 0) {
                    t += " ";
                }
                t += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
			t = describeNowPlaying(playlist.getCurrentTrackItem());
		}
		if (t.length() == 0) {
			String name = ActionBarHelper.getTitle(this, themeIndex);
			t = getString(R.string.listening_to) + " " + name;
		}
		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, t);
		return sendIntent;
	}
	
	
    
    /**
     * A single toast is created once and reused with new text; null or empty messages show
     * nothing.
     */
    private void showToast(String msg) {
    	if (msg != null && msg.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(msg);
    			toast.show();
    		}
    	}
    }
    
    /**
     * Any order other than SHUFFLE, including SEQUENTIAL, shows the off icon; nothing happens if
     * the indicator is not in the layout.
     */
    void updateShuffleIndicator(PlaybackOrder type) {
	    final ImageView shuffleOnIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
	    if (shuffleOnIndicator != null) {
	    	switch (type) {
	    		case SEQUENTIAL :
	    			shuffleOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    			break;
	    		case SHUFFLE :
	    			shuffleOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    			break;
	    		default:
	    			shuffleOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    	}
	    }
    }
    
    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may be a
     * different object. It then updates the icon and stores the name under PLAYLIST_MODE, where
     * getPlaylistMode reads it. A message is toasted only when one is given, as the indicator box
     * click does.
     */
    void setShuffleMode(PlaybackOrder type, String msg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(type);
    		if (type == PlaybackOrder.SHUFFLE) {
	    		playlist.shuffle();
	    	}
    	}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(type);
			// The service's list is reshuffled only when there is no activity playlist or
			// sharesOrderWith reports false for it; otherwise the activity's fresh shuffle is not
			// repeated on it.
			if (type == PlaybackOrder.SHUFFLE && (playlist == null || !p.sharesOrderWith(playlist))) {
				p.shuffle();
	    	}
    	}
		updateShuffleIndicator(type);
		
		// Save the playlist mode to preferences so it can be used next time this
		// activity is started.
		SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev24266.app227188.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", type.name());
				editor.commit();
			}
		}
    	
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
    }

    void updateRepeatIndicator(RepeatMode mode) {
	    final ImageView repeatOnIndicator = (ImageView) findViewById(R.id.indicator_repeat);
	    if (repeatOnIndicator != null) {
	    	switch (mode) {
	    		case OFF:
	    			repeatOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			break;
	    		case ONE_TRACK:
	    			repeatOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    			break;
	    		case ALL_TRACKS:
	    			repeatOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    			break;
	    		default:
	    			repeatOnIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    	}
	    }
    }
    /**
     * Unlike shuffle, the service gets the mode directly rather than through its playlist; the
     * name stored under REPEAT_MODE is what getRepeatMode returns next time.
     */
    void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
	    }
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		updateRepeatIndicator(mode);
		
		// Save the repeat mode to preferences so it can be used next time this
		// activity is started.
		SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev24266.app227188.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
    }
	
    /**
     * True only when the service is bound and holds this screen's playlist; controls use it to
     * choose between commanding the service and moving through the local playlist.
     */
    boolean isPlayingPlaylist() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * False without a bound cache service or a non-empty URI; otherwise checks on disk for the
     * file at the path the cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Any running sync is cancelled first, so at most one runs at a time; onStop cancels the
     * current one.
     */
    void startRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new RemoteCacheSyncTask();
        refreshTask.owner = this;
        refreshTask.execute();
    }

    /**
     * Shows pause and hides play only when the caller reports playing and the service holds this
     * playlist; every other case shows play. Both buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean forPlaybackChange) {
    	boolean playing = false;
	   	if (forPlaybackChange && isPlayingPlaylist()) {
	   		playing = true;
    	}
	   	if (playButton == null) {
	   		playButton = (ImageButton) findViewById(R.id.play);
	    }
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
	    }
    }
    
    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager constants,
     * so callers must pass one of them.
     */
    private String ringtoneTypeName(int type) {
    	String n;
    	switch (type) {
    		case RingtoneManager.TYPE_RINGTONE :
    			n = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION :
    			n = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM :
    			n = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return n;
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid and
     * the item is not a live stream. For the ringtone type only, it also requires a device with a
     * phone radio; each failure shows a long toast. On success the item, the playlist's audio
     * folder and the type go to SetRingtoneService, whose result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	// OK, can write to external storage.
	        if (playlist != null) {
	        	AudioItem item = null;
        		if (playlist.isValidIndex(position)) {
		        	item = playlist.getItem(position);
		        }
		        if (item != null) {
		        	if (item.getType().isLiveStream()) {
		        		Toast.makeText(this,
		        				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
		        				Toast.LENGTH_LONG).show();

		        	} else {
			        	boolean mobile = true;
			    		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			            // PHONE_TYPE_NONE marks a device without telephony; a missing
			            // TelephonyManager is treated as a phone.
			            if (tel != null && tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			            	mobile = false;
			            }
			            if (!mobile && type == RingtoneManager.TYPE_RINGTONE) {
			        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
			        				Toast.LENGTH_LONG).show();
			        	} else {
				    		Intent ringtoneService = new Intent(this, SetRingtoneService.class);
				    		ringtoneService.putExtra("net.mivorio.dev24266.app227188.SetRingtoneService.AUDIO_ITEM", item);
				    		ringtoneService.putExtra("net.mivorio.dev24266.app227188.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
				    		ringtoneService.putExtra("net.mivorio.dev24266.app227188.SetRingtoneService.RINGTONE_TYPE", type);
				    		startService(ringtoneService);
			        	}
		        	}
		        } else {
		        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        }
	        } else {
	        	Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
	        }
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Finds the seek bar again on every call and enables it only when the service holds this
     * playlist. For a prepared track the maximum is the service's duration, and the progress and
     * labels show the current position; -1 from the service means unknown and shows as 0:00. While
     * playing, progressRunnable is posted for one second later. The seek listener is attached
     * again and the buttons are synced with isPlaying.
     */
    void updateSeekBar() {

    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingPlaylist()) {
		        seekBar.setEnabled(true);
				
		        if (audioService.isPrepared()) {
		        	seekBar.setMax(audioService.getDuration());
		        	// The title is set here only when the title view has not been found yet, as
		        	// after playTrack or onStop clears it.
		        	if (titleView == null) {
		        		setTrackTitle(audioService.getCurrentTrackTitle());
		        	}
		        	final int position = audioService.getCurrentPosition();
		            if (position != -1) {
		            	seekBar.setProgress(position);
	                    setCurrentTimeText(TimeFormatter.format(position));
		            } else {
		            	seekBar.setProgress(0);
	                    setCurrentTimeText("0:00");
		            }
		            final int total = audioService.getDuration();
		            if (total != -1) {
	                    setTotalTimeText(TimeFormatter.format(total));
		            } else {
	                    setTotalTimeText("0:00");
		            }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
		        } else {
		        	seekBar.setProgress(0);
		        }
		        seekBar.setOnSeekBarChangeListener(new RemoteSeekBarProgressListener(this));
		        updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
	            seekBar.setEnabled(false);
			}
		}
    }
    
	
    /**
     * Creates the adapter on first use or points the existing one at the current playlist. It then
     * scrolls to the row and offset saved by savePlaylistPosition, or to row 0 at offset 0 when
     * nothing is saved.
     */
    void restoreListPosition(ListView listView) {
   		if (listView == null) {
   			return;
   		}
        if (getListAdapter() == null) {
        	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio22938));
        } else {
        	// An existing adapter must be a PlaylistAdapter or this cast throws.
        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        	if (adapter != null) {
        		adapter.setPlaylist(playlist);
        	}
        }
		final SharedPreferences settings = getPreferences(0);
		if (settings != null)  {
			final int listIndex = settings.getInt("listIndex", 0);
			final int listTop = settings.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
    }

    /**
     * Hands a newly built or loaded playlist to the service without losing its place. A service
     * list equal to this activity's playlist skips the track search, while one that is the same
     * playlist gets its current track located in the new list. A service holding a different
     * playlist is left untouched. In every other case the service's playback state is copied into
     * the new list before it is installed and the service is refreshed.
     */
    void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the service's current track selected in the new playlist.
                    int trackIndex = current.getCurrentTrack();
                    // The service's stored index is trusted only while the item at that index is
                    // the one being played. Example: the stored index is 4 but the playing item is
                    // found at 7 in the new list, so 7 becomes current. The search tries the item
                    // first and then its URI.
                    if (trackIndex == -1 || !AudioItem.isSame(current.getItem(trackIndex), audioService.getCurrentTrack())) {
                        AudioItem item = audioService.getCurrentTrack();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current track
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentTrack(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds a playlist with the same id, modes and owner but no track resources. It then asks the
     * playlist manager to fill it from the four track resource arrays and to save it to the JSON
     * file. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
     * PlaylistManagerReceiver.
     */
    void expandPlaylist() {
        final Intent plmIntent = new Intent("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.EXPAND", null, this, Audio22938_PlaylistManager.class);
        PlaylistBuilder pb = new PlaylistBuilder(this);
        @SuppressWarnings("ConstantConditions")
        final Playlist list = pb.setId("Audio22938/playlist_227188_24266_22938")
               .setBuildMode(PlaylistBuildMode.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setOwner(this.getClass().getName())
               .build();
        if (list != null) {
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST", list);
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILES_RES_ID", R.array.Audio22938_track_files);
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio22938_track_titles);
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio22938_track_descriptions);
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio22938_track_types);
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", "Audio22938_playlist.json");
            plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(plmIntent);
            showRefreshProgress();
        } else {
            // If the build fails, the current list is kept and scrolled back to its saved
            // position.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }

    /**
     * Writes the current playlist through the manager to the same JSON file that onCreate's LOAD
     * request reads.
     */
    void savePlaylist() {
        Intent i = new Intent("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.SAVE", null, this, Audio22938_PlaylistManager.class);
        i.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", "Audio22938_playlist.json");
        i.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST", playlist);
        startService(i);
    }

    /**
     * Records the text in statusText even when no title view exists yet, so receivers comparing it
     * with the no-track string see the latest value.
     */
    void setTrackTitle(String title) {
    	statusText = title;
    	if (titleView == null) {
    		titleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (titleView != null) {
    		titleView.setText(title);
    	}
    }

    void setCurrentTimeText(String s) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(s);
    	}
    }

    private void setTotalTimeText(String s) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(s);
    	}
    }

    /**
     * Reads REPEAT_MODE and defaults to OFF when nothing is stored. valueOf never returns null and
     * throws on an unknown name, so the playlist and service fallbacks run only when
     * getSharedPreferences returns null.
     */
    RepeatMode getRepeatMode() {
		SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev24266.app227188.AudioActivity", MODE_PRIVATE);
		RepeatMode mode = null;
		if (sharedPreferences != null) {
			mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; the fallbacks
     * below run only without a preferences object.
     */
    PlaybackOrder getPlaylistMode() {
		SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev24266.app227188.AudioActivity", MODE_PRIVATE);
		PlaybackOrder mode = null;
		if (sharedPreferences != null) {
			mode = PlaybackOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaybackOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return mode;
    }

    /**
     * Inflates the controls, wires the buttons, binds the cache service and restores track-info
     * and refresh state from the bundle. It then obtains the playlist, either built directly from
     * resource arrays or requested from the playlist manager when it is expandable. If the manager
     * is already loading or expanding, no new request is made and only the spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the root id from their own layout.
			musicControls.setInflatedId(View.NO_ID);
			final View inflatedMusicControls = musicControls.inflate();
			if (inflatedMusicControls == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

        // Play, pause, previous, next and both indicator boxes all route to onClick.
        if (playButton == null) {
	        playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }


		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
        final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeIndex);
		}

        // Bound for the activity's whole life and unbound in onDestroy, unlike the audio service,
        // which follows onStart and onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio22938_background_image);
        }
        {
            final View v = findViewById(R.id.background_frosting);
            if (v != null) {
                v.setBackgroundColor(0x7F333333);
            }
        }
        boolean restoredShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved lookup item means the progress dialog was open; it counts as showing track
            // info when the playlist's maximum age is chosen below.
            if (trackInfoItem != null) {
                restoredShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A load or expansion already in progress is not requested again.
        if (!Audio22938_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio22938_track_types, R.array.Audio22938_track_files);
            if (!playlistExpandable) {
                PlaylistBuilder pb = new PlaylistBuilder(this);
                playlist = pb.setId("Audio22938/playlist_227188_24266_22938")
                        .setTrackResources(this, R.array.Audio22938_track_files,
                                    R.array.Audio22938_track_titles,
                                    R.array.Audio22938_track_descriptions,
                                    R.array.Audio22938_track_types)
                        .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                restoreListPosition(listView);
                updateShuffleIndicator(getPlaylistMode());
                updateRepeatIndicator(getRepeatMode());
            } else {
                needRefreshAction = true;
                // Load the saved playlist, allowing it to be one day old unless track info
                // was being shown.
                long refreshAge = 0;
                // A saved playlist up to 86,400,000 ms (24 hours) old is accepted; while track
                // info is or was showing, 0 is passed instead.
                if (!showingTrackInfo && !restoredShowingTrackInfo) {
                    refreshAge = 86400000L;
                }
                final Intent plmIntent = new Intent("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.action.LOAD", null, this, Audio22938_PlaylistManager.class);
                plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.FILENAME", "Audio22938_playlist.json");
                plmIntent.putExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshAge);
                startService(plmIntent);
            }
        } else {
            // On a first launch during a running request the expandable flag still has to be
            // computed; after recreation it comes from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio22938_track_types, R.array.Audio22938_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio22938_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityCallbacks.attachToLayout(this, null);
        ActivityBootstrap.initialize(this);
    }

    /**
     * Makes the position current, installs this playlist in the service and sends the service's
     * play action with that index. If the service is not bound, the same intent is also used to
     * bind it; otherwise the seek bar updates at once. titleView is cleared so the next
     * updateSeekBar sets the title again.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            playIntent.putExtra("net.mivorio.dev24266.app227188.extra.TRACK_INDEX", position);
            startService(playIntent);
            titleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int listPosition, long id) {
        // List rows plus listOffset give the playlist index; negative results are ignored.
        final int position = listOffset + listPosition;
        if (position >= 0) {
            playTrack(position);
        }
   		super.onListItemClick(l, v, listPosition, id);
    }
        
    /**
     * Each entry carries the list position as its item id and the action as its group id (6 info,
     * 1 ringtone, 2 notification, 3 alarm, 4 share), which onContextItemSelected decodes. Entries
     * appear only for a valid playlist index, and a null item still gets the sound and share
     * entries but no track info.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int dataIndex = listOffset + info.position;
    	if (playlist != null) {
    		if (playlist.isValidIndex(dataIndex)) {
    			final AudioItem item = playlist.getItem(dataIndex);
             	if (item != null) {
	            	menu.setHeaderTitle(item.getTitle());
	            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
             	} else {
	            	menu.setHeaderTitle(R.string.audio_context_menu_title);
             	}
				if (ringtoneEnabled) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
             	if (notificationEnabled) {
    				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
             	}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    		}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    		}
    		}
    	}
    }
    
    /**
     * Decodes the group id as the action and the item id as the list position, adding listOffset
     * to get the playlist index. Groups 11 to 19 cover downloads, deletion and playback control
     * and are handled here as well. Every known group sets handled, so only unknown ones reach the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	final int position = menuItem.getItemId();
    	boolean handled = false;
    	if (position != -1) {
            final int dataIndex = listOffset + position;
	    	Intent intent = null;
    		switch (menuItem.getGroupId()) {
	    		case 1:
	    			handled = true;
					if (ringtoneEnabled) {
						setAsRingtone(dataIndex, RingtoneManager.TYPE_RINGTONE);
					}
	    			break;
		    	case 2:
	    			handled = true;
		    		if (notificationEnabled) {
		    			setAsRingtone(dataIndex, RingtoneManager.TYPE_NOTIFICATION);
		    		}
		    		break;
	    		case 3:
	    			handled = true;
				      if (alarmEnabled) {
				    		setAsRingtone(dataIndex, RingtoneManager.TYPE_ALARM);
				      }
				      break;
	    		case 4:
	    			handled = true;
					String t;
			    	if (shareEnabled) {
			            if (playlist != null) {
			            	AudioItem item = playlist.getItem(dataIndex);
			            	if (item != null) {
								t = describeNowPlaying(item);
								if (t.length() == 0) {
									String name = ActionBarHelper.getTitle(this, themeIndex);
									t = getString(R.string.listening_to) + " " + name;
								}
					    		intent = new Intent(Intent.ACTION_SEND);
					    		intent.setType("text/plain");
					    		intent.putExtra(Intent.EXTRA_TEXT, t);
			            	} else {
					        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					        }
			            } else {
				        	Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
				        }
					}
					if (intent != null) {
						startActivity(intent);
					}
			    	break;
	    		case 6:
	    			handled = true;
		            if (playlist != null) {
			        	AudioItem item = playlist.getItem(dataIndex);
			        	if (item != null) {
							trackInfoItem = item;
		                    // Opening dialog 3 makes onPrepareDialog start the lookup for
		                    // trackInfoItem.
		                    showDialog(3);
			        	}
		            }
				    break;
	    		case 11:
	    			handled = true;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(dataIndex);
                        // Only cacheable items that are not live streams are downloaded, through
                        // the bound cache service when available and otherwise by starting it with
                        // a DOWNLOAD intent. Group 11 sets AUTOPLAY true and group 12 false, and
                        // the direct call differs in its last argument the same way.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null) {
                                service.download(item.getUri(), false, true);
                            } else {
                                Intent i = new Intent("net.mivorio.dev24266.app227188.AudioCache.action.DOWNLOAD");
                                i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", item.getUri());
                                i.putExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", true);
                                i.setClass(this, AudioCacheService.class);
                                startService(i);
                            }
                        }
                    }
                    break;
	    		case 12:
	    			handled = true;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(dataIndex);
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null) {
                                service.download(item.getUri(), false, false);
                            } else {
                                Intent i = new Intent("net.mivorio.dev24266.app227188.AudioCache.action.DOWNLOAD");
                                i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", item.getUri());
                                i.putExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", false);
                                i.setClass(this, AudioCacheService.class);
                                startService(i);
                            }
                        }
                    }
                    break;
	    		case 13:
	    			handled = true;
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(dataIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
	    			break;
                case 14:
                    playTrack(dataIndex);
                    handled = true;
                    break;
	    		case 15:
	    			handled = true;
	    			playTrack(dataIndex);
	    			break;
	    		case 16 :
	    			handled = true;
	            	boolean alreadyPlaying = false;
                    if (audioService != null && playlist != null) {
	                    alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	                    // Pause acts only when the service holds this playlist and the chosen row
	                    // is its current track; any other row is ignored.
	                    if (alreadyPlaying && playlist.isCurrentTrack(dataIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
	                    	startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
	                    }
	            	}
	            	break;
				case 17 :
					handled = true;
					alreadyPlaying = false;
                    if (audioService != null && playlist != null) {
	                    alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	                    // Stop follows the same rule as pause: same playlist and current track
	                    // only.
	                    if (alreadyPlaying && playlist.isCurrentTrack(dataIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
	                    	startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
	                    }
	            	}
	            	break;
	    		case 18 :
	    			handled = true;
	        		alreadyPlaying = false;
                    if (audioService != null && playlist != null) {
	                    alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	                    boolean changed = false;
	                    // For the playing track the service seeks to 0 as well. For any track the
	                    // cache service's stored progress for that URI is set to 0 when the
	                    // service is bound, and the list redraws only if something changed.
	                    if (alreadyPlaying && playlist.isCurrentTrack(dataIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
	                    	audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUriAt(dataIndex), 0);

                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(dataIndex), 0);
                            changed = true;
	                    }
	                    if (changed) {
	                    	BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
	                    	if (playlistAdapter != null) {
	                    		playlistAdapter.notifyDataSetChanged();
	                    	}
	                    }
	            	}
        			break;
	        	case 19:
	    			handled = true;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(dataIndex);
                        if (item != null) {
                            // Without a bound cache service, deletion is sent as a DELETE intent
                            // that starts it.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent i = new Intent("net.mivorio.dev24266.app227188.AudioCache.action.DELETE");
                                i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", item.getUri());
                                i.setClass(this, AudioCacheService.class);
                                startService(i);
                            }
                        }
                    }
	        		break;
	    	}
    	}
    	if (!handled) {
    		handled = super.onContextItemSelected(menuItem);
    	}
    	return handled;
    }

    /**
     * Id 0 comes from DialogFactory, 2 is the track-info view with OK and cancel listeners, and 3
     * is an indeterminate progress dialog for the lookup. trackInfoView is kept so onPrepareDialog
     * and onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	switch (id) {
        case 0:
        	dialog = DialogFactory.createDialog(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new RemoteDialogOkResetListener(this))
                    .setOnCancelListener(new RemoteDialogCancelResetListener(this))
                    .create();
            break;
        case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RemotePlaybackLoadCancelListener(this));
            break;
        default:
            // Pass up
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }  
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fills each row from its trackInfo field and hides heading, rule and text
                // together when the field is empty; nothing is filled unless showingTrackInfo is
                // set.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null){
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.no_title));
                        }
                    }
                    View v;
                    TextView t;

                    v = trackInfoView.findViewById(R.id.artist_heading);
                    View vline = trackInfoView.findViewById(R.id.artist_line);
                    t = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (v != null){
                            v.setVisibility(View.VISIBLE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.VISIBLE);
                        }
                        if (t != null) {
                            t.setText(trackInfoArtist);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null){
                            v.setVisibility(View.GONE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.GONE);
                        }
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.album_heading);
                    vline = trackInfoView.findViewById(R.id.album_line);
                    t = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (v != null){
                            v.setVisibility(View.VISIBLE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.VISIBLE);
                        }
                        if (t != null) {
                            t.setText(trackInfoAlbum);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null){
                            v.setVisibility(View.GONE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.GONE);
                        }
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.year_heading);
                    vline = trackInfoView.findViewById(R.id.year_line);
                    t = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (v != null){
                            v.setVisibility(View.VISIBLE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.VISIBLE);
                        }
                        if (t != null) {
                            t.setText(trackInfoYear);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null){
                            v.setVisibility(View.GONE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.GONE);
                        }
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.shoutcast_heading);
                    vline = trackInfoView.findViewById(R.id.shoutcast_line);
                    t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (v != null){
                            v.setVisibility(View.VISIBLE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.VISIBLE);
                        }
                        if (t != null) {
                            t.setText(trackInfoShoutcast);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null){
                            v.setVisibility(View.GONE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.GONE);
                        }
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.description_heading);
                    vline = trackInfoView.findViewById(R.id.description_line);
                    t = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (v != null){
                            v.setVisibility(View.VISIBLE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.VISIBLE);
                        }
                        if (t != null) {
                            t.setText(trackInfoDescription);
                            t.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new RemoteScrollToPositionTask(this, sv));
                            }
                        }
                    } else {
                        if (v != null){
                            v.setVisibility(View.GONE);
                        }
                        if (vline != null) {
                            vline.setVisibility(View.GONE);
                        }
                        if (t != null) {
                            t.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // Chooses the lookup by item type: stream info for live streams, embedded metadata
                // for assets, and a URL lookup for everything else. Each task reports to a ready
                // handler bound to this activity and the item.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        trackInfoItem = item;
                        StreamInfoReadyHandler readyHandler = new StreamInfoReadyHandler(this, item);
                        final RemoteTrackInfoTask task = new RemoteTrackInfoTask(readyHandler);
                        trackInfoLoadTask = task;
                        task.execute(item.getUri());
                    } else {
                        trackInfoItem = item;
                        final RemoteTrackInfoReadyHandler readyHandler = new RemoteTrackInfoReadyHandler(this, item);
                        if (item.isAsset()) {
                            final MetadataTask task = new MetadataTask(readyHandler);
                            trackInfoLoadTask = task;
                            try {
                                String assetName = item.getUri();
                                String assetDir = playlist.getAudioFolder();
                                // A null or empty folder leaves the asset name as is; otherwise
                                // folder "audio" and name "a.mp3" open "audio/a.mp3".
                                if (assetDir != null && !"".equals(assetDir)) {
                                    assetName =  assetDir + "/" + assetName;
                                }
                                final AssetFileDescriptor descriptor = getAssets().openFd(assetName);
                                task.execute(new AssetFileDescriptor[] {descriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoLoadTask = null;
                                trackInfoItem = null;
                                if (handler != null)
                                    handler.post(new RemoteTrackInfoApplyTask(this, item));
                            }
                        } else {
                            final UrlTrackInfoTask task = new UrlTrackInfoTask(readyHandler);
                            trackInfoLoadTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no item to look up, RemoteTrackInfoErrorNotifier is posted rather than
                    // starting a task.
                    if (handler != null)
                        handler.post(new RemoteTrackInfoErrorNotifier(this));
                }
                break;
            default:
        }
    }
    
    /**
     * The share provider gets its intent once, when the menu is built, so its text reflects the
     * track at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier through showRefreshProgress is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // Fetch ShareActionProvider
                final ShareActionProvider mShareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                mShareActionProvider.setHistoryFileName("share_history.xml");
                mShareActionProvider.attachIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time the menu opens, the submenu entries matching the stored shuffle and repeat modes
     * are checked; any repeat mode other than ONE_TRACK or ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem item;
        SubMenu subMenu;

        // set correct mode item as 'checked'
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(getPlaylistMode() == PlaybackOrder.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // set correct mode item as 'checked'
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                int modeId;
                switch (getRepeatMode()) {
                    case OFF :
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK :
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS :
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                }
                item = subMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shuffle entries leave handled false, so after the mode is set they still reach
     * ActionBarHelper and the superclass. Repeat entries act only while a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        // Handle item selection
    	int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
                }
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (isPlayingPlaylist() && playlist.getCurrentTrack() != -1) {
                    // Subtracting listOffset turns the playlist index back into a list row.
                    getListView().setSelection(playlist.getCurrentTrack() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.refresh :
                // The position is saved first so restoreListPosition can return to it when the
                // expanded list arrives.
                savePlaylistPosition();
                expandPlaylist();
                handled = true;
                break;

        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Play installs this playlist and asks the service to play its current track index. Previous
     * and next command the service when it holds this playlist; otherwise they only move the local
     * current track and redraw the list. The indicator boxes cycle the modes, shuffle toggling and
     * repeat going off, one track, all tracks and back to off.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent i = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
                        // Index 0 is sent only when there is no playlist; otherwise the playlist's
                        // current index is sent as is.
                        int trackIndex = 0;
                        if (playlist != null)
                            trackIndex = playlist.getCurrentTrack();
                        i.putExtra("net.mivorio.dev24266.app227188.extra.TRACK_INDEX", trackIndex);
                        i.putExtra("net.mivorio.dev24266.app227188.extra.PLAYER_TYPE", 0);
                        startService(i);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
                    }
                    break;
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, AudioService.class));
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, AudioService.class));
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                        setShuffleMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                    } else {
                        setShuffleMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    switch (getRepeatMode()) {
                        case OFF :
                            setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                            break;
                        case ONE_TRACK :
                            setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                            break;
                        case ALL_TRACKS :
                            setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Binds the audio service unless a bind is done or pending, registers the three receivers if
     * they are not already registered, and refreshes the seek bar. Receivers exist only between
     * onStart and onStop, so broadcasts sent while stopped are not received, and updateSeekBar
     * re-reads the state instead.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityCallbacks.startSession();

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyTitle(actionBar, themeIndex);

        streamType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startIntent = new Intent("net.mivorio.dev24266.app227188.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("net.mivorio.dev24266.app227188.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
    	    IntentFilter filter = new IntentFilter("net.mivorio.dev24266.app227188.broadcast.STATE_CHANGED");
    	    filter.addAction("net.mivorio.dev24266.app227188.broadcast.NOW_PLAYING_TEXT_CHANGED");
    	    filter.addAction("net.mivorio.dev24266.app227188.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev24266.app227188.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev24266.app227188.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio22938$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerAppReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
    	    IntentFilter filter = new IntentFilter("net.mivorio.dev24266.app227188.SetRingtoneService.RINGTONE_SET");
    	    filter.addAction("net.mivorio.dev24266.app227188.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio22938$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev24266.app227188.Audio22938.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio22938$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    // From Android 13 a receiver of the app's own broadcasts is registered as not exported.
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33, so earlier
        // versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The scroll position is saved each time the screen leaves the foreground, and
     * restoreListPosition reads it back later.
     */
    @Override
    protected void onPause() {
        ActivityCallbacks.pauseSession();
        ActivityCallbacks.handlePause(this);
        super.onPause();
        savePlaylistPosition();
        pausedByRetain = false;
    }
   
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, and
     * cancels the cache sync. It releases the audio binding and all receivers, and drops the
     * cached title and seek bar views so later calls find them again. The spinner is hidden, and
     * onCreateOptionsMenu will not restore it either, since the pending flag is cleared too.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio22938_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityCallbacks.stopSession();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        pausedByRetain = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Shows the spinner in the refresh item when the menu exists. Before that, the request is kept
     * in startProgressWhenReady, saved across recreation, and applied by onCreateOptionsMenu.
     */
    void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any pending request, so a menu built later shows no spinner.
     */
    void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
}
