/*
 * Shows an altitude reading in metres on a gauge. The constructor registers itself as the gauge's
 * connection handle, applies the user's visibility setting, hides the maximum indicator and shows
 * "--" as a placeholder. updateAltitude then writes each new reading. It holds no timer or
 * receiver, so detaching needs no cleanup.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.GaugeListener;

public class AltitudeMonitor implements GaugeListener {
    public final Gauge gauge;
    public final GaugeType gaugeType;

    public Activity activity;

    public AltitudeMonitor (final Gauge gauge, Activity activity, GaugeType gaugeType) {
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);
        this.activity = activity;
        this.gaugeType = gaugeType;
        applyVisibility();
        this.gauge.setMaxVisibility(View.GONE);
        this.gauge.setValueText("--");
        this.gauge.setUnit("m");
    }

    public void applyVisibility() {
        if(UserSettingsSingleton.getInstance().isGaugeVisible(gaugeType)) {
            gauge.setVisibility(View.VISIBLE);
        } else {
            gauge.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread, so any thread may call it; 123.456 is shown as "123.5", and
     * Locale.ENGLISH keeps a dot as the decimal separator.
     */
    public void updateAltitude(final double altitude) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gauge.getValueText().setTextColor(Color.WHITE);
                gauge.setValueText(String.format(Locale.ENGLISH, "%.1f", altitude));
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {

    }

    public void setGaugeVisibility (int visibility) {
        gauge.setVisibility(visibility);
    }

    public void setIcon(int resourceID) {
        gauge.getIcon().setImageResource(resourceID);
    }
}
