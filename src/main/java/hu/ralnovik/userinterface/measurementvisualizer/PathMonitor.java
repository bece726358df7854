/*
 * Shows the distance travelled along a path on a Gauge, built on AbstractMonitor with a
 * DistanceAccumulator and the PATH_LENGTH gauge type. update reads the accumulated value from
 * CalculatorChain by the calculator's class and adds baseDistance. It shows the sum converted to
 * the display unit and queues a PathWriteTask with the unconverted total for the current line.
 * onReset clears the chain's calculator and the base, then pushes the zeroed value.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AreaClickHandler;
import unnamed.AreaResetListener;
import unnamed.DistanceAccumulator;
import unnamed.PathWriteTask;

public class PathMonitor extends AbstractMonitor implements AreaResetListener {

    /**
     * Offset added to every accumulated value, both when shown and when stored.
     */
    public double baseDistance;

    public PathMonitor(Gauge gauge, Activity activity, Context context, String unit, double startValue){
        super(gauge, activity, context, unit, R.string.area_unit, GaugeType.PATH_LENGTH, 1005, new DistanceAccumulator());

        baseDistance = 0;

        // startValue is used only when the dirty flag is set; otherwise the base stays 0 and
        // nothing is posted.
        if(UserSettingsSingleton.getInstance().isDirtyFlag()){
            baseDistance = startValue;
        }

        if (baseDistance != 0) {

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    double distance = UnitHandlerSingleton.getInstance(context).convertDistanceToUnit(baseDistance);
                    PathMonitor.this.gauge.setValue(distance);

                }
            });

        }

    }

    @Override
    public void initCalculator() {
    }

    @Override
    public void onReset() {
        CalculatorChain.getInstance().resetCalculator(calculator.getClass());
        baseDistance = 0;
        update();
    }

    @Override
    public void update() {
        final double value = CalculatorChain.getInstance().getCalculatorValue(calculator.getClass());


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While paused neither the gauge nor the database is updated, so those samples are
                // not stored at all.
                if(!paused) {
                    double distance = UnitHandlerSingleton.getInstance(context).convertDistanceToUnit(value + baseDistance);
                    gauge.setValue(distance);
                    // Passes the raw value, because recordDistance adds baseDistance itself.
                    recordDistance(value);
                }
            }
        });
    }

    public void recordDistance(double value){
        // Any exception while building or starting the task, including one from getCurrentLine, is
        // caught and dropped, so that sample is simply not stored.
        try {
            new PathWriteTask(value + baseDistance, DatabaseHandler.getInstance(context), NavigationVariablesSingleton.getInstance().getCurrentLine().getLineId()).execute();
        }
        catch(Exception e){

        }
    }

    public void setOnClickCallback(final AreaClickHandler callback){
        gauge.setClickable(true);

        Drawable unpressedDrawable;
        // Resources.getDrawable(int) is used below API 21, where Context.getDrawable does not
        // exist.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            unpressedDrawable = context.getResources().getDrawable(R.drawable.gauge_background);
        }
        else{
            unpressedDrawable = context.getDrawable(R.drawable.gauge_background);
        }

        gauge.getIcon().setBackground(unpressedDrawable);

        gauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAreaClick(PathMonitor.this);
            }
        });

    }

}
