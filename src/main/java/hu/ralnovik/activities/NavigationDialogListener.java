package hu.ralnovik.activities;

import android.content.DialogInterface;

import hu.ralnovik.R;

import unnamed.AlertDialogWrapper;

/**
 * Answers the first dialog with a follow-up question. Either answer ends in activity.proceed, with
 * the flag given here passed on unchanged.
 */
public class NavigationDialogListener
    implements DialogInterface.OnClickListener
{

    public NavigationDialogListener(AbstractNavigationActivity abstractnavigationactivity, boolean flag)
    {
        activity = abstractnavigationactivity;
        flag1 = flag;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        AlertDialogWrapper alertdialogwrapper = new AlertDialogWrapper(activity, activity.getResources().getString(R.string.mark_line_done_question), activity.getResources().getString(R.string.action_yes), activity.getResources().getString(R.string.action_cancel));
        alertdialogwrapper.setPositiveListener(new ConfirmClickListener(this));
        alertdialogwrapper.setNegativeListener(new CancelClickListener(this));
        alertdialogwrapper.show();
    }

    public final AbstractNavigationActivity activity;
    public final boolean flag1;
}
