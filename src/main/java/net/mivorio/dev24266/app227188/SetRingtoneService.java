/*
 * As an IntentService, it handles each request on a worker thread, one at a time. onHandleIntent
 * reads the item, asset folder and sound type, then calls setRingtone. setRingtone builds the
 * media-store row, opens the source, inserts the row, copies the bytes in and sets the default.
 * The result broadcast is limited to this app's package.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Adds a track (a bundled asset, or a remote file) to the media store's shared Ringtones,
 * Notifications or Alarms folder, copies it there and makes it the default sound of that type. It then
 * broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "net.mivorio.dev24266.app227188.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "net.mivorio.dev24266.app227188.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "net.mivorio.dev24266.app227188.SetRingtoneService.RINGTONE_TYPE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra, the sound becomes the default ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR and changes only after setRingtone returns normally. A null item goes
		// straight to the ERROR broadcast.
		String action = "net.mivorio.dev24266.app227188.SetRingtoneService.ERROR";
		if (item != null) {
			try {
				setRingtone(item, folder, type);
				action = "net.mivorio.dev24266.app227188.SetRingtoneService.RINGTONE_SET";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		sendBroadcast(result);
	}

	private void setRingtone(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		// The file name is the last path segment, so an asset path sounds/bell.mp3 stores
		// bell.mp3.
		String name = Uri.parse(uri).getLastPathSegment();
		// Notification and alarm types pick their own folders, and every other value falls to
		// Ringtones.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		// The type comes from the name's extension. An unknown extension falls back to audio/mpeg
		// below.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		// Only the flag that matches type is true, and IS_MUSIC set to false marks the row as not
		// music.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// From Android 10 the media store places the file; before, it is given the file's path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		} else {
			File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			// Creates the public folder when it is missing, before its path goes into DATA.
			target.getParentFile().mkdirs();
			values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
		}
		// The source is opened first, so that one that cannot be fetched adds no row.
		InputStream in;
		// Assets are read from folder/uri when a folder is given, otherwise from uri alone. Other
		// items are fetched from their URL.
		if (item.isAsset()) {
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		} else {
			in = new URL(uri).openStream();
		}
		Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (ringtoneUri == null) {
			// The open source is closed here because the finally blocks below do not cover it yet.
			in.close();
			throw new IOException("Not added to the media store: " + name);
		}

		// out is closed before in, each in its own finally, so a failed copy still releases both.
		try {
			OutputStream out = getContentResolver().openOutputStream(ringtoneUri);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Runs only after the copy completes. Any IOException or RuntimeException from here or
		// earlier is caught in onHandleIntent and reported as ERROR.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
	}
}
