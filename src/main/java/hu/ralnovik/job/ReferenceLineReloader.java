/*
 * Holds the listener, activity and running count for reloading reference lines.
 */
package hu.ralnovik.job;

import android.app.Activity;

import unnamed.ListUpdateCallback;

public class ReferenceLineReloader
{
    public ListUpdateCallback listener = null;
    public Activity activity;
    public int count = 0;


}
