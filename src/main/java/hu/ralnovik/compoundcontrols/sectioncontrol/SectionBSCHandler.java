/*
 * Connects the section buttons of the UI to a section controller that is reached over either a
 * text protocol or binary CAN frames. A 300 ms timer drives sendPeriodicUpdate. That method feeds
 * speed into the master controller and the rate handler, requests sensor values and resends the
 * section code. Replies arrive through onMessage and go to parseMessage or handleCanMessage, which
 * update enabledSections, the button views and the rate handler. The main shared state is
 * stateCode, enabledSections, sectionWeights and the forceActive and forceLocked flags, and
 * several commands are sent with fixed delays between them. The constructor registers listeners,
 * onPause starts the timer, and onStop must run last because it stops the timer, unregisters the
 * listeners and clears the singleton.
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
import unnamed.MasterControllerListener;
import unnamed.RateMessageListener;
import unnamed.SectionRateHandler;
import unnamed.SprayOutput;

/**
 * One instance is shared through getInstance. It works on fields inherited from
 * AbstractSectionControlHandler, such as sectionCount, sectionButtons, enabledSections,
 * sectionWeights, stateCode, rootView, context, variants and sectionsListener.
 */
public class SectionBSCHandler extends AbstractSectionControlHandler {
    /**
     * Created by startScheduler and reset to null by stopTimer; it is only read or written while
     * holding lock.
     */
    public Timer timer = null;
    /**
     * Held by the whole timer tick and by startScheduler and stopTimer, so stopTimer waits until a
     * tick that is running has finished.
     */
    public Object lock = new Object();

    /**
     * Set by onStop; once it is true, startScheduler no longer creates a timer, while
     * stopScheduler leaves it unchanged so the timer can be restarted.
     */
    public boolean destroyed = false;
    /**
     * Set by onMasterToggled. While it is true, rate messages are dropped, periodic speed and MSS
     * sends are skipped, sendSegments does not transmit, and AUTO sections report enabledSections
     * instead of sectionWeights.
     */
    public boolean forceActive = false;
    /**
     * Set by onDisplayChanged; like forceActive it suppresses rate messages, periodic speed and
     * setMasterEnabled, but MSS sends still go out.
     */
    public boolean forceLocked = false;
    public ProtocolHandler protocolHandler;
    public CalculatorObserver calculatorListener;
    public MasterBSCHandler masterController;
    /**
     * The mode that the next click of the mode button applies to every section; after each click
     * it flips between AUTO and MANUAL2.
     */
    public AbstractSectionControlButton.ButtonModeState buttonMode = AbstractSectionControlButton.ButtonModeState.MANUAL2;
    /**
     * Last semi-segmentation string passed to S3GlobalDefinitions; it is sent again when
     * onMasterToggled or onDisplayChanged finishes.
     */
    public String semiSegments = "";
    /**
     * Cleared by onStop, so the next getInstance call builds a new handler with fresh listener
     * registrations.
     */
    public static SectionBSCHandler instance;
    /**
     * Read once in the constructor. Values 2 and 4 make the timer send the SVS, FSV, PSV and MAR
     * messages, value 4 switches incoming data to CAN decoding, and sendMessage transmits only for
     * other values.
     */
    public int systemProtocol;
    public static final String logTag = SectionBSCHandler.class.getCanonicalName();

    /**
     * An unchanged rate message is repeated only after more than this many milliseconds have
     * passed since it was last sent.
     */
    public static int minIntervalMs = 300;

