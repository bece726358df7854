/*
 * Lets the user split the vehicle width into up to twenty section widths, pick a controller
 * variant and send the resulting configuration to the connected controller. onCreate loads
 * BSCConfigurationSingleton into the widgets. Picking a variant shows or hides views and connects,
 * over the shared WiFi instance for most GPS sources or over Bluetooth plus local broadcasts for
 * the NODE and PICO sources. SVS replies, either as WiFi text or as CAN frames, resize the visible
 * section boxes to the count the device reports; on protocol versions 2 and 4 a 500 ms poll asks
 * for them. Saving checks the section sum against the vehicle width, writes and persists the
 * singleton, then sends the settings either as binary ProtocolHandler commands or as text commands
 * with fixed pauses between them.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.TaskCompletionSource;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.compoundcontrols.SectionControlEditText;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.BSCMessage;
import hu.ralnovik.mcu.MessageTimeoutMonitor;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessCallbackMessage;
import hu.ralnovik.wireless.WirelessInterface;

import java.util.Arrays;
import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.AutosteeringSyncHelper;
import unnamed.BscFirmwareInfo;
import unnamed.UnitSpinnerAdapter;
import unnamed.WirelessCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Each section box reports taps back through onValueClick. Nearly all state is held in public
 * fields that the anonymous listeners, receivers and runnables below read and write, so changing a
 * field's meaning touches several callbacks.
 */
public class SectionControlActivity2 extends AppCompatActivity implements SectionControlEditText.OnSectionClickListener {
    public ConstraintLayout inputLayout;
    public Spinner overlapSpinner;
    public Spinner sectionCountSpinner;
    /**
     * Number of visible section boxes. It is set by the count spinner, setSectionCount and SVS
     * replies, and read by the sum task, the save handler and requestSectionStates; onCreate
     * replaces the initial 1 with the saved count.
     */
    public int sectionCount = 1;

    public CheckBox widthLockCheckBox;
    /**
     * Mirrors the width lock checkbox; the save handler uses it to pick a branch and stores it as
     * the singleton's active flag.
     */
    public boolean widthLocked = false;
    public Button saveButton;

    public Spinner variantSpinner;
    /**
     * Set only by the variant spinner listener, so it stays null until that listener has run once.
     */
    public BSCVariants currentVariant;
    /**
     * Variant read from the singleton when the screen opens; the FLUXX rejection path moves the
     * spinner back to it.
     */
    public BSCVariants savedVariant;
    /**
     * The twenty slots are filled in onCreate from fixed view ids, and slot i shows the number i +
     * 1. Only the first sectionCount are visible, but several loops touch all twenty, hidden ones
     * included.
     */
    public SectionControlEditText sectionEditTexts[] = new SectionControlEditText[20];
    /**
     * Measured width of the root view, recorded by setSectionCount; it is 0 when measured before
     * layout, which makes every box width 0.
     */
    public int layoutWidth = 0;
    public EditText leftOffsetEditText;
    public EditText rightOffsetEditText;

    /**
     * Null means no message receiver is registered. getMessageReceiver creates it and
     * stopMessageMonitoring unregisters it and clears it.
     */
    public BroadcastReceiver bscMessageReceiver = null;

    /**
     * Vehicle width in metres from the user settings, which the save check compares against.
     * onResume re-reads it, so a change made on the size screen is picked up on return.
     */
    public double vehicleWidthInMeter;
    public double displayVehicleWidth;
    /**
     * Two uses: in onCreate it holds the saved variant's spinner position, and afterwards the
     * zero-based index of the section being edited.
     */
    public int selectedSectionIndex = 0;

    public ProtocolHandler protocolHandler;
    /**
     * Values 2 and 4 select the binary ProtocolHandler path (polling and sendSettingsAsync); any
     * other value makes saving use the text commands in sendSettings.
     */
    public int protocolVersion;

    /**
     * Created on the first CONNECTING event and reused after that; CONNECTING_ENDED or any
     * received message dismisses it and sets it back to null.
     */
    public ProgressDialog connectingDialog;

