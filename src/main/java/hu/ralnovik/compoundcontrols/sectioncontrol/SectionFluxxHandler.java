/*
 * Keeps one spraying job's section on/off state in step between the on-screen section buttons, a
 * master-switch model, a rate model and a field controller, and exists as one lazily created
 * instance. Section state lives in three parallel places: enabledSections for manual choices,
 * sectionWeights for detected coverage set through setStatus, and stateCode, a string of one '0'
 * or '1' per section that holds 'x' while it is still unknown. Button clicks, master toggles and
 * status updates rebuild stateCode through updateSegments and push patterns to the display;
 * protocol commands go out through protocolHandler, and segment strings go out through
 * sendSegmentMessage. After onPause, a Timer calls sendPeriodicUpdate every 300 ms under
 * schedulerLock to push speed and poll readings. Incoming frames reach handleCanMessage on the
 * main thread through onMessage, and onStop stops the timer, zeroes the controller, unregisters
 * listeners and clears the instance.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CalculatorObserver;
import unnamed.MasterBSCHandler;
import unnamed.MasterControlListener;
import unnamed.SectionRateHandler;
import unnamed.SegmentationListener;
import unnamed.SprayOutput;

/**
 * Section control handler for BSC / Fluxx controllers.
 */
public class SectionFluxxHandler extends AbstractSectionControlHandler {

