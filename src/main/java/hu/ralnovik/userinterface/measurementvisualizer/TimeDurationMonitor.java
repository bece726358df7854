/*
 * Shows the elapsed measurement time as hours:minutes on a gauge and stores the minute total on
 * every update. The constructor can restore earlier minutes and starts a timer that fires at once
 * and then every 30 seconds. Each tick calls updateDisplay, which does nothing until
 * startMeasurement or onReset sets startTime. Each shown value is computed on the UI thread and
 * written through saveDuration for the current navigation line. cancelTimer stops the ticks for
 * good, since a cancelled Timer cannot be rescheduled.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeAlarmType;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.singletons.ToneGeneratorSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AreaClickHandler;
import unnamed.AreaResetListener;
import unnamed.DatabaseAsyncTask;
import unnamed.GaugeAlarmConfig;
import unnamed.GaugeListener;

public class TimeDurationMonitor implements GaugeListener, AreaResetListener {
    public Gauge gauge;

    public Timer timer = new Timer();

    public Activity activity;

    public Context context;

    /**
     * A value of -1 means not started: updateDisplay returns early until startMeasurement or
     * onReset sets a wall-clock time in milliseconds.
     */
    public long startTime = -1;

    /**
     * Extra milliseconds added to the running span; the code here only ever sets it to 0, in
     * onReset.
     */
    public long elapsedMillis = 0;

    /**
     * Minutes restored at construction and added on top of the elapsed time; onReset clears them.
     */
    public int initialMinutes = 0;

    public Runnable updateTask;

    /**
     * Constructor
     * @param gauge Gauge representing the value on the main screen
     * @param activity Needed to update the value on the main UI thread
     */
    public TimeDurationMonitor(Gauge gauge,
                               Activity activity, Context context, String label, int duration) {
        this.context = context;
        this.gauge = gauge;
        gauge.setConnectionHandle(this);
        this.activity = activity;
        this.gauge.setValueText("0:00");
        this.gauge.setUnit(label);
        this.gauge.setLabel(context.getResources().getString(R.string.duration));
        // Restores only when the settings dirty flag is set and duration is positive. Example:
        // duration 125 gives hours 2 and mins 5, shown as "2:05". The text stays until measuring
        // starts, because ticks return early while startTime is -1.
        if(UserSettingsSingleton.getInstance().isDirtyFlag() && duration > 0) {
            initialMinutes = duration;
            final int hours = duration / 60;
            final int mins = duration - (hours * 60);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mins < 10) {
                        gauge.setValueText(hours + ":0" + mins);
                    } else {
                        gauge.setValueText(hours + ":" + mins);
                    }
                }
            });
        }
        updateVisibility();
        updateTask = new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        };
        // Runs on the timer's own thread, first after a delay of 0 and then every 30000 ms;
        // updateDisplay moves the UI work onto the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTask.run();
            }
        }, 0L, 30000L);
        FileLog.i(TimeDurationMonitor.class.getSimpleName(), "TimeDurationMonitor initialized");
    }

    /**
     * Acts only when config is non-null and blinking. With low 10 and high 20, a value of 25
     * starts the tone, the highlight or both, depending on the alarm type, while 15 clears the
     * highlight and stops the tone. An alarm type that matches none of the three cases does
     * nothing when the value is out of range.
     */
    public static void checkAlarm(GaugeAlarmConfig config, Gauge gauge, double value) {
        if(config != null && config.isBlinking()) {
            if(value < config.getLowLimit() || value > config.getHighLimit()) {
                if(config.getAlarmType() == GaugeAlarmType.ALARM_SOUND_ONLY.getValue()) {
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                } else if(config.getAlarmType() == GaugeAlarmType.ALARM_VISUAL_ONLY.getValue()) {
                    gauge.setHighlighted(true);
                }else if(config.getAlarmType() == GaugeAlarmType.ALARM_SOUND_AND_VISUAL.getValue()) {
                    gauge.setHighlighted(true);
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                }
            } else {
                gauge.setHighlighted(false);
                ToneGeneratorSingleton.getInstance().stop();
            }
        }
    }

    public void cancelTimer() {
        // purge drops the cancelled tasks from the queue; this Timer cannot schedule anything
        // afterwards.
        timer.cancel();
        timer.purge();
    }

    public void startMeasurement() {
        startTime = Calendar.getInstance().getTimeInMillis();
        FileLog.i(TimeDurationMonitor.class.getSimpleName(), "onStartMeasurement, ts: " + startTime);
    }

    @Override
    public void onDetachedFromWindow() {
        // Only hides the gauge; the timer keeps ticking and saving.
        setVisibility(View.INVISIBLE);
    }

    public void saveDuration(long value) {
        // Any exception while building or starting the database task is caught and ignored, so a
        // failed save does not stop the display update that called it.
        try {
            new DatabaseAsyncTask(
                    value,
                    DatabaseHandler.getInstance(context),
                    NavigationVariablesSingleton.getInstance().getCurrentLine().getId()).execute();
        } catch (Exception e) {

        }
    }

    public void setClickAction(final AreaClickHandler handler) {
        this.gauge.setClickable(true);
        Drawable drawable = null;
        // Below Lollipop the Resources getter is used, because Context.getDrawable needs API 21.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(R.drawable.circual_selector);
        } else {
            drawable = context.getDrawable(R.drawable.circual_selector);
        }
        gauge.getIcon().setBackground(drawable);
        gauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this monitor itself to the handler.
                handler.onAreaClick(TimeDurationMonitor.this);
            }
        });
    }

    @Override
    public void onReset() {
        // Restarts measuring from now, and the restored minutes are dropped, so the display starts
        // again at 0:00.
        elapsedMillis = 0;
        initialMinutes = 0;
        startTime = Calendar.getInstance().getTimeInMillis();
        // Redraws at once instead of waiting up to 30 seconds for the next timer tick.
        updateDisplay();
    }

    public void setIconResource(int resourceID) {
        Drawable drawable = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resourceID);
        } else {
            drawable = context.getDrawable(resourceID);
        }
        gauge.getIcon().setImageResource(resourceID);
    }

    public void updateVisibility() {
        gauge.setVisibility(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.TIME_DURATION)
            ? View.VISIBLE :
                View.GONE);
    }

    public void setVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    public final void updateDisplay() {
        if(startTime == -1) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentMillis = Calendar.getInstance().getTimeInMillis();
                // The time is read when the runnable runs on the UI thread, not when updateDisplay
                // is called. Example: initialMinutes 90, elapsedMillis 0 and 200000 ms since
                // startTime give 93 minutes, so hours 1 and minutes 33, the text "1:33" and a
                // saved value of 93.
                long elapsedMillis = TimeDurationMonitor.this.elapsedMillis + (currentMillis - startTime);
                long minutes = TimeDurationMonitor.this.initialMinutes + (elapsedMillis / 60000);
                long hours = minutes / 60;
                minutes = minutes - (hours * 60);
                gauge.setValueText(minutes < 10 ? hours + ":0" + minutes : hours + ":" + minutes);
                saveDuration(hours * 60 + minutes);
            }
        });
    }
}
