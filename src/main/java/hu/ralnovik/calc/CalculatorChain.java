/*
 * Fans location broadcasts out to a list of Calculator objects, and lets callers control those
 * calculators by their exact class. register subscribes the chain to three local broadcast
 * filters. onReceive then passes each fix to the stored calculators under the shared lock:
 * position intents go to ordinary calculators and event intents go to CalculatorObserver ones. The
 * class-based methods match with getClass() ==, so a subclass never matches its parent class. The
 * static instance holds one chain; reset unregisters it and drops that reference, so the next
 * getInstance builds an empty chain.
 */
package hu.ralnovik.calc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import unnamed.Calculator;
import unnamed.CalculatorObserver;
import unnamed.ParcelablePoint;

public class CalculatorChain extends BroadcastReceiver {

    /**
     * Creates the shared chain on first use; it receives no broadcasts until register is called on
     * it.
     */
    public static CalculatorChain getInstance() {
        if (instance == null) {
            instance = new CalculatorChain();
        }

        return instance;
    }


    /**
     * Acts on every stored calculator whose runtime class is exactly whichCalculator.
     */
    public void resetCalculator(Class<?> whichCalculator) {
        synchronized (lock) {
            for (Calculator calculator : calculators) {
                if (calculator == null) continue;
                if (calculator.getClass() == whichCalculator) {
                    calculator.reset();
                }
            }
        }
    }

    public void reset() {
        if (registered) {
            unregister();
        }
        registered = false;
        instance = null;
    }

    /**
     * Returns the first match's getDistance(), or 0 when no calculator matches. A 0 result
     * therefore cannot tell a missing calculator from a zero reading; hasCalculator separates the
     * two cases.
     */
    public double getCalculatorValue(Class<?> whichCalculator) {
        synchronized (lock) {
            for (Calculator calculator : calculators) {
                if (calculator == null) continue;

                if (calculator.getClass() == whichCalculator) {
                    return calculator.getDistance();
                }
            }

            return 0;
        }
    }

    public boolean hasCalculator(Class<?> whichCalculator) {
        synchronized (lock) {
            for (Calculator calculator : calculators) {
                if (calculator == null) continue;
                if (calculator.getClass() == whichCalculator) {
                    return true;
                }
            }

            return false;
        }
    }


    public void startCalculator(Class<?> whichCalculator) {
        synchronized (lock) {
            for (Calculator calculator : calculators) {
                if (calculator == null) continue;
                if (calculator.getClass() == whichCalculator) {
                    calculator.start();
                }
            }
        }
    }


    // Returns the already registered calculator of the same class, if there is one
    public Calculator addCalculator(Calculator c) {
        // Keeps one calculator per exact class. If one is already stored, c is not added and the
        // stored one is returned, so callers should keep the return value.
        synchronized (lock) {
            for (Calculator cal : calculators) {
                if (cal.getClass() == c.getClass()) {
                    return cal;
                }
            }

            calculators.add(c);
            return c;
        }
    }


    public void removeCalculator(Calculator c) {
        synchronized (lock) {
            // List.remove matches with equals, so an instance that addCalculator turned away
            // removes nothing unless it equals a stored entry.
            calculators.remove(c);
        }
    }


    public void stopCalculator(Class<?> whichCalculator) {
        synchronized (lock) {
            for (Calculator calculator : calculators) {
                if (calculator == null) continue;
                if (calculator.getClass() == whichCalculator) {
                    calculator.stop();
                }
            }
        }
    }


    /**
     * The registered flag turns repeat calls into no-ops. The first context passed is the one kept
     * in appContext, and unregister later uses it.
     */
    @Inject
    public void register(Context context) {
        if (!registered) {
            appContext = context;

            LocalBroadcastManager.getInstance(appContext).registerReceiver(
                    this,
                    IntentFilters.NEW_LOCATION_INTENT.getFilter());

            LocalBroadcastManager.getInstance(appContext).registerReceiver(
                    this,
                    IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE.getFilter());

            LocalBroadcastManager.getInstance(appContext).registerReceiver(
                    this,
                    IntentFilters.NEW_LOCATION_EVENT_INTENT.getFilter());

            registered = true;
        }
    }


    /**
     * Needs the appContext set by register; reset calls this only while registered.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);

        registered = false;
    }


    @Override
    public void onReceive(Context arg0, Intent intent) {
        // Ordinary calculators get the fix and its metric form from the extras, while
        // CalculatorObserver instances are left to the event branch. An intent that matches
        // neither branch is ignored.
        if (intent.filterEquals(IntentFilters.NEW_LOCATION_INTENT.getIntent())) {
            Location loc = (Location) intent.getParcelableExtra("COORDINATE");
            ParcelablePoint metercoord = intent.getParcelableExtra("COORDINATE_IN_METER");

            // The lock is reentrant, so update may call back into this chain. It must not
            // add or remove calculators, though: the list iterator would then throw out of
            // onReceive.
            synchronized (lock) {
                for (Calculator c : calculators) {
                    if (c == null) continue;
                    // Each call is wrapped on its own, so an exception from one calculator is
                    // logged and the remaining calculators still get the fix.
                    try {
                        if ((c instanceof CalculatorObserver) == false) {
                            c.update(metercoord, loc);
                        }
                    } catch (Exception ce) {
                        FileLog.e("TAG", "NEW_LOCATION_INTENT - Calculator error", ce);
                    }
                }
            }
        }

        else if (intent.filterEquals(IntentFilters.NEW_LOCATION_EVENT_INTENT.getIntent())) {
            Location loc = (Location) intent.getParcelableExtra("COORDINATE");

            synchronized (lock) {
                for (Calculator c : calculators) {
                    if (c == null) continue;
                    try {
                        if (c instanceof CalculatorObserver) {
                            // Observers get no metric point here, so their update must
                            // accept null for it.
                            c.update(null, loc);
                        }
                    } catch (Exception ce) {
                        FileLog.e("TAG", "NEW_LOCATION_EVENT_INTENT - Calculator error", ce);
                    }
                }
            }
        }
    }



    public CalculatorChain() {}


    /**
     * Every method here that reads or changes this list does so while holding lock.
     */
    public List<Calculator> calculators;
    public boolean registered;
    public Context appContext;
    public static CalculatorChain instance;


    /**
     * A Java monitor, so a thread that already holds it can enter it again, which the comment in
     * onReceive relies on.
     */
    public Object lock = new Object();

    {
        calculators = new LinkedList<>();
    }

}
