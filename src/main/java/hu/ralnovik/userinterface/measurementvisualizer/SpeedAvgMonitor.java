/*
 * Shows the running average of a CalculatorChain value as a speed on the inherited gauge. Each
 * unpaused update adds the sampled value to the total, so samples 2, 4 and 6 display the converted
 * 4.
 */
package hu.ralnovik.userinterface.measurementvisualizer;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

public class SpeedAvgMonitor extends AbstractMonitor {

    public int sampleCount;
    public double totalSpeed;

    @Override
    public void initCalculator() {
    }

    @Override
    public void update() {
        final double value = CalculatorChain.getInstance().getCalculatorValue(calculator.getClass());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Samples taken while paused are dropped and do not count toward the average.
                if(!paused) {
                    totalSpeed += value;
                    sampleCount++;
                    final double speed = totalSpeed / sampleCount;
                    double displaySpeed = UnitHandlerSingleton.getInstance(context).convertSpeedToUnit(speed);
                    gauge.setValue(displaySpeed);
                }
            }
        });
    }

    protected SpeedAvgMonitor() {
        super(null, null, null, null, 0, null, 0, null);
    }

}
