package hu.ralnovik.activities;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionBSCHandler;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.espwifi.BSCMessageParser;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Shared helpers of the options screen tests. */
public final class OptionsTestSupport {

    private OptionsTestSupport() {
    }

    /**
     * The settings, unit and database singletons outlive a test's application: each test starts
     * and ends without them, so no later test gets one bound to a finished application.
     */
    static void resetSingletons() {
        UserSettingsSingleton.instance = null;
        UnitHandlerSingleton.instance = null;
        DatabaseHandler.instance = null;
        // the position pipeline runs on its own timer/reader threads: stop them with the singletons
        if (LocationProviderService.instance != null) {
            LocationProviderService.instance.stopScheduler();
        }
        if (LocationProviderService.activeSource != null) {
            LocationProviderService.activeSource.release();
        }
        LocationProviderService.instance = null;
        LocationProviderService.activeSource = null;
        MeterCoordinateSystemCalculator.instance = null;
        NavigationVariablesSingleton.instance = null;
        GlobalStateMachine.instance = null;
        CalculatorChain.instance = null;
        // section control: the configuration holds a nozzle of the old database, the handler a
        // timer, the protocol and parser their state of the last link
        if (SectionBSCHandler.instance != null) {
            SectionBSCHandler.instance.stopTimer();
        }
        SectionBSCHandler.instance = null;
        BSCConfigurationSingleton.instance = null;
        IsoNozzleHandler.instance = null;
        ProtocolHandler.sending = false;
        // the cloud sync client keeps its Retrofit bound to the server address it first read
        hu.ralnovik.sync.CloudSyncClient.instance = null;
        hu.ralnovik.sync.CloudSyncClient.retrofit = null;
        BSCMessageParser.pendingText = "";
        // FileProvider caches the roots it built from one test's temporary folders
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Collects the local broadcasts of one action. */
    public static List<Intent> listen(IntentFilters action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, action.getFilter());
        return received;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that the code runs on its own threads and posts back to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
