/*
 * Dialog button handler that cancels the dialog whose button was clicked, regardless of which
 * button it was.
 */
package net.mivorio.dev24266.app227188;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final Pdf7902 owner;

    CancelClickListener(Pdf7902 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
