/*
 * Accumulates worked area from odometer distance and shows it on a three-value gauge. A timer
 * fires every 700 ms on its own thread and runs the task set by initUpdateTask, which calls
 * updateArea. While the static measuring flag is set, updateArea takes the distance gained since
 * lastCalcValue from the shared DistanceOdometer and scales it by vehicle width and the
 * enabled-segment ratio. It then posts display values through runOnUiThread and queues a save.
 * startMeasuring and stopMeasuring toggle the flag, onReset zeroes every total, and finish stops
 * the timer.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.gauge.GaugeMultiValue;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AreaClickHandler;
import unnamed.AreaMeasurementSaveTask;
import unnamed.AreaResetListener;
import unnamed.Calculator;
import unnamed.DistanceOdometer;
import unnamed.GaugeListener;

public class AreaMonitor implements AreaResetListener, GaugeListener {
    public GaugeMultiValue gauge;
    public Context context;
    public GaugeType gaugeType;
    /**
     * This timer calls the update function regulary
     */
    public Timer timer = new Timer();
    /**
     * Start area before the residual was recalculated.
     */
    public double startArea = 0;
    /**
     * The distance from the origin of the area
     */
    public double referenceDistance = 0.0;

    /**
     * The offset which gets updated if the odometer is user reset.
     */
    public double distanceOffset = 0.0;

    /**
     * Static, so starting or stopping measurement on one instance affects every AreaMonitor.
     */
    public static boolean measuring;
    /**
     * Share of sections enabled, set by setEnabledSegments; the default of 1 uses the full vehicle
     * width.
     */
    public double segmentRatio = 1d;
    public int enabledSegments = 1;

    /**
     * The activity related to the current monitor.
     */
    public Activity activity;

    /**
     * The calculator for the Board Specific Calculations, it can change.
     */
    public Calculator calculator;
    /**
     * Normally used to measure distance
     */
    public double lastCalcValue = 0.;
    /**
     * Field Area variable
     */
    public double accumulatedArea = 0.0;
    /**
     * The update task that calls the update script end the end of each interval
     */
    public Runnable updateTask;

    /**
     * Constructor of the area monitor.
     * @param gauge the gauge which to set
     * @param activity the activity which displays the gauge
     * @param c the context of the application
     * @param units not used
     * @param startArea the area to start from
     * @param distanceOffset the offset added to the navigation distance
     */
    public AreaMonitor(final GaugeMultiValue gauge, Activity activity, final Context c, String units, double startArea, double distanceOffset) {
        this.context = c;

        this.gauge = gauge;
        gauge.setDetachListener(this);
        this.activity = activity;
        this.gaugeType = gaugeType;

        gauge.setValues(0.0,0.0,0.0);
        gauge.setMessage(UnitHandlerSingleton.getInstance(c).getPressureUnit());
        updateVisibility();

        // The odometer joins the shared chain only if no calculator of its class is there yet, so
        // several monitors read the same one.
        calculator = new DistanceOdometer();
        if(calculator != null && !CalculatorChain.getInstance().hasCalculator(calculator.getClass())) {
            /* only unique calculators of same class can be added to the chain. */
            CalculatorChain.getInstance().addCalculator(calculator);
        }

        updateTask = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
        // Replaces the task built just above, so timer ticks run updateArea rather than the empty
        // update method.
        initUpdateTask();

        // The passed start area and distance offset are taken only while the settings dirty flag
        // is set; otherwise both stay zero.
        if(UserSettingsSingleton.getInstance().isDirtyFlag()) {
            this.startArea = startArea;
            this.distanceOffset = distanceOffset;
        }

        // Scheduled after the task is replaced, so the first tick, which runs at once, already
        // calls updateArea.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTask.run();
            }
        }, 0, 700);

        // Shows the restored start area at once instead of waiting for measurement; the third
        // gauge value is the area value minus the reference distance.
        if(this.startArea != 0 && !Double.isNaN(this.startArea)) {
            /** actualize the distance reference */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final double valueToUI = UnitHandlerSingleton.getInstance(c).convertPressureToUnit(AreaMonitor.this.startArea);
                    referenceDistance = NavigationVariablesSingleton.getInstance().getDistance() + AreaMonitor.this.distanceOffset;
                    AreaMonitor.this.gauge.setValues(valueToUI, AreaMonitor.this.referenceDistance, valueToUI - AreaMonitor.this.referenceDistance);
                }
            });
        }
    }

    /**
     * Stop the update service
     */
    public void finish() {
        // cancel stops further ticks and purge drops cancelled tasks from the queue; a tick that
        // is already running still completes.
        timer.cancel();
        timer.purge();
        FileLog.d("AreaMonitor", "finish called");
    }

    public GaugeMultiValue getGauge() {
        return gauge;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    /**
     * Initialise the {@link #updateTask}
     */
    public void initUpdateTask() {
        this.updateTask = new Runnable() {
            @Override
            public void run() {
                updateArea();
            }
        };
    }

    /**
     * Clearing the flag makes updateArea skip everything, including lastCalcValue, until
     * startMeasuring sets a new baseline.
     */
    public void stopMeasuring() {
        measuring = false;
        CalculatorChain.getInstance().startCalculator(DistanceOdometer.class);
    }

    /**
     * Holds the instance lock like updateArea, so a reset cannot interleave with a tick; the
     * closing updateArea changes the gauge only while measuring, and then it starts from zero
     * totals.
     */
    @Override
    public synchronized void onReset() {
        accumulatedArea = 0.0;
        startArea = 0.0;
        referenceDistance = 0.0;
        distanceOffset = 0.0;
        NavigationVariablesSingleton.getInstance().setDistance(0.0);
        updateArea();
    }

    /**
     * Resets the odometer and records its current value as the baseline, so the first tick counts
     * only distance covered from this point.
     */
    public synchronized void startMeasuring() {
        measuring = true;
        CalculatorChain.getInstance().resetCalculator(DistanceOdometer.class);
        lastCalcValue = CalculatorChain.getInstance().getCalculatorValue(DistanceOdometer.class);
    }

    /**
     * Gets executed each time the current area changes during the measurement
     * and starts a task that stores it.
     * @param area the area to store
     */
    public void saveArea(double area) {
        /* perform a measurement write job for longer term storage */
        try {
            // Any exception while building or running the save task, including one from the
            // current line lookup, is swallowed so the timer tick carries on.
            new AreaMeasurementSaveTask(
                    area,
                    this.referenceDistance,
                    DatabaseHandler.getInstance(context),
                    NavigationVariablesSingleton.getInstance().getCurrentLine().getId()
            ).execute();
        } catch(Exception e) {
            /* silently ignore */
        }
    }

    public void update() {

    }

    public void setClickHandler(final AreaClickHandler handler) {
        gauge.setClickable(true);

        final Drawable backgroundDrawable;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = context.getResources().getDrawable(R.drawable.ripple_effect);
        } else {
            backgroundDrawable  = context.getDrawable(R.drawable.ripple_effect);
        }

        gauge.getIcon1().setBackground(backgroundDrawable);
        gauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onAreaClick(AreaMonitor.this);
            }
        });
    }

    public void setIcons(int resourceID1, int resourceID2, int resourceID3) {
        gauge.getIcon1().setImageResource(resourceID1);
        gauge.getIcon2().setImageResource(resourceID2);
        gauge.getIcon3().setImageResource(resourceID3);
    }

    /**
     * The shared container is shown if at least one of the three area values is enabled. Each icon
     * follows its own setting, and the container is hidden only when none is enabled.
     */
    public void updateVisibility() {
        boolean visible = false;
        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.TOTAL_CULTIVATED_AREA,true)) {
            visible = true; // container visibility must changed to view.visible
            gauge.setVisibility(View.VISIBLE);
            gauge.setIcon1Visible(true);
        } else {
            gauge.setIcon1Visible(false);
        }

        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.OVERLAPPED_CULTIVATED_AREA, false)) {
            visible = true;
            gauge.setVisibility(View.VISIBLE);
            gauge.setIcon2Visible(true);
        } else {
            gauge.setIcon2Visible(false);
        }

        if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.NETTO_CULTIVATED_AREA, true)) {
            visible = true;
            gauge.setVisibility(View.VISIBLE);
            gauge.setIcon3Visible(true);
        } else {
            gauge.setIcon3Visible(false);
        }

        if(!visible) {
            gauge.setVisibility(View.GONE);
        }
    }

    public void setGaugeVisibility(int visibility) {
        gauge.setVisibility(visibility);
    }

    /**
     * The ratio is enabled sections over the configured section count, so 3 of 6 gives 0.5; zero
     * or fewer enabled gives 0.
     */
    public void setEnabledSegments(int enabledSegments) {
        int sectionNum = BSCConfigurationSingleton.getInstance().getSectionCount();
        FileLog.i("AreaMonitor", "Enabled segmenst: " + enabledSegments + ", section numb.: " + sectionNum);
        this.enabledSegments = enabledSegments;
        if (enabledSegments > 0) {
            segmentRatio = ((double)enabledSegments / (double)sectionNum);
        } else {
            segmentRatio = 0d;
        }
    }

    /**
     * Example: the odometer moves from 200 to 300 with vehicle width 12 and ratio 0.5, so the
     * increment is 100 * 6 * 0.0001 = 0.06. It is shown added to accumulatedArea and startArea.
     */
    public final synchronized void updateArea() {
        double newCalculatedArea = 0d;
        if (measuring) {
            double calculatedDistance = CalculatorChain.getInstance().getCalculatorValue(DistanceOdometer.class);
            if (enabledSegments > 0) {
                newCalculatedArea = (((calculatedDistance - lastCalcValue) * (UserSettingsSingleton.getInstance().getVehicleWidth() * segmentRatio)) * 0.0001);
                FileLog.i("AreaMonitor", "newCalculatedArea according to Enabled segmenst: " + newCalculatedArea);
                referenceDistance = NavigationVariablesSingleton.getInstance().getDistance() + distanceOffset;
                final double calculatedArea = accumulatedArea + newCalculatedArea + startArea;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final double valueToUI = UnitHandlerSingleton.getInstance(context).convertPressureToUnit(calculatedArea);
                        gauge.setValues(valueToUI, referenceDistance, valueToUI - referenceDistance);
                    }
                });
                // calculatedArea was captured before this addition, so the queued UI update keeps
                // its value while the total changes here; the saved figure is the same sum.
                accumulatedArea += newCalculatedArea;
                FileLog.i("AreaMonitor", "lastArea according to Enabled segmenst: " + accumulatedArea);
                saveArea(accumulatedArea + startArea);
            }
            // The baseline moves forward even when no segments are enabled, so distance driven
            // then is never counted later.
            lastCalcValue = calculatedDistance;
        }
    }

}
