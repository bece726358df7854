package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeAlarmType;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.ToneGeneratorSingleton;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.FieldAreaCalculator;
import unnamed.GaugeAlarmConfig;
import unnamed.GaugeListener;
import unnamed.ParcelablePoint;

/**
 * Shows the area that FieldAreaCalculator computes from location points received by broadcast.
 */
public class FieldAreaMonitor implements GaugeListener{
    public Gauge gauge;
    public Context context;
    public Activity activity;
    /**
     * The last positive area, applied on the UI thread. Non-positive updates leave it unchanged.
     */
    public double area = 0;

    public boolean enabled;

    public Gauge getGauge() {
        return gauge;
    }

    public FieldAreaCalculator calculator;

    /**
     * Sets the new area to the gauge.
     * The gauge is updated on the ui thread.
     * @param area the new area
     */
    public void setArea(double area) {
        updateValue(area);
    }

    /**
     * Check if the value exceeds the alarm limits and sets the highlighted
     * state if needed.
     * @param alarm_config the alarm config of the given gauge
     * @param gauge the gauge to hightline
     * @param value the value to check
     */
    public static void checkAlarm(GaugeAlarmConfig alarm_config, Gauge gauge, double value) {
        /** Check if the rate alarm is blinking */
        if(alarm_config != null && alarm_config.isBlinking()) {
            /** check if the current value exceeds the configured alarm limits */
            if(value < alarm_config.getLowLimit() ||  value > alarm_config.getHighLimit()) {
                /** alarm is needed */
                if(alarm_config.getAlarmType() == GaugeAlarmType.ALARM_SOUND_ONLY.getValue()) {
                    /** only sound, but no visual, start sound if idle */
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                } else if(alarm_config.getAlarmType() == GaugeAlarmType.ALARM_VISUAL_ONLY.getValue()) {
                    /** only visual, but no sound, highlight the gauge */
                    gauge.setHighlighted(true);
                } else if(alarm_config.getAlarmType() == GaugeAlarmType.ALARM_SOUND_AND_VISUAL.getValue()) {
                    /** do both visual and sound */
                    gauge.setHighlighted(true);
                    // Starts the shared tone only if it is idle, so repeated checks do not restart
                    // it.
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                }
            } else {
                /** value within limits, stop tone generator, stop visuals */
                gauge.setHighlighted(false);
                // Stops the shared tone for every alarm type, including visual-only, and also a
                // tone started by another gauge.
                ToneGeneratorSingleton.getInstance().stop();
            }
        }
    }

    public FieldAreaMonitor(final Gauge gauge, Activity activity, final Context context, String units) {
        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);
        this.activity = activity;

        this.gauge.setValue(0.0);
        this.gauge.setUnit(units);
        this.gauge.setLabel(context.getResources().getString(R.string.gauge_field_area_bottom_label));
        applyVisibility();

        calculator = new FieldAreaCalculator();

        // locationReceiver is a field initializer, so it already exists here. It stays registered
        // until the gauge calls onDetachedFromWindow.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(locationReceiver, IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE.getFilter());
        updateValue(0d);
        enabled = true;
    }

    @Override
    public void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Context.getDrawable exists from API 21 (LOLLIPOP). Older devices use the Resources call.
     */
    public void setBackground(int resourceID) {
        final Drawable backgroundDrawable;

        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = context.getResources().getDrawable(resourceID);
        } else {
            backgroundDrawable  = context.getDrawable(resourceID);
        }
        gauge.getIcon().setBackground(backgroundDrawable);
    }

    public double getArea() {
        return area;
    }

    public void applyVisibility() {
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.SURROUNDED_AREA)) {
            gauge.setVisibility(View.VISIBLE);
        } else {
            gauge.setVisibility(View.GONE);
        }
    }

    public void setGaugeVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    public void startMeasuring() {
        // Starts only when enabled. stopMeasuring does not check enabled, so disabling does not
        // end a measurement already running.
        if(enabled) {
            calculator.startMeasurement();
        }
    }

    public void stopMeasuring() {
        calculator.stopMeasurement();
    }

    /**
     * Updates the value displayer of the Field area gauge, from the current field area and gets executed
     * on the activity thread
     * @param area the area to set the gauge
     */
    public final void updateValue(final double area) {
        // Zero, negative and NaN areas show 0 but keep the area field, so getArea still returns
        // the last positive value.
        if(area > 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Written on the UI thread, so getArea sees the new value only after this
                    // runs.
                    FieldAreaMonitor.this.area = area;
                    final double odometer = UnitHandlerSingleton.getInstance(context).convertPressureToUnit(area);
                    gauge.setValue(odometer);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gauge.setValue(0d);
                }
            });
        }

    }

    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the enum constant's name, so the registered filter's
            // action must be that exact string.
            if(intent.getAction().equals(IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE.name())) {
                ParcelablePoint measurementPoint = intent.getParcelableExtra("COORDINATE_IN_METER");
                // Every point is forwarded, whatever enabled is.
                calculator.addMeasurementPoint(measurementPoint);
            }
        }
    };
}
