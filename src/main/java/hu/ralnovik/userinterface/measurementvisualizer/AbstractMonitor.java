package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeAlarmType;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.singletons.ToneGeneratorSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Calculator;
import unnamed.GaugeAlarmConfig;
import unnamed.GaugeListener;

/**
 * The base of the Monitors that show the status of specific sensors.
 */
public abstract class AbstractMonitor implements GaugeListener {
    /**
     * This timer calls the update function at the intervals specified in the
     * constructor.
     */
    public Timer timer;

    public Gauge gauge;
    public Context context;

    public boolean finished = false;

    public Activity activity;

    /**
     * The update task that calls the update script end the end of each interval
     */
    public Runnable updateTask;

    /**
     * The gauge type for customisation
     */
    public GaugeType gaugeType;
    /**
     * The calculator for the Board Specific Calculations, it can change.
     */
    public Calculator calculator;

    /**
     * Stores the highlighted state.
     */
    public boolean highlighted;

    /**
     * While set, subclasses leave the gauge value as it is.
     */
    public boolean paused;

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
                    // startIfIdle leaves a tone that is already playing alone, so calling this on
                    // every update does not restart it.
                    ToneGeneratorSingleton.getInstance().startIfIdle();
                }
            } else {
                /** value within limits, stop tone generator, stop visuals */
                gauge.setHighlighted(false);
                // The tone generator is one shared instance, so this also stops a tone started by
                // another gauge, and it runs for visual-only alarms too. Limits are exclusive: a
                // value equal to a limit counts as within. A null or non-blinking config changes
                // nothing, so an earlier highlight stays.
                ToneGeneratorSingleton.getInstance().stop();
            }
        }
    }

    /**
     * Constructor of the abstract Monitor.
     * @param gauge the gauge which to set
     * @param activity the util of the activity which displays the Gauge
     * @param context the context of the application
     * @param units the units which to set for the gauge
     * @param bottom_label the bottom_label to set fot the gauge
     * @param gaugeType the gauge type of the gauge
     * @param updateInterval the update interval of the {@link #update()} function in ms
     * @param calculator the instance of {@link Calculator} that calculates values from IO signals
     */
    public AbstractMonitor(Gauge gauge, Activity activity, Context context, String units, int bottom_label, GaugeType gaugeType, int updateInterval, Calculator calculator){
        // The Timer thread starts here and keeps running until finish() cancels it. Detaching or
        // hiding the gauge does not stop it.
        timer = new Timer();
        // Registers this monitor so the gauge can call onDetachedFromWindow on it.
        gauge.setConnectionHandle(this);

        this.context = context;
        this.gauge = gauge;
        this.activity = activity;
        this.gaugeType = gaugeType;

        this.gauge.setValue(0.);
        this.gauge.setUnit(units);
        // bottom_label is a string resource id. An unknown id makes getString throw
        // Resources.NotFoundException.
        this.gauge.setLabel(context.getResources().getString(bottom_label));
        applyVisibility();

        this.calculator = calculator;
        // The chain keeps one calculator per class. If one of this class is already there, this
        // instance is not added, but this.calculator still refers to it.
        if(this.calculator != null  && !CalculatorChain.getInstance().hasCalculator(this.calculator.getClass())) {
            /* only unique calculators of same class can be added to the chain. */
            CalculatorChain.getInstance().addCalculator(calculator);
        }

        // Default task: each tick calls update().
        updateTask = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
        // Called from the base constructor, so an override runs before the subclass's field
        // initializers and constructor body and must not rely on them.
        initCalculator();

        // The first run is immediate (delay 0), then every updateInterval ms on the Timer thread,
        // not the UI thread. updateTask is read on each tick, so replacing it later takes effect
        // on the next run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTask.run();
            }
        }, 0, updateInterval);
    }

    public Gauge getGauge() {
        return gauge;
    }

    public void setUnit(String unit) {
        gauge.setUnit(unit);
    }

    /**
     * Lets the subclass hook its listeners onto the calculator chain.
     */
    public abstract void initCalculator();

    /**
     * Called by the default update task; does nothing by default.
     */
    public void update() {

    }

    /**
     * Executed when onDetachedFromWindowEvent is called by the parent
     */
    @Override
    public void onDetachedFromWindow() {
        FileLog.d("AbstractMonitor", "onDetachedFromWindowEvent called");
        // Only hides the gauge. The timer keeps calling update until finish().
        setGaugeVisibility(View.INVISIBLE);
    }

    /**
     * Set the gauge visibility
     * @param visibility the required visibility
     */
    public void setGaugeVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    /**
     * The Gauge requires setting the limit to highlight to a suitable color.
     * @param b true if the gauge is needed to highlight
     */
    public void setHighlightedState(boolean b) {
        // Forwards only changes. checkAlarm sets the gauge directly and does not update this
        // field.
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

    /**
     * GONE removes the gauge from layout, unlike the INVISIBLE set on detach.
     */
    public void applyVisibility() {
        if(UserSettingsSingleton.getInstance().isGaugeVisible(gaugeType)) {
            gauge.setVisibility(View.VISIBLE);
        } else {
            gauge.setVisibility(View.GONE);
        }
    }

    public void finish() {
        // Set before cancelling so an update already running can check it. Timer.cancel does not
        // interrupt a task in progress, and this timer cannot schedule again afterwards.
        finished = true;
        timer.cancel();
        timer.purge();
        FileLog.d("AbstractMonitor", "finish called");
    }
}
