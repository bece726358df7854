/*
 * Shows a pressure reading and a secondary pressure on a Gauge, and registers itself as the
 * gauge's connection handle. Readings go through the unit handler's power conversion and are
 * written to the gauge on the UI thread. The secondary (max) text is made visible only for the
 * BSC_PRESS variant, and loadConfiguredValue can fill it from the configured getDelayA value
 * instead of a live reading. setInteractive turns the gauge into a touch target that opens
 * SprayerSpecificConfigurationActivity. Alarms are shown through checkAlarm or setAlarmState.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class PressureMonitor implements GaugeListener {

    public double pressure;
    public double secondaryPressure;

    public Gauge gauge;
    public Activity activity;
    public Context context;

    /**
     * Tracks only what setAlarmState last applied; checkAlarm changes the highlight without
     * updating it.
     */
    public boolean alarmActive = false;

    public PressureMonitor(Gauge gauge, Activity activity, Context context, String unit){
        pressure = 0;
        secondaryPressure = 0;

        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);

        this.activity = activity;

        updateVisibility();

        if(BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS){
            this.gauge.setMaxVisibility(View.VISIBLE);
            this.gauge.setMaxText(String.format( "%.1f", secondaryPressure ));
        }

        this.gauge.setValueText(String.format( "%.1f", pressure ));

        // Unlike the flow gauge, the unit text comes straight from the caller.
        this.gauge.setUnit(unit);
    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * A value is out of range only when strictly below the low limit or above the high limit. A
     * null or non-blinking config leaves the gauge and tone untouched. An in-range value clears
     * the highlight and stops the tone for every alarm type.
     */
    public static void checkAlarm(GaugeAlarmConfig alarm, Gauge gauge, double value){
        if(alarm == null)
            return;

        if(!alarm.isBlinking())
            return;

        if(value < alarm.getLowLimit() || value > alarm.getHighLimit()){
            if(alarm.getAlarmType() == GaugeAlarmType.ALARM_VISUAL_ONLY.getValue() ||
                    alarm.getAlarmType() == GaugeAlarmType.ALARM_SOUND_AND_VISUAL.getValue()){
                gauge.setHighlighted(true);
            }
            if(alarm.getAlarmType() == GaugeAlarmType.ALARM_SOUND_ONLY.getValue() ||
                    alarm.getAlarmType() == GaugeAlarmType.ALARM_SOUND_AND_VISUAL.getValue()){
                ToneGeneratorSingleton.getInstance().startIfIdle();
            }

        }
        else {
            gauge.setHighlighted(false);
            ToneGeneratorSingleton.getInstance().stop();
        }
    }

    public void setIcon(int id){
        this.gauge.getIcon().setImageResource(id);
    }

    public void setGaugeVisibility(int v){
        this.gauge.setVisibility(v);
    }

    public void loadConfiguredValue(){
        secondaryPressure = UnitHandlerSingleton.getInstance(context).convertPowerToUnit(BSCConfigurationSingleton.getInstance().getDelayA());
        // A zero or negative configured value leaves the current max text in place.
        if(secondaryPressure > 0){
            this.gauge.setMaxText(String.format( "%.1f", secondaryPressure ));
        }
    }

    public void updatePressure(float pr, float sp){
        pressure = UnitHandlerSingleton.getInstance(context).convertPowerToUnit(pr);
        secondaryPressure = UnitHandlerSingleton.getInstance(context).convertPowerToUnit(sp);

        // A reading at or below -1e-15 is skipped, so the gauge keeps its previous text instead of
        // showing "-". The two texts are posted as separate tasks, and each reads its field when
        // it runs, so a later call can replace the value before it is shown.
        if(pressure > -0.000000000000001) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    gauge.setValueText(String.format("%.1f", pressure));

                }
            });
        }

        if(secondaryPressure > -0.000000000000001) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    gauge.setMaxText(String.format("%.1f", secondaryPressure));

                }
            });
        }
    }

    public void updateVisibility(){
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.PRESSURE)){
            this.gauge.setVisibility(View.VISIBLE);
        }
        else{
            this.gauge.setVisibility(View.GONE);
        }
    }

    public void setInteractive(boolean active){

        gauge.setClickable(active);

        Drawable unpressedDrawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            unpressedDrawable = context.getResources().getDrawable(R.drawable.gauge_background);
        }
        else{
            unpressedDrawable = context.getDrawable(R.drawable.gauge_background);
        }

        gauge.getIcon().setBackground(unpressedDrawable);

        // With the listener cleared, touches no longer change alpha or open the configuration
        // screen.
        if(!active){
            gauge.setOnTouchListener(null);
            return;
        }

        // Press dims the gauge to half alpha; release restores it and opens the configuration
        // activity in mode 1; cancel only restores it. Returning false leaves the event to the
        // gauge's own handling. With default View behavior, the clickable flag set above is what
        // keeps the gesture, and so ACTION_UP, coming here.
        gauge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    gauge.setAlpha(0.5f);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    gauge.setAlpha(1.0f);
                    Intent intent = new Intent(activity, SprayerSpecificConfigurationActivity.class);
                    intent.putExtra("ACTIVITY_OPEN_MODE", 1);
                    activity.startActivity(intent);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    gauge.setAlpha(1.0f);
                }


                return false;
            }
        });

    }

    public void setAlarmState(boolean active){

        // Does nothing when the state is unchanged.
        if(alarmActive != active) {
            gauge.setHighlighted(active);
            alarmActive = active;
        }
    }

}
