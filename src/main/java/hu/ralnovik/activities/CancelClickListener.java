/*
 * Handles the negative answer to the line question: proceeds with the stored shutdown flag, then
 * cancels the dialog, without touching the database.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;

public class CancelClickListener
    implements DialogInterface.OnClickListener
{

    public CancelClickListener(NavigationDialogListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialogListener.activity.proceed(dialogListener.shutdown);
        dialog.cancel();
    }

    public final NavigationDialogListener dialogListener;
}