    public static final String TAG2 = SectionFluxxHandler.class.getName();
    /**
     * The single shared instance, created by getInstance and cleared in onStop, so a call after
     * onStop builds a new handler that registers its receiver and calculator again.
     */
    public static SectionFluxxHandler instance = null;
    /**
     * Read once at construction. Values 2 and 4 enable the periodic queries and speed sends, only
     * 4 makes onMessage decode frames, and sendSegmentMessage sends only when the value is neither
     * 2 nor 4.
     */
    public int systemProtocol;
    /**
     * Set by onStop and never cleared, so startScheduler can no longer create a timer on this
     * instance after it stops.
     */
    public boolean destroyed = false;
    public ProtocolHandler protocolHandler;
    public MasterBSCHandler masterBscHandler;
    /**
     * Null while no periodic timer is running; it is created and cancelled only under
     * schedulerLock.
     */
    public Timer sendTimer = null;
    // 1: absolute +/- buttons, 2: relative +/- buttons
    public int displayMode = 1;
    /**
     * Guards timer creation, cancellation and each periodic tick, so stopSchedulerTimer cannot
     * interleave with a running sendPeriodicUpdate.
     */
    public Object schedulerLock = new Object();
    /**
     * Set true only for the duration of the delayed MSS and RMS shutdown sends in onStop.
     */
    public boolean suppressSend;
    /**
     * Registered with the application context in the constructor and unregistered in onStop.
     */
    public BroadcastReceiver bscRebootReceiver;
    /**
     * Set by onMasterToggled. While true, segmentation callbacks and setMasterEnabled are ignored,
     * periodic speed sends stop and updateSegments leaves the master handler's enabled count
     * alone.
     */
    public boolean forceActive = false;
    /**
     * Set by onDisplayChanged, with the same gating as forceActive except inside updateSegments.
     */
    public boolean forceActiveRemote = false;
    /**
     * Registered with CalculatorChain in the constructor; its class is the key used to read the
     * speed value on each periodic tick.
     */
    public CalculatorObserver calculatorListener = new CalculatorObserver();
    /**
     * The mode that the next mode-button click applies to every section. It is flipped after each
     * click, so clicks alternate MANUAL2 and AUTO, starting with MANUAL2.
     */
    public AbstractSectionControlButton.ButtonModeState buttonMode = AbstractSectionControlButton.ButtonModeState.MANUAL2;
    /**
     * The last semi-segmentation pattern sent to the display, reapplied when a forced mode ends.
     */
    public String lastSegments = "";
    /**
     * Applies buttonMode to every section button and builds the display pattern: '1' per section
     * in AUTO and '0' otherwise, e.g. "111" for three sections going to AUTO. firstActionButton
     * stays selected while the sections are not in AUTO.
     */
    public View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String segments = "";
            if (sectionCount != 1) {
                for (int i = 0; i < sectionCount; i++) {
                    sectionButtons[i].setModeState(buttonMode);
                    sectionButtons[i].updateLabel();
                    if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                        firstActionButton.setSelected(false);
                        segments += "1";
                    } else {
                        firstActionButton.setSelected(true);
                        segments += "0";
                    }
                }
            } else {
                // A single section is always written as two characters ("11" or "00"), the same
                // convention used by onShow, onSectionClicked and onMasterToggled.
                sectionButtons[0].setModeState(buttonMode);
                sectionButtons[0].updateLabel();
                if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                    firstActionButton.setSelected(false);
                    segments += "1" + "1";
                } else {
                    firstActionButton.setSelected(true);
                    segments += "0" + "0";
                }
            }
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
            lastSegments = segments;
            FileLog.i(TAG2, "Mixed mode segments: " + segments);

            // The flip happens after the new mode is applied, so buttonMode now names the mode for
            // the following click.
            buttonMode = buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO ? AbstractSectionControlButton.ButtonModeState.MANUAL2 : AbstractSectionControlButton.ButtonModeState.AUTO;
            // With no status received yet, statusText defaults to '1' repeated once per section.
            if (statusText.isEmpty()) {
                statusText = repeatString(sectionCount, "1");
            }
            // Recomputes stateCode and the enabled count from the new button modes.
            updateSegments();
        }
    };
    /**
     * Set by every setStatus call and cleared by the next SVS frame with a nonzero size.
     */
    public boolean pendingUpdate = false;
    /**
     * Incremented once per periodic tick.
     */
    public long tickCount = 0;
    /**
     * lastSentTimeA and lastValueA throttle onSegmentationA; lastValueB and lastSentTimeB do the
     * same, separately, for the B channel.
     */
    public long lastSentTimeA = 0;
    public String lastValueA = "";
    public String lastValueB = "";

    /**
     * Singleton
     */
    public SectionFluxxHandler() {
        // The 'x' characters mark section state as unknown; setMasterEnabled and onDisplayChanged
        // check for 'x' and replace the string with all '1' on first use.
        stateCode = "xxxxxxxxxxxx";
        systemProtocol = ProtocolHandler.getSystemProtocol();
        protocolHandler = new ProtocolHandler(systemProtocol);
        CalculatorChain.getInstance().addCalculator(calculatorListener);

        boolean ro = BSCConfigurationSingleton.getInstance().isReverseOrder();
        // The FLUXX variant always uses reversed order; other variants use the configured
        // reverse-order flag.
        boolean virtualRO = BSCConfigurationSingleton.getInstance().getVariants() != BSCVariants.FLUXX ? ro : true;
        masterBscHandler = new MasterBSCHandler(BSCConfigurationSingleton.getInstance().getSmoothing(), virtualRO, BSCConfigurationSingleton.getInstance().isMasterEnabled());

        // Master requests go to onMasterStateChanged, which sends RMS; button-state changes are
        // forwarded only when an enabledCountListener is set.
        masterBscHandler.setController(new MasterControlListener() {
            @Override
            public void onMasterRequest(boolean isOn) {
                SectionFluxxHandler.this.onMasterStateChanged(isOn);
            }

            @Override
            public void onButtonStateChanged(MasterButtonStateEnum stateEnum) {
                if (enabledCountListener != null)
                    enabledCountListener.onMainSwitchStateChanged(stateEnum);
            }
        });

        bscRebootReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the reboot action the user master is switched off and a short toast is shown;
                // other actions are ignored.
                if (intent.getAction().equals(IntentFilters.BSC_REBOOTED_INTENT.name())) {
                    if (masterBscHandler != null) {
                        masterBscHandler.turnUserMasterOff();
                        Toast.makeText(context, "BSC rebooted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // context is not set yet while the handler is being built.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(bscRebootReceiver, IntentFilters.BSC_REBOOTED_INTENT.getFilter());

        // The rate handler reports measurements through the SprayOutput below, and each one is
        // forwarded only when an eventListener is set. It reports segment strings through the
        // SegmentationListener, which sends them to the controller.
        sectionsListener = new SectionRateHandler();
        sectionsListener.setSprayOutput(new SprayOutput() {
            float scale = BSCConfigurationSingleton.getInstance().getScaleA();

            @Override
            public void onOutputChanged(float result, float total) {
                if (eventListener != null)
                    eventListener.onOutputChanged(result, total);
            }

            @Override
            public void onPressureChanged(float result, float total) {
                if (eventListener != null)
                    eventListener.onPressureChanged(result, total);
            }

            @Override
            public void onAppRateChanged(float result) {
                if (eventListener != null) {
                    eventListener.onAppRateChanged(result);
                    if (UserSettingsSingleton.getInstance().isAlarmBscPressureDeviationDetectEnabled() && (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS || BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW)) {
                        if (!Double.valueOf(result).isNaN() && !Double.valueOf(result).isInfinite() && result < 0) {
                        }
                    }
                }
            }

            @Override
            public void onTargetRateChanged(float val) {
                if (eventListener != null)
                    eventListener.onTargetRateChanged(val);
            }

            @Override
            public void onLiquidLevelChanged(float value) {
                if (eventListener != null)
                    eventListener.onLiquidLevelChanged(value);
            }
        });

        sectionsListener.setMessageListener(new SegmentationListener() {

            @Override
            public void onSegmentationB(String newSegmentationB, boolean b) {
                // Dropped entirely while either forced mode is on. With master on and sections
                // enabled, a string is sent only if it differs from the last one or more than
                // minIntervalMs has passed, e.g. an unchanged string 250 ms after the last send is
                // skipped but at 350 ms it is resent. Otherwise "SFV0000" is sent on every
                // callback, without throttling.
                if ((!forceActive) && (!forceActiveRemote)) {
                    if (masterBscHandler.isMasterOn() && masterBscHandler.hasEnabledSections()) {
                        if (!lastValueB.equals(newSegmentationB) || (System.currentTimeMillis() - lastSentTimeB)> minIntervalMs) {
                            lastValueB = newSegmentationB;
                            sendSegmentMessage(newSegmentationB);
                            lastSentTimeB = System.currentTimeMillis();
                        }
                    } else {
                        sendSegmentMessage("SFV0000");
                    }
                }
            }
            @Override
            public void onSegmentationA(String newSegmentationA, boolean b) {
                // Same rule as the B channel, with its own last value and time, and "SPV0000" as
                // the off message.
                if ((!forceActive) && (!forceActiveRemote)) {
                    if (masterBscHandler.isMasterOn() && masterBscHandler.hasEnabledSections()) {
                        if (!lastValueA.equals(newSegmentationA) || (System.currentTimeMillis() - lastSentTimeA)> minIntervalMs) {
                            lastValueA = newSegmentationA;
                            sendSegmentMessage(newSegmentationA);
                            lastSentTimeA = System.currentTimeMillis();
                        }
                    } else {
                        sendSegmentMessage("SPV0000");
                    }
                }

            }
        });
    }

    public long lastSentTimeB = 0;

    /**
     * Builds the handler on the first call and again after onStop has cleared the instance.
     */
    public static SectionFluxxHandler getInstance() {
        if (instance == null) {
            instance = new SectionFluxxHandler();
        }
        return instance;
    }

    /**
     * Method to convert byte array to float using ByteBuffer
     *
     * @param bytes byte array to convert
     * @return float resulted number
     */
    public static float convertByteArrayToFloat(byte[] bytes) {
        // Inputs shorter than four bytes give 0.0f; bytes after the fourth are ignored.
        if (bytes.length < 4) {
            // Too short: default value
            return 0.0f;
        }

        // Reverse the byte order of the first four bytes
        byte[] array = new byte[4];
        // The first four bytes are reversed because ByteBuffer reads big-endian by default, so
        // {b0,b1,b2,b3} is read as the little-endian float b3 b2 b1 b0.
        for (int i = 0; i < 4; ++i) {
            array[3 - i] = bytes[i];
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(array);
        return byteBuffer.getFloat();
    }

    /**
     * Method to convert array of bytes to long type
     *
     * @param array byte array response
     * @return long type number
     */
    public static long convertToLong(byte[] array) {
        // Accumulates bytes big-endian as unsigned values, e.g. {0x01,0x02} gives 258. An empty
        // array gives 0, and with more than eight bytes the earliest bytes are shifted out.
        long ret = 0;
        for (byte b : array) {
            // Masking with 0xFF stops sign extension, so byte -1 adds 255 rather than -1.
            ret = (ret << 8) + (b & 0xFF);
        }
        return ret;
    }

    @Override
    public void reset() {
        if (sectionsListener != null)
            sectionsListener.reloadRate();
    }

    @Override
    public void onConfigure() {

    }

    @Override
    public void onPause() {
        // Starting the scheduler is idempotent: startScheduler does nothing while a timer runs or
        // after onStop.
        startScheduler();
    }

    @Override
    public void onStop() {

        // Set before the timer is stopped, so a startScheduler call arriving in between cannot
        // start a new timer.
        destroyed = true;

        // After the timer is cancelled, the calling thread sleeps 50 ms before the shutdown
        // commands are sent.
        stopSchedulerTimer();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Unregister the receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bscRebootReceiver);
        // Unregisters the calculator, so the chain no longer holds this handler's listener.
        CalculatorChain.getInstance().removeCalculator(calculatorListener);
        // Shutdown commands are sent only when a connection object exists. First the target is
        // zeroed (TAP for BSC_PRESS, TAR for BSC_FLOW and FLUXX), then all sections are turned off
        // after 50 ms and RMS 0 is sent after 100 ms. new Handler() binds to the calling thread's
        // Looper, so this must run on a Looper thread.
        if (getActiveConnection() != null) {
            if (variants == BSCVariants.BSC_PRESS)
                protocolHandler.sendTap(0.0);
            else if ((variants == BSCVariants.BSC_FLOW) || (variants == BSCVariants.FLUXX))
                protocolHandler.sendTar(0.0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    suppressSend = true;
                    // For three sections this sends MSS with "000".
                    protocolHandler.sendMss(sectionCount, repeatString(sectionCount, "0"));
                    suppressSend = false;
                }
            }, 50);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    suppressSend = true;
                    protocolHandler.sendRms(0);
                    suppressSend = false;
                }
            }, 100);
        }

        if (sectionsListener != null)
            sectionsListener.release();

        // The delayed runnables still use this object's protocolHandler after the listener and the
        // instance are cleared here.
        sectionsListener = null;
        instance = null;

    }

    @Override
    public void onDetach() {
        Log.i(TAG2, TAG2 + " started");
        // Shows the mode button, wires modeClickListener to it and binds the +/- buttons, so
        // rootView and context must be set before this call.
        firstActionButton.setVisibility(View.VISIBLE);
        firstActionButton.setOnClickListener(modeClickListener);
        setupButtons();
    }

    @Override
    public void onShow() {
        Log.i(TAG2, "initMixedMode called");
        String segments = "";
        // Sends the display the same pattern a mode click would build for the buttons' current
        // modes: "00" or "11" for one section, otherwise one '1' per AUTO section and one '0' per
        // other section.
        if (sectionCount == 1) {
            if (sectionButtons[0].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                segments += "00";
            } else {
                segments += "11";
            }
        } else for (int i = 0; i < sectionCount; i++) {
            if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                segments += "1";
            } else {
                segments += "0";
            }
        }
        Log.i(TAG2, "onSetFollowLineSemiSegmentation segment: " + segments);
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
        lastSegments = segments;
    }

    @Override
    public void setStatus(String segments) {
        // Each of the first sectionCount characters sets a weight: '0' gives 0 and any other
        // character gives 1. The string must therefore have at least sectionCount characters.
        statusText = segments;
        pendingUpdate = true;
        Log.i(TAG2, "on3DOverlapDetectState segment: " + segments);
        char[] seg = segments.toCharArray();
        for (int i = 0; i < sectionCount; i++) {
            if (seg[i] == '0') {
                sectionWeights[i] = 0;
            } else {
                sectionWeights[i] = 1;
            }
        }
        // A pattern containing 'x' updates the weights only; stateCode and the enabled count are
        // left unchanged.
        if (segments.contains("x"))
            return;
        if (getActiveConnection()!=null) {
            updateSegments();
        }
    }

    @Override
    public void onHide() {
        Log.i(TAG2, "onForwardMovement");
        // onHide reports the movement direction as OK to the master handler; onClear reports it as
        // not OK.
        masterBscHandler.onMovementDirectionOk();
    }

    @Override
    public void onMessage(final String msg) {
        // Decoding is moved to the main thread, and only protocol 4 is decoded. ISO-8859-1 maps
        // each character 0–255 to one byte, so the raw frame survives being carried as a String;
        // if the encoding is unavailable, an empty array is passed and handleCanMessage drops it.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (systemProtocol == 4) {
                    byte[] hexNumber = new byte[0];
                    try {
                        hexNumber = msg.getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    handleCanMessage(hexNumber);
                }
            }
        });
    }

    @Override
    public void onClear() {
        Log.i(TAG2, "onReturnMovement");
        masterBscHandler.onMovementDirectionNotOk();
    }

    @Override
    public void setMasterEnabled(boolean enabled) {
        // Ignored while either forced mode is on. On first use, while stateCode still holds 'x',
        // every section is enabled, stateCode becomes all '1', and updateSegments runs 100 ms
        // later to recompute the state from the buttons.
        if ((!forceActive) && (!forceActiveRemote)) {
            masterBscHandler.setUserMasterState(enabled);
            if (stateCode.contains("x")) {
                masterBscHandler.setEnabledSections(sectionCount);
                Log.i(TAG2, "masterBSCHandler.setEnabledSections: " + sectionCount);
                stateCode = repeatString(sectionCount, "1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSegments();
                    }
                }, 100);
            }
            // The rate handler is enabled exactly when the master is on after the new user state
            // is applied.
            if (sectionsListener != null)
                sectionsListener.setEnabled(masterBscHandler.isMasterOn());
        }
    }

    @Override
    public void onSectionClicked(int sectionIndex) {
        if (getActiveConnection()!=null) {
            String segments = "";
            // Builds the display pattern from the buttons' AUTO modes, as onShow does. For a
            // single section the two-character pattern is built only when index 0 was clicked.
            if (sectionCount != 1) for (int i = 0; i < sectionCount; i++) {
                if (i != sectionIndex) {
                    if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO)
                        segments += "1";
                    else
                        segments += "0";
                } else {
                    if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO)
                        segments += "1";
                    else
                        segments += "0";
                }
            }
            else {
                if (sectionIndex == 0) {
                    if (sectionButtons[0].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO)
                        segments += "00";
                    else
                        segments += "11";
                }
            }
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
            lastSegments = segments;
            FileLog.i(TAG2, "Mixed mode segments: " + segments);
            // A manual section toggles its enabled flag and its stateCode character together. An
            // AUTO section takes the enabled flag opposite to its weight, with its stateCode
            // character equal to the weight, e.g. weight 0 gives enabled 1 and '0'.
            if (sectionButtons[sectionIndex].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                if (enabledSections[sectionIndex] == 0) {
                    enabledSections[sectionIndex] = 1;
                    setSegmentChar(sectionIndex, '1');
                } else {
                    enabledSections[sectionIndex] = 0;
                    setSegmentChar(sectionIndex, '0');
                }
            } else {
                if (sectionWeights[sectionIndex] == 0) {
                    enabledSections[sectionIndex] = 1;
                    setSegmentChar(sectionIndex, '0');
                } else {
                    enabledSections[sectionIndex] = 0;
                    setSegmentChar(sectionIndex, '1');
                }

            }
            // Refreshes the clicked button's view from the new flags and the master state.
            updateButtonState(sectionIndex);


            // The enabled flags are printed as digits, doubled for a single section, e.g. [1]
            // gives "11". The string is sent to the display only when rootView is set.
            StringBuilder enabledSectionsPrint = new StringBuilder();
            if (sectionCount == 1) {
                enabledSectionsPrint.append(enabledSections[0]);
                enabledSectionsPrint.append(enabledSections[0]);
            } else for (int i = 0; i < sectionCount; i++) {
                enabledSectionsPrint.append(enabledSections[i]);
            }
            if (rootView != null)
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, enabledSectionsPrint.toString());

            Log.i(1 + TAG2, "onSetFollowLineSegments called, segment: " + enabledSectionsPrint.toString() + " sectionVales" + Arrays.toString(enabledSections) + "is force active " + forceActive);
            // Rebuilds stateCode from enabledSections and sectionWeights and passes the new
            // enabled count to the master handler.
            updateSegments();
        }
    }

    @Override
    public void onSectionChanged(int newValue) {
        if (sectionsListener != null)
            sectionsListener.setPressureMode(newValue);
    }

    @Override
    public void onSectionTouched(int i) {
        // Value 1 selects absolute +/- buttons and value 2 selects relative ones; the buttons are
        // rebound immediately.
        displayMode = i;
        setupButtons();
    }

    @Override
    public void onMasterToggled(final boolean isOn) {
        // The flag is set at once so that gating applies before the commands run. The commands run
        // 20 ms later on the calling thread's Looper, and any exception, including an interrupted
        // sleep, is swallowed.
        forceActive = isOn;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActiveConnection()!=null) {
                        String str;
                        // On: semi-segmentation all zeros (two characters for a single section),
                        // EXS 0 if master is enabled, RMS 1, speed 100, all sections on, then REG
                        // 2 with rangeB as TAP target. The sleeps block the handler's thread for
                        // 200 ms.
                        if (isOn) {
                            // For one section, sectionCount + 1 zeros gives "00", keeping the
                            // two-character convention.
                            if (sectionCount == 1)
                                S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, repeatString(sectionCount + 1, "0"));
                            else
                                S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, repeatString(sectionCount, "0"));
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled())
                                protocolHandler.sendExs(0);
                            protocolHandler.sendRms(1);
                            protocolHandler.sendSpd(100.0f);
                            Thread.sleep(100);
                            protocolHandler.sendMss(sectionCount, repeatString(sectionCount, "1"));
                            Thread.sleep(100);
                            str = String.format("%04d", (int) (BSCConfigurationSingleton.getInstance().getRangeB() * 100));
                            protocolHandler.sendReg(2);
                            protocolHandler.sendTap(BSCConfigurationSingleton.getInstance().getRangeB());
                        } else {
                            // Off: the stateCode pattern is restored before EXS and RMS, then the
                            // target is zeroed after 10 ms and lastSegments reapplied.
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100);
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled())
                                protocolHandler.sendExs(1);
                            str = "RMS0";
                            // RMS follows the master handler's current state, so the controller
                            // master stays on if the user master is still on.
                            if (masterBscHandler.isMasterOn()) {
                                str = "RMS1";
                                protocolHandler.sendRms(1);
                            } else protocolHandler.sendRms(0);
                            Log.i(TAG2, "MASTER bscUpdate, : " + str);

                            // Targets are zeroed 10 ms later, and the pattern saved before forcing
                            // is restored on the display.
                            resetAfterDelay(10);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, lastSegments);
                        }
                    }

                } catch (Exception ignored) {
                }
            }
        }, 20);
    }

    @Override
    public void onDisplayChanged(final boolean isOn) {
        // The speed sent while remote forcing is on is read from rangeD when the call is made, not
        // when the delayed commands run.
        final float scale = (float) BSCConfigurationSingleton.getInstance().getRangeD();
        forceActiveRemote = isOn;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActiveConnection()!=null) {
                        if (isOn) {
                            // On first use the unknown stateCode is replaced by all '1', as in
                            // setMasterEnabled.
                            if (stateCode.contains("x")) {
                                masterBscHandler.setEnabledSections(sectionCount);
                                Log.i(TAG2, "masterBSCHandler.setEnabledSections: " + sectionCount);
                                stateCode = repeatString(sectionCount, "1");
                            }
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled())
                                protocolHandler.sendExs(0);
                            protocolHandler.sendRms(1);
                            protocolHandler.sendSpd(scale);
                            Thread.sleep(100);
                            // Unlike onMasterToggled, the stored stateCode pattern is sent instead
                            // of all sections on, and no REG or TAP follows.
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, lastSegments);
                        } else {
                            // The off path matches onMasterToggled's off path: restore the
                            // sections, EXS 1 if master is enabled, RMS from the master state,
                            // then zero the targets.
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100);
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled())
                                protocolHandler.sendExs(1);
                            if (masterBscHandler.isMasterOn()) {
                                protocolHandler.sendRms(1);
                            } else protocolHandler.sendRms(0);
                            resetAfterDelay(10);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, lastSegments);
                        }
                    }

                } catch (Exception ignored) {
                }
            }
        }, 20);
    }

    @Override
    public void onScaleChanged(float scale) {
        if (sectionsListener != null)
            sectionsListener.setApplicationRate(scale);
    }

    /**
     * Chooses the +/- pair by variant and displayMode. BSC_PLUS, or BSC_PRESS in mode 1, gets
     * absolute icons whose clicks act only in mode 1: BSC_PLUS sends DPV for both buttons and
     * BSC_PRESS steps the pressure. BSC_PRESS, BSC_FLOW, FLUXX or mode 2 gets relative icons whose
     * clicks step the rate only in mode 2.
     */
    public final void setupButtons() {
        Button button;
        View.OnClickListener listener = null;
        if ((variants == BSCVariants.BSC_PLUS) || ((variants == BSCVariants.BSC_PRESS) && (displayMode == 1))) {
            button = rootView.findViewById(R.id.pmv2_up);
            // setBackground and Context.getDrawable(int) need API 21; older devices use the
            // deprecated calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                button.setBackground(context.getDrawable(R.drawable.ic_btn_plus_sharp));
            else
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_plus_sharp));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (displayMode == 1) {
                        if (variants == BSCVariants.BSC_PLUS)
                            protocolHandler.sendDpv();
                        else if (sectionsListener != null)
                            sectionsListener.increasePressure();
                    }
                }
            });
            button = rootView.findViewById(R.id.pmv2_down);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                button.setBackground(context.getDrawable(R.drawable.ic_btn_minus_sharp));
            else
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_minus_sharp));
            button.setVisibility(View.VISIBLE);
            // The down listener is held in a local and attached at the end, where button refers to
            // the down button.
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (displayMode == 1) {
                        if (variants == BSCVariants.BSC_PLUS)
                            protocolHandler.sendDpv();
                        else if (sectionsListener != null)
                            sectionsListener.decreasePressure();
                    }
                }
            };
        } else if ((variants == BSCVariants.BSC_PRESS) || (variants == BSCVariants.BSC_FLOW) || (variants == BSCVariants.FLUXX) || (displayMode == 2)) {
            button = rootView.findViewById(R.id.pmv2_up);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                button.setBackground(context.getDrawable(R.drawable.ic_btn_rel_plus_sharp));
            else
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_rel_plus_sharp));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (displayMode == 2) {
                        if (sectionsListener != null)
                            sectionsListener.increaseRate();
                    }
                }
            });
            button = rootView.findViewById(R.id.pmv2_down);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                button.setBackground(context.getDrawable(R.drawable.ic_btn_rel_minus_sharp));
            else
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_rel_minus_sharp));
            button.setVisibility(View.VISIBLE);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (displayMode == 2) {
                        if (sectionsListener != null)
                            sectionsListener.decreaseRate();
                    }
                }
            };
        } else {
            // Any other variant and mode leaves both buttons as they were.
            return;
        }
        button.setOnClickListener(listener);
    }

    public final void updateSegments() {
        // Manual sections contribute enabledSections and AUTO sections contribute sectionWeights,
        // both expected to be 0 or 1. For example, modes [MANUAL, AUTO, MANUAL] with enabled
        // [1,0,0] and weights [0,1,1] give "110" and a count of 2.
        int enSecCount = 0;
        String segments = "";
        for (int i = 0; i < sectionCount; i++) {
            if (sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                segments += enabledSections[i];
                if (enabledSections[i] == 1) enSecCount++;
            } else {
                segments += sectionWeights[i];
                if (sectionWeights[i] == 1) enSecCount++;
            }
        }
        // Skipped while forceActive is on; when no section is enabled, the controller targets are
        // zeroed after 10 ms.
        if (!forceActive) {
            masterBscHandler.setEnabledSections(enSecCount);
            if (!masterBscHandler.hasEnabledSections()) {
                resetAfterDelay(10);
            }
        }
        // stateCode is replaced even while forced, so the restore paths send the latest pattern.
        stateCode = segments;
    }

    public final Object getActiveConnection() {
        // The MG node and MG pico GPS sources use the Bluetooth connection and every other source
        // uses the Wi-Fi instance. Callers treat a non-null result as a usable connection.
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())
            return BluetoothConnectionSignleton.getInstance(context);
        else return BaseApplication.getBetterWifiInstance();
    }

    public final void sendPeriodicUpdate() {
        // Each tick pushes the calculator's speed into the master and rate handlers and enables
        // the rate handler while the master is on. For protocols 2 and 4 it also queries SVS, FSV,
        // PSV and MAR, and sends the speed unless a forced mode is on.
        synchronized (schedulerLock) {
            double val = CalculatorChain.getInstance().getCalculatorValue(calculatorListener.getClass());
            masterBscHandler.setSpeed(val);
            sectionsListener.setSpeed(val);
            sectionsListener.setEnabled(masterBscHandler.isMasterOn());
            if (systemProtocol == 2 || systemProtocol == 4) {
                protocolHandler.sendSvs();
                protocolHandler.sendFsv();
                protocolHandler.sendPsv();
                protocolHandler.sendMar();
                if ((!forceActive) && (!forceActiveRemote))
                    protocolHandler.sendSpd((float) val);
            }
            if (!stateCode.contains("x")) {
                long remainder = tickCount % 3;
            }
            if (sectionsListener != null)
                sectionsListener.recalculate();
            // Counts completed ticks.
            tickCount++;
        }
    }

    public final void onMasterStateChanged(boolean isOn) {
        // Maps the master request to RMS 1 or 0; switching off also zeroes the controller targets
        // 100 ms later.
        int activateMaster = isOn ? 1 : 0;
        protocolHandler.sendRms(activateMaster);
        Log.i(TAG2, "onRequestContollerMasterStateChange, : " + isOn);
        if (!isOn) {
            resetAfterDelay(100);
        }
    }

    public final void resetAfterDelay(int delay) {
        // Posts to the main Looper, so it can be called from any thread. BSC_PRESS sends REG 1
        // then TAP 0, BSC_FLOW and FLUXX send REG 0 then TAR 0, and any other variant sends
        // nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (variants == BSCVariants.BSC_PRESS) {
                    protocolHandler.sendReg(1);
                    protocolHandler.sendTap(0.0);
                } else if ((variants == BSCVariants.BSC_FLOW) || (variants == BSCVariants.FLUXX)) {
                    protocolHandler.sendReg(0);
                    protocolHandler.sendTar(0.0);
                }
            }
        }, delay);
    }

    /**
     * Minimum resend interval for unchanged segment strings, shared by the A and B channels.
     */
    public static int minIntervalMs = 300;

    /**
     * Sends only for protocols other than 2 and 4. The MG node source sends through the mcu
     * message class and every other source, the pico source included, sends the string over the
     * Wi-Fi instance.
     */
    public final void sendSegmentMessage(String newSegmentationA) {
        if (!(systemProtocol == 2 || systemProtocol == 4)) {
            if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
                hu.ralnovik.mcu.BSCMessage.make(newSegmentationA).send();
            } else {
                BaseApplication.getBetterWifiInstance().send(newSegmentationA);
            }
        }
    }

    public final void startScheduler() {
        synchronized (schedulerLock) {
            // At most one timer runs, and none after onStop. The first tick comes 3000 ms after
            // the start and later ones every 300 ms with fixed delay, all on the Timer's own
            // thread.
            if (sendTimer == null && !destroyed) {
                sendTimer = new Timer();
                sendTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendPeriodicUpdate();
                    }
                }, 3000L, 300L);
                Log.i(TAG2, "Scheduler started. Timer instance: " + sendTimer.toString());
            }
        }
    }

    public final void stopSchedulerTimer() {
        synchronized (schedulerLock) {
            if (sendTimer != null) {
                Log.i(TAG2, "Scheduler stopped. Timer instance: " + sendTimer.toString());
                // After cancel and purge, the field is cleared so a later startScheduler can
                // create a new timer.
                sendTimer.cancel();
                sendTimer.purge();
                sendTimer = null;
            }
        }
    }

    public final void updateButtonState(int i) {
        // With the master on or forced: a manual section is OFF when disabled, DETECT when enabled
        // with weight 0, ON otherwise, and an AUTO section follows its weight. With the master
        // off, an enabled section shows DISABLED and a disabled one shows OFF.
        if ((masterBscHandler.isMasterOn()) || (forceActive) || (forceActiveRemote)) {
            if (sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                if (enabledSections[i] == 0)
                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                else if (sectionWeights[i] == 0)
                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.DETECT);
                else
                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
            } else {
                if (sectionWeights[i] == 0)
                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                else
                    sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
            }
        } else if (enabledSections[i] != 0)
            sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
        else sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
    }

    public final void setSegmentChar(int segment, char c) {
        // An index beyond stateCode's length leaves stateCode unchanged.
        StringBuilder stringBuilder = new StringBuilder(stateCode);
        if (segment < stringBuilder.length()) {
            stringBuilder.setCharAt(segment, c);
            stateCode = String.valueOf(stringBuilder);
        }
    }

    public final void handleCanMessage(byte[] hexNumber) {
        // Frame layout: bytes 0–3 are the identifier read big-endian, byte 4 is the data length
        // and the data follows. Frames shorter than five bytes, or whose length byte is negative
        // as a signed byte (above 127), are dropped.
        if (hexNumber == null || hexNumber.length < 5 || hexNumber[4] < 0) {
            return;
        }
        byte[] canIdB = Arrays.copyOfRange(hexNumber, 0, 4);
        long id = convertToLong(canIdB);
        int cmdId = -1;
        // Commands sit on odd offsets above canBaseId, two identifiers per index: base+1 and
        // base+2 give 0, base+3 gives 1. The difference is cast to int before the division.
        cmdId = (int) (id - BSCMessage.canBaseId - 1) / 2;

        // Indexes outside the enum are ignored, so identifiers beyond the last command are
        // dropped.
        if (cmdId >= BSCMessage.CanMsgId.values().length || cmdId < 0) {
            return;
        }
        final BSCMessage.CanMsgId cmd = BSCMessage.CanMsgId.values()[cmdId];
        // If the length byte exceeds the bytes present, Arrays.copyOfRange pads the data with
        // zeros.
        byte[] dataB = Arrays.copyOfRange(hexNumber, 5, 5 + hexNumber[4]);
        switch (cmd) {

            case SVS:
                // Short SVS data shows the tractor view, hides the sections and clears
                // ProtocolHandler.sending.
                if (dataB.length < 3) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.tractor).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.sections).setVisibility(View.GONE);

                            }
                        }
                    });
                    ProtocolHandler.sending = false;
                    return;
                }
                // The size byte is signed; zero falls through to the tractor-view path after the
                // block.
                final int size = dataB[1];
                if(size!=0) {
                    ProtocolHandler.sending = true;
                    // In flag byte 0, master needs bit 0x01 set and bit 0x04 clear, and bit 0x02
                    // set gives revord 0. setCount gets 1 for master, 2 when 0x01 and 0x04 are
                    // both set, and 0 otherwise. For example, 0x03 gives master with count 1 and
                    // revord 0, while 0x05 gives count 2 and revord 1.
                    final boolean master = (dataB[0] & 0x01) != 0 && (dataB[0] & 0x04) == 0;
                    NavigationVariablesSingleton.getInstance().pendingCount = dataB[0];
                    final int revord = (dataB[0] & 0x02)!=0?0:1;
                    if (master)
                        NavigationVariablesSingleton.getInstance().setCount(1);
                    else if (((dataB[0] & 0x04) == 0 && (dataB[0] & 0x02) == 0) || (dataB[0] & 0x01) == 0)
                        NavigationVariablesSingleton.getInstance().setCount(0);
                    else
                        NavigationVariablesSingleton.getInstance().setCount(2);
                    masterBscHandler.onUserMasterSwitch(revord);
                    // The speed is reported as not OK whenever bit 0x04 is clear.
                    masterBscHandler.setSpeedNotOk((dataB[0] & 0x04) == 0);
                    final byte[] dataSS = Arrays.copyOfRange(dataB, 2, dataB.length);
                    long segments = convertToLong(dataSS);
                    String binarySegments = Long.toBinaryString(segments);
                    String directionStatus = "master: " + (master ? "1" : "0") + " size: " + size + " sections: " + binarySegments;
                    if (pendingUpdate) {
                        pendingUpdate = false;
                    }
                    if (sectionsListener != null)
                        sectionsListener.setEnabled(master);
                    // The rate handler and the active flag follow the frame's master bit, and
                    // button 0's view is refreshed.
                    active = master;
                    updateButtonState(0);
                    // The sections view is shown only when the reported size matches sectionCount;
                    // otherwise the tractor view is shown.
                    if (size == sectionCount) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (rootView != null) {
                                    rootView.findViewById(R.id.tractor).setVisibility(View.GONE);
                                    rootView.findViewById(R.id.sections).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (rootView != null) {
                                    rootView.findViewById(R.id.tractor).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.sections).setVisibility(View.GONE);

                                }
                            }
                        });
                    }
                    // This break skips the zero-size handling below.
                    break;
                }
                // A zero size shows the tractor view and clears ProtocolHandler.sending.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            rootView.findViewById(R.id.tractor).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.sections).setVisibility(View.GONE);

                        }
                    }
                });
                ProtocolHandler.sending = false;
                break;
            case FSV:
                // Flow arrives as an unsigned big-endian integer in hundredths, e.g. bytes 0x04
                // 0xD2 give 1234 and 12.34.
                long canFsvV = convertToLong(dataB);
                double value = (double) canFsvV / 100;
                if (sectionsListener != null)
                    sectionsListener.setSensorFlow((float) value);
                break;
            case PSV:
                // Measured pressure arrives as a four-byte little-endian float.
                float canPsvV = convertByteArrayToFloat(dataB);
                if (sectionsListener != null)
                    sectionsListener.setMeasuredPressure(canPsvV);
                break;
            case MAR:
                // MAR arrives in the same float layout and is passed to the rate handler as
                // pressure.
                float canMarV = convertByteArrayToFloat(dataB);
                if (sectionsListener != null)
                    sectionsListener.setPressure(canMarV);
                break;
            default:
                break;
        }
    }

    public enum CommandType {
        SECTION, PRESSURE, FLOW, DEFAULT
    }

}
