/*
 * Shows a smoothed heading in degrees on a Gauge, registering itself as the gauge's connection
 * handle. updateHeading posts each reading to the UI thread, where heading moves a fraction of the
 * way along the shorter arc toward it and is kept in [0, 360).
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.GaugeListener;

public class HeadingMonitor implements GaugeListener{

    public double heading;

    public double smoothingFactor = 0.9f;

    public Gauge gauge;
    public Activity activity;

    public HeadingMonitor(Gauge gauge, Activity activity){
        heading = 0;

        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);

        this.activity = activity;

        updateVisibility();

        this.gauge.setValueText("-");
        this.gauge.getValueText().setTextColor(Color.WHITE);

        this.gauge.setUnit("°");
    }

    @Override
    public void onDetachedFromWindow() {
    }

    public void setIcon(int id){
        this.gauge.getIcon().setImageResource(id);
    }

    public void setGaugeVisibility(int v){
        this.gauge.setVisibility(v);
    }

    public void updateHeading(float value){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double ang = value;
                // Java's % keeps the sign, so -370 becomes -10; the wrap below copes with negative
                // angles.
                if(Math.abs(ang) > 360){
                    ang = ang%360.0;
                }

                // A NaN reading, or one matching 0.0 under the 1e-8 tolerance, is taken as no
                // data: the last heading is shown again, or "-" while heading is still about 0. As
                // a result, an exact 0° reading never moves the heading.
                if(Double.isNaN(ang) || GeneralCalculations.equals(ang, 0.0, 0.00000001f)){
                    if(GeneralCalculations.equals(heading, 0.0, 0.00000001f)){
                        gauge.setValueText("-");
                    }
                    else{
                        gauge.setValueText(String.format( "%.1f", heading ));
                    }
                }
                else{
                    double delta = ang - heading;
                    // Maps the difference into [-180, 180) so the heading turns the short way.
                    // Example: heading 350 and reading 10 give delta -340, which becomes 20;
                    // heading becomes 368, normalized to about 8.
                    delta = ((delta % 360.0) + 540.0) % 360.0 - 180.0;
                    heading = heading + delta * smoothingFactor;
                    heading = ((heading % 360.0) + 360.0) % 360.0;
                    gauge.setValueText(String.format( "%.1f", heading ));
                }

            }
        });

    }

    public void onReset(){
    }

    public void updateVisibility(){
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.HEADING_ANGLE)){
            this.gauge.setVisibility(View.VISIBLE);
        }
        else{
            this.gauge.setVisibility(View.GONE);
        }
    }

}
