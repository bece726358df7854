/*
 * Runs a manual control screen for a valve controller. It shows up to twelve section buttons, a
 * master button, pressure and flow readings and a setpoint, and turns taps and typed values into
 * ProtocolHandler commands. onCreate builds the views for the configured variant and picks a link
 * by GPS source: WifiConnectionHandler text messages, or Bluetooth broadcasts carrying text or CAN
 * frames. Both links end in processMessage or processCanMessage, which update the view on the main
 * looper. sendInitialCommands starts a 200 ms poll, and onDestroy zeroes targets, unregisters
 * everything and calls shutdownValves to stop polling.
 */
package hu.ralnovik.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.AbstractSectionControlButton;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.ManualMasterControlButton;
import hu.ralnovik.compoundcontrols.sectioncontrol.ManualSectionControlButton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.espwifi.WifiConnectionHandler;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.MessageTimeoutMonitor;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessCallbackMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AutosteeringSyncHelper;
import unnamed.CustomDialog;
import unnamed.MessageListener;
import unnamed.WifiConnectionListener;
import unnamed.WirelessCallback;

/**
 * Fields are shared between view listeners, link callbacks and main-looper posts. Variant and
 * systemProtocol select the command set, and setpoint and sectionCount hold the state that every
 * setpoint path reads.
 */
