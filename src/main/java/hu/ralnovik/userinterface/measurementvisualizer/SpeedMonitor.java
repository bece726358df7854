/*
 * Shows the current speed on a Gauge and keeps a running mean of periodic samples that is written
 * to the database. initCalculator registers a CalculatorObserver in CalculatorChain whose listener
 * stores lastSpeed, notifies the optional SpeedListener and posts the converted speed to the
 * gauge. update separately reads the chain value by the calculator's class and passes it to
 * recordSample.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import android.app.Activity;
import android.content.Context;

import hu.ralnovik.R;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import unnamed.CalculatorObserver;
import unnamed.DatabaseWriteTask;
import unnamed.SpeedUpdateListener;

public class SpeedMonitor extends AbstractMonitor {

    public double lastSpeed;

    public double totalDistance;
    public int sampleCount;

    public SpeedListener speedListener;

    public SpeedMonitor(Gauge gauge, Activity activity, Context context, String unit){
        super(gauge, activity, context, unit, R.string.speed_unit, GaugeType.SPEED, 500, new CalculatorObserver());
        totalDistance = 0;
        sampleCount = 0;
        lastSpeed = 0;
    }

    @Override
    public void initCalculator() {
        CalculatorObserver speedCalculator = (CalculatorObserver) CalculatorChain.getInstance().addCalculator(new CalculatorObserver());
        speedCalculator.setSpeedListener(new SpeedUpdateListener() {
            @Override
            public void onSpeedUpdate(final double speed) {
                lastSpeed = speed;
                // Called on the thread that delivers the speed update, apart from the UI-thread
                // post, and even while paused.
                if(speedListener != null){
                    speedListener.onSpeedChanged(speed);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!paused) {
                            double displaySpeed = UnitHandlerSingleton.getInstance(context).convertSpeedToUnit(speed);
                            gauge.setValue(displaySpeed);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void update() {
        double speed = CalculatorChain.getInstance().getCalculatorValue(calculator.getClass());
        recordSample(speed);
    }

    public double getLastSpeed(){
        return lastSpeed;
    }

    public void recordSample(double value){
        // Keeps a mean of every value passed in, paused or not; samples 1, 2 and 3 store 2.0.
        // Failures while creating or starting the write task are caught and ignored.
        totalDistance += value;
        sampleCount++;
        double average = totalDistance / sampleCount;

        try {
            new DatabaseWriteTask(average, DatabaseHandler.getInstance(context), NavigationVariablesSingleton.getInstance().getCurrentLine().getLineId()).execute();
        }
        catch(Exception e){

        }
    }

    public interface SpeedListener{
        public abstract void onSpeedChanged(double value);
    }

}
