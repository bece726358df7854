/*
 * Shows the current local time as hour:minute on a gauge and posts each text change to the
 * activity's UI thread. The gauge, activity and timer fields are public and must be assigned
 * before updateClock or stopTimer is called.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.view.View;

import hu.ralnovik.compoundcontrols.Gauge;

import java.util.Calendar;
import java.util.Timer;

import unnamed.GaugeListener;

public class TimeNowMonitor implements GaugeListener {
    public Gauge gauge;

    public Timer timer;

    public Activity activity;

    public Runnable updateTask;

    public void setVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    public final void updateClock() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // HOUR_OF_DAY runs from 0 to 23 and the hour is not padded, so 9:05 shows "9:05"
                // and 14:30 shows "14:30".
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                if(minute < 10) {
                    gauge.setValueText(hour + ":0" + minute);
                } else {
                    gauge.setValueText(hour + ":" + minute);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        setVisibility(View.INVISIBLE);
    }

    public void stopTimer() {
        timer.cancel();
        timer.purge();
    }
}
