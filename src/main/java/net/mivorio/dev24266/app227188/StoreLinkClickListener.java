/*
 * Dialog button handler that sends the user to an app's listing in one of two app stores, passing
 * StoreUtils an app-scheme link and a web link for the same package.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.DialogInterface;

final class StoreLinkClickListener implements DialogInterface.OnClickListener
{
    final Pdf7902 owner;
    final Context context;

    StoreLinkClickListener(Pdf7902 owner, final Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    /**
     * Which link pair is used rests only on the StoreUtils store check; the clicked button and the
     * dialog play no part.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // use the Amazon store links when running against the Amazon store
        if(StoreUtils.isAmazonStore())
            StoreUtils.openUriWithFallback(context,
                "amzn://apps/android?p=com.adobe.reader",
                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
        else
            StoreUtils.openUriWithFallback(context,
                "market://details?id=com.adobe.reader",
                "https://play.google.com/store/apps/details?id=com.adobe.reader");
    }
}
