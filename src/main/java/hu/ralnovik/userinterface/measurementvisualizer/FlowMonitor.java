/*
 * Shows a flow reading and a secondary flow reading on a Gauge, and registers itself as the
 * gauge's connection handle. updateFlow converts raw values with the unit handler on the caller's
 * thread and stores them in fields. It then posts a UI-thread task that smooths the main value and
 * writes both texts. The secondary (max) text is made visible only for the BSC_PRESS, BSC_FLOW and
 * FLUXX variants. Highlighting comes either from the static checkAlarm or from setAlarmState,
 * which also tints the value red on later updates.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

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

public class FlowMonitor implements GaugeListener {

    public double flowValue;
    public double secondaryFlowValue;
    /**
     * Exponential moving average of flowValue; changed only on the UI thread, and left as is when
     * a reading is negative.
     */
    public double smoothedFlow;
    /**
     * Weight of the newest reading in smoothedFlow; the float literal widens to roughly 0.80000001
     * as a double.
     */
    public double smoothingFactor = 0.8f;

    public Gauge gauge;
    public Activity activity;
    public Context context;

    /**
     * Set only through setAlarmState; checkAlarm highlights the gauge without changing it.
     */
    public boolean alarmActive = false;

    public FlowMonitor(Gauge gauge, Activity activity, Context context, String unit){
        flowValue = 0;
        secondaryFlowValue = 0;
        smoothedFlow = 0;

        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);

        this.activity = activity;

        updateVisibility();

        if(BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS ||
                BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW ||
                BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX){
            this.gauge.setMaxVisibility(View.VISIBLE);
            this.gauge.setMaxText(String.format( "%.1f", secondaryFlowValue ));
        }

        this.gauge.setValueText(String.format( "%.1f", secondaryFlowValue ));

        this.gauge.setUnit(UnitHandlerSingleton.getInstance(context).getFlowUnit());
    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * The limits themselves count as in range. A null or non-blinking config returns with no
     * change. An in-range value clears the highlight and stops the tone whatever the alarm type.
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

    public void updateFlow(float flow, float secondaryFlow){
        // The posted task reads these fields when it runs, so a newer call made before then
        // replaces the values it shows.
        flowValue = UnitHandlerSingleton.getInstance(context).convertFlowToUnit(flow);
        secondaryFlowValue = UnitHandlerSingleton.getInstance(context).convertFlowToUnit(secondaryFlow);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Anything above -1e-15, including exactly 0, is a valid reading; a negative flow
                // shows "-" and leaves smoothedFlow unchanged. Example: smoothedFlow 10 and a
                // reading of 20 give 10*0.2 + 20*0.8, shown as 18.0 in the default locale.
                if(flowValue > -0.000000000000001){
                    smoothedFlow = smoothedFlow * (1.0 - smoothingFactor) + flowValue * smoothingFactor;
                    if(alarmActive){
                        gauge.getValueText().setTextColor(Color.RED);
                    }
                    else{
                        gauge.getValueText().setTextColor(Color.WHITE);
                    }
                    gauge.setValueText(String.format( "%.1f", smoothedFlow ));
                }
                else{
                    gauge.setValueText("-");
                }

                if(secondaryFlowValue > -0.000000000000001){
                    gauge.getMaxText().setTextColor(Color.WHITE);
                    gauge.setMaxText(String.format( "%.1f", secondaryFlowValue ));
                }
                else{
                    gauge.setMaxText("-");
                }

            }
        });
    }

    public void updateVisibility(){
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.FLOW)){
            this.gauge.setVisibility(View.VISIBLE);
        }
        else{
            this.gauge.setVisibility(View.GONE);
        }
    }

    public void setAlarmState(boolean active){

        // Touches the gauge only on a change, so repeating the same state does nothing.
        if(alarmActive != active) {
            gauge.setHighlighted(active);
            alarmActive = active;
        }
    }

}
