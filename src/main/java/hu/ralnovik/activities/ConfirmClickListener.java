/*
 * Handles the positive answer to the line question: if a current line is set, it opens the
 * database, processes that line by its id and releases the database, then proceeds with the stored
 * shutdown flag.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;

public class ConfirmClickListener
    implements DialogInterface.OnClickListener
{

    public ConfirmClickListener(NavigationDialogListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // With no current line the database is left alone, but proceed still runs, so the
        // navigation flow continues either way.
        if(NavigationVariablesSingleton.getInstance().getCurrentLine() != null)
        {
            DatabaseHandler.getInstance(dialogListener.activity.getBaseContext()).openDatabase();
            DatabaseHandler.getInstance(dialogListener.activity.getBaseContext()).processLine(NavigationVariablesSingleton.getInstance().getCurrentLine().getId());
            DatabaseHandler.getInstance(dialogListener.activity.getBaseContext()).releaseDatabase();
        }
        dialogListener.activity.proceed(dialogListener.shutdown);
    }

    public final NavigationDialogListener dialogListener;
}
