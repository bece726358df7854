/*
 * Drives an area-performance gauge. initCalculator adds a calculator to the shared chain and
 * attaches a listener to it. The listener scales each value by the working width and posts the
 * result to the gauge on the UI thread, dropping updates while the monitor is paused.
 */
package unnamed;

import hu.ralnovik.R;

import android.app.Activity;
import android.content.Context;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.userinterface.measurementvisualizer.AbstractMonitor;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public class AreaPerformanceMonitor extends AbstractMonitor {

    public AreaPerformanceMonitor(Gauge gauge, Activity activity, Context context, String screenID) {
        // Hands the gauge, title resource, gauge type, 5000 and a fresh CalculatorObserver to the
        // base monitor.
        super(gauge, activity, context, screenID, R.string.gauge_name_area_performance_2, GaugeType.AREA_PERFORMANCE, 5000, new CalculatorObserver());
    }

    @Override
    public void initCalculator() {
        CalculatorObserver calc = (CalculatorObserver) CalculatorChain.getInstance().addCalculator(new CalculatorObserver());

        calc.addListener(new ValueListener() {
            @Override
            public void onValue(final double value) {
                // Listener values may arrive on another thread, so the gauge update is posted to
                // the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused) {

                            // Working width is vehicle width minus allowed overlap; e.g. value 12,
                            // width 6 and overlap 0.5 give 12 * 5.5 / 10 = 6.6.
                            double areaMeter = (value * (UserSettingsSingleton.getInstance().getVehicleWidth() - UserSettingsSingleton.getInstance().getAllowedOverlap())) / 10.0;

                            // The result goes through the unit handler's convertTemperatureToUnit
                            // before it is shown.
                            double displayedValue = UnitHandlerSingleton.getInstance(context).convertTemperatureToUnit(areaMeter);

                            gauge.setValue(displayedValue);
                        }
                    }
                });
            }
        });
    }
}
