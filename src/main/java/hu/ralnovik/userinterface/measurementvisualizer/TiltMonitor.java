/*
 * Shows a tilt angle on a gauge whose visibility depends on user settings. The constructor binds
 * the gauge to this listener, applies the visibility rule, hides the max field and shows "--"
 * until the first angle arrives. setAngle may be called from any thread, because it posts its text
 * change to the activity's UI thread.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.GaugeListener;

public class TiltMonitor implements GaugeListener{

    public final GaugeType gaugeType;
    public final Gauge gauge;
    public Activity activity;

    /**
     * Constructor
     * @param gauge Gauge representing the value on the main screen
     * @param activity Needed to update the value on the main UI thread
     */
    public TiltMonitor(Gauge gauge,
                       Activity activity, GaugeType type) {
        this.gauge = gauge;
        gauge.setConnectionHandle(this);
        this.activity = activity;
        this.gaugeType = type;
        updateVisibility();
        this.gauge.setMaxVisibility(View.GONE);
        this.gauge.setValueText("--");
        this.gauge.setUnit("\u00b0");
    }

    public void setAngle(float angle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: 12.34 shows "12.3" in white, while 180 or -200 shows "-" and leaves the
                // text color as it was. String.format uses the default locale here, so the decimal
                // separator can be a comma.
                if (Math.abs(angle) < 180.0f) {
                    gauge.getValueText().setTextColor(Color.WHITE);
                    gauge.setValueText(String.format("%.1f", angle));
                } else {
                    gauge.setValueText("-");
                }
            }
        });
    }

    public void updateVisibility() {
        // The gauge is shown only when it is enabled for this gauge type and the selected GPS
        // source code matches the node GPS source; otherwise it is GONE.
        gauge.setVisibility(UserSettingsSingleton.getInstance().isGaugeVisible(gaugeType)
                && UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()
            ? View.VISIBLE :
                View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        
    }

    public void setVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    public void setIconResource(int resourceID) {
        gauge.getIcon().setImageResource(resourceID);
    }
}