    /**
     * Makes a run of received messages switch the status to connected only once; each connection
     * event resets it.
     */
    public boolean connectionNotified = false;
    /**
     * -1 means no device count known yet, so the next SVS reply always resizes the boxes; each
     * variant change resets it.
     */
    public int lastSectionCount = -1;
    /**
     * Guards startPolling so that pollTask is never queued twice, which would double the poll
     * rate.
     */
    public boolean pollingActive = false;
    /**
     * Built while the activity is constructed, so it posts to the main thread; it runs both
     * pollTask and refreshSumTask.
     */
    public Handler handler = new Handler();
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // On other protocol versions nothing is sent, yet the task keeps rescheduling itself
            // every 500 ms until stopPolling removes it.
            if (protocolVersion == 2 || protocolVersion == 4) {
                protocolHandler.sendSvs();
            }
            // Rescheduling from inside run keeps the loop going; removing the one pending post is
            // enough to stop it.
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Registered for the NODE and PICO sources in connectSelectedSource and removed in onDestroy;
     * it reacts only to CONNECTED, by starting the poll loop.
     */
    public WirelessCallback bluetoothCallback = new WirelessCallback() {
        @Override
        public void onMessage(WirelessCallbackMessage msg) {
            switch (msg.type) {
                case CONNECTED:
                    startPolling();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stays null until initWifiCallback builds it, so the connectWifi and removeWifiCallback calls
     * made before that pass null to the WiFi instance.
     */
    public WirelessCallback wifiCallback;

    /**
     * Adds up the first sectionCount boxes in display units and shows the total with the unit;
     * boxes of 1.50 and 2.00 show "3.50" followed by the unit. The edit handlers post it 2005 ms
     * after a change.
     */
    public Runnable refreshSumTask = new Runnable() {
        @Override
        public void run() {

            // The doubles are added into a float, so the shown total carries float precision
            // before it is rounded to two decimals.
            float sumOfSectionWidth = 0;
            for (int i = 0; i < sectionCount; i++) {
                double sectionWidthValue = sectionEditTexts[i].getDoubleValue();
                sumOfSectionWidth += sectionWidthValue;
            }
            TextView sumValueTextView = (TextView) findViewById(R.id.sectionControlSumTextView);
            sumValueTextView.setText(String.format("%.2f", sumOfSectionWidth) + " " + UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).getDistanceUnit());

        }
    };


    public BroadcastReceiver widthChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.SPRAYER_CONFIGURATION_WIDTH_CHANGED_INTENT.name())) {

                // buildSectionNames returns the underscore-separated millimetre string, so the
                // boxes are refilled from the singleton whenever another screen changes the
                // widths.
                applySectionWidths(BSCConfigurationSingleton.getInstance().buildSectionNames());
            }
        }
    };


    public BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.BSC_VERSION_INTENT.name())) {
                // The version broadcast makes the activity re-read the system protocol and build a
                // matching handler, so any send after it uses the new protocol.
                SectionControlActivity2.this.protocolVersion = ProtocolHandler.getSystemProtocol();
                SectionControlActivity2.this.protocolHandler = new ProtocolHandler(SectionControlActivity2.this.protocolVersion);
            }

        }

    };

    /**
     * Shows the disconnected status when no message has touched it for 5000 ms. The message
     * receiver dereferences it, so it is created and cleared together with that receiver.
     */
    public MessageTimeoutMonitor messageTimeoutMonitor;
    /**
     * Main-looper handler that the WiFi callback uses to apply SVS counts to the views; it is
     * created last in onCreate.
     */
    public Handler uiHandler;


    /**
     * Reconnects to the stored ssid after a lost connection or after the connectivity panel
     * closes; the NODE and PICO sources are skipped because they do not use WiFi here.
     */
    public final void connectWifi() {
        int selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();

        if (selectedGpsSource != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                selectedGpsSource != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            // The callback is removed before the disconnect and added again before the connect, so
            // it stays registered once while the new connection's events arrive.
            BaseApplication.getBetterWifiInstance().removeCallback(wifiCallback);
            BaseApplication.getBetterWifiInstance().disconnect();
            BaseApplication.getBetterWifiInstance().addCallback(wifiCallback);
            Bundle wifiBundle = new Bundle();
            // ssid is whatever connectToWifi stored last; before any BSC-family variant was picked
            // it is still empty.
            wifiBundle.putString("SSID", ssid);
            wifiBundle.putString("PASSWD", "<wifi-password>");
            BaseApplication.getBetterWifiInstance().connect(wifiBundle);
        }
    }

    /**
     * Called on every non-VISUAL variant selection. unregisterReceivers undoes it when VISUAL is
     * picked, and onDestroy unregisters both receivers again.
     */
    public final void registerReceivers() {
        LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(this.versionReceiver, IntentFilters.BSC_VERSION_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(this.widthChangedReceiver, IntentFilters.SPRAYER_CONFIGURATION_WIDTH_CHANGED_INTENT.getFilter());

    }

    public final void startMessageMonitoring() {
        if (this.bscMessageReceiver == null) {
            // The BSC_MESSAGE filter gets three more actions, so one receiver handles all four
            // message kinds and getMessageReceiver tells them apart by action.
            IntentFilter filter = IntentFilters.BSC_MESSAGE.getFilter();
            filter.addAction(IntentFilters.PCAN_MESSAGE.name());
            filter.addAction(IntentFilters.FLUXX_MESSAGE.name());
            filter.addAction(IntentFilters.PICO_CAN_MSG.name());
            // getMessageReceiver stores the receiver in bscMessageReceiver, so a second call to
            // this method finds the field set and does not register again.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.getMessageReceiver(), filter);
        }

        if (this.messageTimeoutMonitor == null) {
            // After 5000 ms with no message the runnable puts the status back to disconnected;
            // each incoming message calls touch to restart that wait.
            this.messageTimeoutMonitor = new MessageTimeoutMonitor(new Runnable() {
                @Override
                public void run() {
                    showStatus(R.string.text_connection_state_disconnected);
                }
            }, 5000);
            this.messageTimeoutMonitor.start();
        }

        // The status reads disconnected until the first message arrives and the receiver switches
        // it to connected.
        this.showStatus(R.string.text_connection_state_disconnected);
    }

    /**
     * Takes the underscore-separated millimetre string and fills the boxes in order. "1500_2000"
     * gives 1.5 m and 2.0 m, each converted to the display unit and written into boxes 0 and 1;
     * boxes past the last part keep their old values.
     */
    public final void applySectionWidths(String sectionControlWidthSettings) {
        FileLog.i("SectionControlActivity2", "sectionControlWidthSettings: " + sectionControlWidthSettings);
        String[] sectionWidthValues = sectionControlWidthSettings.split("_");
        int i = 0;
        for (String sectionWidthValue : sectionWidthValues) {
            // Dividing by 1000 turns millimetres into the metres that convertDistanceToUnit
            // expects.
            Double sectionWidthValueInMeter = GeneralCalculations.getDouble(sectionWidthValue) / 1000.0;
            Double sectionWidthDisplayValue = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(sectionWidthValueInMeter);
            sectionEditTexts[i].setDoubleValue(sectionWidthDisplayValue);
            i++;
        }
    }

    /**
     * Used by onDestroy for the WiFi sources, so that the WiFi instance stops calling into a
     * destroyed activity.
     */
    public final void removeWifiCallback() {
        BaseApplication.getBetterWifiInstance().removeCallback(wifiCallback);
    }

    /**
     * Network name used for WiFi connections. connectToWifi sets it from the variant's database
     * name and connectWifi reuses it for reconnects.
     */
    public String ssid = "";

    /**
     * Sends one sendAsl per part of the singleton's width string rather than per visible box.
     * "1500_2000" sends (0, 1.5) and (1, 2.0) in metres, and the calling thread is held for 50 ms
     * after each part.
     */
    public final void sendSectionWidths() {
        String sectionNames[] = BSCConfigurationSingleton.getInstance().buildSectionNames().split("_");
        int i = 0;
        for (String sectionWidthString : sectionNames) {
            // A part that does not parse becomes 0, so its section is still sent with a width of
            // zero instead of being skipped.
            float sectionWidthFloat = this.parseFloatOrZero(sectionWidthString);
            sectionWidthFloat = sectionWidthFloat / 1000.0F;
            this.protocolHandler.sendAsl(i, sectionWidthFloat);
            i++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void sendCommand(String command) {
        int selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();
        // Only the NODE source sends through BSCMessage; every other source, PICO included, sends
        // through the shared WiFi instance.
        if (selectedGpsSource == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            BSCMessage.make(command).send();
        } else {
            BaseApplication.getBetterWifiInstance().send(command);
        }
    }

    /**
     * Shared first part of the binary settings: master enable, the three flags (sections locked,
     * override mode, wide mode), autoswitch and then every section width, with 10 ms between
     * commands. An interrupt during a pause ends the sequence and is thrown to the caller.
     */
    public final void sendConfiguration() throws InterruptedException {
        // Disable or enable section master board
        this.protocolHandler.sendExs(BSCConfigurationSingleton.getInstance().isMasterEnabled() ? 1 : 0);
        Thread.sleep(10);

        // Set invert mode, master invert mode and inverted regulation
        this.protocolHandler.sendInv(BSCConfigurationSingleton.getInstance().isSectionsLocked() ? 1 : 0, BSCConfigurationSingleton.getInstance().isOverrideMode() ? 1 : 0, BSCConfigurationSingleton.getInstance().isWideMode() ? 1 : 0);
        Thread.sleep(10);

        // Set autoswitch
        this.protocolHandler.sendSsm(BSCConfigurationSingleton.getInstance().isAutoSwitch() ? 1 : 0);
        Thread.sleep(10);

        // Set section widths
        this.sendSectionWidths();

    }

    /**
     * Offers the firmware updater app; either button closes the dialog.
     */
    public void showFirmwareUpdateDialog() {
        AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(this, this.getResources().getString(R.string.firmware_update_with_dialog_title), this.getResources().getString(R.string.firmware_update_with_dialog_message), this.getResources().getString(R.string.firmware_update_with_dialog_go_to_play_store));
        alertDialogWrapper.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    // The store app link is tried first. If no activity can open it, the same
                    // package's store web page is opened instead.
                    SectionControlActivity2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.bscfirmwareupdater")));
                } catch (ActivityNotFoundException notFoundException) {
                    SectionControlActivity2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.bscfirmwareupdater")));
                }

                dialogInterface.cancel();
            }
        });
        alertDialogWrapper.show();
    }

    /**
     * Shows the wireless error message and returns a Task that completes with a null result; only
     * the OK button's handler completes it.
     */
    public Task showConfirmDialog() {

        final TaskCompletionSource source = new TaskCompletionSource<>();
        AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SectionControlActivity2.this,
                this.getString(R.string.pico_wireless_error),
                this.getString(R.string.gen_ok));
        alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Completing the source here runs whatever the caller has attached with
                // addOnCompleteListener.
                source.setResult(null);
            }
        });
        alertDialogWrapper.show();

        return source.getTask();
    }

    public final void startPolling() {
        if (!pollingActive) {
            // The first poll comes 2 s after the start, and every later one 500 ms after the one
            // before.
            handler.postDelayed(pollTask, 2000);
            pollingActive = true;
        }
    }

    public final void stopPolling() {
        if (pollingActive) {
            // Removing the pending post ends the loop, because pollTask reschedules itself only
            // when it runs.
            handler.removeCallbacks(pollTask);
            pollingActive = false;
        }
    }


    /**
     * Returns 0 for any string that Float.parseFloat rejects; "abc", "" and null all give 0.
     */
    public float parseFloatOrZero(String sectionWidthString) {
        float sectionWidthFloat = 0F;
        try {
            sectionWidthFloat = Float.parseFloat(sectionWidthString);
        } catch (Exception parseException) {

        }
        return sectionWidthFloat;
    }

    public final void unregisterReceivers() {
        // Counterpart of registerReceivers, used when the VISUAL variant is picked.
        LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(this.widthChangedReceiver);
        LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(this.versionReceiver);

    }

    /**
     * Clearing both fields lets the next startMessageMonitoring register a fresh receiver and
     * create a fresh monitor.
     */
    public final void stopMessageMonitoring() {
        if (this.bscMessageReceiver != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bscMessageReceiver);
            this.bscMessageReceiver = null;
        }

        if (this.messageTimeoutMonitor != null) {
            this.messageTimeoutMonitor.stop();
            this.messageTimeoutMonitor = null;
        }
    }


    /**
     * Text-command path for protocol versions other than 2 and 4. It runs on the caller's thread
     * and pauses 100 ms between commands: 300 ms for the plain flags, 600 ms when BSC_PRESS adds
     * its four commands, 700 ms when BSC_FLOW adds five.
     */
    public final void sendSettings() {
        // Flags are sent as "1" or "0" after the comma.
        this.sendCommand("$$$INVMODE," + (BSCConfigurationSingleton.getInstance().isSectionsLocked() ? "1" : "0"));

        this.sleepMillis(100);

        this.sendCommand("$$$MASTINVMODE," + (BSCConfigurationSingleton.getInstance().isOverrideMode() ? "1" : "0"));

        this.sleepMillis(100);

        this.sendCommand("$$$SWSECMAST," + (BSCConfigurationSingleton.getInstance().isAutoSwitch() ? "1" : "0"));

        this.sleepMillis(100);

        // Variants other than BSC_PRESS and BSC_FLOW get only the three flag commands above.
        if (this.currentVariant == BSCVariants.BSC_PRESS) {
            this.sendCommand("$$$DYN," + BSCConfigurationSingleton.getInstance().getPixelWidth());

            this.sleepMillis(100);

            this.sendCommand("$$$INVREG," + (BSCConfigurationSingleton.getInstance().isWideMode() ? "1" : "0"));

            this.sleepMillis(100);

            this.sendCommand("$$$MAXPRESS," + BSCConfigurationSingleton.getInstance().getWidthScaleInt());

            this.sleepMillis(100);

            // Locale.ENGLISH keeps a decimal point in the value, so 1.5 becomes "1.50" and never
            // "1,50", whatever the device locale.
            this.sendCommand("$$$MINPRESS," + String.format(Locale.ENGLISH, "%.2f", BSCConfigurationSingleton.getInstance().getRangeA()));
        } else if (this.currentVariant == BSCVariants.BSC_FLOW) {
            this.sendCommand("$$$DYN," + BSCConfigurationSingleton.getInstance().getPixelWidth());

            this.sleepMillis(100);

            this.sendCommand("$$$FLWSENSRATE," + BSCConfigurationSingleton.getInstance().getStartSection());

            this.sleepMillis(100);

            this.sendCommand("$$$INVREG," + (BSCConfigurationSingleton.getInstance().isWideMode() ? "1" : "0"));

            this.sleepMillis(100);

            this.sendCommand("$$$MAXPRESS," + BSCConfigurationSingleton.getInstance().getWidthScaleInt());

            this.sleepMillis(100);

            this.sendCommand("$$$MINPRESS," + String.format(Locale.ENGLISH, "%.2f", BSCConfigurationSingleton.getInstance().getRangeA()));
        }

    }

    /**
     * Binary-command path for protocol versions 2 and 4. The commands and their order depend on
     * the current variant, with 10 ms pauses between them.
     */
    public final void sendSettingsAsync() {
        // The Handler is bound to the calling thread's looper, so the sequence runs later on that
        // same thread, after the click handler returns, and its sleeps pause that thread.
        Handler postHandler = new Handler();
        postHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // currentVariant is read when the task runs, not when it is posted.
                    switch (currentVariant) {
                        case BSC_FLOW:
                            // BSC_FLOW sends the shared configuration followed by its own flow
                            // settings, and stops there.
                            sendConfiguration();
                            // Set Rate factor
                            protocolHandler.sendNds((float) BSCConfigurationSingleton.getInstance().getRateFactor());
                            Thread.sleep(10);

                            protocolHandler.sendStc(BSCConfigurationSingleton.getInstance().getLeftOffset());
                            Thread.sleep(10);

                            //Set max section count
                            protocolHandler.sendDin(BSCConfigurationSingleton.getInstance().getMaxSections());
                            Thread.sleep(10);

                            protocolHandler.sendTmv((float) BSCConfigurationSingleton.getInstance().getWidthScale());
                            Thread.sleep(10);

                            protocolHandler.sendMpv((float) BSCConfigurationSingleton.getInstance().getRangeB());
                            Thread.sleep(10);

                            protocolHandler.sendSmp((float) BSCConfigurationSingleton.getInstance().getRangeA());
                            Thread.sleep(10);

                            protocolHandler.sendSfs(BSCConfigurationSingleton.getInstance().getStartSection());
                            Thread.sleep(10);
                            break;
                        // FLUXX skips sendConfiguration. It sends its own offset, master, start
                        // section, range and scale values, then the section widths, and sends 0
                        // for sendSmp instead of the configured range value.
                        case FLUXX:
                            protocolHandler.sendStc(BSCConfigurationSingleton.getInstance().getLeftOffset());
                            Thread.sleep(10);

                            //Enable or disable master flux
                            protocolHandler.sendExs(BSCConfigurationSingleton.getInstance().isMasterEnabled() ? 1 : 0);
                            Thread.sleep(10);

                            //Send start section
                            protocolHandler.sendSfs(BSCConfigurationSingleton.getInstance().getStartSection());
                            Thread.sleep(10);

                            protocolHandler.sendMpv((float) BSCConfigurationSingleton.getInstance().getRangeB());
                            Thread.sleep(10);

                            protocolHandler.sendSmp(0F);
                            Thread.sleep(10);

                            protocolHandler.sendTmv((float) BSCConfigurationSingleton.getInstance().getWidthScale());
                            Thread.sleep(10);

                            //Set section widths
                            sendSectionWidths();
                            break;
                        case BSC:
                            // Plain BSC sends only the shared configuration, and its return also
                            // skips the closing pause below.
                            sendConfiguration();
                            return;
                        case BSC_PLUS:
                            sendConfiguration();

                            // Set Rate factor
                            protocolHandler.sendNds((float) BSCConfigurationSingleton.getInstance().getRateFactor());
                            Thread.sleep(10);

                            // Set Left offset
                            protocolHandler.sendStc(BSCConfigurationSingleton.getInstance().getLeftOffset());
                            Thread.sleep(10);

                            //Set nozzle spacing (the rate factor, which the system test calls slope)
                            protocolHandler.sendSld((float) BSCConfigurationSingleton.getInstance().getRateFactor());
                            Thread.sleep(10);
                            // falls through to the BSC_PRESS settings
                        case BSC_PRESS:
                            sendConfiguration();
                            //Set rate factor
                            protocolHandler.sendNds((float) BSCConfigurationSingleton.getInstance().getRateFactor());
                            Thread.sleep(10);

                            //Set left offset
                            protocolHandler.sendStc(BSCConfigurationSingleton.getInstance().getLeftOffset());
                            Thread.sleep(10);

                            //Set spacing
                            protocolHandler.sendSld((float) BSCConfigurationSingleton.getInstance().getRateFactor());
                            Thread.sleep(10);

                            //Set max section
                            protocolHandler.sendDin(BSCConfigurationSingleton.getInstance().getMaxSections());
                            Thread.sleep(10);

                            protocolHandler.sendTmv((float) BSCConfigurationSingleton.getInstance().getWidthScale());
                            Thread.sleep(10);

                            protocolHandler.sendMpv((float) BSCConfigurationSingleton.getInstance().getRangeB());
                            Thread.sleep(10);

                            protocolHandler.sendSmp((float) BSCConfigurationSingleton.getInstance().getRangeA());
                            break;
                        // VISUAL, PROSOLUS and any other variant send nothing.
                        default:
                            return;

                    }
                    // The closing pause follows the last command of every branch that ends with
                    // break.
                    Thread.sleep(10);

                } catch (InterruptedException e) {

                }
            }
        });
    }

    /**
     * Callers include WiFi callbacks and the timeout monitor, so the text update is always handed
     * to the UI thread; status is a string resource id.
     */
    public final void showStatus(final int status) {
        SectionControlActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView connectionStateTextView = (TextView) findViewById(R.id.connectionStateTextView);

                connectionStateTextView.setText(getString(status));
            }
        });
    }

    /**
     * Shows the first count boxes, numbers them from 1 and divides 90 % of the root width evenly
     * among them, then schedules a sum refresh 2005 ms later.
     */
    public final void setSectionCount(final int count) {
        sectionCount = count;
        handler.postDelayed(refreshSumTask, 2005);

        View sectionControlLayout = findViewById(R.id.sectionControlLayout);
        // The root view's measured width is read now, so before the first layout it is 0 and every
        // box is limited to width 0.
        layoutWidth = sectionControlLayout.getRootView().getMeasuredWidth();
        // The 90 % value is truncated before the integer division: 1000 px and 4 sections give 900
        // / 4 = 225 px, and 1001 px gives 900 / 4 = 225 as well. A count of 0 gives 0 and avoids
        // dividing by zero.
        int singleSectionEditTextWidth = count != 0 ? (int) ((float) layoutWidth * 0.9F) / count : 0;

        FileLog.i("SectionControlActivity2", "SC width: " + singleSectionEditTextWidth + ", layout w.: " + layoutWidth);
        int i = 0;
        for (SectionControlEditText sectionEditText : sectionEditTexts) {
            sectionEditTexts[i].setListener(this);
            // Hidden boxes keep this zero-based number; visible ones get i + 1 further down.
            sectionEditTexts[i].setNumber(i);
            // Box 0 always gets the right icon and box count - 1 the left icon, with the center
            // icon in between. For one section the first test wins, so that box shows the right
            // icon.
            if (i == 0) {
                sectionEditTexts[i].setIconResource(R.drawable.right_icon);
            } else if (i == (count - 1)) {
                sectionEditTexts[i].setIconResource(R.drawable.left_icon);
            } else {
                sectionEditTexts[i].setIconResource(R.drawable.center_icon);
            }

            // Boxes at count and above are set to GONE, so they take no space; their stored values
            // stay as they are.
            if (i < count) {
                sectionEditTexts[i].setVisibility(View.VISIBLE);
                sectionEditTexts[i].setNumber(i + 1);
                sectionEditTexts[i].limitWidth(singleSectionEditTextWidth);
            } else {
                sectionEditTexts[i].setVisibility(View.GONE);
            }
            i++;
        }
    }

    /**
     * An interrupt ends the pause early and is only printed, so the next command is sent sooner.
     */
    public final void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * number is the one-based section number the box reports.
     */
    @Override
    public void onValueClick(int number, double width) {
        // Opens the single-value editor that the confirm buttons read from.
        this.inputLayout.setVisibility(View.VISIBLE);

        int i = 0;
        // Every box is reset first, so only the tapped one ends up highlighted.
        for (SectionControlEditText sectionEditText : sectionEditTexts) {
            sectionEditTexts[i].resetBackground();
            i++;
        }

        // Section 3 becomes index 2. Both confirm buttons write through this index, and it
        // replaces the variant position that onCreate left in the field.
        this.selectedSectionIndex = number - 1;

        if (this.selectedSectionIndex < sectionEditTexts.length) {
            sectionEditTexts[this.selectedSectionIndex].highlightBackground();
            TextView sectionNumberTextView = (TextView) findViewById(R.id.sectionNumberTextView);
            sectionNumberTextView.setText(Integer.toString(number));
            EditText sectionWidthEditText = (EditText) findViewById(R.id.sectionWidthEditText);
            // The current width goes into the editor with two decimals in the default locale.
            sectionWidthEditText.setText(String.format("%.2f", width));
            sectionWidthEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // requestFocus alone does not open the keyboard, so the soft input is asked for as
            // well.
            imm.showSoftInput(sectionWidthEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned from the internet connectivity panel
        if (requestCode == 100) {
            // connectWifi reuses the stored ssid, so the connection made before the panel opened
            // is tried again.
            connectWifi();
        }
    }

    /**
     * Builds the screen from the singleton. The variant spinner listener then decides the
     * connection path and which views show, and the save button writes everything back and sends
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; setSectionCount and the save
        // handler look up its views.
        setContentView(R.layout.activity_section_control_2);

        // Loaded before the views, so sums and saves work with the saved count until a spinner or
        // device reply changes it.
        sectionCount = BSCConfigurationSingleton.getInstance().getSectionCount();
        this.protocolVersion = ProtocolHandler.getSystemProtocol();
        // Starting handler; versionReceiver replaces it when the controller reports its version.
        this.protocolHandler = new ProtocolHandler(this.protocolVersion);


        // Executed off the main thread each time a non-VISUAL variant is picked.
        Runnable startBluetoothTask = new Runnable() {
            @Override
            public void run() {
                BluetoothConnectionSignleton.getInstance(BaseApplication.getAppContext()).startConfigTask();
            }
        };

        // Landscape is requested on every API level except 26 exactly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        TextView mainTitle = (TextView) findViewById(R.id.sectionControlTextView);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Impact/impact.ttf");
        mainTitle.setTypeface(typeface);

        vehicleWidthInMeter = UserSettingsSingleton.getInstance().getVehicleWidth();
        displayVehicleWidth = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(vehicleWidthInMeter);
        String displayVehicleWidthString = String.format("%.2f", displayVehicleWidth);
        leftOffsetEditText = findViewById(R.id.leftOffsetEditText);
        // The left and right offset boxes show delayB and delayC with one decimal; the save
        // handler parses them back with parseEditTextFloat.
        double delayB = BSCConfigurationSingleton.getInstance().getDelayB();
        String displayDelayBString = String.format("%.1f", delayB);
        leftOffsetEditText.setText(displayDelayBString);

        rightOffsetEditText = findViewById(R.id.rightOffsetEditText);
        double delayC = BSCConfigurationSingleton.getInstance().getDelayC();
        String displayDelayCString = String.format("%.1f", delayC);
        rightOffsetEditText.setText(displayDelayCString);

        TextView totalSizeLinkTextView = (TextView) findViewById(R.id.totalSizeLinkTextView);
        totalSizeLinkTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // After the size screen closes, onResume refreshes the vehicle width and total shown here.
        totalSizeLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SectionControlActivity2.this, SizeAndAlignmentActivity.class);
                SectionControlActivity2.this.startActivity(intent);
            }
        });

        // Width lock checkbox
        widthLocked = BSCConfigurationSingleton.getInstance().isActive();
        widthLockCheckBox = (CheckBox) findViewById(R.id.widthLockCheckBox);
        widthLockCheckBox.setChecked(widthLocked);
        widthLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SectionControlActivity2.this.widthLocked = isChecked;
            }
        });

        // The saved variant picks the spinner's first position below and is the fallback position
        // after a rejected FLUXX pick.
        savedVariant = BSCConfigurationSingleton.getInstance().getVariants();

        // Variant spinner
        variantSpinner = (Spinner) findViewById(R.id.variantSpinner);
        UnitSpinnerAdapter variantAdapter = new UnitSpinnerAdapter(this, R.layout.gui_spinner_item, BSCVariants.getNames(this));

        // If the saved variant is not among the values, the index stays 0 and the first variant is
        // shown.
        for (int i = 0; i < BSCVariants.getValues().length; i++) {
            if (BSCVariants.getValues()[i].equals(savedVariant)) {
                selectedSectionIndex = i;
                break;
            }
        }


        // A Spinner reports its initial selection to the listener once it is laid out, so the
        // variant logic below also runs for the saved variant when the screen opens.
        variantSpinner.setAdapter(variantAdapter);
        variantSpinner.setSelection(selectedSectionIndex);
        variantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map to BSCVariants.getValues() by index, the same order the
                // names adapter was built from.
                currentVariant = BSCVariants.getValues()[position];
                // The firmware version is reset to 0 so that a version read from the previous
                // variant is not kept; a VER or INF reply sets it again.
                BSCConfigurationSingleton.getInstance().setFirmwareVersion(0.0F);
                BSCConfigurationSingleton.getInstance().setVariants(currentVariant);
                // Every variant except VISUAL registers the broadcast receivers and starts the
                // Bluetooth config task.
                if (!currentVariant.equals(BSCVariants.VISUAL)) {
                    registerReceivers();
                    AsyncTask.execute(startBluetoothTask);
                }

                switch (currentVariant) {
                    case VISUAL:
                        // VISUAL needs no device link, so the receivers and the message monitoring
                        // are stopped.
                        unregisterReceivers();
                        stopMessageMonitoring();

                        findViewById(R.id.sectionCountSpinner).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.VISIBLE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.GONE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.GONE);
                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.GONE);
                        findViewById(R.id.connectionStateTextView).setVisibility(View.GONE);

                        try {
                            // The count spinner's tag holds the last chosen count. Before any
                            // count was chosen the tag is null, unboxing it throws, and the catch
                            // leaves the boxes as they are.
                            SectionControlActivity2.this.setSectionCount((Integer) sectionCountSpinner.getTag());
                        } catch (NullPointerException e) {

                        }
                        lastSectionCount = -1;
                        // Returning here skips connectSelectedSource, so VISUAL opens no
                        // connection.
                        return;
                    // PROSOLUS keeps the manual count spinner and still connects through
                    // connectSelectedSource below.
                    case PROSOLUS:
                        lastSectionCount = -1;
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.VISIBLE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.GONE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.GONE);
                        break;
                    // The BSC variants hide the count spinner because the device's SVS replies set
                    // the count. Each one joins the network named by its variant's database name
                    // and opens the sprayer settings screen with its own mode number.
                    case BSC:
                        lastSectionCount = -1;
                        findViewById(R.id.connectionStateTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.GONE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.GONE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.VISIBLE);
                        // connectToWifi only stores the name and connects for the non-NODE,
                        // non-PICO sources; for those two it does nothing.
                        connectToWifi(BSCVariants.BSC.getDbName());

                        findViewById(R.id.sprayerSettingsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SectionControlActivity2.this, SprayerSpecificConfigurationActivity.class);
                                intent.putExtra("ACTIVITY_OPEN_MODE", 7);
                                SectionControlActivity2.this.startActivity(intent);
                            }
                        });
                        break;
                    case BSC_PLUS:
                        lastSectionCount = -1;
                        findViewById(R.id.connectionStateTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.GONE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.GONE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.VISIBLE);
                        connectToWifi(BSCVariants.BSC_PLUS.getDbName());

                        findViewById(R.id.sprayerSettingsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SectionControlActivity2.this, SprayerSpecificConfigurationActivity.class);
                                intent.putExtra("ACTIVITY_OPEN_MODE", 4);
                                SectionControlActivity2.this.startActivity(intent);
                            }
                        });
                        break;

                    case BSC_PRESS:
                        lastSectionCount = -1;
                        findViewById(R.id.connectionStateTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.GONE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.GONE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.VISIBLE);

                        connectToWifi(BSCVariants.BSC_PRESS.getDbName());
                        findViewById(R.id.sprayerSettingsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SectionControlActivity2.this, SprayerSpecificConfigurationActivity.class);
                                intent.putExtra("ACTIVITY_OPEN_MODE", 5);
                                SectionControlActivity2.this.startActivity(intent);
                            }
                        });
                        break;
                    case BSC_FLOW:
                        lastSectionCount = -1;
                        findViewById(R.id.connectionStateTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.VISIBLE);
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.GONE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.GONE);

                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.VISIBLE);

                        connectToWifi(BSCVariants.BSC_FLOW.getDbName());
                        findViewById(R.id.sprayerSettingsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SectionControlActivity2.this, SprayerSpecificConfigurationActivity.class);
                                intent.putExtra("ACTIVITY_OPEN_MODE", 6);
                                SectionControlActivity2.this.startActivity(intent);
                            }
                        });
                        break;
                    case FLUXX:

                        // FLUXX is refused for any GPS source other than NODE and PICO: the dialog
                        // shows, and once confirmed the spinner moves to another variant.
                        if (UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() && UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
                            showConfirmDialog().addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    // If the saved variant differs from the current one, the
                                    // spinner goes back to the saved variant's position;
                                    // otherwise it goes to position 0. The new selection runs this
                                    // listener again.
                                    variantSpinner.setSelection(!savedVariant.equals(currentVariant) ? Math.max(0, Arrays.asList(BSCVariants.getValues()).indexOf(savedVariant)) : 0);
                                }
                            });
                            // Returning skips connectSelectedSource, so the refused variant opens
                            // no connection.
                            return;
                        }
                        lastSectionCount = -1;
                        findViewById(R.id.sectionCountSpinner).setVisibility(View.GONE);
                        findViewById(R.id.sectionCountTextView).setVisibility(View.GONE);
                        findViewById(R.id.sprayerSettingsTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.sprayerSettingsButton).setVisibility(View.VISIBLE);

                        findViewById(R.id.reverseOrderCheckBox).setVisibility(View.GONE);
                        findViewById(R.id.connectionStateTextView).setVisibility(View.VISIBLE);

                        findViewById(R.id.sprayerSettingsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SectionControlActivity2.this, SprayerSpecificConfigurationActivity.class);
                                intent.putExtra("ACTIVITY_OPEN_MODE", 8);
                                SectionControlActivity2.this.startActivity(intent);
                            }
                        });

                        try {
                            // FLUXX starts with a single section. The catch covers a
                            // NullPointerException from setSectionCount if the layout views are
                            // missing.
                            SectionControlActivity2.this.setSectionCount(1);
                        } catch (NullPointerException e) {

                        }
                        lastSectionCount = -1;
                        break;
                    default:
                        return;
                }

                // Runs for PROSOLUS, the BSC variants and an accepted FLUXX, and chooses Bluetooth
                // or WiFi by GPS source.
                connectSelectedSource();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sectionCountSpinner = (Spinner) findViewById(R.id.sectionCountSpinner);
        String sectionCountArray[] = this.getBaseContext().getResources().getStringArray(R.array.section_count_array);

        UnitSpinnerAdapter sectionCountSpinnerAdapter = new UnitSpinnerAdapter(this, R.layout.gui_spinner_item, sectionCountArray);
        sectionCountSpinner.setAdapter(sectionCountSpinnerAdapter);

        sectionCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen entry of the count array is parsed as a number, so the array must
                // hold integer strings.
                SectionControlActivity2.this.sectionCount = Integer.parseInt(SectionControlActivity2.this.getBaseContext().getResources().getStringArray(R.array.section_count_array)[i]);
                // The tag keeps the count for the VISUAL branch, which reapplies it on a variant
                // change.
                sectionCountSpinner.setTag(SectionControlActivity2.this.sectionCount);
                SectionControlActivity2.this.setSectionCount(SectionControlActivity2.this.sectionCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The boxes must be looked up before the count spinner's selection below, because its
        // listener calls setSectionCount, which walks all twenty slots.
        sectionEditTexts[0] = (SectionControlEditText) findViewById(R.id.sectionEditText01);
        sectionEditTexts[1] = (SectionControlEditText) findViewById(R.id.sectionEditText02);
        sectionEditTexts[2] = (SectionControlEditText) findViewById(R.id.sectionEditText03);
        sectionEditTexts[3] = (SectionControlEditText) findViewById(R.id.sectionEditText04);
        sectionEditTexts[4] = (SectionControlEditText) findViewById(R.id.sectionEditText05);
        sectionEditTexts[5] = (SectionControlEditText) findViewById(R.id.sectionEditText06);
        sectionEditTexts[6] = (SectionControlEditText) findViewById(R.id.sectionEditText07);
        sectionEditTexts[7] = (SectionControlEditText) findViewById(R.id.sectionEditText08);
        sectionEditTexts[8] = (SectionControlEditText) findViewById(R.id.sectionEditText09);
        sectionEditTexts[9] = (SectionControlEditText) findViewById(R.id.sectionEditText10);
        sectionEditTexts[10] = (SectionControlEditText) findViewById(R.id.sectionEditText11);
        sectionEditTexts[11] = (SectionControlEditText) findViewById(R.id.sectionEditText12);
        sectionEditTexts[12] = (SectionControlEditText) findViewById(R.id.sectionEditText13);
        sectionEditTexts[13] = (SectionControlEditText) findViewById(R.id.sectionEditText14);
        sectionEditTexts[14] = (SectionControlEditText) findViewById(R.id.sectionEditText15);
        sectionEditTexts[15] = (SectionControlEditText) findViewById(R.id.sectionEditText16);
        sectionEditTexts[16] = (SectionControlEditText) findViewById(R.id.sectionEditText17);
        sectionEditTexts[17] = (SectionControlEditText) findViewById(R.id.sectionEditText18);
        sectionEditTexts[18] = (SectionControlEditText) findViewById(R.id.sectionEditText19);
        sectionEditTexts[19] = (SectionControlEditText) findViewById(R.id.sectionEditText20);

        // Position count - 1 is chosen: a saved count of 4 selects index 3, which the listener
        // parses back into the count.
        this.sectionCountSpinner.setSelection(BSCConfigurationSingleton.getInstance().getSectionCount() - 1, true);

        this.inputLayout = (ConstraintLayout) findViewById(R.id.inputLayout);

        final String sectionInitValue = Integer.toString(BSCConfigurationSingleton.getInstance().getPixelWidth())
                + Integer.toString(BSCConfigurationSingleton.getInstance().getStartSection())
                + Boolean.toString(BSCConfigurationSingleton.getInstance().isSectionsLocked())
                + Boolean.toString(BSCConfigurationSingleton.getInstance().isOverrideMode());

        // Editing is allowed only while the navigation screen is not running; otherwise the save
        // button is hidden and a notice explains why.
        saveButton = (Button) findViewById(R.id.saveButton);
        if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Builds the millimetre string from the visible boxes and the sum in metres.
                    // With the display unit in metres, boxes of 1.5 and 2.0 give "1500_2000" and
                    // 3.5.
                    float sumOfSectionWidth = 0;
                    String sectionControlWidthSettings = "";
                    for (int i = 0; i < sectionCount; i++) {
                        double sectionWidthValue = sectionEditTexts[i].getDoubleValue();
                        double sectionWidthValueInMeter = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(sectionWidthValue);
                        // Millimetres are truncated, not rounded: 1.2345 m is stored as 1234.
                        String sectionWidthValueInMmString = Integer.toString((int) (sectionWidthValueInMeter * 1000.0));
                        sumOfSectionWidth += sectionWidthValueInMeter;
                        if (i == 0) {
                            sectionControlWidthSettings += sectionWidthValueInMmString;
                        } else {
                            sectionControlWidthSettings += "_" + sectionWidthValueInMmString;
                        }
                    }
                    FileLog.i("SectionControlActivity2", "vehicleWidthInMeter: " + vehicleWidthInMeter);
                    FileLog.i("SectionControlActivity2", "sectionControlWidthSettings: " + sectionControlWidthSettings);
                    // The tolerance is 5 % of the vehicle width, 0.175 m for a 3.5 m vehicle. When
                    // the sum is outside it, the warning shows and nothing is saved or sent.
                    if (!GeneralCalculations.equals(sumOfSectionWidth, vehicleWidthInMeter, vehicleWidthInMeter * 0.05d)) {
                        AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SectionControlActivity2.this, SectionControlActivity2.this.getResources().getString(R.string.message_warning), SectionControlActivity2.this.getResources().getString(R.string.gen_ok), "");
                        alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        alertDialogWrapper.show();
                        return;
                    }
                    // When locked, the lock flag, count, widths, sprayer width and variant are
                    // persisted and the screen closes. When unlocked, the flag is stored as false
                    // and the widths are written only if the sum matches.
                    if (widthLocked) {
                        if (!GeneralCalculations.equals(sumOfSectionWidth, vehicleWidthInMeter, vehicleWidthInMeter * 0.05d)) {
                            AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SectionControlActivity2.this, SectionControlActivity2.this.getResources().getString(R.string.message_warning), SectionControlActivity2.this.getResources().getString(R.string.gen_ok), "");
                            alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                            alertDialogWrapper.show();
                        } else {
                            BSCConfigurationSingleton.getInstance().setActive(SectionControlActivity2.this.widthLocked);
                            BSCConfigurationSingleton.getInstance().setSectionCount(SectionControlActivity2.this.sectionCount);
                            BSCConfigurationSingleton.getInstance().updateSectionString(sectionControlWidthSettings);
                            BSCConfigurationSingleton.getInstance().setSprayerWidth(sumOfSectionWidth);
                            BSCConfigurationSingleton.getInstance().setVariants(SectionControlActivity2.this.currentVariant);
                            UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
                            // finish only schedules the close, so the offsets, reverse order and
                            // device send below still run in this click.
                            SectionControlActivity2.this.finish();
                        }
                    } else {
                        BSCConfigurationSingleton.getInstance().setActive(false);
                        if (GeneralCalculations.equals(sumOfSectionWidth, vehicleWidthInMeter, vehicleWidthInMeter * 0.05d)) {
                            BSCConfigurationSingleton.getInstance().updateSectionString(sectionControlWidthSettings);
                            BSCConfigurationSingleton.getInstance().setSprayerWidth(sumOfSectionWidth);
                        }
                        BSCConfigurationSingleton.getInstance().setSectionCount(SectionControlActivity2.this.sectionCount);
                        BSCConfigurationSingleton.getInstance().setVariants(SectionControlActivity2.this.currentVariant);
                        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
                        SectionControlActivity2.this.finish();
                    }
                    // The offsets are written to the singleton after the first save, which is why
                    // they are persisted by the save at the end of the BSC-family branch.
                    BSCConfigurationSingleton.getInstance().setDelayB(SectionControlActivity2.this.parseEditTextFloat(leftOffsetEditText));
                    BSCConfigurationSingleton.getInstance().setDelayC(SectionControlActivity2.this.parseEditTextFloat(rightOffsetEditText));
                    CheckBox reversOrderCheckBox = findViewById(R.id.reverseOrderCheckBox);
                    BSCConfigurationSingleton.getInstance().setReverseOrder(reversOrderCheckBox.isChecked());

                    // Only the five device variants push settings to the controller; VISUAL and
                    // PROSOLUS stop here.
                    BSCVariants variant = SectionControlActivity2.this.currentVariant;
                    if (variant == BSCVariants.BSC || variant == BSCVariants.BSC_PLUS || variant == BSCVariants.BSC_PRESS
                            || variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
                        String arrangementInitValue = Integer.toString(BSCConfigurationSingleton.getInstance().getPixelWidth())
                                + Integer.toString(BSCConfigurationSingleton.getInstance().getStartSection())
                                + Boolean.toString(BSCConfigurationSingleton.getInstance().isSectionsLocked())
                                + Boolean.toString(BSCConfigurationSingleton.getInstance().isOverrideMode());
                        // Versions 2 and 4 get the binary commands, posted to run after this
                        // click; any other version gets the text commands right away, with their
                        // pauses.
                        if (protocolVersion == 2 || protocolVersion == 4) {
                            SectionControlActivity2.this.sendSettingsAsync();
                        } else {
                            SectionControlActivity2.this.sendSettings();
                        }
                        // This second save persists the offsets and reverse order, which were set
                        // after the first save.
                        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
                    }
                }
            });
        } else {
            // The notice appears each time the screen is created while navigation runs.
            saveButton.setVisibility(View.GONE);
            AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(this, this.getResources().getString(R.string.section_control_widthsettings_cannot_modify), this.getResources().getString(R.string.gen_ok), "");
            alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogWrapper.show();
        }
        Button confirmWidthEditButton = (Button) findViewById(R.id.confirmWidthEditButton);
        confirmWidthEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText sectionWidthEditText = (EditText) findViewById(R.id.sectionWidthEditText);
                // Writes the editor's value into the box chosen by onValueClick;
                // selectedSectionIndex still holds the variant position until a box has been
                // tapped.
                sectionEditTexts[selectedSectionIndex].setDoubleValue(GeneralCalculations.getDouble(sectionWidthEditText.getText().toString()));
                // Hides the soft input, and the sum is refreshed 2005 ms later.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                handler.postDelayed(refreshSumTask, 2005);

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when nothing has focus; the catch stops the
                    // resulting exception from reaching the click.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button confirmAllWidthEditButton = (Button) findViewById(R.id.confirmAllWidthEditButton);
        confirmAllWidthEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = 0;
                for (SectionControlEditText sectionEditText : sectionEditTexts) {
                    // The same value goes into all twenty boxes, hidden ones too, so a later rise
                    // in the count shows it as well.
                    sectionEditTexts[i].setDoubleValue(GeneralCalculations.getDouble(((EditText) SectionControlActivity2.this.findViewById(R.id.sectionWidthEditText)).getText().toString()));
                    ++i;
                }

                SectionControlActivity2.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                handler.postDelayed(refreshSumTask, 2005);
            }
        });

        final TextView widthUnitTextView = (TextView) findViewById(R.id.widthUnitTextView);
        widthUnitTextView.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());

        overlapSpinner = (Spinner) findViewById(R.id.overlapSpinner);
        UnitSpinnerAdapter overlapSpinnerAdapter = new UnitSpinnerAdapter(this, R.layout.gui_spinner_item, new String[]{"0%", "50%", "100%"});
        overlapSpinner.setAdapter(overlapSpinnerAdapter);
        overlapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 ("0%", "50%", "100%") are stored as the lap count.
                BSCConfigurationSingleton.getInstance().setLapCount(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The saved lap count is used directly as the position, so it must be 0, 1 or 2.
        overlapSpinner.setSelection(BSCConfigurationSingleton.getInstance().getLapCount());


        CheckBox reversOrderCheckBox = findViewById(R.id.reverseOrderCheckBox);
        // The checkbox is read back by the save handler.
        reversOrderCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isReverseOrder());

        // Fills the boxes from the stored millimetre string after they have been looked up.
        applySectionWidths(BSCConfigurationSingleton.getInstance().buildSectionNames());

        // The WiFi callback posts SVS results here, so this handler has to exist before the first
        // reply arrives.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // NODE and PICO sources used Bluetooth, so that callback and the poll loop are removed.
        // Other sources drop the WiFi callback and stop the poll loop.
        stopMessageMonitoring();
        int selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();
        if (selectedGpsSource != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() && selectedGpsSource != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            removeWifiCallback();
            this.stopPolling();
        } else {
            BluetoothConnectionSignleton.getInstance(this.getBaseContext()).removeCallback(this.bluetoothCallback);
            this.stopPolling();
        }

        // These fields are set when the activity is built, so both receivers are always
        // unregistered here, even if VISUAL had unregistered them already.
        if (this.widthChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(this.widthChangedReceiver);
        }

        if (this.versionReceiver != null) {
            LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(this.versionReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that a width changed on the size screen shows as the total,
        // for example 3.50 with the unit.
        vehicleWidthInMeter = UserSettingsSingleton.getInstance().getVehicleWidth();
        displayVehicleWidth = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(vehicleWidthInMeter);
        String displayVehicleWidthString = String.format("%.2f", displayVehicleWidth);
        TextView totalTextView = findViewById(R.id.totalTextView);
        totalTextView.setText(displayVehicleWidthString + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads bytes as one unsigned big-endian number: {0x01, 0x02} gives 0x0102 = 258. With more
     * than eight bytes the leading ones are shifted out.
     */
    public static long convertToLong(byte[] bytes) {
        long value = 0L;

        for (byte b : bytes) {
            value = (value << 8) + (b & 0xff);
        }

        return value;
    }

    /**
     * Frame layout: bytes 0 to 3 hold the identifier, byte 4 the payload length, and the payload
     * starts at byte 5.
     */
    public final void handleCanMessage(byte[] data) {
        // Frames shorter than five bytes are dropped, and so are frames whose length byte is
        // negative or points past the array's end. The length byte is signed, so values of 128 and
        // above read as negative and are dropped.
        if (data.length < 5 || data[4] < 0 || data[4] + 5 > data.length) {
            return;
        }
        // canBaseId + 1 and canBaseId + 2 both map to index 0, and canBaseId + 3 and + 4 to index
        // 1, because of the integer division by two.
        int msgIndex = (int) (convertToLong(Arrays.copyOfRange(data, 0, 4)) - hu.ralnovik.pico.BSCMessage.canBaseId - 1L) / 2;
        // Identifiers outside the CanMsgId range are ignored.
        if (msgIndex < hu.ralnovik.pico.BSCMessage.CanMsgId.values().length && msgIndex >= 0) {
            hu.ralnovik.pico.BSCMessage.CanMsgId msgId = hu.ralnovik.pico.BSCMessage.CanMsgId.values()[msgIndex];
            // Only the declared length is copied, so trailing bytes after the payload are left
            // out.
            byte[] payload = Arrays.copyOfRange(data, 5, data[4] + 5);
            switch (msgId) {
                case SVS:
                    if (payload.length < 2) {
                        break;
                    }
                    // SVS payload: byte 0 is the master state, byte 1 the section count, and the
                    // remaining bytes are the section bits.
                    byte master = payload[0];
                    byte size = payload[1];
                    String sectionInfo = "master: " + master + " size: " + size + " sections: "
                            + Long.toBinaryString(convertToLong(Arrays.copyOfRange(payload, 2, payload.length)));
                    // A count from 0 to 20 that differs from the current one resizes the boxes and
                    // then queries each section's state.
                    if (size >= 0 && size <= sectionEditTexts.length && SectionControlActivity2.this.sectionCount != size) {
                        this.setSectionCount(size);
                        this.requestSectionStates();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always true, so the check in connectToWifi never stops a connection.
     */
    public final boolean isWifiAllowed() {
        return true;
    }

    public final void sendVersionQuery() {
        // The replies come back as VER and INF messages and are parsed by the WiFi callback.
        this.sendCommand("$$$VER,0\r\n");
        this.sendCommand("INF\r\n");
    }

    /**
     * Joins the named network unless the autosteering sync is busy or the GPS source is NODE or
     * PICO; the name is also kept for later reconnects.
     */
    public final void connectToWifi(String locationTxtValue) {
        AutosteeringSyncHelper autosteeringSyncHelper = new AutosteeringSyncHelper();
        // While the sync helper is busy nothing happens, and ssid keeps its old value.
        if (autosteeringSyncHelper.isBusy()) {
            return;
        }
        int selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();

        if (selectedGpsSource != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                selectedGpsSource != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {

            if (!isWifiAllowed()) {
                return;
            }
            // The name is stored before the status check, so connectWifi reconnects to this
            // network even when no new connection is started.
            this.ssid = locationTxtValue;
            // If the link is already connected or connecting to this same name, only the status is
            // updated and no second connect is issued.
            if ((BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connected ||
                    BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connecting)
                    && locationTxtValue.equals(BaseApplication.getBetterWifiInstance().getSsid())) {
                this.showStatus(R.string.text_connection_state_connected);
            } else {
                Bundle wifiBundle = new Bundle();
                wifiBundle.putString("SSID", locationTxtValue);
                wifiBundle.putString("PASSWD", "<wifi-password>");
                BaseApplication.getBetterWifiInstance().connect(wifiBundle);


            }
        }
    }

    /**
     * The NODE and PICO sources use Bluetooth plus the broadcast receivers; all other sources only
     * get the WiFi callback here.
     */
    public final void connectSelectedSource() {
        int selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();
        if (selectedGpsSource == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() || selectedGpsSource == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            // When the Bluetooth state reads 0 the sync helper is asked for a connection, and the
            // callback starts polling on CONNECTED; otherwise polling starts at once.
            if (BluetoothConnectionSignleton.getInstance(this.getBaseContext()).getBluetoothState() == 0) {
                AutosteeringSyncHelper autosteeringSyncHelper = new AutosteeringSyncHelper();
                autosteeringSyncHelper.requestConnection(this);
            } else {
                this.startPolling();
            }

            // Monitoring starts in both cases, so the status turns connected only when messages
            // actually arrive.
            this.startMessageMonitoring();
            BluetoothConnectionSignleton.getInstance(this.getBaseContext()).addCallback(this.bluetoothCallback);

        } else {
            // WiFi connecting itself was started by connectToWifi in the variant branch; this only
            // adds the listener.
            this.initWifiCallback();
        }
    }

    public final void initWifiCallback() {
        // Built and registered once, so repeated variant changes do not add more WiFi callbacks.
        if (this.wifiCallback == null) {
            this.wifiCallback = new WirelessCallback() {

                @Override
                public void onMessage(WirelessCallbackMessage msg) {
                    try {
                        switch (msg.type) {
                            case CONNECTED:
                                FileLog.d("SectionControlActivity2", "onconnected" + this);
                                showStatus(R.string.text_connection_state_connected);
                                // Cleared so the first received message sets the connected status
                                // again.
                                connectionNotified = false;
                                // Asks for the firmware version and starts the SVS poll on every
                                // connect.
                                sendVersionQuery();
                                startPolling();
                                break;
                            case DISCONNECTED:
                                FileLog.d("SectionControlActivity2", "ondisconnected");
                                showStatus(R.string.text_connection_state_disconnected);
                                connectionNotified = false;
                                break;
                            case CONNECTION_LOST:
                                FileLog.d("SectionControlActivity2", "onconnectionlost");
                                showStatus(R.string.text_connection_state_disconnected);
                                connectionNotified = false;
                                // The reconnect runs 1000 ms later on the main thread and uses the
                                // stored ssid.
                                Handler handler = new Handler(getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectWifi();
                                    }
                                }, 1000);
                                break;
                            case CONNECTION_ERROR:
                                FileLog.d("SectionControlActivity2", "onerror" + msg.payload);
                                break;
                            case RECEIVE:
                                String recv = (String) msg.payload;
                                String message = "Nagyon alma: " + recv;
                                // Only the first message after a connection event updates the
                                // status, which avoids a UI post for every message.
                                if (!connectionNotified) {
                                    showStatus(R.string.text_connection_state_connected);
                                    connectionNotified = true;
                                }

                                if (recv.startsWith("SVS")) {
                                    // Each character after the fifth is one section's state, so
                                    // the count is the length of that tail. A reply shorter than
                                    // five characters throws, and the outer catch logs it.
                                    final char[] secStates = recv.substring(5).toCharArray();
                                    SectionControlActivity2.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty tail or more than twenty states changes
                                            // nothing; otherwise the count is taken from the
                                            // reply.
                                            if (secStates.length != 0 && secStates.length <= sectionEditTexts.length) {
                                                // The boxes are rebuilt only when the count differs
                                                // from the last reply, but sectionCount follows
                                                // every reply.
                                                if (lastSectionCount != secStates.length) {
                                                    setSectionCount(secStates.length);
                                                }
                                                sectionCount = secStates.length;
                                                lastSectionCount = secStates.length;
                                            }
                                        }
                                    });

                                }

                                if (recv.startsWith("VER")) {
                                    // Everything after "VER" must parse as a float, or the outer
                                    // catch logs the error; a version below the minimum opens the
                                    // update dialog on the UI thread.
                                    float version = Float.parseFloat(recv.substring(3));
                                    BSCConfigurationSingleton.getInstance().setFirmwareVersion(version);
                                    FileLog.d("SectionControlActivity2", "BSC FIRMWARE VERSION: " + version);
                                    if (BscFirmwareInfo.minimumVersion > version) {
                                        SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showFirmwareUpdateDialog();
                                            }
                                        });
                                    }
                                } else if (recv.startsWith("INF")) {
                                    // The INF reply may use a decimal comma, so the comma is
                                    // turned into a point before parsing: a tail of "1,25" reads
                                    // as 1.25.
                                    float version = Float.parseFloat(recv.substring(3).replace(',', '.'));
                                    BSCConfigurationSingleton.getInstance().setFirmwareVersion(version);
                                    FileLog.d("SectionControlActivity2", "BSC FIRMWARE VERSION: " + version);
                                    if (BscFirmwareInfo.minimumVersion > version) {
                                        SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showFirmwareUpdateDialog();
                                            }
                                        });
                                    }
                                }
                                // Any received message shows the connection works, so the
                                // connecting dialog is closed; the null check is repeated on the
                                // UI thread because the field may change in between.
                                if (connectingDialog != null) {
                                    SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (connectingDialog != null) {
                                                connectingDialog.dismiss();
                                                connectingDialog = null;
                                            }
                                        }
                                    });
                                }
                                break;
                            case CONNECTING:
                                FileLog.d("SectionControlActivity2", "onconnecting");
                                SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // One dialog instance is reused across CONNECTING events;
                                        // only its message is reset before show.
                                        if (connectingDialog == null) {
                                            connectingDialog = new ProgressDialog(SectionControlActivity2.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                                            connectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        }

                                        connectingDialog.setMessage(SectionControlActivity2.this.getBaseContext().getResources().getString(R.string.bluetooth_module_connecting));
                                        connectingDialog.show();
                                    }
                                });
                                showStatus(R.string.bluetooth_module_connecting);
                                break;
                            case CONNECTING_ENDED:
                                FileLog.d("SectionControlActivity2", "onconnectionended");
                                SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (connectingDialog != null) {
                                            connectingDialog.dismiss();
                                            connectingDialog = null;
                                        }
                                    }
                                });
                                showStatus(R.string.text_connection_state_disconnected);
                                connectionNotified = false;
                                break;
                            case MODULE_DISABLED:
                                // Opens the system internet connectivity panel with request code
                                // 100; onActivityResult reconnects when it closes.
                                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                SectionControlActivity2.this.startActivityForResult(panelIntent, 100);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        FileLog.e("SectionControlActivity2", "Exception in WirelessCallback, details:" + e.getMessage());
                    }
                }
            };
            // Registered right away, so events from a connection already in progress reach this
            // activity.
            BaseApplication.getBetterWifiInstance().addCallback(this.wifiCallback);
            String loggerMessage = "Add wifi callback. " + this.wifiCallback;

        }
    }

    /**
     * Queries as many sections as the current section count, which follows the count just
     * reported, with 50 ms between queries. It runs later on the calling thread's looper.
     */
    public void requestSectionStates() {
        Runnable requestTask = new Runnable() {
            @Override
            public void run() {
                // Reads sectionCount at run time; with three sections indices 0, 1 and 2 are
                // queried, holding the thread for about 150 ms.
                for (int i = 0; i < sectionCount; i++) {

                    protocolHandler.sendGsl(i);

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Handler requestHandler = new Handler();
        requestHandler.post(requestTask);
    }

    /**
     * Accepts a decimal comma by replacing the first comma, so "1,5" gives 1.5; text that still
     * does not parse is logged and gives 0.
     */
    public final float parseEditTextFloat(EditText editText) {
        if (editText.getText() != null || !editText.getText().equals("")) {
            String normalizedValue = null;
            try {
                normalizedValue = editText.getText().toString();

                if (normalizedValue != null && normalizedValue.contains(",")) {
                    normalizedValue = normalizedValue.replaceFirst(",", ".");
                }
                return Float.parseFloat(normalizedValue);
            } catch (NumberFormatException e) {
                FileLog.e("SectionControlActivity2", "String-Double cast exception. String was: " + editText.getText());
                e.printStackTrace();
            }
        }
        return 0;

    }


    /**
     * Creates the receiver once and keeps it in bscMessageReceiver. Every branch first restarts or
     * touches the timeout monitor, so any message keeps the status from falling back to
     * disconnected.
     */
    public final BroadcastReceiver getMessageReceiver() {
        if (this.bscMessageReceiver == null) {
            this.bscMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(IntentFilters.BSC_MESSAGE.name())) {
                        byte[] payload = intent.getByteArrayExtra("BSCMSG");
                        // The monitor is started again if it has stopped, for example after it
                        // timed out.
                        if (messageTimeoutMonitor.isRunning()) {
                            messageTimeoutMonitor.touch();
                        } else {
                            messageTimeoutMonitor.start();
                        }

                        if (payload != null) {
                            String recv = new String(payload);
                            showStatus(R.string.text_connection_state_connected);

                            // The length check keeps substring(5) from throwing on short replies.
                            if (recv.startsWith("SVS") && recv.length() >= 5) {
                                final char[] secStates = recv.substring(5).toCharArray();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only counts below 14 resize the boxes here; a reply of
                                        // exactly five characters gives 0 and hides all boxes.
                                        if (lastSectionCount != secStates.length && secStates.length < 14) {
                                            setSectionCount(secStates.length);
                                            sectionCount = secStates.length;
                                            lastSectionCount = secStates.length;
                                        }
                                    }
                                });

                            }

                            if (recv.startsWith("VER")) {
                                float version = Float.parseFloat(recv.substring(3));
                                BSCConfigurationSingleton.getInstance().setFirmwareVersion(version);
                                // The protocol version is re-read with each VER reply.
                                protocolVersion = ProtocolHandler.getSystemProtocol();
                                FileLog.d("SectionControlActivity2", "BSC FIRMWARE VERSION: " + version);
                                if (BscFirmwareInfo.minimumVersion > version) {
                                    SectionControlActivity2.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFirmwareUpdateDialog();
                                        }
                                    });
                                }
                            }
                        }
                    } else if (intent.getAction().equals(IntentFilters.FLUXX_MESSAGE.name())) {
                        // FLUXX messages only refresh the monitor and the status; their contents
                        // are not parsed here.
                        if (messageTimeoutMonitor.isRunning()) {
                            messageTimeoutMonitor.touch();
                        } else {
                            messageTimeoutMonitor.start();
                        }
                        byte[] data = intent.getByteArrayExtra("FLUXXMSG");
                        if (data != null) {
                            showStatus(R.string.text_connection_state_connected);
                        }
                    } else if (intent.getAction().equals(IntentFilters.PICO_CAN_MSG.name())) {

                        if (messageTimeoutMonitor.isRunning()) {
                            messageTimeoutMonitor.touch();
                        } else {
                            messageTimeoutMonitor.start();
                        }
                        // PICO CAN frames carry their bytes under "data" and are decoded by
                        // handleCanMessage.
                        byte[] data = intent.getByteArrayExtra("data");
                        if (data != null) {
                            showStatus(R.string.text_connection_state_connected);
                            handleCanMessage(data);
                        }
                    } else if (intent.getAction().equals(IntentFilters.PCAN_MESSAGE.name())) {
                        // PCAN frames use the same layout and the same decoder as PICO frames.
                        if (messageTimeoutMonitor.isRunning()) {
                            messageTimeoutMonitor.touch();
                        } else {
                            messageTimeoutMonitor.start();
                        }
                        byte[] data = intent.getByteArrayExtra("PCANMSG");
                        if (data != null) {
                            showStatus(R.string.text_connection_state_connected);
                            handleCanMessage(data);
                        }
                    }
                }
            };
        }
        return this.bscMessageReceiver;
    }


}
