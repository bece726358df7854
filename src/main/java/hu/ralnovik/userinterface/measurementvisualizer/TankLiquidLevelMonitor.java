/*
 * Shows the liquid remaining in a tank on a Gauge, with the level kept in
 * BSCConfigurationSingleton's left offset rather than in this object. The max text shows the level
 * read at construction or refresh. The value text follows updateLevel, which subtracts each
 * consumed amount from the stored level. Both texts turn red when the level is at or below the
 * low-tank alarm threshold, or at or below 0 when that alarm is disabled. setInteractive makes the
 * gauge open SprayerSpecificConfigurationActivity in mode 3.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import hu.ralnovik.singletons.ToneGeneratorSingleton;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.GaugeAlarmConfig;
import unnamed.GaugeListener;

public class TankLiquidLevelMonitor implements GaugeListener {

    /**
     * Level read from the configuration at construction or refresh; updateLevel does not change
     * it.
     */
    public float tankLevel;
    /**
     * Compared directly with the unconverted level, here and in updateLevel.
     */
    public float alarmThreshold;

    public Gauge gauge;
    public Activity activity;
    public Context context;

    public boolean alarmActive = false;

    public TankLiquidLevelMonitor(Gauge gauge, Activity activity, Context context, String unit){
        tankLevel = 0;
        alarmThreshold = 0;

        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);

        this.activity = activity;

        tankLevel = BSCConfigurationSingleton.getInstance().getLeftOffset();

        this.gauge.setUnit(unit);

        updateVisibility();

        this.gauge.setMaxVisibility(View.VISIBLE);

        String text = formatLevel(tankLevel);
        this.gauge.setMaxText(text);
        this.gauge.setValueText(text);

        if(UserSettingsSingleton.getInstance().isAlarmBscLowTankLevelDetectEnabled()){
            alarmThreshold = UserSettingsSingleton.getInstance().getAlarmLowTankLevelValue();
        }
        else{
            alarmThreshold = 0;
        }

        // With the alarm disabled the threshold is 0, so only an empty or negative level shows in
        // red.
        if(tankLevel <= alarmThreshold){
            gauge.getMaxText().setTextColor(Color.RED);
            gauge.getValueText().setTextColor(Color.RED);
        }
        else{
            gauge.getMaxText().setTextColor(Color.WHITE);
            gauge.getValueText().setTextColor(Color.WHITE);
        }
        
    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * A value equal to a limit is in range. A null or non-blinking config does nothing. An
     * in-range value clears both the highlight and the tone whatever the alarm type.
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

    /**
     * Volume unit setting 1 gives one decimal and any other setting none, so a converted 1234.56
     * shows as 1234.6 or 1235. Locale.US keeps '.' as the separator on every device.
     */
    public final String formatLevel(float level){

        if(UserSettingsSingleton.getInstance().getVolumeUnit() == 1) {
            return String.format(Locale.US, "%.1f", UnitHandlerSingleton.getInstance(context).convertMassToUnit(level));
        }
        else{
            return String.format(Locale.US, "%.0f", UnitHandlerSingleton.getInstance(context).convertMassToUnit(level));
        }
    }

    public void setIcon(int id){
        this.gauge.getIcon().setImageResource(id);
    }

    public void setGaugeVisibility(int v){
        this.gauge.setVisibility(v);
    }

    public void updateLevel(final float amount){
        // amount is what was consumed since the last call, not a total: with 500 stored, two calls
        // with 20 leave 480 then 460. The result is written back at once on the caller's thread
        // and is not clamped at zero.
        final float remaining = BSCConfigurationSingleton.getInstance().getLeftOffset() - amount;
        BSCConfigurationSingleton.getInstance().setLeftOffset(remaining);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the value text changes; the max text keeps the level from construction or
                // the last refresh.
                gauge.setValueText(formatLevel(remaining));

                if(remaining <= alarmThreshold)
                    gauge.getValueText().setTextColor(Color.RED);
                else
                    gauge.getValueText().setTextColor(Color.WHITE);

            }
        });

    }

    public void updateVisibility(){
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.TANK_LEVEL)){
            this.gauge.setVisibility(View.VISIBLE);
        }
        else{
            this.gauge.setVisibility(View.GONE);
        }
    }

    public void refresh(){
        // Re-reads the stored level and alarm settings, so both texts and their colors start again
        // from them just as in the constructor; call it after those change.
        tankLevel = BSCConfigurationSingleton.getInstance().getLeftOffset();
        BSCConfigurationSingleton.getInstance().setLeftOffset(tankLevel);

        String text = formatLevel(tankLevel);
        this.gauge.setMaxText(text);
        this.gauge.setValueText(text);

        if(UserSettingsSingleton.getInstance().isAlarmBscLowTankLevelDetectEnabled()){
            alarmThreshold = UserSettingsSingleton.getInstance().getAlarmLowTankLevelValue();
        }
        else{
            alarmThreshold = 0;
        }

        if(tankLevel <= alarmThreshold){
            gauge.getMaxText().setTextColor(Color.RED);
            gauge.getValueText().setTextColor(Color.RED);
        }
        else{
            gauge.getMaxText().setTextColor(Color.WHITE);
            gauge.getValueText().setTextColor(Color.WHITE);
        }

    }

    public void setInteractive(final boolean active){

        gauge.setClickable(active);

        Drawable unpressedDrawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            unpressedDrawable = context.getResources().getDrawable(R.drawable.gauge_background);
        }
        else{
            unpressedDrawable = context.getDrawable(R.drawable.gauge_background);
        }

        gauge.getIcon().setBackground(unpressedDrawable);

        // The listener is installed even when inactive; it then returns false at once, so touches
        // pass through without dimming or navigation.
        gauge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(!active)
                    return false;

                // Same gesture handling as the pressure gauge, except that the configuration
                // activity opens in mode 3.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    gauge.setAlpha(0.5f);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    gauge.setAlpha(1.0f);
                    Intent intent = new Intent(activity, SprayerSpecificConfigurationActivity.class);
                    intent.putExtra("ACTIVITY_OPEN_MODE", 3);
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
        // Changes the highlight only when the state differs from the last one applied.
        if(alarmActive != active) {
            gauge.setHighlighted(active);
            alarmActive = active;
        }
    }

}
