/*
 * The same single-page WebView activity as Custompage75422, except that it installs
 * WebPageClientAlt and WebPageDownloadListenerAlt and loads its start URL from its own string
 * resource. The start URL is loaded only when there is no saved state; otherwise the WebView's
 * saved state is restored. Pausing and resuming are forwarded to ActivityCallbacks, the WebView
 * and CookieSyncManager. The Back key steps through the page history before leaving the activity.
 */
package net.mivorio.dev24266.app227188;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage75437 extends SherlockActivity {

	private int pageIndex = -1;
	WebView webView;
	
	/**
	 * Holds -1 until onCreate asks ActionBarHelper for the theme index; the same value later sets
	 * the action bar title colour in onStart.
	 */
	int themeColor = -1;
	/**
	 * Assigned in onCreateOptionsMenu; null before that, which the show and hide methods check
	 * for.
	 */
	private MenuItem refreshItem;
	boolean showProgress = true;
	/**
	 * Lets onCreateOptionsMenu put the progress view back when the menu is rebuilt while loading
	 * is shown.
	 */
	boolean progressShowing = false;
	
    // Calls a no-argument WebView method by name, ignoring any failure
    private void invokeWebViewMethod(String methodName)
    {
        // Reflection keeps the call working across platform levels whose WebView lacks the named
        // method. Any lookup, access or invocation failure is ignored, and nothing happens if the
        // WebView is not set up yet.
        if (webView != null)
        {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        	
        }
    	
    }
	
    protected final void showProgressIndicator() {
        if (refreshItem != null ) {
            // The action view takes the place of the refresh icon while loading;
            // hideProgressIndicator clears it with null.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
     
    protected final void hideProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }
	
	@Override
    public void onBackPressed() {
        // Notified ahead of super, which may finish the activity.
        ActivityCallbacks.handleBackPressed(this);		
		super.onBackPressed();
    	
    }

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custompage75437);
		
        if (themeColor==-1)
        {
        	themeColor = ActionBarHelper.getThemeIndex(this);
        }
	    
        ActionBar bar = getSupportActionBar();
        if (bar!=null)
        {
        	ActionBarHelper.setDisplayHomeAsUp(bar, false);
        	ActionBarHelper.applyTheme(bar, themeColor);
        	
        }		
		
		// Creates the CookieSyncManager instance that onPause and onResume later reach through
		// getInstance().
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
    	
    	webView.setWebChromeClient(new WebChromeClient());
    	
    	
    	// The Alt client and the Alt download listener are the only setup that differs from the
    	// sibling page.
    	webView.setWebViewClient(new WebPageClientAlt(this));
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
    	webView.getSettings().setDomStorageEnabled(true);
    	// Up to API level 7 only setPluginsEnabled exists; from level 8 PluginState.ON is used.
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
    	{ 
        	webView.getSettings().setPluginsEnabled(true);
    	}
    	else
    	{
    		webView.getSettings().setPluginState(WebSettings.PluginState.ON);    		
    	}
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.getSettings().setSupportZoom(true);
    	// With the wide viewport enabled as well, pages first appear zoomed out to their full
    	// width.
    	webView.getSettings().setLoadWithOverviewMode(true);
    	webView.getSettings().setUseWideViewPort(true);
    	
    	webView.setDownloadListener(new WebPageDownloadListenerAlt(this));
    	
        // After recreation the saved WebView state brings back history and position; only a fresh
        // start loads the resource URL.
        if (savedInstanceState != null)
        {
        	webView.restoreState(savedInstanceState);    	

        }
        else
        {
        	webView.loadUrl(getString(R.string.Custompage75437_webview_content));
        }		
        
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        
		ActivityCallbacks.attachToLayout(this,layout);

		ActivityBootstrap.initialize(this);

	}

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
        switch (id) {
            // Only id 0 is created here, through DialogFactory.
            case 0: {
                dlg = DialogFactory.createDialog(this);
                break;
            }

            default:
                dlg = super.onCreateDialog(id);
        }
        
        return dlg;
    }   	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    // The WebView menu is inflated before the default menu, so its items come first.
	    inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
	    
	    refreshItem = menu.findItem(R.id.refresh);
	    if (progressShowing)
	    {
	    	showProgressIndicator();
	    }
	    return super.onCreateOptionsMenu(menu);	    
	}	

    @Override
    protected void onDestroy() {
		ActivityCallbacks.handleDestroy(this);
        super.onDestroy();
    }	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is used up by page history first; the activity closes, and handleBackPressed runs,
        // only when canGoBack() is false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }	    	
        return super.onKeyDown(keyCode, event);
    }	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true, so the refresh item counts as handled.
		boolean retval = true; 
		switch (item.getItemId()) {
		
		case R.id.refresh:
			{
				if (webView != null) {
					webView.reload();
				}
				break;
			}

		default:
			
			{
				// ActionBarHelper decides on every other item first; super is asked only if it
				// declines.
				if (!ActionBarHelper.handleOptionsItem(this, item)) {
					retval = super.onOptionsItemSelected(item);
				}
			}
							

		}
		return retval;
	}
	

    @Override
    protected void onPause() {
		// Session pause and the ActivityCallbacks hook run before super; the WebView pause and the
		// stop of cookie syncing run after it.
		ActivityCallbacks.pauseSession();
		ActivityCallbacks.handlePause(this);
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	
	        default:
	            super.onPrepareDialog(id, dialog);
	    }
    }

    @Override
	protected void onResume() {
	    super.onResume();
    	// Undoes the WebView pause and restarts the cookie syncing stopped in onPause.
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
		ActivityCallbacks.handleResume(this);


	}	

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView state in the bundle that onCreate restores from.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session started here ends in onStop.
		ActivityCallbacks.startSession();
		ActionBarHelper.applyTitle(getSupportActionBar(), themeColor);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    ActivityCallbacks.stopSession();		
	}	
}
