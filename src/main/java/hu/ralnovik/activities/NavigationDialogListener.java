package hu.ralnovik.activities;

import android.content.DialogInterface;

import hu.ralnovik.R;

import unnamed.AlertDialogWrapper;

/**
 * Answers the first dialog with a follow-up question. Either answer ends in activity.proceed, with
 * the shutdown flag given here passed on unchanged.
 */
public class NavigationDialogListener
    implements DialogInterface.OnClickListener
{

    public NavigationDialogListener(AbstractNavigationActivity activity, boolean shutdown)
    {
        this.activity = activity;
        this.shutdown = shutdown;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        AlertDialogWrapper question = new AlertDialogWrapper(activity, activity.getResources().getString(R.string.mark_line_done_question), activity.getResources().getString(R.string.action_yes), activity.getResources().getString(R.string.action_cancel));
        question.setPositiveListener(new ConfirmClickListener(this));
        question.setNegativeListener(new CancelClickListener(this));
        question.show();
    }

    public final AbstractNavigationActivity activity;
    public final boolean shutdown;
}
