package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils
{
    // returns the resolved URL from the base url and the specified url, if the newUrl is
    // absolute this method returns newUrl as-is)
    public static String resolveUrl(String newUrl, String baseUrl)
    {
        // set us to an empty field
        String redirect = "";

        // check our params for null
        if(newUrl != null)
        {
            // NOTE: assume that if we can't determine the source is a URL that it's local file
            boolean isUrl = (newUrl != null && (
                (newUrl.length() > 4 && "http:".equalsIgnoreCase(newUrl.substring(0, 5)))
                || (newUrl.length() > 5 && "https:".equalsIgnoreCase(newUrl.substring(0, 6)))
                || (newUrl.length() > 4 && "rtsp:".equalsIgnoreCase(newUrl.substring(0, 5)))));

            // if the redirect is absolute ...
            if(isUrl)
                redirect = newUrl;
            else
            {
                try
                {
                    // combine our source and the new url to create an absolute redirect url
                    URI uRedirect = new URI(baseUrl).resolve(new URI(newUrl));

                    // if we got a result, try to validate it
                    if (uRedirect != null)
                    {
                        redirect = uRedirect.toString();
                        // A resolved result that URLUtil rejects is dropped to "".
                        if (!URLUtil.isValidUrl(redirect))
                            redirect = "";
                    }
                }
                catch(URISyntaxException e)
                {
                    e.printStackTrace();
                    redirect = "";
                }
            }
        }

        // Never null: a null newUrl, a bad URI or an invalid result all give "".
        return redirect;
    }

    // returns an active network info object
    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which callers must allow
        // for.
        return connectivityManager.getActiveNetworkInfo();
    }

    // returns true if the active network is connected, a non-roaming wifi or ethernet
    // connection included, false otherwise
    public static boolean isNetworkAvailable(Context context)
    {
        // initialize our boolean
        boolean result = true;

        // a non-roaming wifi or ethernet connection is checked as it is
        NetworkInfo ni = getActiveNetworkInfo(context);
        boolean onWifiOrEthernet = ni != null && !ni.isRoaming()
            && (ni.getType() == ConnectivityManager.TYPE_ETHERNET
                || ni.getType() == ConnectivityManager.TYPE_WIFI);
        // Returns true only when the active network is connected; with no active network it
        // returns false.
        if(!onWifiOrEthernet)
        {
            // otherwise check using isConnected()
            ni = getActiveNetworkInfo(context);
        }
        if((ni != null) ? ni.isConnected() : false)
            return result;

        return false;
    }
    
    // returns network availability based on a request to the specified URL(if the result is
    // 200, signifying OK, the method returns true, otherwise the method returns false) NOTE:
    // this method requires authorization to access the network
    // <uses-permission android:name="android.permission.INTERNET" />
    public static boolean isUrlReachable(String url)
    {
        boolean result = false;
        // A null or empty URL returns false without any request.
        if(url != null && url.length() > 0)
        {
            try
            {
                URL test = new URI(url).toURL();
                HttpURLConnection conn = (HttpURLConnection)test.openConnection();
                try
                {
                    // HEAD asks only for the status line, so no body is downloaded. This call
                    // blocks until the server answers, so it belongs off the main thread.
                    conn.setRequestMethod("HEAD");
                    // Any status other than 200, redirects included, gives false.
                    result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                }
                finally
                {
                    // Disconnects even when getResponseCode throws.
                    conn.disconnect();
                }
            }
            catch(URISyntaxException e)
            {
                // Parse and network failures are printed and leave the result false.
                e.printStackTrace();
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
}
