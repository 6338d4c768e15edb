/*
 * Activity that shows a layout with an open button and hands a PDF to an outside viewer. openPdf
 * copies the bundled asset into the cache directory and then fires an ACTION_VIEW intent for a
 * content URI. The nested DocumentProvider answers that URI by opening the same cache file
 * read-only, and the grant flag gives the viewer read access. When no activity handles the intent,
 * dialog 0 is built by onCreateDialog and shown.
 */
package net.mivorio.dev24266.app227188;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PDF screen: opens its bundled PDF (assets/pdf7902.pdf) in a PDF viewer. Where no viewer is
 * installed, a dialog offers to get a reader from the store.
 */
public class Pdf7902 extends SherlockActivity {

	/**
	 * Serves as both the asset name and the cache file name, which is how the provider finds the
	 * copy that openPdf wrote.
	 */
	static final String PDF_ASSET = "pdf7902.pdf";
	static final String PDF_TYPE = "application/pdf";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf7902);

		findViewById(R.id.pdf_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPdf();
			}
		});
		// The viewer opens by itself only on a fresh start; after a recreate the saved state is
		// non-null, so it is not launched a second time.
		if (savedInstanceState == null) {
			openPdf();
		}
	}

	/**
	 * The viewer reads the PDF through DocumentProvider, from a copy of the asset in the cache
	 * folder.
	 */
	final void openPdf() {
		File file = new File(getCacheDir(), PDF_ASSET);
		try {
			InputStream in = getAssets().open(PDF_ASSET);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream, overwriting the
			// cache file on every call.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		}
		catch (IOException e) {
			// When the copy fails, no intent is sent at all.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".pdf", so the URI resolves only to a provider
		// registered under that authority, and openFile ignores the path.
		intent.setDataAndType(Uri.parse("content://" + getPackageName() + ".pdf/" + PDF_ASSET), PDF_TYPE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			showDialog(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is built here; any other id goes to the default handling.
		if (id != 0) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.pdf7902_no_reader_title)
				.setMessage(R.string.pdf7902_no_reader_message)
				.setPositiveButton(R.string.pdf7902_get_reader, new StoreLinkClickListener(this, this))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
				.create();
	}

	/**
	 * Serves the copied PDF read-only to the viewer the intent grants it to.
	 */
	public static final class DocumentProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Whatever the URI or mode, the same cache file is opened read-only.
			File file = new File(getContext().getCacheDir(), PDF_ASSET);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return PDF_TYPE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