public class ManualValveControlActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from BSCConfigurationSingleton. It picks the layout and the setpoint
     * command: IPV/DPV for BSC_PLUS, TAP for BSC_PRESS, TAR for BSC_FLOW and FLUXX.
     */
    public BSCVariants variant;

    /**
     * Built lazily by getMessageReceiver and set back to null by unregisterReceivers, so the null
     * check in registerReceivers keeps it from being registered twice.
     */
    public BroadcastReceiver messageReceiver;

    /**
     * Only assigned on the WiFi path, so onActivityResult and onDestroy check it for null before
     * use.
     */
    public WifiConnectionHandler wifiHandler;
    /**
     * Kept so that onDestroy can take them off the Bluetooth singleton again.
     */
    public MessageListener connectionListener;
    /**
     * Registered whenever onCreate gets past the FLUXX GPS check, whichever link is used, and
     * removed in onDestroy.
     */
    public WirelessCallback connectionCallback;

    public Context activityContext;

    public TextView titleView, pressureView, pressureUnitView, flowLabelView, flowView, flowUnitView, unitLabelView, unitView;

    public EditText setpointEdit;

    public Button increaseButton, decreaseButton;

    public ManualMasterControlButton masterButton;

    /**
     * Stays -1 until the first SVS report gives a count, so updateSectionButtons shows no buttons
     * for -1 or 0. FLUXX presets it to 1.
     */
    public int sectionCount = -1;

    /**
     * Slot i is tied to layout id sectionControl(i+1), and its section index is i. Commands number
     * sections from 1, so RSS sends i + 1.
     */
    public final ManualSectionControlButton[] sectionButtons = new ManualSectionControlButton[12];

    /**
     * Only created on the Bluetooth path, by registerReceivers. After 5000 ms without a touch it
     * shows the broken-connection status.
     */
    public MessageTimeoutMonitor timeoutMonitor;

    /**
     * Holds the value in display units before any scaling. BSC_PRESS steps it by 0.1 and the flow
     * variants by 1. Decrease and applySetpoint clamp it at 0.
     */
    public float setpoint = 0.0f;

    /**
     * Set to true only around the delayed RMS 0 that onDestroy posts.
     */
    public boolean destroying;

    /**
     * The values 2 and 4 select the newer command set everywhere in this class: SVS/FSV/PSV
     * polling, section-width scaling and the EXS/TMV/MST/TSP sequences. Any other value uses the
     * older single-command poll.
     */
    public int systemProtocol;
    public ProtocolHandler protocolHandler;

    public ProgressDialog progressDialog;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the thread that builds
     * the activity. It only carries pollRunnable, which lets shutdownValves cancel the loop with
     * removeCallbacks.
     */
    public final Handler handler = new Handler();

    /**
     * Poll loop started 1000 ms after sendInitialCommands. Each run sends the requests and reposts
     * itself, so it continues until shutdownValves removes it.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (systemProtocol == 2 || systemProtocol == 4) {
                // New protocol: send sync + fsv, psv, tsp
                protocolHandler.sendSvs();
                protocolHandler.sendFsv();
                protocolHandler.sendPsv();
                protocolHandler.sendTsp(10);
            } else {
                // Old protocol: send empty message
                protocolHandler.sendEmpty();
            }
            // Reposting at the end means an exception thrown by an earlier send ends the loop,
            // because this line is never reached.
            handler.postDelayed(pollRunnable, 200); // Küldés 200 ms-enként
        }
    };


    /**
     * Registered in onCreate for the version broadcast. It rereads the protocol and replaces
     * protocolHandler, so later polls, taps and setpoint sends use the new command set.
     */
    public BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.BSC_VERSION_INTENT.name())) {
                systemProtocol = ProtocolHandler.getSystemProtocol();
                protocolHandler = new ProtocolHandler(systemProtocol); // Inicializáljuk a protocolHandler-t
            }
        }
    };


    /**
     * Asks the device to flip one section: RSS carries the 1-based section number and 1 when the
     * button shows OFF, or 0 for any other state. The button's look is not changed here; it
     * follows the next SVS report. Example: slot 2 showing OFF sends sendRss(3, 1).
     */
    public final View.OnClickListener sectionClickListener = v -> {
        AbstractSectionControlButton btn = (ManualSectionControlButton) v;
        int buttonIndex = btn.getSectionIndex();

        if (btn.viewState == AbstractSectionControlButton.ButtonViewState.OFF) {
            protocolHandler.sendRss(buttonIndex + 1, 1);
        } else {
            protocolHandler.sendRss(buttonIndex + 1, 0);
        }
    };

    /**
     * Called after each visibility change and in onResume, so the window fits the content as
     * panels appear or hide.
     */
    public final void resizeWindowToContent() {
        // Módosítjuk az ablak méretét, hogy a tartalomhoz igazodjon
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the request started by the WiFi onModuleDisabled callback. The handler
        // reconnects once the connectivity panel closes, whatever resultCode it returns.
        if (requestCode == 100) {
            if (wifiHandler != null)
                wifiHandler.connect();
        }
    }

    /**
     * Wrapped in runOnUiThread, so WiFi, Bluetooth and timeout callbacks can call it from any
     * thread.
     */
    public final void showStatus(int resourceId) {
        runOnUiThread(() -> {
            ((TextView) findViewById(R.id.connectionStatusTxtView)).setText(getString(resourceId));
            findViewById(R.id.connectionStatusTxtView).setVisibility(View.VISIBLE);
        });
    }

    /**
     * Order matters: the protocol and handler come first because listeners and sendInitialCommands
     * use them. Views are bound and shaped per variant, then the link is chosen. If FLUXX has the
     * wrong GPS source, the method returns before the callback and initial commands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_valve_control);

        this.activityContext = this;

        // Read before any listener or poll can touch protocolHandler. versionReceiver repeats this
        // pair if a version broadcast arrives later.
        systemProtocol = ProtocolHandler.getSystemProtocol();
        protocolHandler = new ProtocolHandler(systemProtocol);

        // Registered on the base context; onDestroy unregisters the same instance through the same
        // context.
        LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(versionReceiver, IntentFilters.BSC_VERSION_INTENT.getFilter());

        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        ((TextView) findViewById(R.id.sectionTextView)).setTypeface(tf2);

        sectionButtons[0] = findViewById(R.id.sectionControl1);
        sectionButtons[1] = findViewById(R.id.sectionControl2);
        sectionButtons[2] = findViewById(R.id.sectionControl3);
        sectionButtons[3] = findViewById(R.id.sectionControl4);
        sectionButtons[4] = findViewById(R.id.sectionControl5);
        sectionButtons[5] = findViewById(R.id.sectionControl6);
        sectionButtons[6] = findViewById(R.id.sectionControl7);
        sectionButtons[7] = findViewById(R.id.sectionControl8);
        sectionButtons[8] = findViewById(R.id.sectionControl9);
        sectionButtons[9] = findViewById(R.id.sectionControl10);
        sectionButtons[10] = findViewById(R.id.sectionControl11);
        sectionButtons[11] = findViewById(R.id.sectionControl12);


        // Every button is wired but hidden; updateSectionButtons shows the first sectionCount of
        // them once an SVS report gives the count.
        for (int i = 0; i < sectionButtons.length; i++) {
            sectionButtons[i].setSectionIndex(i);
            sectionButtons[i].setOnClickListener(sectionClickListener);
            sectionButtons[i].setEnabled(true);
            sectionButtons[i].setClickable(true);
            sectionButtons[i].setVisibility(View.GONE);
        }

        this.variant = BSCConfigurationSingleton.getInstance().getVariants();

        titleView = findViewById(R.id.pressureTitleTextView);

        pressureView = findViewById(R.id.pressureValueTextView);
        pressureView.setText("0.0");

        pressureUnitView = findViewById(R.id.pressureUnitTextView);

        flowLabelView = findViewById(R.id.flowTitleLabel);

        flowView = findViewById(R.id.flowValueTextView);
        flowView.setText("0.0");

        flowUnitView = findViewById(R.id.flowUnitTextView);

        unitLabelView = findViewById(R.id.unitTitleTextView);

        setpointEdit = findViewById(R.id.editSetpointEditText);

        setpointEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only the Done action is handled. Returning false for other actions, or for
                // rejected input, leaves the keyboard's default behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Commas become dots, because setpointEdit is filled with String.format,
                        // whose default locale may write a comma decimal separator.
                        float value = Float.parseFloat(setpointEdit.getText().toString().replace(",", "."));
                        // Values below 0 or above 2000 are dropped without feedback, and the
                        // keyboard stays open.
                        if (!(value < 0) && !(value > 2000)) {
                            setpoint = value;

                            // For BSC_PLUS, typed entry sends IPV, the same command as the
                            // increase button, and the typed value is not transmitted.
                            if (variant == BSCVariants.BSC_PLUS) {
                                protocolHandler.sendIpv();
                            } else if (variant == BSCVariants.BSC_PRESS) {
                                double setpointToSend = setpoint;
                                // Any pressure target under 0.17 goes out as 0.165, so 0 and 0.1
                                // are both sent as 0.165. The same floor is used in increase,
                                // decrease and applySetpoint.
                                if (setpointToSend < 0.17f) setpointToSend = 0.165f;
                                protocolHandler.sendTap(setpointToSend);

                            } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
                                double setpointToSend;
                                if (systemProtocol == 2 || systemProtocol == 4) {
                                    // On protocols 2 and 4 the flow target is converted by
                                    // computeScaledSetpoint using the widths of the sections that
                                    // are ON. Older protocols send the raw value.
                                    setpointToSend = computeScaledSetpoint(setpoint);
                                } else {
                                    setpointToSend = setpoint;
                                }
                                // Any flow target under 0.10 is sent as 0.02. For example, no ON
                                // sections gives a scaled 0, which goes out as 0.02.
                                if (setpointToSend < 0.10f) setpointToSend = 0.02f;
                                protocolHandler.sendTar(setpointToSend);
                            }

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(setpointEdit.getWindowToken(), 0);
                            handled = true;
                        }
                    } catch (NumberFormatException e) {
                        // Unparseable text leaves setpoint unchanged and the method returns false.
                        e.printStackTrace();
                    }
                }
                return handled;
            }
        });



        setpointEdit.setText("0.0");

        unitView = findViewById(R.id.setpointUnitTextView);

        increaseButton = findViewById(R.id.incSetpointBtn);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseSetpoint();
            }
        });

        decreaseButton = findViewById(R.id.decSetpointBtn);
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseSetpoint();
            }
        });

        masterButton = findViewById(R.id.masterControlButton);
        masterButton.setClickEnabled(true);
        masterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Master state 0 means off. Turning on sends RMS 1 and then reapplies the current
                // setpoint; turning off sends RMS 0 and schedules a zero target through
                // zeroOutputs.
                if(masterButton.getState() == 0){
                    masterButton.setState(1);
                    FileLog.i("ManualValveControlActivity", "UI (not SVS) - Master -> ON");
                    if (variant != BSCVariants.FLUXX) {
                            protocolHandler.sendRms(1);
                            applySetpoint();
                    } else {
                        protocolHandler.sendRms(1);
                        applySetpoint();
                        // FLUXX has one section, so its single button follows the master state
                        // locally instead of waiting for an SVS report.
                        sectionButtons[0].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                    }
                } else {
                    masterButton.setState(0);
                    FileLog.i("ManualValveControlActivity", "UI (not SVS) - Master -> OFF");
                    if (variant != BSCVariants.FLUXX) {
                        protocolHandler.sendRms(0);
                        zeroOutputs();
                    } else {
                        protocolHandler.sendRms(0);
                        zeroOutputs();
                        sectionButtons[0].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                    }
                }
                // Stamped on every tap. SVS handlers leave masterButton alone for 300 ms after
                // this, so a report sent before the device saw the tap cannot flip it back.
                lastMasterChangeTime = System.currentTimeMillis();
            }
        });


        // Per-variant layout. BSC_PLUS hides the setpoint row, BSC_PRESS shows bar units, the flow
        // variants show flow and setpoint in flow units, and plain BSC hides the step buttons.
        if (variant == BSCVariants.BSC_PLUS) {
            findViewById(R.id.flow2TitleTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flow2ValueTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flowLayout).setVisibility(View.GONE);
            findViewById(R.id.setpointLayout).setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.pressureLabel) + ":");
            pressureUnitView.setText(UnitHandlerSingleton.getInstance(this).getPowerUnit());

        } else if (variant == BSCVariants.BSC_PRESS) {

            findViewById(R.id.flow2TitleTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flow2ValueTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flowLayout).setVisibility(View.GONE);
            findViewById(R.id.setpointLayout).setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.pressureLabel) + ":");
            pressureUnitView.setText(UnitHandlerSingleton.getInstance(this).getPowerUnit());
            unitLabelView.setText(getResources().getString(R.string.bar) + ":");
            unitView.setText(UnitHandlerSingleton.getInstance(this).getPowerUnit());

        } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
            findViewById(R.id.flow2TitleTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flow2ValueTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.flowLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.setpointLayout).setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.pressureLabel) + ":");
            pressureUnitView.setText(UnitHandlerSingleton.getInstance(this).getPowerUnit());
            flowLabelView.setText(getResources().getString(R.string.flowLabel) + ":");
            flowUnitView.setText(UnitHandlerSingleton.getInstance(this).getFlowUnit());
            unitLabelView.setText(getResources().getString(R.string.setpointLabel) + ":");
            unitView.setText(UnitHandlerSingleton.getInstance(this).getFlowUnit());
        } else if (variant == BSCVariants.BSC) {
            findViewById(R.id.flow2TitleTextView).setVisibility(View.GONE);
            increaseButton.setVisibility(View.GONE);
            decreaseButton.setVisibility(View.GONE);

        }


        // These three views start hidden for every variant, which overrides the flow2 title set
        // above. showContentLayout reveals them once the link delivers data.
        findViewById(R.id.connectionMessage).setVisibility(View.GONE);
        findViewById(R.id.connectionStatusLayout).setVisibility(View.GONE);
        findViewById(R.id.flow2TitleTextView).setVisibility(View.GONE);

        // FLUXX is only allowed with one of the two MG GPS sources. Any other source shows the
        // misconfiguration dialog, and the early return skips callback registration, initial
        // commands and polling.
        if ((variant == BSCVariants.FLUXX) && (UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())) {
            showMisconfigurationDialog();
            return;
        } else {
            if (variant == BSCVariants.FLUXX) sectionCount = 1;

            // Any GPS source other than the two MG sources uses the WiFi handler; the MG sources
            // use Bluetooth broadcasts. onDestroy repeats this test to undo the matching
            // registration.
            if ((UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                    UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())) {
                wifiHandler = new WifiConnectionHandler(variant.getDbName(), findViewById(R.id.connectionMessage), this.getBaseContext());
                wifiHandler.setCallback(new WifiConnectionListener() {
                    @Override
                    public void onMessageReceived(String message) {
                        FileLog.i("ManualValveControlActivity", "WiFi received message: " + message);

                        // The lookbehind matches the mode digit, a comma and the section digits.
                        // For "SVS1,0110" the match is "1,0110".
                        Matcher matcher = svsPattern.matcher(message);

                        showStatus(R.string.btreader_status_connected);

                        if (matcher.find()) {
                            // Dropping the mode digit and comma leaves one character per section,
                            // so "1,0110" gives four sections.
                            char[] sections = matcher.group().substring(2).toCharArray();

                            // The count change and button rebuild are posted to the main looper
                            // because they change view visibility.
                            Handler handler = new Handler(Looper.getMainLooper());

                            handler.post(() -> {
                                if (sectionCount != sections.length) {
                                    sectionCount = sections.length;
                                    updateSectionButtons();
                                }
                            });
                        }
                        // Runs for every message, including SVS. processMessage parses the mode
                        // and section states itself and skips a message identical to the previous
                        // one.
                        processMessage(message);

                        // The spinner shown after wifiHandler.start stays up until the first
                        // message arrives.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onModuleDisabled() {
                        // Opens the system internet connectivity panel; onActivityResult calls
                        // connect when it returns with code 100.
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        startActivityForResult(panelIntent, 100);
                    }

                    @Override
                    public void onDisconnected() {
                        showStatus(R.string.menu_connectbtn_text);

                        FileLog.i("ManualValveControlActivity", "WiFi connection broken");

                        // On disconnect the connection prompt replaces the readings, and the
                        // window shrinks to fit.
                        runOnUiThread(() -> {
                            findViewById(R.id.connectionMessage).setVisibility(View.VISIBLE);
                            findViewById(R.id.connectionStatusLayout).setVisibility(View.GONE);
                            if ((variant == BSCVariants.BSC_PRESS) || (variant == BSCVariants.BSC_FLOW) || (variant == BSCVariants.FLUXX)) {
                                findViewById(R.id.flow2TitleTextView).setVisibility(View.GONE);
                            }
                            resizeWindowToContent();
                        });
                    }

                    @Override
                    public void onConnected() {
                        FileLog.i("ManualValveControlActivity", "WiFi connection establised");

                        runOnUiThread(() -> {
                            showContentLayout();
                        });
                    }
                });
                wifiHandler.start();

                // Created once and reused, so a second pass here shows the same dialog again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activityContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                progressDialog.setMessage(getBaseContext().getResources().getString(R.string.contacting_server));

                progressDialog.show();
                showStatus(R.string.contacting_server);
            } else {
                // When the Bluetooth singleton reports state 0, the helper opens its satellite
                // info screen first.
                if (BluetoothConnectionSignleton.getInstance(this.getBaseContext()).getBluetoothState() == 0) {
                    new AutosteeringSyncHelper().openSatelliteInfo(this);
                }

                // Data on this path arrives as local broadcasts, and registerReceivers also starts
                // the 5 s timeout monitor.
                registerReceivers();

                ((Button) findViewById(R.id.selectBtBdmButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) findViewById(R.id.contactingAutosteeringServerText)).setText(getString(R.string.contacting_server));
                        // The retry button only relabels the status text and asks the singleton to
                        // reconnect; readings return through the broadcast receiver.
                        BluetoothConnectionSignleton.getInstance(getBaseContext()).reconnect();
                    }
                });

                // The assignment keeps the listener so onDestroy can remove it. Only onStart,
                // onHeader and onEnd act: onStart and onEnd show the connect prompt, and onHeader
                // reveals the readings.
                BluetoothConnectionSignleton.getInstance(getBaseContext()).addListener(connectionListener = new MessageListener() {
                    @Override
                    public void onStart() {
                        showStatus(R.string.menu_connectbtn_text);

                        runOnUiThread(() -> {
                            findViewById(R.id.connectionMessage).setVisibility(View.VISIBLE);
                            findViewById(R.id.connectionStatusLayout).setVisibility(View.GONE);
                            if ((variant == BSCVariants.BSC_PRESS) || (variant == BSCVariants.BSC_FLOW) || (variant == BSCVariants.FLUXX)) {
                                findViewById(R.id.flow2TitleTextView).setVisibility(View.GONE);
                            }
                            resizeWindowToContent();
                        });
                    }

                    @Override
                    public void onOpen() {

                    }

                    @Override
                    public void onData(byte[] data, String header, String payload, boolean dataFromReader) {

                    }

                    @Override
                    public void onHeader(String method, String address) {
                        runOnUiThread(() -> {
                            showContentLayout();
                        });
                    }

                    @Override
                    public void onCode(int code) {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onEnd() {
                        showStatus(R.string.menu_connectbtn_text);

                        runOnUiThread(() -> {
                            findViewById(R.id.connectionMessage).setVisibility(View.VISIBLE);
                            findViewById(R.id.connectionStatusLayout).setVisibility(View.GONE);
                            if ((variant == BSCVariants.BSC_PRESS) || (variant == BSCVariants.BSC_FLOW) || (variant == BSCVariants.FLUXX)) {
                                findViewById(R.id.flow2TitleTextView).setVisibility(View.GONE);
                            }
                            resizeWindowToContent();
                        });
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        }

        // On a CONNECTED message with protocol 2 or 4, the device is reconfigured: one ASL per
        // section, then the startup sequence also used by sendInitialCommands. The sleeps block
        // whichever thread delivers the callback, and any exception stops the rest of the sequence
        // silently.
        BluetoothConnectionSignleton.getInstance(this).addCallback(connectionCallback = new WirelessCallback() {
            @Override
            public void onMessage(WirelessCallbackMessage wirelessMessage) {
                if (wirelessMessage.type == WirelessCallbackMessage.TYPE.CONNECTED) {
                    if (systemProtocol == 2 || systemProtocol == 4) {
                        try {
                            String spacingDist = BSCConfigurationSingleton.getInstance().buildSectionNames();
                            String[] sections = spacingDist.split("_");
                            int index = 0;
                            for (String section : sections) {
                                // Section tokens come from buildSectionNames split on "_". Each
                                // token is sent with a 0-based index and divided by 1000, so "500"
                                // becomes 0.5; an unparseable token sends 0.
                                protocolHandler.sendAsl(index++, parseFloatOrZero(section) / 1000.0f);
                                try {
                                    Thread.sleep(50); // Rövid várakozás a parancsok között
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // EXS 0 is sent only when the master is enabled in the configuration;
                            // shutdownValves sends EXS 1 under the same condition.
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                                protocolHandler.sendExs(0);
                                Thread.sleep(100);
                            }
                            protocolHandler.sendTmv(0);
                            Thread.sleep(100);
                            protocolHandler.sendMst(1);
                            Thread.sleep(100);
                            protocolHandler.sendTsp(10);
                            Thread.sleep(100);

                        } catch (Exception e) {}
                    }
                }
            }
        });


        // Runs on the main thread during onCreate, so on protocols 2 and 4 its sleeps delay the
        // first frame by up to 400 ms.
        sendInitialCommands();
    }

    /**
     * Any failure, including null input, yields 0 instead of throwing, so one bad token does not
     * stop the ASL loop.
     */
    public float parseFloatOrZero(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    @Override
    public void onDestroy() {
        // Targets go to zero first: BSC_PRESS sends TAP 0 and REG 1, while the flow variants send
        // TAR 0 and REG 0. RMS 0 follows 100 ms later from a fresh handler, which runs after
        // shutdownValves and super.onDestroy have returned.
        try {
            if (variant == BSCVariants.BSC_PRESS) {
                protocolHandler.sendTap(0);
                protocolHandler.sendReg(1);

            } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
                protocolHandler.sendTar(0);
                protocolHandler.sendReg(0);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    destroying = true;
                    protocolHandler.sendRms(0);
                    destroying = false;
                }
            }, 100);

        } catch (Exception ex) {
            FileLog.e("ManualValveControlActivity", "ManualValveControlActivity - onDestroy error message: " + ex.getMessage());
        }

        // Same GPS-source test as onCreate, so only the link that was set up is torn down. The
        // wifiHandler null check covers a FLUXX screen that returned early.
        if ((UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())) {
            if (wifiHandler != null) {
                wifiHandler.clearCallback();
                wifiHandler.release();
            }
        } else {
            unregisterReceivers();
            BluetoothConnectionSignleton.getInstance(this).removeListener(connectionListener);
        }
        // Removed on both paths because onCreate adds it on both, unless the FLUXX check returned
        // early.
        BluetoothConnectionSignleton.getInstance(this).removeCallback(connectionCallback);

        if (this.versionReceiver != null) {
            LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(this.versionReceiver);
        }

        // Stops the poll loop and, on protocols 2 and 4, sends the shutdown sequence before the
        // activity goes away.
        shutdownValves();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeWindowToContent();
    }

    /**
     * Slots below sectionCount are rewired and shown; the rest are hidden. A count of 12 or more
     * shows all twelve, and -1 or 0 shows none.
     */
    public final void updateSectionButtons() {
        for (int i = 0; i < sectionButtons.length; i++) {
            if (i < sectionCount) {
                sectionButtons[i].setSectionIndex(i);
                sectionButtons[i].setOnClickListener(sectionClickListener);
                sectionButtons[i].setEnabled(true);
                sectionButtons[i].setClickable(true);
                sectionButtons[i].setVisibility(View.VISIBLE);
            } else {
                sectionButtons[i].setVisibility(View.GONE);
            }
        }
    }

    public final void zeroOutputs() {
        Handler handler = new Handler(Looper.getMainLooper());

        // Posted 50 ms later on the main looper, so after a master tap the zero target goes out
        // after the RMS 0 already sent. BSC_PLUS and BSC send nothing.
        handler.postDelayed(() -> {
            if (variant == BSCVariants.BSC_PRESS) {
                protocolHandler.sendTap(0);

            } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
                protocolHandler.sendTar(0);
            }
        }, 50);
    }

    /**
     * Reads the first four bytes as a little-endian float by reversing them into a big-endian
     * buffer. Bytes after the fourth are ignored, and fewer than four return 0.
     */
    public static float convertByteArrayToFloat(byte[] bytes) {
        if (bytes.length < 4) {
            return 0;
        }
        byte[] converterBytes = new byte[4];
        for (int i = 0; i < converterBytes.length; i++) {
            // Byte i goes to slot 3 - i, so input {a, b, c, d} becomes {d, c, b, a} before
            // ByteBuffer's default big-endian read.
            converterBytes[converterBytes.length - 1 - i] = bytes[i];
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(converterBytes);
        return byteBuffer.getFloat();
    }

    /**
     * Converts a flow setpoint into a per-width rate: 60000 × setpoint / (10 × sum of widths of ON
     * sections). Example: setpoint 100 with ON widths 50 and 50 gives 60000 × 100 / 1000 = 6000.
     */
    public final float computeScaledSetpoint(final float setpoint) {
        String spacingDist = BSCConfigurationSingleton.getInstance().buildSectionValues();
        String[] sections = spacingDist.split("_");

        float sumSections = 0;
        int i = 0;
        for (String section : sections) {
            // Tokens are matched to buttons by position, so the first token belongs to slot 0. A
            // token is counted only when its button shows ON.
            if (sectionButtons[i++].getViewState() == AbstractSectionControlButton.ButtonViewState.ON) {
                sumSections += Float.parseFloat(section);
            }
        }
        // With no section ON the sum is 0, and 0 is returned instead of dividing; callers then
        // apply their 0.02 floor.
        return (sumSections == 0.0f) ? 0 : 60000 * setpoint / (10.0f * sumSections);
    }

    /**
     * Undoes the startup sequence on protocols 2 and 4 with MST 0, EXS 1 when the master is
     * enabled, and TMV set to the configured smoothing. A failure skips the remaining sends but
     * still stops polling.
     */
    public final void shutdownValves() {
        if (systemProtocol == 2 || systemProtocol == 4) {
            try {
                protocolHandler.sendMst(0);
                Thread.sleep(50);
                if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                    protocolHandler.sendExs(1);
                    Thread.sleep(50);
                }
                protocolHandler.sendTmv((float)(BSCConfigurationSingleton.getInstance().getSmoothing()));
            } catch (Exception e) {
            }
        }

        // Stop polling
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * BSC_PLUS only sends DPV and leaves setpoint alone. The other variants step setpoint down,
     * clamp it at 0 and send it with the same floors as typed entry.
     */
    public final void decreaseSetpoint() {
        if (variant == BSCVariants.BSC_PLUS) {
            protocolHandler.sendDpv();

        } else if (variant == BSCVariants.BSC_PRESS) {
            // Example: setpoint 0.1 becomes about 0, then is sent as 0.165 because of the pressure
            // floor.
            setpoint = setpoint - 0.1f;
            if (setpoint < 0) setpoint = 0;

            double setpointToSend = setpoint;
            if (setpointToSend < 0.17f) setpointToSend = 0.165f;
            protocolHandler.sendTap(setpointToSend);

        } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
            // Flow steps are whole units; setpoint 0.5 drops to 0 and, after scaling or not, is
            // sent as 0.02.
            setpoint = setpoint - 1f;
            if (setpoint < 0) setpoint = 0;

            double setpointToSend;
            if (systemProtocol == 2 || systemProtocol == 4) {
                setpointToSend = computeScaledSetpoint(setpoint);
            } else {
                setpointToSend = setpoint;
            }
            if (setpointToSend < 0.10f) setpointToSend = 0.02f;
            protocolHandler.sendTar(setpointToSend);
        }

        // Rewritten on every call, even for BSC_PLUS where setpoint does not change, so the field
        // always shows the stored value to one decimal.
        setpointEdit.setText(String.format("%.1f", setpoint));
    }

    /**
     * Resends the stored setpoint after the master turns on. BSC_PRESS sends REG 2 before TAP, and
     * the flow variants send TAR with scaling and the 0.02 floor.
     */
    public final void applySetpoint() {
        if (variant == BSCVariants.BSC_PRESS) {

            if (setpoint < 0) setpoint = 0;
            double setpointToSend = setpoint;

            if (setpointToSend < 0.17f) setpointToSend = 0.165f;
            protocolHandler.sendReg(2);
            protocolHandler.sendTap(setpointToSend);

        } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {

            if (setpoint < 0) setpoint = 0;
            double setpointToSend;
            if (systemProtocol == 2 || systemProtocol == 4) {
                setpointToSend = computeScaledSetpoint(setpoint);
            } else {
                setpointToSend = setpoint;
            }
            if (setpointToSend < 0.10f) setpointToSend = 0.02f;
            protocolHandler.sendTar(setpointToSend);
        }

        setpointEdit.setText(String.format("%.1f", setpoint));
    }


    /**
     * Mirror of decreaseSetpoint without an upper clamp, so the buttons can pass the 2000 limit
     * that typed entry enforces.
     */
    public final void increaseSetpoint() {
        if (variant == BSCVariants.BSC_PLUS) {
            protocolHandler.sendIpv();

        } else if (variant == BSCVariants.BSC_PRESS) {
            setpoint = setpoint + 0.1f;

            double setpointToSend = setpoint;
            if (setpointToSend < 0.17f) setpointToSend = 0.165f;
            protocolHandler.sendTap(setpointToSend);

        } else if (variant == BSCVariants.BSC_FLOW || variant == BSCVariants.FLUXX) {
            setpoint = setpoint + 1f;

            double setpointToSend;
            if (systemProtocol == 2 || systemProtocol == 4) {
                setpointToSend = computeScaledSetpoint(setpoint);
            } else {
                setpointToSend = setpoint;
            }
            if (setpointToSend < 0.10f) setpointToSend = 0.02f;
            protocolHandler.sendTar(setpointToSend);
        }

        setpointEdit.setText(String.format("%.1f", setpoint));
    }


    /**
     * Compared with System.currentTimeMillis in the SVS handlers; 0 means no tap yet, so the first
     * report always sets the master.
     */
    public long lastMasterChangeTime = 0;

    /**
     * Used to learn the section count from the digits after "SVS" and the mode digit, as in
     * "SVS0,101" giving three sections.
     */
    public Pattern svsPattern = Pattern.compile("(?<=SVS)\\d,\\d+");

    /**
     * One filter covers BSC_MESSAGE, PCAN_MESSAGE and PICO_CAN_MSG. Both guards make repeated
     * calls harmless; unregisterReceivers clears both fields so a later call would register again.
     */
    public final void registerReceivers() {
        if (messageReceiver == null) {
            IntentFilter filter = IntentFilters.BSC_MESSAGE.getFilter();
            filter.addAction(IntentFilters.PCAN_MESSAGE.name());
            filter.addAction(IntentFilters.PICO_CAN_MSG.name());

            LocalBroadcastManager.getInstance(this).registerReceiver(getMessageReceiver(), filter);
        }

        if (timeoutMonitor == null) {
            timeoutMonitor = new MessageTimeoutMonitor(new Runnable() {
                @Override
                public void run() {
                    showStatus(R.string.broken_connection);
                }
            }, 5000L);

            timeoutMonitor.start();
        }
    }

    /**
     * Dispatches by action. CAN frames from the PCAN_MESSAGE extra "PCANMSG" or the PICO_CAN_MSG
     * extra "data" go to processCanMessage, and text from the BSC_MESSAGE extra "BSCMSG" goes to
     * processMessage. Each path touches or restarts the timeout monitor.
     */
    public final BroadcastReceiver getMessageReceiver() {
        if (messageReceiver == null) {
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(IntentFilters.PCAN_MESSAGE.name())) {
                        byte[] buffer = intent.getByteArrayExtra("PCANMSG");

                        if (buffer != null) {
                            // For PCAN the monitor is only touched when the extra is present; the
                            // other two actions touch it before checking for null.
                            if (timeoutMonitor.isRunning()) {
                                timeoutMonitor.touch();
                            } else {
                                timeoutMonitor.start();
                            }

                            showStatus(R.string.btreader_status_connected);
                            showContentLayout();

                            processCanMessage(buffer);
                        }
                    } else if (intent.getAction().equals(IntentFilters.BSC_MESSAGE.name())) {
                        byte[] mesage = intent.getByteArrayExtra("BSCMSG");

                        if (timeoutMonitor.isRunning()) {
                            timeoutMonitor.touch();
                        } else {
                            timeoutMonitor.start();
                        }

                        if (mesage != null) {

                            // Decoded with the platform default charset before matching.
                            String messageString = new String(mesage);

                            Matcher matcher = svsPattern.matcher(messageString);

                            showStatus(R.string.btreader_status_connected);

                            if (matcher.find()) {
                                char[] sections = matcher.group().substring(2).toCharArray();

                                Handler handler = new Handler(Looper.getMainLooper());

                                // Unlike the WiFi path, a count change here also reveals the
                                // content layout, since that path has no onConnected hook.
                                handler.post(() -> {
                                    if (sectionCount != sections.length) {
                                        sectionCount = sections.length;
                                        updateSectionButtons();
                                        showContentLayout();
                                    }
                                });
                            }
                            processMessage(messageString);
                        }

                    } else if (intent.getAction().equals(IntentFilters.PICO_CAN_MSG.name())) {
                        // A PICO CAN frame carries the same layout as a PCAN frame: four
                        // identifier bytes, a length byte, then data.
                        if (timeoutMonitor.isRunning()) {
                            timeoutMonitor.touch();
                        } else {
                            timeoutMonitor.start();
                        }

                        byte[] buffer = intent.getByteArrayExtra("data");

                        if (buffer != null) {
                            showStatus(R.string.btreader_status_connected);
                            showContentLayout();

                            processCanMessage(buffer);
                        }
                    }
                }
            };
        }

        return messageReceiver;
    }

    /**
     * Reverses registerReceivers and nulls both fields, so it can run more than once.
     */
    public final void unregisterReceivers() {
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        if (timeoutMonitor != null) {
            timeoutMonitor.stop();
            timeoutMonitor = null;
        }
    }

    /**
     * Must run on the UI thread; callers in link callbacks wrap it in runOnUiThread. The flow2
     * title is shown for BSC_PRESS, BSC_FLOW and FLUXX only.
     */
    public final void showContentLayout() {
        findViewById(R.id.connectionMessage).setVisibility(View.GONE);
        findViewById(R.id.connectionStatusLayout).setVisibility(View.VISIBLE);
        if ((variant == BSCVariants.BSC_PRESS) || (variant == BSCVariants.BSC_FLOW) || (variant == BSCVariants.FLUXX)) {
            findViewById(R.id.flow2TitleTextView).setVisibility(View.VISIBLE);
        }
        resizeWindowToContent();
    }

    /**
     * Only the positive button acts: it closes the dialog and finishes the activity, leaving the
     * user no way to stay on a misconfigured FLUXX screen.
     */
    public void showMisconfigurationDialog() {
        CustomDialog.CheckboxDialog dialog = new CustomDialog.CheckboxDialog(this);
        dialog.setMessage(getString(R.string.flux_check_gps_source));
        dialog.setHeaderText("Missconfiguration!");
        dialog.setPositiveButtonText(getString(R.string.ok));
        dialog.setListener(new CustomDialog.CheckboxDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onNeutral() {

            }
        });
        dialog.show();
    }

    /**
     * Last handled message of each kind; an identical repeat is skipped, so unchanged readings do
     * not repost UI work or log again.
     */
    public String lastSvsMessage = "";
    public String lastPsvMessage = "";
    public String lastFsvMessage = "";
    /**
     * Held by both the text and CAN SVS updates, so two posted updates never interleave their
     * button and master changes.
     */
    public final Object receivedMessageLock = new Object();

    @SuppressLint("LongLogTag")
    public final void processMessage(String message) {
        Log.i("ManualValveControlActivity", "updateBlock, message: " + message);

        // The format is "SVS", a mode digit at index 3, one character at index 4, then one
        // character per section. "SVS1,0110" gives mode '1' and sections "0110".
        if (message.startsWith("SVS") && !message.equals(lastSvsMessage)) {
            ProtocolHandler.sending = true;

            try {
                FileLog.i("ManualValveControlActivity", "process message: " + message);
                char[] sections = message.substring(5).toCharArray();

                Handler handler = new Handler(Looper.getMainLooper());

                // Mode '0' means master off: sections marked '1' show DISABLED and the others OFF.
                // Any other mode shows '1' as ON and the rest OFF.
                final char mode = message.charAt(3);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (receivedMessageLock) {
                            if (mode == '0') {
                                // Bounded by sectionCount, the received length and twelve slots,
                                // so a short or long report never indexes past either array.
                                for (int i = 0; i < sectionCount && i < sections.length && i < sectionButtons.length; i++) {
                                    if (sections[i] == '1') {
                                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
                                    } else {
                                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                                    }
                                }

                                // Master is only overwritten when the last tap is at least 300 ms
                                // old; the off case also schedules zero targets.
                                if ((System.currentTimeMillis() - lastMasterChangeTime) >= 300) {
                                    FileLog.i("ManualValveControlActivity", "SVS (not UI) - Master -> OFF");
                                    masterButton.setState(0);
                                    zeroOutputs();
                                }
                            } else {
                                for (int i = 0; i < sectionCount && i < sections.length && i < sectionButtons.length; i++) {
                                    if (sections[i] == '1') {
                                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                                    } else {
                                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                                    }
                                }

                                if ((System.currentTimeMillis() - lastMasterChangeTime) >= 300) {
                                    FileLog.i("ManualValveControlActivity", "SVS (not UI) - Master -> ON");
                                    masterButton.setState(1);
                                }
                            }
                        }
                    }
                });

                // Stored before the posted update runs, so a repeat arriving meanwhile is already
                // skipped.
                lastSvsMessage = message;

            } catch (Exception ex) {
                FileLog.e("ManualValveControlActivity", "message: " + ex.getMessage());
            }
        }

        if (message.startsWith("PSV") && !message.equals(lastPsvMessage)) {
            try {
                FileLog.i("ManualValveControlActivity", "process message: " + message);
                // The character after "PSV" is skipped and the rest parsed as an integer in
                // hundredths. "PSV,350" gives 350 and a pressure of 3.5 before unit conversion. A
                // non-integer payload is logged and ignored.
                double value = Integer.valueOf(message.substring(4));

                double pressure = value / 100.0;


                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pressureView.setText(String.format("%.1f", UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerToUnit(pressure)));
                    }
                });

                // 700 hundredths is 7.00; the colours change on the calling thread, while the text
                // is posted.
                if (value > 700) {
                    pressureView.setTextColor(Color.RED);
                    titleView.setTextColor(Color.RED);
                    pressureUnitView.setTextColor(Color.RED);
                } else {
                    pressureView.setTextColor(Color.WHITE);
                    titleView.setTextColor(Color.WHITE);
                    pressureUnitView.setTextColor(Color.WHITE);
                }

                FileLog.i("ManualValveControlActivity", "Pressure: " + value + " bar");

                lastPsvMessage = message;

            } catch (Exception e) {
                FileLog.e("ManualValveControlActivity", "PSV input format exception: " + e.getMessage());
            }
        }

        if (message.startsWith("FSV") && !message.equals(lastFsvMessage)) {
            try {
                FileLog.i("ManualValveControlActivity", "process message: " + message);
                // Same layout as PSV: skip four characters, parse hundredths, so a payload of 1250
                // shows 12.5 before flow unit conversion.
                double value = Integer.valueOf(message.substring(4));

                double flow = value / 100.0;

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flowView.setText(String.format("%.1f", UnitHandlerSingleton.getInstance(getBaseContext()).convertFlowToUnit(flow)));
                    }
                });

                FileLog.i("ManualValveControlActivity", "Flow: " + value + " l/m");
                lastFsvMessage = message;

            } catch (Exception ex) {
                FileLog.e("ManualValveControlActivity", "FSV input format exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Big-endian: each byte shifts the total left by 8, so {0x01, 0x02} gives 258. An empty array
     * gives 0, and more than eight bytes keep only the last eight.
     */
    public static long convertToLong(final byte[] array) {
        long output = 0;
        for (final byte b : array) {
            output = (output << 8) + (b & 0xFF);
        }

        return output;
    }

    public final void processCanMessage(byte[] canMessage) {
        // The first four bytes form a big-endian identifier. Subtracting canBaseId + 1 and halving
        // gives the enum position, so canBaseId + 5 maps to index 2.
        int msgIdentifier = (int) (convertToLong(Arrays.copyOfRange(canMessage, 0, 4)) - BSCMessage.canBaseId - 1) / 2;

        // Identifiers outside the CanMsgId range, including negative results, are dropped
        // silently.
        if (msgIdentifier >= BSCMessage.CanMsgId.values().length || msgIdentifier < 0) return;

        BSCMessage.CanMsgId msgId = BSCMessage.CanMsgId.values()[msgIdentifier];

        byte dataLength = canMessage[4];

        // Byte 4 gives the data length. copyOfRange pads with zeros if that length reaches past
        // the frame.
        byte[] data = Arrays.copyOfRange(canMessage, 5, dataLength + 5);

        switch (msgId) {
            case SVS: {
                // Data is master byte, section count byte, then section bits; fewer than two bytes
                // or a count of 0 ends processing.
                if (data.length < 2) {
                    return;
                }
                byte master = data[0];
                byte size = data[1];
                if (size == 0) {
                    return;
                }
                // Section bytes are read big-endian, so the first section is the top bit of the
                // first section byte.
                long sections = convertToLong(Arrays.copyOfRange(data, 2, data.length));

                String summary = "master: " + master + " size: " + size + " sections: " + Long.toBinaryString(sections);

                // The count is updated and buttons rebuilt here before the post, not inside it as
                // on the text path.
                if (sectionCount != size) {
                    sectionCount = size;
                    updateSectionButtons();
                }

                ProtocolHandler.sending = true;

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(() -> {
                    synchronized (receivedMessageLock) {
                        if (master == 0) {
                            // The mask starts at the top bit of the whole section bytes:
                            // ceil(count / 8) × 8 − 1. Five sections give bit 7 (0x80), and twelve
                            // give bit 15 (0x8000).
                            long bitMask = 1L << (int) Math.ceil(sectionCount / 8.0) * 2 * 4 - 1;

                            for (int i = 0; i < sectionCount && i < sectionButtons.length; i++) {
                                if ((sections & bitMask) == bitMask) {
                                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
                                } else {
                                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                                }

                                // Each step moves to the next lower bit, so slot i tests bit (top
                                // − i).
                                bitMask = bitMask >> 1;

                            }
                            if ((System.currentTimeMillis() - lastMasterChangeTime) >= 300) {
                                FileLog.i("ManualValveControlActivity", "SVS (not UI) - Master -> OFF");
                                masterButton.setState(0);
                                zeroOutputs();
                            }
                        } else {
                            long bitMask = 1L << (int) Math.ceil(sectionCount / 8.0) * 2 * 4 - 1;

                            for (int i = 0; i < sectionCount && i < sectionButtons.length; i++) {
                                if ((sections & bitMask) == bitMask) {
                                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                                } else {
                                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                                }
                                bitMask = bitMask >> 1;
                            }

                            if ((System.currentTimeMillis() - lastMasterChangeTime) >= 300) {
                                FileLog.i("ManualValveControlActivity", "SVS (not UI) - Master -> ON");
                                masterButton.setState(1);
                            }

                            // With the master on, the setpoint is sent again from the posted
                            // runnable. The variant is reread from the configuration: BSC_PRESS
                            // sends TAP with the raw value, and other variants send TAR, scaled on
                            // protocols 2 and 4.
                            if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS) {
                                protocolHandler.sendTap(setpoint);
                            } else {
                                double setpointToSend;
                                if (systemProtocol == 2 || systemProtocol == 4) {
                                    setpointToSend = computeScaledSetpoint(setpoint);
                                } else {
                                    setpointToSend = setpoint;
                                }
                                protocolHandler.sendTar(setpointToSend);
                            }
                        }
                    }
                });

                break;
            }

            case PSV: {
                // The CAN pressure payload is a little-endian float in bar, so red starts above
                // 7, the same limit as the text path's 700 hundredths.
                float pressure = convertByteArrayToFloat(data);

                String summary = "pressure: " + pressure;

                try {

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pressureView.setText(String.format("%.1f", UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerToUnit(pressure)));
                        }
                    });

                    if (pressure > 7) {

                        pressureView.setTextColor(Color.RED);
                        titleView.setTextColor(Color.RED);
                        pressureUnitView.setTextColor(Color.RED);
                    } else {
                        pressureView.setTextColor(Color.WHITE);
                        titleView.setTextColor(Color.WHITE);
                        pressureUnitView.setTextColor(Color.WHITE);
                    }

                    FileLog.i("ManualValveControlActivity", "Pressure: " + pressure + " bar");

                } catch (Exception e) {
                    FileLog.e("ManualValveControlActivity", "PSV input format exception: " + e.getMessage());
                }

                break;
            }

            case FSV: {
                // Flow arrives as a big-endian integer in hundredths; bytes 0x04 0xE2 give 1250
                // and 12.5.
                double flow = convertToLong(data) / 100.0;

                String summary = "flow: " + flow;

                try {

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            flowView.setText(String.format("%.1f", UnitHandlerSingleton.getInstance(getBaseContext()).convertFlowToUnit(flow)));
                        }
                    });

                    FileLog.i("ManualValveControlActivity", "Flow: " + flow + " l/m");


                } catch (Exception ex) {
                    FileLog.e("ManualValveControlActivity", "FSV input format exception: " + ex.getMessage());
                }

                break;
            }
        }
    }

    /**
     * On protocols 2 and 4 this sends EXS 0 when the master is enabled, then TMV 0, MST 1 and TSP
     * 10, each followed by 100 ms. The poll loop is started 1 s later for every protocol.
     */
    public final void sendInitialCommands() {
        if (systemProtocol == 2 || systemProtocol == 4) {
            // New protocol: send the initial commands
            try {
                if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                    protocolHandler.sendExs(0);
                    Thread.sleep(100);
                }
                protocolHandler.sendTmv(0);
                Thread.sleep(100);
                protocolHandler.sendMst(1);
                Thread.sleep(100);
                protocolHandler.sendTsp(10);
                Thread.sleep(100);
            } catch (Exception e) {

            }
        }
        // Start polling
        handler.postDelayed(pollRunnable, 1000);
    }

}
