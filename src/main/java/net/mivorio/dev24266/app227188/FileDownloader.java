/*
 * A queued background service that downloads one URI per intent into a file and reports each stage
 * as a broadcast: downloading, progress, downloaded, error or cancelled. onStartCommand runs on
 * the main thread and can set the volatile cancelled flag, and the current progress listener's
 * flag, while onHandleIntent runs the transfer on the worker thread. The fromUri field is shared
 * between them so that a cancel can be matched against the download in progress. A Wi-Fi lock is
 * held for the length of each transfer.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	/**
	 * Volatile because it is written on the main thread (onStartCommand, onDestroy) and read on
	 * the worker thread after a download returns.
	 */
	private volatile boolean cancelled;
	/**
	 * URI of the most recent download; a cancel request that carries a URI must equal this to take
	 * effect.
	 */
	private volatile String fromUri;
	/**
	 * A new listener is made for each download. Setting its cancelled field passes a cancel on to
	 * it.
	 */
	DownloadProgressListener progressListener;
	
	public FileDownloader() {
	    super(FileDownloader.class.getSimpleName());
	}
	
	private void broadcastCancelled(String fromUri) {

	    final Intent i = new Intent();
	    i.setAction("net.mivorio.dev24266.app227188.FileDownloader.broadcast.CANCELLED");

	    i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", fromUri);
	    i.addCategory("android.intent.category.DEFAULT");
	    sendBroadcast(i);
	}
	
	private void broadcastError(String fromUri, String errorMessage) {

	    final Intent i = new Intent();
	    i.setAction("net.mivorio.dev24266.app227188.FileDownloader.broadcast.ERROR");
	    i.addCategory("android.intent.category.DEFAULT");
	    i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", fromUri);
	    i.putExtra("net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE", errorMessage);

	    sendBroadcast(i);
	}
	
	/**
	 * Not private, so other classes in the package can report progress through it.
	 */
	final void broadcastProgress(String fromUri, long currentBytes, long totalBytes) {

	    final Intent i = new Intent();
	    i.setAction("net.mivorio.dev24266.app227188.FileDownloader.broadcast.PROGRESS");
	    i.addCategory("android.intent.category.DEFAULT");

	    i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", fromUri);
	    i.putExtra("net.mivorio.dev24266.app227188.extra.PROGRESS_BYTES", currentBytes);
	    i.putExtra("net.mivorio.dev24266.app227188.extra.TOTAL_BYTES", totalBytes);

	    sendBroadcast(i);
	}	
	
	/**
	 * Returns null for missing arguments or an IOException (after an ERROR broadcast). It returns
	 * the existing file untouched when overwrite is false and the file exists, and otherwise
	 * returns the written target.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes,boolean overwrite) {
		if (fromUri==null || toPath==null)
		{
			return null;
		}
		
		File file;
        file = new File(toPath);
        // A directory target gets a name guessed from the URI. For example, toPath "/sdcard/dl"
        // with a URI ending in "/song.mp3" gives "/sdcard/dl/song.mp3".
        if (file.isDirectory())
        {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                // This runtime exception is not caught by the IOException handler below and leaves
                // onHandleIntent.
                throw new IllegalArgumentException("Could not determine filename.");
            }
            file = new File(file, fileName);        	
        }
        if (!overwrite && file.exists())
        {
        	// Returns without a DOWNLOADING broadcast, but the caller still announces DOWNLOADED
        	// for the existing file.
        	return file;
        }
        
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
    	WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    	try
    	{
    		
    		if (wl != null)
    		{	    	    	
    	    	// Without reference counting, one release frees the lock however many times it was
    	    	// acquired.
    	    	wl.setReferenceCounted(false);
    	
    	    	// Keep Wi-Fi awake while the download runs
    	    	try
    	    	{
    	    		wl.acquire();
    	    	}
    	    	catch (UnsupportedOperationException e)
    	    	{
    	    		// A failed acquire is only logged; the download continues without the lock.
    	    		e.printStackTrace();
    	    	}
    	    	
    		}		
    		
    		// Can differ from toPath when a directory was given, so listeners get the resolved
    		// path.
    		String toPathNew = file.getAbsolutePath(); 
    		{
    			final Intent i = new Intent();
			    i.setAction("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADING");
		
			    i.addCategory("android.intent.category.DEFAULT");
			    i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", fromUri);
			    i.putExtra("net.mivorio.dev24266.app227188.extra.TO_PATH", toPathNew);
			    sendBroadcast(i);    			
    		
    		}
        	progressListener = new DownloadProgressListener(this,fromUri);
        	FileFetcher.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		broadcastError(fromUri, e.getMessage());
    		return null;
    		
    	}
    	finally {

    		// The finally block releases the lock after success, an IOException or a runtime
    		// exception. The isHeld check skips a lock whose acquire failed.
    		if (wl != null)
    		{
	        	if (wl.isHeld())
	        	{
	        		wl.release();
	        	}
    		}
    	}    	
        return file;
		
	}	

    @Override
    public void onDestroy() {
    	// Marks any transfer still running as cancelled as the service is torn down.
    	cancelled = true;
    	if (progressListener!=null)
    	{
    		progressListener.cancelled = true;
    	}
    	super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		// onStartCommand has handled a cancel already; it is no download.
		if ("net.mivorio.dev24266.app227188.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
		String toPath = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.ACCEPT_HEADER");
		Collection<String> unacceptableMimeTypes = intent.getStringArrayListExtra("net.mivorio.dev24266.app227188.extra.UNACCEPTABLE_MIME_TYPES");
		// When the extra is absent, an existing file is overwritten.
		boolean overwrite = intent.getBooleanExtra("net.mivorio.dev24266.app227188.extra.OVERWRITE", true);
		File file;
		if (fromUri==null || toPath==null)
		{
			// Sent with whatever fromUri was read, which may be null.
			broadcastError(fromUri,"Invalid Parameters");
			
		}
		else
		{
	    	file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes,overwrite);
    	    // Checked after the transfer returns. A cancel wins over a returned file, so
    	    // DOWNLOADED is not sent.
    	    if (cancelled)
    	    {
    	    	broadcastCancelled(fromUri);
    	    	return;
    	    }
    	    if (file!=null)
    	    {
    	    	boolean autoplay = intent.getBooleanExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", false);
    	    	
    	    	
    	 	    final Intent i = new Intent();
    	 	    i.setAction("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADED");
    	 	    i.addCategory("android.intent.category.DEFAULT");
    	 	    i.putExtra("net.mivorio.dev24266.app227188.extra.FROM_URI", fromUri);
    	 	    i.putExtra("net.mivorio.dev24266.app227188.extra.TO_PATH", file.getAbsolutePath());
    	 	    i.putExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", autoplay);
    	 	    sendBroadcast(i);
    	    }			
		}
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        if (action!=null && action.equals("net.mivorio.dev24266.app227188.FileDownloader.action.CANCEL")) {
	        	String tmpUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
	        	
	        	// A cancel with no URI stops whatever is running. One with a URI stops only a
	        	// matching current download, and an empty string matches nothing. For example, a
	        	// cancel for "b" does nothing while "a" downloads.
	        	if (tmpUri==null || (tmpUri.length()>0 && tmpUri.equals(fromUri)))
	        	{
	        		cancelled = true;
	        		if (progressListener!=null)
	        		{
	        			progressListener.cancelled = true;
	        		}
	        		broadcastCancelled(fromUri);	        		
	        		// stopSelf() with no start id stops the service, which leads to onDestroy.
	        		stopSelf();
	        		
	        	}	            
	        }
	    }

	    // The cancel intent is still queued by super and later reaches onHandleIntent, which
	    // returns at once for it.
	    return super.onStartCommand(intent, flags, startId);
	}	
}
