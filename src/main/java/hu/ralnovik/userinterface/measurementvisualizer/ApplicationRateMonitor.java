package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.activities.SprayerSpecificConfigurationActivity;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeAlarmType;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.singletons.ToneGeneratorSingleton;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.GaugeAlarmConfig;
import unnamed.GaugeListener;

/**
 * This class handles the applicationRateGauge, calculates the current application rate, and displays
 * it on the Gauge.
 */

public class ApplicationRateMonitor implements GaugeListener{

    public Gauge gauge;
    public Context context;
    public Double rate = new Double(0);
    public Activity activity;

    public GaugeType gaugeType;

    public double smoothedRate = 0;
    /**
     * Weight of the newest reading. Starting from 0, two readings of 100 give about 80.0, then
     * 96.0, since each step keeps 20% of the previous value.
     */
    public double smoothingFactor = 0.8f;

    public boolean highlighted = false;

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
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                }
            } else {
                /** value within limits, stop tone generator, stop visuals */
                gauge.setHighlighted(false);
                ToneGeneratorSingleton.getInstance().stop();
            }
        }
    }

    /**
     * The Gauge requires setting the limit to highlight to a suitable color.
     * This sets if the application rate does exceed that level.
     * @param b true if the gauge is needed to highlight
     */
    public void setHighlightedState (boolean b) {
        if(highlighted != b) {
            gauge.setHighlighted(b);
            highlighted = b;
        }
    }

    /**
     * Sets the icon for the gauge
     * @param resourceId the icon which to show
     */
    public void setIcon(int resourceId) {
        gauge.getIcon().setImageResource(resourceId);
    }

    public ApplicationRateMonitor(final Gauge gauge, Activity activity, final Context context, GaugeType gaugeType, String unit, int bottomLabelID, boolean readonly) {
        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);
        this.gaugeType = gaugeType;
        this.activity = activity;

        this.gauge.setValue(rate);
        this.gauge.setUnit(unit);
        applyVisibility();

        /** show scale A for the BSC_PRESS variant (only if readonly is true) and for the BSC_FLOW variant */
        if((readonly && BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS) ||
                BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW) {
            // Shown unsmoothed, so smoothedRate stays 0 here.
            updateRate(BSCConfigurationSingleton.getInstance().getScaleA(), false);
        }
    }

    @Override
    public void onDetachedFromWindow() {

    }

    public void applyVisibility() {
        if(UserSettingsSingleton.getInstance().isGaugeVisible(gaugeType)) {
            gauge.setVisibility(View.VISIBLE);
        } else {
            gauge.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the application rate on the Gauge.
     * Executes on UI thread.
     * @param scaleA the value to set to the displayer
     * @param calculate true if the displayed value is to be smoothed
     */
    public void updateRate(final Float scaleA, final boolean calculate) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // scaleA must not be null, because unboxing it here throws on the UI thread.
                // Negative, infinite and NaN input show "--" and leave rate and smoothedRate
                // unchanged.
                if(scaleA < 0 || scaleA.isInfinite() || scaleA.isNaN()) {
                    gauge.setValueText("--");
                } else {
                    rate = UnitHandlerSingleton.getInstance(context).convertAreaToUnit(scaleA);
                    /** treat values less then one, as zero value. (no application liter indicated) */
                    if(rate < 1) {
                        // The cut applies after unit conversion, so it is in display units: 0.7
                        // becomes 0.0 and shows "0.0".
                        rate = 0.0;
                    }
                    if(calculate) {
                        /** do smoothing if required */
                        smoothedRate = smoothedRate * (1 - smoothingFactor) + rate * smoothingFactor;

                        // String.format without a Locale uses the device default, so the decimal
                        // separator may be a comma.
                        gauge.setValueText(String.format("%.1f",smoothedRate));
                    } else {
                        // This path leaves smoothedRate unchanged. The next smoothed update starts
                        // from that older value.
                        gauge.setValueText(String.format("%.1f",rate));
                    }
                }
            }
        });
    }

    public void setClickableState(boolean clickable) {
        gauge.setClickable(clickable);

        final Drawable backgroundDrawable;
        // Context.getDrawable exists from API 21 (LOLLIPOP). Older devices use the Resources call.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = context.getResources().getDrawable(R.drawable.ripple_effect);
        } else {
            backgroundDrawable  = context.getDrawable(R.drawable.ripple_effect);
        }
        gauge.getIcon().setBackground(backgroundDrawable);

        if(!clickable) {
            gauge.setOnTouchListener(null);
            return;
        }

        gauge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    gauge.setAlpha(0.5f);
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Both ACTION_UP and ACTION_CANCEL undo the 0.5 alpha from ACTION_DOWN;
                    // only ACTION_UP starts the activity.
                    gauge.setAlpha(1f);
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        Intent i = new Intent(activity, SprayerSpecificConfigurationActivity.class);
                        i.putExtra("ACTIVITY_OPEN_MODE", 2);
                        activity.startActivity(i);
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs. Later events of the gesture arrive only if the view claims
                // ACTION_DOWN, as a clickable view does.
                return false;
            }
        });

    }

    public void setGaugeVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    public void refreshRate() {
        // Re-reads scale A and shows it unsmoothed.
        updateRate(BSCConfigurationSingleton.getInstance().getScaleA(), false);
    }
}