    /**
     * Passes the selection state from before the click, and setToggleState stores its inverse.
     * Each click therefore alternates between the rate buttons and the IPV/DPV buttons.
     */
    public View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean toggleState = secondActionButton.isSelected();
            setToggleState(toggleState);
        }
    };

    /**
     * Applies buttonMode to every section and builds a string with '1' for each AUTO section and
     * '0' otherwise. It hands that string to S3GlobalDefinitions and then sends the resulting
     * section code.
     */
    public View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String segments = "";

            // A single section is written twice ("11" or "00"), as in onShow and onSectionClicked,
            // so the semi-segmentation string always has at least two characters.
            if (sectionCount == 1) {
                sectionButtons[0].setModeState(buttonMode);
                sectionButtons[0].updateLabel();
                if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                    segments += "11";
                    // The first action button is selected in manual mode and unselected in AUTO
                    // mode.
                    firstActionButton.setSelected(false);
                } else {
                    segments += "00";
                    firstActionButton.setSelected(true);
                }
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    sectionButtons[i].setModeState(buttonMode);
                    sectionButtons[i].updateLabel();

                    if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                        segments += "1";
                        firstActionButton.setSelected(false);
                    } else {
                        segments += "0";
                        firstActionButton.setSelected(true);
                    }
                }
            }

            //S3 automation start
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
            semiSegments = segments;
            FileLog.i(logTag, "Mixed mode segments: "+segments);
            // Flipped after use. Example: with the initial MANUAL2 and 3 sections, the first click
            // sends "000", puts every button in MANUAL2 and leaves AUTO for the next click.
            buttonMode = buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO ? AbstractSectionControlButton.ButtonModeState.MANUAL2 : AbstractSectionControlButton.ButtonModeState.AUTO;
            // statusText is normally written by setStatus; when it is still empty it is filled
            // through repeatString before the segments are sent.
            if (statusText.isEmpty()) {
                statusText = repeatString(sectionCount, "1");
            }

            // Rebuilt from the new modes: sections that are now AUTO report sectionWeights and the
            // others report enabledSections.
            sendSegments();
            //S3 automation end
        }
    };

    /**
     * Set by setStatus so that the next SVS is processed even when its text equals
     * lastBlockMessage; it is cleared whenever an SVS is handled.
     */
    public boolean pendingSegmentUpdate = false;
    /**
     * These three fields hold the last text SVS, PSV and FSV messages that parseMessage accepted,
     * and identical repeats are skipped.
     */
    public String lastBlockMessage = "";
    public String lastPressureMessage = "";
    public String lastFlowMessage = "";

    /**
     * Lazy and unsynchronized. The first call runs the constructor, which registers with
     * CalculatorChain and LocalBroadcastManager.
     */
    public static SectionBSCHandler getInstance() {
        if (instance == null) {
            instance =  new SectionBSCHandler();
        }
        return instance;
    }
    public SectionBSCHandler() {
        destroyed = false;
        // The 'x' characters mark the section state as unknown. sendPeriodicUpdate,
        // setMasterEnabled and onDisplayChanged test for 'x' to force a first full send, after
        // which sendSegments stores a code of sectionCount digits.
        stateCode = "xxxxxxxxxxxx";
        lastFirstSendTime = 0;
        lastSecondSendTime = 0;
        lastFirstMessage = "";
        lastSecondMessage = "";
        // The protocol is fixed for the lifetime of this instance; a change takes effect only
        // through a new instance.
        systemProtocol = ProtocolHandler.getSystemProtocol();
        protocolHandler = new ProtocolHandler(systemProtocol);

        // The class of this observer is the key that sendPeriodicUpdate passes to
        // getCalculatorValue to read the speed; onStop removes the observer from the chain.
        calculatorListener = new CalculatorObserver();

        CalculatorChain.getInstance().addCalculator(calculatorListener);
        boolean reverseOrder = BSCConfigurationSingleton.getInstance().isReverseOrder();
        // The master controller takes smoothing, section order and the master-enabled flag from
        // the BSC configuration at construction time only.
        masterController = new MasterBSCHandler(BSCConfigurationSingleton.getInstance().getSmoothing(), reverseOrder, BSCConfigurationSingleton.getInstance().isMasterEnabled());
        masterController.setController(new MasterControllerListener() {

            @Override
            public void onMasterStateChanged(boolean state) {
                // A master change decided by the controller becomes an RMS send, and a delayed
                // reset when the master turns off.
                SectionBSCHandler.this.onMasterStateChanged(state);
            }

            @Override
            public void onMasterButtonState(final MasterButtonStateEnum buttonState) {
                // The timer thread reports speed changes too, and the listener updates views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (enabledCountListener != null) {
                            enabledCountListener.onMainSwitchStateChanged(buttonState);
                        }
                    }
                });
            }
        });

        // Unregistered in onStop. context is not set yet while the handler is being built.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(rebootReceiver, IntentFilters.BSC_REBOOTED_INTENT.getFilter());
        // Other methods cast sectionsListener to SectionRateHandler, so it has to stay of that
        // type.
        sectionsListener = new SectionRateHandler();

        ((SectionRateHandler) sectionsListener).setSprayOutput(new SprayOutput() {

            {
                BSCConfigurationSingleton.getInstance().getScaleA();
            }

            // Each output callback passes its values unchanged to eventListener; when no listener
            // is set, the values are dropped.
            @Override
            public void onOutputChanged(float rateA, float rateB) {
                if (eventListener != null) {
                    eventListener.onOutputChanged(rateA, rateB);
                }
            }

            @Override
            public void onPressureChanged(float rateA, float rateB) {
                if (eventListener != null) {
                    eventListener.onPressureChanged(rateA, rateB);
                }
            }

            @Override
            public void onTargetRateChanged(float speed) {
                if (eventListener != null) {
                    eventListener.onTargetRateChanged(speed);
                }
            }

            @Override
            public void onLiquidLevelChanged(float flow) {
                if (eventListener != null) {
                    eventListener.onLiquidLevelChanged(flow);

                }
            }

            @Override
            public void onAppRateChanged(float pressure) {
                if (eventListener != null) {
                    eventListener.onAppRateChanged(pressure);
                    if (UserSettingsSingleton.getInstance().isAlarmBscPressureDeviationDetectEnabled() &&
                            (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS ||
                            BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW)
                    ) {
                        Double pressureDouble = (double) pressure;
                        if (!pressureDouble.isNaN() && !pressureDouble.isInfinite() && pressureDouble < 0d) {

                            }

                    }
                }
            }
        });

        // Rate messages are sent only when neither force mode is active. With the master on and at
        // least one section enabled, a message is sent unless it is a repeat within minIntervalMs.
        // Otherwise an off command is sent instead.
        sectionsListener.setMessageListener(new RateMessageListener() {

            @Override
            public void onPressureMessage(String message, boolean forceSend) {
                if (!forceActive && !forceLocked) {
                    if (masterController.isMasterOn() && masterController.hasEnabledSections()) {
                        // The send times start at 0, so the first message always goes out.
                        // Example: the same text 200 ms later is dropped, while a different text,
                        // or the same text 301 ms later, is sent.
                        if (!lastFirstMessage.equals(message) || (System.currentTimeMillis() - lastFirstSendTime) > minIntervalMs) {
                            lastFirstMessage = message;
                            sendMessage(message); // send the generated messages
                            lastFirstSendTime = System.currentTimeMillis();
                        }
                    } else {
                        // send off when master off or disabled in configuration
                        sendMessage("SPV0000");
                    }
                }
            }

            @Override
            public void onFlowMessage(String message, boolean forceSend) {
                if (!forceActive && !forceLocked) {
                    if (masterController.isMasterOn() && masterController.hasEnabledSections()) {
                        // Flow messages use their own last message and last send time, so pressure
                        // and flow traffic do not throttle each other.
                        if (!lastSecondMessage.equals(message) || (System.currentTimeMillis() - lastSecondSendTime) > minIntervalMs) {
                            lastSecondMessage = message;
                            sendMessage(message); // send the generated messages
                            lastSecondSendTime = System.currentTimeMillis();
                        }
                    } else {
                        // send off when master off or disabled in configuration
                        sendMessage("SFV0000");
                    }
                }
            }
        });
    }

    /**
     * Asks the rate handler to reload its rate when a rate handler exists.
     */
    @Override
    public void reset() {
        if (sectionsListener != null) {
            sectionsListener.reloadRate();
        }
    }

    /**
     * Runs on the timer thread every 300 ms after a 3 s start delay. It reads the speed, passes it
     * to the master controller and the rate handler, and enables the rate handler according to the
     * master. It then does the protocol polling, resends the section state and recalculates rates.
     */
    public final void sendPeriodicUpdate() {
        synchronized(lock) {
            // The speed is looked up through the class of the observer that the constructor
            // registered.
            double speed = CalculatorChain.getInstance().getCalculatorValue(calculatorListener.getClass());
            masterController.setSpeed(speed);
            sectionsListener.setSpeed(speed);
            sectionsListener.setEnabled(masterController.isMasterOn());

            // Only protocols 2 and 4 send these messages, whose incoming counterparts are decoded
            // by parseMessage and handleCanMessage.
            if ((systemProtocol == 2
                    || systemProtocol == 4)) {
                protocolHandler.sendSvs();
                protocolHandler.sendFsv();
                protocolHandler.sendPsv();
                protocolHandler.sendMar();
                // The speed is withheld in the force modes because onMasterToggled and
                // onDisplayChanged send their own SPD value.
                if (!(forceActive || forceLocked)) {
                    protocolHandler.sendSpd((float) speed);
                }
            }
            // While the state is still unknown, every tick calls sendSegments until a real code
            // has been built.
            if (stateCode.contains("x")) {
                sendSegments();
            }

            String mssLog = "Before send MSS " + stateCode;
            // the section states are resent on every third tick
            if (sendCounter % 3 == 0 && !forceActive) {
                protocolHandler.sendMss(sectionCount, stateCode);
            }

            if (sectionsListener != null) {
                sectionsListener.recalculate();
            }
            sendCounter++;
        }
    }

    /**
     * Stops only the timer and leaves destroyed unchanged, so startScheduler can start it again.
     */
    public void stopScheduler() {
        stopTimer();
    }

    /**
     * Builds one digit per section: enabledSections for manual sections and sectionWeights for
     * AUTO ones, counting the digits equal to 1. Example: modes [MANUAL2, AUTO, AUTO], enabled
     * [1,0,0] and weights [0,1,0] give "110" with a count of 2.
     */
    public final void sendSegments() {
        int numberOfSections = 0;
        String segmentCode = "";

        for (int i = 0; i < sectionCount; i++) {
            if (sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                segmentCode += enabledSections[i];
                if (enabledSections[i] == 1) {
                    numberOfSections++;
                }
            } else {
                segmentCode += sectionWeights[i];
                if (sectionWeights[i] == 1) {
                    numberOfSections++;
                }
            }
        }

        // Under forceActive the code is only stored, and neither the controller nor the master
        // count is updated.
        if (!forceActive) {
            protocolHandler.sendMss(sectionCount, segmentCode);
            masterController.setEnabledSections(numberOfSections);
            // When no section is enabled, a reset follows after 10 ms, which zeroes the target
            // pressure or rate.
            if (!masterController.hasEnabledSections()) {
                sendDelayedReset(10);
            }
        }
        // Stored even under forceActive, so onMasterToggled(false) can send it again.
        stateCode = segmentCode;
    }

    /**
     * Returns the Bluetooth connection for the node or pico GPS sources and the Wi-Fi instance
     * otherwise. Callers use a non-null result as the condition for sending commands.
     */
    public final Object getConnection() {
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()
                || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            return BluetoothConnectionSignleton.getInstance(context);
        } else {
            return BaseApplication.getBetterWifiInstance();
        }
    }

    @Override
    public void onConfigure() {

    }

    /**
     * Runs when the controller reports a reboot: it turns the user master off and shows a short
     * toast, but only if the master controller exists.
     */
    public BroadcastReceiver rebootReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the enum constant's name, so the broadcast has to use
            // that name as its action.
            if (intent.getAction().equals(IntentFilters.BSC_REBOOTED_INTENT.name())) {
                if (masterController != null) {
                    masterController.turnUserMasterOff();
                    Toast.makeText(context,"BSC rebooted", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Set to true only for the duration of the MSS and RMS sends that onStop schedules.
     */
    public boolean isUpdating;
    /**
     * Counts timer ticks; it decides which ticks resend the section code.
     */
    public long sendCounter = 0;

    /**
     * Before the user state is applied, this sets one enabled section, a correct movement
     * direction and a zero speed threshold on the controller. It then sends RMS 1 or 0 and enables
     * or disables the rate handler to match.
     */
    public void setMasterMode(boolean state) {
        masterController.setEnabledSections(1);
        masterController.onMovementDirectionOk();
        masterController.setSpeedThreshold(0.0);
        masterController.setUserMasterState(state);
        protocolHandler.sendRms(state ? 1 : 0);

        if (sectionsListener != null) {
            sectionsListener.setEnabled(state);
        }
    }

    /**
     * Decodes a little-endian IEEE float from the first four bytes by reversing them and reading
     * big-endian. Example: 00 00 80 3F becomes 3F 80 00 00, which is 1.0f. Fewer than 4 bytes give
     * 0, and extra bytes are ignored.
     */
    public static float convertByteArrayToFloat(byte[] response) {
        float ff = 0;
        if (response.length < 4) return 0;
        byte[] sub = new byte[4];
        for (int i = 0; i < 4; i++) {
            sub[3 - i] = response[i];
        }

        ByteBuffer wrapped = ByteBuffer.wrap(sub);
        ff = wrapped.getFloat();

        return ff;
    }

    /**
     * Reads the bytes as an unsigned big-endian integer. Example: {0x01, 0x02} gives 258, and an
     * empty array gives 0. Beyond 8 bytes the high bytes are shifted out.
     */
    public static long convertToLong(byte[] b)
    {
        long value = 0;
        for (byte oneByte : b) {
            value = (value << 8) + (oneByte & 0xFF);
        }

        return value;
    }

    /**
     * Decodes a frame made of a 4-byte big-endian identifier, a length byte at index 4 and the
     * payload from index 5. The identifier selects the message type, and the payload updates
     * sections, flow, pressure or the MAR value.
     */
    public final void handleCanMessage(final byte[] bytes) {
        long hexId;
        // copyOfRange pads with zeros when the frame is shorter than 4 bytes, so a short frame
        // gives a small identifier instead of an exception.
        byte[] fourBytes = Arrays.copyOfRange(bytes, 0,4);
        byte size;

        BSCMessage.CanMsgId canMsgId;
        String mss;
        long longMarker = 0;
        long longSize = 0;

        hexId = convertToLong(fourBytes);

        // Maps identifiers to enum indexes in steps of two above canBaseId. Example: canBaseId+1
        // gives 0 and canBaseId+3 gives 1, while canBaseId+2 also gives 0 through integer
        // division.
        hexId -= BSCMessage.canBaseId;
        hexId -= 1;
        hexId /= 2;
        if (hexId >= BSCMessage.CanMsgId.values().length || hexId < 0) {
            return;
        }
        canMsgId = BSCMessage.CanMsgId.values()[(int)hexId];
        // Frames with no length byte, or with a length byte of 128 or more (negative as a signed
        // byte), are ignored.
        if (bytes.length < 5 || bytes[4] < 0) {
            return;
        }
        // A declared length longer than the bytes actually present is padded with zeros by
        // copyOfRange.
        fourBytes = Arrays.copyOfRange(bytes, 5, bytes[4] + 5);
        byte marker;
        switch (canMsgId) {
            case SVS:
                // An SVS payload needs a marker byte, a size byte and at least one section byte;
                // otherwise the error view replaces the button list and ProtocolHandler.sending is
                // cleared.
                if (fourBytes.length < 3) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.GONE);
                            }
                        }
                    });
                    ProtocolHandler.sending = false;
                    return;
                }
                size = fourBytes[1];
                if (size == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.GONE);
                            }
                        }
                    });
                    ProtocolHandler.sending = false;
                    return;
                }
                ProtocolHandler.sending = true;
                marker = fourBytes[0];
                NavigationVariablesSingleton.getInstance().pendingCount = marker;
                // Marker bits: bit 1 set disables the master globally, bit 0 requests the master,
                // and bit 2 clear counts as engine on.
                boolean sensorDisabled = ((marker &2) != 0);
                boolean masterGlobalEnabled = sensorDisabled ? false : true;
                boolean masterRequested = ((marker & 1) != 0);
                boolean engineOn = (marker & 4) == 0;
                // Examples: marker 0x01 gives forward true and count 1. Marker 0x00 gives reverse
                // true and count 0. Marker 0x05 (engine off, master requested) gives count 2.
                boolean forwardGear = masterRequested && engineOn;
                boolean reverseGear = engineOn && !sensorDisabled;
                if (forwardGear) {
                    NavigationVariablesSingleton.getInstance().setCount(1);
                } else if (reverseGear || !masterRequested){
                    NavigationVariablesSingleton.getInstance().setCount(0);
                } else {
                    NavigationVariablesSingleton.getInstance().setCount(2);
                }
                masterController.onUserMasterSwitch(masterGlobalEnabled ? 1 : 0);
                // Receives true when bit 2 of the marker is clear.
                masterController.setSpeedNotOk((marker & 4) == 0);
                // All payload bytes after the size byte form one big-endian bit field of section
                // states.
                longSize = convertToLong(Arrays.copyOfRange(fourBytes, 2, fourBytes.length));
                String mssByte = "master: " + (forwardGear ? 1 : 0) + " size: " + size + " sections: " + Long.toBinaryString(longSize);
                // Consumes the update request from setStatus, the same way parseMessage does for
                // text SVS messages.
                if (pendingSegmentUpdate) {
                    pendingSegmentUpdate = false;
                }
                if (sectionsListener != null) {
                    sectionsListener.setEnabled(forwardGear);
                }
                // The reported size must equal sectionCount; any other size shows the error view
                // and leaves enabledSections unchanged.
                if (size == sectionCount) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.GONE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Without a root view the section states are not updated, but the S3 string
                    // and the enabled count below are still computed from the current values.
                    if (rootView != null) {
                        if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX) {
                            // FLUXX has a single section state: any nonzero value in the first
                            // section byte turns it on.
                            int value = fourBytes[2] == 0 ? 0 : 1;
                            enabledSections[0] = value == 0 ? 0 : 1;
                            updateButtonView(0);
                        } else {
                            // Rounds the field up to whole bytes, in bits. Example: 5 sections
                            // give ceil(0.625)·8 = 8 bits and a start mask of 0x80, while 10
                            // sections give 16 bits and 0x8000.
                            int multiplier = ((int)Math.ceil((double)sectionCount / 8)) * 2 * 4;

                            // highest bit of the section field belongs to the first section
                            longMarker = 1L << (multiplier - 1);

                            // Example: with 5 sections and a field of 0xA0 (10100000), scanning
                            // from the top bit gives [1,0,1,0,0].
                            for (int i = 0; i < sectionCount; i++) {
                                if ((longMarker & longSize) == longMarker) {
                                    enabledSections[i] = 1;
                                } else {
                                    enabledSections[i] = 0;
                                }
                                longMarker >>= 1;
                                updateButtonView(i);
                            }
                        }
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // AUTO sections report their weight unless forceActive; other sections report
                // their enabled state. The same rule is used in parseMessage.
                String value = "";
                for (int i = 0; i < sectionCount; i++) {
                    value += sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO && !forceActive ? sectionWeights[i] : enabledSections[i];
                }
                //S3 automation start
                if (rootView != null) {
                    S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, value);
                }
                Log.i("1" + logTag, "onSetFollowLineSegments called, segment: " + value + " sectionVales" + Arrays.toString(enabledSections) + "is force active " + forceActive);
                // notifyEnabledSections returns a count, and the controller's section count is
                // updated from it.
                int sectionsCount = notifyEnabledSections();
                if (masterController != null) {
                    masterController.setEnabledSections(sectionsCount);
                }
                break;
            case FSV:
                // Flow is sent as an unsigned big-endian integer in hundredths. Example: 0x04 0xD2
                // is 1234, which gives 12.34.
                double sensorFlowFromMessage = (double)convertToLong(fourBytes) / 100;
                mss = "flow: "+sensorFlowFromMessage;

                if (sectionsListener != null) {
                    sectionsListener.setSensorFlow((float)sensorFlowFromMessage);
                }
                break;
            case PSV:
                // Pressure arrives as a little-endian float and becomes the measured pressure.
                float sensorPressureFromMessage = convertByteArrayToFloat(fourBytes);
                mss = "pressure: "+sensorPressureFromMessage;

                if (sectionsListener != null) {
                    sectionsListener.setMeasuredPressure(sensorPressureFromMessage);
                }
                break;
            case MAR:
                // The MAR value is a little-endian float, passed to setPressure.
                float rangeAFromMessage = convertByteArrayToFloat(fourBytes);
                mss = "mar: "+rangeAFromMessage;

                if (sectionsListener != null) {
                    sectionsListener.setPressure(rangeAFromMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends RMS, and when the master turns off, schedules a reset 100 ms later.
     */
    public final void onMasterStateChanged(boolean state) {
        protocolHandler.sendRms(state ? 1 : 0);
        Log.i(logTag, "onRequestContollerMasterStateChange, : "+state);
        if (!state) {
            sendDelayedReset(100);
        }
    }

    /**
     * Sends only for protocols other than 2 and 4. The node GPS source sends over Bluetooth, and
     * every other source, including pico, sends over Wi-Fi.
     */
    public final void sendMessage(String message) {
        if (systemProtocol != 2
                && systemProtocol != 4) {
            if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
                hu.ralnovik.mcu.BSCMessage.make(message) // create the bluetooth message
                        .send(); // send it
            } else {
                BaseApplication.getBetterWifiInstance().send(message);
            }
        }
    }

    /**
     * Passes the value on as the nozzle count of the rate handler, if one exists.
     */
    public void forwardSectionIndex(int sectionIndex) {
        if (sectionsListener != null) {
            sectionsListener.setNozzleCount(sectionIndex);
        }
    }

    /**
     * Passes test distance and speed to the rate handler, if one exists.
     */
    public void forwardCoordinates(double minDistance, double speed) {
        if (sectionsListener != null) {
            sectionsListener.setTestValues(minDistance, speed);
        }
    }

    /**
     * true makes the two buttons raise or lower the rate. false sends TAR 0 and makes them send
     * IPV and DPV. rootView and context must already be set because both are used without null
     * checks.
     */
    public final void setToggleState(boolean toggleState) {
        secondActionButton.setVisibility(View.VISIBLE);
        secondActionButton.setSelected(!toggleState);
        final Button firstButton = ((Button) rootView.findViewById(R.id.buttonA));
        final Button secondButton = ((Button) rootView.findViewById(R.id.buttonB));

        if (sectionsListener != null) {
            ((SectionRateHandler) sectionsListener).setManualMode(!toggleState);
        }
        if (toggleState) {
            // setBackground(Drawable) and Context.getDrawable exist only from API 21; older
            // releases use the deprecated calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                firstButton.setBackground(context.getDrawable(R.drawable.ic_rate_r));
                secondButton.setBackground(context.getDrawable(R.drawable.ic_rate_l));
            } else {
                firstButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_rate_r));
                secondButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_rate_l));
            }
            View.OnClickListener rateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionsListener != null) {
                        if (v == firstButton) {
                            sectionsListener.increaseRate();
                        } else if (v == secondButton) {
                            sectionsListener.decreaseRate();
                        }
                    }
                }
            };
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(rateClickListener);
            secondButton.setOnClickListener(rateClickListener);
            secondButton.setVisibility(View.VISIBLE);
        } else {
            protocolHandler.sendTar(0.0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                firstButton.setBackground(context.getDrawable(R.drawable.ic_ip));
                secondButton.setBackground(context.getDrawable(R.drawable.ic_dp));
            } else {
                firstButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_ip));
                secondButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_dp));
            }
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            View.OnClickListener protocolClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == firstButton) {
                        protocolHandler.sendIpv();
                    } else if (v == secondButton) {
                        protocolHandler.sendDpv();
                    }
                }
            };
            firstButton.setOnClickListener(protocolClickListener);
            secondButton.setOnClickListener(protocolClickListener);
        }
    }

    /**
     * Starts a timer with a 3 s delay and a 300 ms period. It does nothing if a timer already
     * exists or the handler was stopped, so repeated onPause calls are harmless.
     */
    public final void startScheduler() {
        synchronized(lock) {
            long delay = 3L * 1000L;
            long period = 300L;
            if (timer == null && !destroyed) {
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        sendPeriodicUpdate();
                    }
                }, delay, period);
                Log.i(logTag, "Scheduler started. Timer instance: "+timer.toString());
            }
        }
    }

    /**
     * Runs on the main looper after delay milliseconds and reads variants at that time. BSC_PRESS
     * gets REG 1 and TAP 0, BSC_FLOW and FLUXX get REG 0 and TAR 0, and other variants get
     * nothing.
     */
    public final void sendDelayedReset(int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (variants == BSCVariants.BSC_PRESS) {
                    protocolHandler.sendReg(1);
                    protocolHandler.sendTap(0.0);
                } else if ((variants == BSCVariants.BSC_FLOW || variants == BSCVariants.FLUXX)) {
                    protocolHandler.sendReg(0);
                    protocolHandler.sendTar(0.0);
                }
            }
        }, delay);
    }

    /**
     * Timer.cancel does not interrupt a running task; holding lock makes this method wait for a
     * tick that is running before the timer is discarded.
     */
    public final void stopTimer() {
        synchronized(lock) {
            if (timer != null) {
                Log.i(logTag, "Scheduler stopped. Timer instance: "+timer.toString());
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * These hold the last rate messages sent and their send times, compared against minIntervalMs
     * by the rate message listener.
     */
    public String lastFirstMessage = "";
    public String lastSecondMessage = "";
    public long lastFirstSendTime = 0;
    public long lastSecondSendTime = 0;

    /**
     * Reports the movement direction as acceptable to the master controller.
     */
    @Override
    public void onHide() {
        Log.i(logTag, "onForwardMovement");
        masterController.onMovementDirectionOk();
    }

    /**
     * Handles the message on the main thread, so it runs on the same thread as the views and the
     * delayed commands posted there.
     */
    @Override
    public void onMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // protocol 4 delivers binary CAN frames
                if (systemProtocol == 4) {
                    byte[] bytes = new byte[0];
                    try {
                        // ISO-8859-1 maps every character from 0 to 255 to one byte, so a binary
                        // frame carried in a String comes back byte for byte.
                        bytes = message.getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    handleCanMessage(bytes);
                } else {
                    parseMessage(message);
                }
            }
        });
    }

    /**
     * Handles a text message by its prefix: SVS sets the section states, PSV and FSV set pressure
     * and flow, ISS sets the implement switch, and VER or INF stores the firmware version.
     */
    public final void parseMessage(String message) {
        Log.i(logTag, "updateBlock, message: " + message);

        // An SVS is processed only when a root view exists and the text is new or an update is
        // pending.
        if (message.startsWith("SVS")
                && rootView != null
                && (!message.equals(lastBlockMessage) || pendingSegmentUpdate)) {
            ProtocolHandler.sending = true;

            if (pendingSegmentUpdate) {
                pendingSegmentUpdate = false;
            }
            try {
                // The master flag is at index 3 and the section digits start at index 5. Example:
                // a 3-section tail of "110" gives [1,1,0], and a master character of '0' enables
                // the rate handler.
                char masterValue = message.charAt(3);
                char[] segments = message.substring(5).toCharArray();

                if (sectionsListener != null) {
                    sectionsListener.setEnabled(masterValue == '0' ? true : false);
                }

                // A digit count that differs from sectionCount shows the error view instead of the
                // buttons.
                if (segments.length == sectionCount) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.GONE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (rootView != null) {
                        for (int i = 0; i < sectionCount; i++) {
                            if (segments[i] == '1') {
                                enabledSections[i] = 1;
                            } else {
                                enabledSections[i] = 0;
                            }
                            updateButtonView(i);
                        }
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.buttonList).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                lastBlockMessage = message;
            } catch (Exception e) {
                String error = "message: " + e.getMessage();
                FileLog.e(logTag, "SVS input format exception: " + e.getMessage() + " original message: " + message);
                return;
            }
            String s = "";
            for (int i = 0; i < sectionCount; i++) {
                s += sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO && !forceActive ? sectionWeights[i] : enabledSections[i];
            }
            if (rootView != null) {
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, s);
            }
            Log.i("1" + logTag, "onSetFollowLineSegments called, segment: " + s + " sectionVales"+ Arrays.toString(enabledSections) + "is force active " + forceActive);
            notifyEnabledSections();
        }

        if (message.startsWith("PSV") && !message.equals(lastPressureMessage)) {
            try {
                // The text after a skipped character at index 3 is an integer in hundredths.
                // Example: a tail of "0250" gives 2.5 bar.
                double sensorData = (double) Integer.valueOf(message.substring(4)) / 100.0d;
                Log.i(logTag, "Pressure: " + String.valueOf(sensorData) + " bar");
                if (sectionsListener != null) {
                    sectionsListener.setMeasuredPressure((float) sensorData);
                }
                lastPressureMessage = message;
            } catch (Exception e) {
                FileLog.e(logTag, "PSV input format exception: " + e.getMessage() + " original message: " + message);
            }
        }

        if (message.startsWith("FSV") && !message.equals(lastFlowMessage)) {
            try {
                // Parsed the same way as PSV: a tail of "1234" gives 12.34 l/m.
                double sensorData = (double) Integer.valueOf(message.substring(4)) / 100.0d;
                Log.i(logTag, "Flow: " + String.valueOf(sensorData) + " l/m");
                if (sectionsListener != null) {
                    sectionsListener.setSensorFlow((float) sensorData);
                }
                lastFlowMessage = message;
            } catch (Exception e) {
                FileLog.e(logTag, "FSV input format exception: " + e.getMessage() + " original message: " + message);
            }
        }

        // ISS is not checked for repeats. In split mode the status is inverted (0 becomes 1,
        // anything else becomes 0) before it reaches the controller.
        if (message.startsWith("ISS")) {
            try {
                int status = Integer.valueOf(message.substring(4));
                Log.i(logTag, "Implement switch status: "+ String.valueOf(status));
                if (BSCConfigurationSingleton.getInstance().isSplitMode()) {
                    status = status == 0 ? 1 : 0;
                }
                masterController.onUserMasterSwitch(status);
            } catch (Exception e) {
                FileLog.e(logTag, "ISS input format exception: " + e.getMessage() + " original message: " + message);
            }
        }

        try {
            float version;
            if (message.startsWith("VER")) {
                version = Float.parseFloat(message.substring(3));
                BSCConfigurationSingleton.getInstance().setThreshold(version);
                FileLog.d(logTag, "BSC FIRMWARE VERSION: " + version);
            } else if (message.startsWith("INF")) {
                // INF accepts a comma as the decimal mark. Example: "INF1,5" stores 1.5.
                version = Float.parseFloat(message.substring(3).replace(',', '.'));
                BSCConfigurationSingleton.getInstance().setThreshold(version);
                FileLog.d(logTag, "BSC FIRMWARE VERSION: " + version);
            }
        } catch (Exception e) {
            FileLog.e(logTag, "VERSION input format exception: " + e.getMessage() + " original message: " + message);
        }
    }

    /**
     * With the master on or a force mode active, a manual section shows OFF when disabled, DETECT
     * when enabled with weight 0 and ON otherwise, while an AUTO section shows OFF or ON. With the
     * master off, enabled sections show DISABLED and the others OFF.
     */
    public final void updateButtonView(int position) {
        if (masterController.isMasterOn() || forceActive || forceLocked) {
            if (sectionButtons[position].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                // manual 1, 2
                if (enabledSections[position] == 0) {
                    sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                } else {
                    if (sectionWeights[position] == 0){
                        sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.DETECT);
                    } else {
                        sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                    }
                }
            } else {
                // auto mode
                if (enabledSections[position] == 0) {
                    sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                } else {
                    sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                }
            }
        } else {
            // master is off
            if (enabledSections[position] != 0) {
                // manual state click on
                sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
            } else {
                // auto mode click on or manual state off
                sectionButtons[position].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
            }
        }
    }

    @Override
    public void onPause() {
        // The timer is started here; startScheduler ignores the call if a timer already runs.
        startScheduler();
    }

    /**
     * The order matters. destroyed is set first so the timer cannot be restarted, and the timer is
     * stopped before sectionsListener is nulled because each tick uses it without a check. The
     * delayed zero-section and RMS 0 commands then go out 50 and 100 ms apart.
     */
    @Override
    public void onStop() {
        destroyed = true;
        stopTimer();

        // short pause before tearing down
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(rebootReceiver);
        CalculatorChain.getInstance().removeCalculator(calculatorListener);

        // The shutdown commands are sent only when a connection object exists: first a zero
        // target, then all sections off, then the master off.
        if (getConnection() != null) {
            if (variants == BSCVariants.BSC_PRESS) {
                protocolHandler.sendTap(0.0);
            } else if ((variants == BSCVariants.BSC_FLOW || variants == BSCVariants.FLUXX)) {
                protocolHandler.sendTar(0.0);
            }
            // A Handler created without a Looper binds to the calling thread, so onStop must run
            // on a thread that has a Looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isUpdating = true;
                    protocolHandler.sendMss(sectionCount, repeatString(sectionCount, "0"));
                    isUpdating = false;
                }
            }, 50);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isUpdating = true;
                    protocolHandler.sendRms(0);
                    isUpdating = false;
                }
            }, 100);
        }
        if (sectionsListener != null) {
            sectionsListener.release();
        }
        sectionsListener = null;
        instance = null;
    }

    /**
     * Rebuilds the semi-segmentation string from the current button modes, with the same encoding
     * as modeClickListener, without changing any mode.
     */
    @Override
    public void onShow() {
        Log.i(logTag, "initMixedMode called");
        String segments = "";
        if (sectionCount == 1) {
            if (sectionButtons[0].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                segments += "11";
            } else {
                segments += "00";
            }
        } else {
            for (int i = 0; i < sectionCount; i++) {
                if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                    segments += "1";
                } else {
                    segments += "0";
                }
            }
        }
        Log.i(logTag, "onSetFollowLineSemiSegmentation segment: " + segments);
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
        semiSegments = segments;
    }

    /**
     * Wires the action buttons to the mode and toggle listeners and shows the first button, then
     * picks the button layout for the variant.
     */
    @Override
    public void onDetach() {
        Log.i(logTag, logTag + " started");

        firstActionButton.setVisibility(View.VISIBLE);
        firstActionButton.setOnClickListener(modeClickListener);
        secondActionButton.setOnClickListener(toggleClickListener);

        applyVariantMode();
    }

    /**
     * The segment must have at least sectionCount characters. '0' gives weight 0 and any other
     * character gives 1. Example: "1x0" gives weights [1,1,0] but sends nothing, because of the
     * 'x'.
     */
    @Override
    public void setStatus(final String segment) {
        statusText = segment;
        pendingSegmentUpdate = true;
        Log.i(logTag, "on3DOverlapDetectState segment: " + segment);

        char[] chars = segment.toCharArray();

        for (int i = 0; i < sectionCount; i++) {
            if (chars[i] == '0') {
                sectionWeights[i] = 0;
            } else {
                sectionWeights[i] = 1;
            }
        }

        if (!segment.contains("x")) {
            if (getConnection() != null) {
                sendSegments();
            }
        }
    }

    /**
     * Reports the movement direction as not acceptable to the master controller.
     */
    @Override
    public void onClear() {

        Log.i(logTag, "onReturnMovement");
        masterController.onMovementDirectionNotOk();
    }

    /**
     * Positions past the end of stateCode are ignored. Example: "101" with position 1 and '1'
     * becomes "111".
     */
    public final void setSegmentChar(int position, char value) {
        StringBuilder builder = new StringBuilder(stateCode);
        if (position < builder.length()) {
            builder.setCharAt(position, value);
            stateCode = String.valueOf(builder);
        }
    }

    /**
     * Works only when a connection exists. It sends the semi-segmentation string, then one RSS
     * command for the clicked section with a 1-based index, and stores the sent digit in
     * stateCode.
     */
    @Override
    public void onSectionClicked(int position) {
        if (getConnection() != null) {
            String segment = "";
            if (sectionCount == 1) {
                if (position == 0) {
                    if (sectionButtons[0].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                        segment += "00";
                    } else {
                        segment += "11";
                    }
                }
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    if (i == position) {
                        segment += sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO ? "1" : "0";
                    } else {
                        segment += sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO ? "1" : "0";
                    }
                }
            }

            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segment);
            semiSegments = segment;
            FileLog.i(logTag, "Mixed mode segments: "+segment);

            // A manual section flips its current enabled state: enabled sends 0 and disabled sends
            // 1. Example: position 2 disabled sends RSS 3,1 and writes '1' at index 2. An AUTO
            // section follows its weight.
            if (sectionButtons[position].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                // manual 1, 2
                if (enabledSections[position] != 0) {
                    setSegmentChar(position, '0');
                    protocolHandler.sendRss(position + 1, 0);
                } else {
                    protocolHandler.sendRss(position + 1, 1);
                    setSegmentChar(position, '1');
                }
            } else {
                // auto mode
                if (sectionWeights[position] == 0) {
                    protocolHandler.sendRss(position + 1, 0);
                    setSegmentChar(position,'0');
                } else {
                    protocolHandler.sendRss(position + 1, 1);
                    setSegmentChar(position,'1');
                }
            }

            // Built from enabledSections, which this method does not change, so the display gets
            // the new state only once the controller reports it.
            StringBuilder segments = new StringBuilder();

            if (sectionCount == 1) {
                segments.append(enabledSections[0]);
                segments.append(enabledSections[0]);
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    segments.append(enabledSections[i]);
                }
            }

            if (rootView != null) {
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments.toString());
            }
            Log.i("1" + logTag, "onSetFollowLineSegments called, segment: " + segments.toString() + " sectionVales"+ Arrays.toString(enabledSections) + "is force active " + forceActive);
        }
    }

    /**
     * forceActive changes immediately and the commands follow 20 ms later. On: sections all on,
     * speed 100 and target pressure rangeB. Off: the stored code, master and semi-segmentation are
     * sent again. The Thread.sleep calls block the posting thread for 200 ms, and every exception
     * is swallowed.
     */
    @Override
    public void onMasterToggled(boolean state) {
        forceActive = state;
        final boolean finalState = state;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (getConnection() != null) {
                        if (finalState) {
                            if (sectionCount == 1) {
                                // One section needs sectionCount + 1 zeros so that the string has
                                // two characters, like the doubled single-section strings.
                                S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, repeatString(sectionCount + 1, "0"));
                            } else {
                                S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, repeatString(sectionCount, "0"));
                            }
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                                protocolHandler.sendExs(0);
                            }
                            protocolHandler.sendRms(1);
                            protocolHandler.sendSpd(100.0F);
                            Thread.sleep(100L);
                            protocolHandler.sendMss(sectionCount, repeatString(sectionCount, "1"));
                            Thread.sleep(100L);
                            int previous = (int) (BSCConfigurationSingleton.getInstance().getRangeB() * 100);
                            String padded = String.format("%04d", previous);
                            protocolHandler.sendReg(2);
                            protocolHandler.sendTap(BSCConfigurationSingleton.getInstance().getRangeB());
                        } else {
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100L);
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                                protocolHandler.sendExs(1);
                            }

                            String mode = "RMS0";
                            if (masterController.isMasterOn()) {
                                mode = "RMS1";
                                protocolHandler.sendRms(1);
                            } else {
                                protocolHandler.sendRms(0);
                            }

                            Log.i(logTag, "MASTER bscUpdate, : " + mode);
                            // The reset zeroes the target after forcing ends, matching the
                            // variant.
                            sendDelayedReset(10);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, semiSegments);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }, 20L);
    }

    /**
     * forceLocked changes immediately, and after 20 ms the commands follow. On: an unknown state
     * is treated as all sections enabled, then EXS 0, RMS 1, speed rangeD and the code are sent.
     * Off: the same restore sequence as onMasterToggled(false).
     */
    @Override
    public void onDisplayChanged(boolean state) {
        float rateD = (float) BSCConfigurationSingleton.getInstance().getRangeD();
        final boolean finalState = state;
        final float finalRateD = rateD;
        forceLocked = state;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (getConnection() != null) {
                        if (finalState) {
                            if (stateCode.contains("x")) {
                                masterController.setEnabledSections(sectionCount);
                                Log.i(logTag, "masterBSCHandler.setEnabledSections: " + sectionCount);
                                stateCode = repeatString(sectionCount, "1");
                            }

                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                                protocolHandler.sendExs(0);
                            }
                            protocolHandler.sendRms(1);
                            protocolHandler.sendSpd(finalRateD);
                            Thread.sleep(100L);
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100L);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, semiSegments);
                        } else {
                            protocolHandler.sendMss(sectionCount, stateCode);
                            Thread.sleep(100L);
                            if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                                protocolHandler.sendExs(1);
                            }

                            if (masterController.isMasterOn()) {
                                protocolHandler.sendRms(1);
                            } else {
                                protocolHandler.sendRms(0);
                            }

                            sendDelayedReset(10);
                            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, semiSegments);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }, 20L);
    }

    @Override
    public void onScaleChanged(float scale) {
        if (sectionsListener != null) {
            // Passes the new scale to the rate handler as its application rate.
            sectionsListener.setApplicationRate(scale);
        }
    }

    /**
     * Ignored in the force modes. On the first call with an unknown state, it assumes all sections
     * are enabled and sends the real code 100 ms later, built from enabledSections and
     * sectionWeights.
     */
    @Override
    public void setMasterEnabled(boolean enabled) {
        if (!(forceActive || forceLocked)) {
            masterController.setUserMasterState(enabled);
            if (stateCode.contains("x")) {
                masterController.setEnabledSections(sectionCount);
                Log.i(logTag, "masterBSCHandler.setEnabledSections: " + sectionCount);
                stateCode = repeatString(sectionCount, "1");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sendSegments();
                    }
                }, 100L);
            }

            if (sectionsListener != null) {
                sectionsListener.setEnabled(masterController.isMasterOn());
            }
        }
    }

    /**
     * BSC_PLUS gets the IPV/DPV buttons, and the pressure, flow and FLUXX variants get the rate
     * buttons. Any other variant leaves the buttons as they are.
     */
    public final void applyVariantMode() {
        if (variants == BSCVariants.BSC_PLUS) {
            setToggleState(false);
        } else if (variants == BSCVariants.BSC_PRESS || variants == BSCVariants.BSC_FLOW || variants == BSCVariants.FLUXX) {
            setToggleState(true);
        }
    }

    public enum CommandType {
        SECTION, PRESSURE, FLOW, DEFAULT
    }
}
