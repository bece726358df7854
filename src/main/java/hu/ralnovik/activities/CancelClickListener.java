package hu.ralnovik.activities;

import android.content.DialogInterface;

public class CancelClickListener
    implements DialogInterface.OnClickListener
{

    public CancelClickListener(NavigationDialogListener navigationdialoglistener)
    {
        dialogListener = navigationdialoglistener;
    }

    /**
     * Proceeds like the confirm path but leaves the current line unprocessed, then cancels the
     * dialog.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialogListener.activity.proceed(dialogListener.shutdown);
        dialoginterface.cancel();
    }

    public final NavigationDialogListener dialogListener;
}
