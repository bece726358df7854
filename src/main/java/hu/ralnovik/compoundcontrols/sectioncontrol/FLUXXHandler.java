/*
 * Drives a row of section buttons for a FLUXX device. Button and activation changes become
 * follow-line segment strings sent through S3GlobalDefinitions, and they start or stop a streaming
 * session that sends configuration, a start or pause command, and periodic sensor queries as
 * FLUXXMessage strings. Replies are parsed on the UI handler, and an S1 reply carries a remote
 * state that enables or disables the whole row through applyRemoteState and setEnabledState. The
 * per-button states array (0 or 1) and each button's mode decide what every view shows. onAttach
 * registers chainKey and creates the FluxxSession that callbacks report to, and onDetach removes
 * chainKey and stops polling.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import hu.ralnovik.R;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.sectioncontrol.AbstractSectionControlButton.ButtonModeState;
import hu.ralnovik.compoundcontrols.sectioncontrol.AbstractSectionControlButton.ButtonViewState;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.mcu.FLUXXMessage;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.CableErrorDialog;
import unnamed.CalculatorObserver;
import unnamed.FluxxSession;
import unnamed.SectionValueListener;

public class FLUXXHandler extends AbstractSectionControlHandler implements SectionValueListener {

    /**
     * Static, so every handler instance shares this one lock; it guards creating and cancelling
     * pollTimer so two timers can't be started at once.
     */
    public static final Object LOCK = new Object();

    /**
     * Filled from the fourth field of an S1 reply; any value above zero disables the row in
     * applyRemoteState.
     */
    public int remoteState;
    public int measuredValue;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and
     * incoming messages are handled there.
     */
    public Handler uiHandler = new Handler();
    /**
     * Null whenever no polling is running; read and written only under LOCK.
     */
    public Timer pollTimer = null;
    /**
     * Nav buttons are set up, and their clicks forwarded, only while this is 2.
     */
    public int pageMode = 2;
    /**
     * The mode the next all-buttons click applies; after each click it flips between AUTO and
     * MANUAL2.
     */
    public ButtonModeState buttonMode = ButtonModeState.MANUAL2;
    /**
     * Registered with CalculatorChain in onAttach; its class is the key that sendSensorQuery reads
     * a value with.
     */
    public CalculatorObserver chainKey = new CalculatorObserver();

    /**
     * Gives every button the pending mode and sends two characters per button, "11" for AUTO and
     * "00" otherwise, so three buttons in AUTO send "111111". The nav button ends up selected only
     * when the applied mode was not AUTO.
     */
    public View.OnClickListener allButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String allSections = "";
            for (int i = 0; i < buttonCount; i++) {
                buttons[i].setModeState(buttonMode);
                buttons[i].refresh();
                if (buttonMode == ButtonModeState.AUTO) {
                    allSections +="11";
                    navButton.setSelected(false);
                } else {
                    allSections +="00";
                    navButton.setSelected(true);
                }
            }
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, allSections);
            if (buttonMode == ButtonModeState.AUTO){
                buttonMode = ButtonModeState.MANUAL2;
            } else {
                buttonMode = ButtonModeState.AUTO;
            }

            // When no default pattern exists yet, one is built from "1" and the button count, then
            // applied; applyButtonPattern changes views only while active.
            if (defaultPattern.isEmpty()) {
                defaultPattern = repeatPattern(buttonCount,"1");
            }
            applyButtonPattern(defaultPattern);
        }

    };

    /**
     * While true, setStreaming returns at once, so enabling or disabling the row sends no start or
     * pause and leaves the poll timer alone.
     */
    public boolean suppressUpdates = false;
    /**
     * Starts at -1, so the first remote state received, including 0, is always applied.
     */
    public int lastRemoteState = -1;

    /**
     * The two-character semi-segmentation value reflects the state before the toggle: an off
     * section sends "11" and an on section sends "00". Only non-AUTO buttons flip their state
     * here. Switching one on starts streaming only while active, and switching the last one off
     * pauses it.
     */
    @Override
    public void toggleSegment(int n) {
        String newStr = "";
        if (states[n] == 0) {
            newStr +="11";
        } else {
            newStr +="00";
        }

        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, newStr);

        // Semi - Semi váltás
        if (buttons[n].getModeState() != ButtonModeState.AUTO) {
            if (states[n] == 0) {
                states[n] = 1;
                if (active) {
                    buttons[n].setViewState(ButtonViewState.ON);
                    setStreaming(true);
                } else {
                    buttons[n].setViewState(ButtonViewState.DISABLED);
                }
            } else {
                states[n] = 0;
                buttons[n].setViewState(ButtonViewState.OFF);
                if (!anySectionOn()) {
                    setStreaming(false);
                }
            }
        }

        // One digit per button, so states {1,0,1} give "101".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buttonCount; i++) {
            sb.append(states[i]);
        }

        // The segment string is sent, and onSegmentsChanged is called, only when it differs from
        // the last one sent.
        if (!sb.toString().equals(lastSegments)) {
            lastSegments = sb.toString();
            S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE,sb.toString());
            onSegmentsChanged();
        }


    }

    @Override
    public void setPageMode(int mode) {
        this.pageMode = mode;
        // Rerun because setupNavButtons acts only when pageMode is 2.
        setupNavButtons();
    }

    /**
     * setStreaming(active) runs before any view changes, so enabling first sends configuration and
     * start and begins polling, while disabling sends pause and stops polling. Activating builds
     * all ones and all zeros, for example "111" and "000" for three buttons. Deactivating copies
     * the current states and marks AUTO buttons with 1, so states {1,0} with modes {AUTO, MANUAL2}
     * give "10" and "10".
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        String newStr = "";
        String oldStr = "";

        setStreaming(active);

        if (active) {
            for (int i = 0; i < buttonCount; i++) {
                newStr += 1; // Minden aktivba tesszük
                oldStr += 0;
            }
        } else {
            for (int i = 0; i < buttonCount; i++) {
                newStr += states[i]; // Bekapcsoljuk a jelenlegi állapotot
                if (buttons[i].getModeState() != ButtonModeState.AUTO) {
                    oldStr += 0;
                } else {
                    oldStr += 1;
                }

            }
        }

        final String newSectionStr = newStr;

        if (active) {
            for (int i = 0; i < buttonCount; i++) {
                buttons[i].setViewState(ButtonViewState.ON);
            }
        } else {
            for (int i = 0; i < buttonCount; i++) {
                // Reads the field as super.setActive left it, not the parameter. When the field is
                // false, manual buttons that were on show DISABLED and all others OFF. When it is
                // true, only manual buttons that are off are set to OFF.
                if (!this.active) {
                    if ((buttons[i].getModeState() != ButtonModeState.AUTO && states[i] == 1)) {
                        // Ha az előző állapot be volt kapcsolva
                        buttons[i].setViewState(ButtonViewState.DISABLED);
                    } else {
                        buttons[i].setViewState(ButtonViewState.OFF);
                    }
                } else {
                    if (buttons[i].getModeState() != ButtonModeState.AUTO && states[i] == 0) {
                        // Ha az előző állapot ki van kapcsolva
                        buttons[i].setViewState(ButtonViewState.OFF);
                    }
                }
            }
        }

        // The semi-segmentation string is sent now and the segment string 100 ms later on the main
        // looper, so they always go out in that order with a gap between them.
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, oldStr);
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, newSectionStr);
            }
        },100);
        String debugSummary = newSectionStr + " " + oldStr;
    }

    @Override
    public void onLevelChanged(float newValue) {
        if (fluxxListener != null) {
            fluxxListener.setLevel(newValue);
        }
    }

    @Override
    public void onPositionChanged(float newValue, float error) {
        if (sectionListener != null) {
            sectionListener.onPositionChanged(newValue, error);
        }
    }

    /**
     * A repeat of the last remote state is ignored. A positive value disables the relay controller
     * and the buttons, and zero or below re-enables them. suppressUpdates is held true around
     * setEnabledState so its many setStreaming calls send nothing.
     */
    public void applyRemoteState(int remoteState) {
        if (lastRemoteState == remoteState) return;
        if (remoteState > 0) {
            relayController.setEnabled(false);
            suppressUpdates = true;
            setEnabledState(false);
        } else {
            relayController.setEnabled(true);
            suppressUpdates = true;
            setEnabledState(true);
        }
        lastRemoteState = remoteState;
        suppressUpdates = false;
    }

    /**
     * Runs on the Timer thread every 300 ms. Both values are truncated to int and zero-padded to
     * four digits, so 12 and 345 give "S1_08_0012_0345_;". Values above 9999 print in full and
     * widen the field.
     */
    public final void sendSensorQuery() {
        int sensorValue = (int) CalculatorChain.getInstance().getCalculatorValue(chainKey.getClass());
        measuredValue = (int) UserSettingsSingleton.getInstance().getMeasuredValue();
        FLUXXMessage message = FLUXXMessage.make(String.format("S1_08_%04d_%04d_;", sensorValue,measuredValue));
        message.send();
    }

    public final void sendConfiguration() {
        // Width is scaled by 100 and truncated, so 2.5 becomes 250 and is sent as "0250".
        int sectionWidth = (int)(UserSettingsSingleton.getInstance().getSectionWidth() * 100);
        int routeDistance = UserSettingsSingleton.getInstance().getRouteDistance();
        int sensorDrop = (int)UserSettingsSingleton.getInstance().getSensorDrop();
        boolean hasTurningCorrection = UserSettingsSingleton.getInstance().hasTurningCorrection();
        FLUXXMessage message = FLUXXMessage.make(String.format("S0_10_%04d_%04d_%02d_;", sectionWidth, routeDistance, sensorDrop));
        message.send();
        String message2 = hasTurningCorrection ? "S5_01_1_;" : "S5_01_0_;";
        // The pause blocks the calling thread for 100 ms between the two sends. An interrupt only
        // prints a trace, and the second message is still sent.
        try{
            Thread.sleep(100);
        }catch (InterruptedException ie){
            ie.printStackTrace();
        }
        FLUXXMessage m2 = FLUXXMessage.make(message2);

        m2.send();
    }

    /**
     * Every call sends its messages again, even if streaming is already on or off. Only the timer
     * is guarded against doubling. Enabling also carries sendConfiguration's 100 ms pause.
     */
    public final void setStreaming(boolean enabled) {
        if (suppressUpdates) return;
        if(enabled) {
            sendConfiguration();

            FLUXXMessage message = FLUXXMessage.make("S3_06_START1_;");
            message.send();

            startPolling();
        }else{
            FLUXXMessage message = FLUXXMessage.make("S4_05_PAUSE_;");
            message.send();
            stopPolling();
        }
    }

    /**
     * Does nothing if a timer is already running; otherwise the first query goes out after 300 ms
     * and then every 300 ms on the Timer's own thread.
     */
    public final void startPolling() {
        synchronized (LOCK) {
            if (pollTimer == null) {
                pollTimer = new Timer();
                pollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendSensorQuery();
                    }
                },300,300);
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startPolling
     * creates a fresh one.
     */
    public final void stopPolling() {
        synchronized (LOCK) {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
        }
    }

    /**
     * Acts only for the FLUXX variant at page mode 2. The drawable is set with the Lollipop-level
     * API on newer devices and with the older calls below that. The click listeners check pageMode
     * again at click time, since it can change after setup.
     */
    public final void setupNavButtons() {
        if (variant == BSCVariants.FLUXX && pageMode == 2) {
            Button navPrev = (Button) rootView.findViewById(R.id.btnSCNavPrev);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navPrev.setBackground(context.getDrawable(R.drawable.ic_btn_nav_prew));
            } else {
                navPrev.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_nav_prew));
            }
            navPrev.setVisibility(View.VISIBLE);
            navPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageMode == 2) {
                        if (fluxxListener != null) {
                            fluxxListener.previousPage();
                        }
                    }
                }
            });

            Button navNext = (Button) rootView.findViewById(R.id.btnSCNavNext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navNext.setBackground(context.getDrawable(R.drawable.ic_btn_nav_next));
            } else {
                navNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_btn_nav_next));
            }
            navNext.setVisibility(View.VISIBLE);
            navNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageMode == 2) {
                        if (fluxxListener != null) {
                            fluxxListener.nextPage();
                        }
                    }
                }
            });
        }
    }

    /* * * * * * Callbacks * * * * * */

    @Override
    public void onOffsetChanged(float newValue, float error) {
        if (sectionListener != null) {
            sectionListener.onOffsetChanged(newValue, error);
        }
    }


    /**
     * Configuration is sent before chainKey is registered and before the FluxxSession is created.
     * The session receives this handler as its listener, and onMessageReceived and the nav clicks
     * report to it.
     */
    @Override
    public void onAttach() {
        sendConfiguration();
        CalculatorChain.getInstance().addCalculator(chainKey);

        fluxxListener = new FluxxSession();
        fluxxListener.setListener(this);

        // A fixed two-character value, whatever the button count.
        pattern = "00"; // Alapból mindet nem követjük.

        navButton.setVisibility(View.VISIBLE);
        navButton.setOnClickListener(allButtonsClickListener);
        setupNavButtons();
    }

    @Override
    public void onScaleChanged(float newValue) {
        if (sectionListener != null) {
            sectionListener.onScaleChanged(newValue);
        }
    }

    @Override
    public void onVelocityChanged(float newValue) {
        if (sectionListener != null) {
            sectionListener.onVelocityChanged(newValue);
        }
    }

    @Override
    public void onAngleChanged(float newValue) {
        if (sectionListener != null) {
            sectionListener.onAngleChanged(newValue);
        }
    }

    @Override
    public void sendFollowLineState() {
        // Only the first button's mode decides the value sent.
        String newStr = (buttons[0].getModeState() == ButtonModeState.AUTO) ? "11" : "00";
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, newStr);
    }

    /**
     * The pattern is stored even while inactive but is applied only while active, and it must have
     * at least buttonCount characters. AUTO buttons follow it: '0' turns the state off and any
     * other character turns it on, each change calling setStreaming at once. For "10" with two
     * AUTO buttons in states {0,1}, button 0 starts streaming and then button 1 pauses it. Manual
     * buttons keep their state and only swap between ON and DETECT.
     */
    @Override
    public void applyButtonPattern(String pattern) {
        this.pattern = pattern;
        char[] patternArray = pattern.toCharArray();
        if (active) {
            for (int i=0; i<buttonCount; i++) {
                if (patternArray[i] == '0') {
                    // Ki kell kapcsolni
                    if (buttons[i].getModeState() == ButtonModeState.AUTO) {
                        buttons[i].setViewState(ButtonViewState.OFF);
                        if (states[i] != 0) {
                            setStreaming(false);
                            states[i] = 0;
                        }
                    } else {
                        if (buttons[i].getViewState() == ButtonViewState.ON) {
                            buttons[i].setViewState(ButtonViewState.DETECT);
                        }
                    }
                } else {
                    // Be kell kapcsolni
                    if (buttons[i].getModeState() == ButtonModeState.AUTO) {
                        buttons[i].setViewState(ButtonViewState.ON);
                        if (states[i] != 1) {
                            setStreaming(true);
                            states[i] = 1;
                        }
                    } else {
                        if (buttons[i].getViewState() == ButtonViewState.DETECT) {
                            buttons[i].setViewState(ButtonViewState.ON);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(final String message) {
        // Parsing and every view change it triggers run on uiHandler's looper, not the caller's
        // thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Splitting on '_' turns "S1_30_75_0_;" into angle 30, percentage 75 and
                    // remote state 0. A missing or non-numeric field throws, is printed, and skips
                    // the rest of that message. Unknown tags are ignored.
                    String[] parts = message.split("_");
                    int value;
                    if (parts.length > 0) {
                        switch (parts[0]) {
                            case "S1":
                                value = Integer.valueOf(parts[1]);
                                final int percentage = Integer.valueOf(parts[2]);
                                remoteState = Integer.valueOf(parts[3]);
                                if(fluxxListener != null) {
                                    fluxxListener.setPercentage(percentage);
                                }

                                applyRemoteState(remoteState);

                                onAngleChanged(value);

                                break;
                            case "S3":
                                value = Integer.valueOf(parts[1]);
                                if (fluxxListener != null) {
                                    fluxxListener.setStatus(value);
                                }
                                break;
                            case "S4":
                                value = Integer.valueOf(parts[1]);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showCableError() {
        super.showCableError();
        new CableErrorDialog(context, "Please check the cable connection between FLUXX and MG-Node!", context.getString(R.string.dontShowAgain)).show();
    }
    /**
     * AUTO buttons follow enabledState in both state and view. Manual buttons keep their state,
     * and their view shows ON, DISABLED or OFF. Each button calls setStreaming in turn, so the
     * last button in index order decides whether streaming ends up on.
     */
    @Override
    public void setEnabledState(boolean enabledState) {
        active = enabledState;

        for (int i=0; i<buttonCount; i++) {
            if (buttons[i].getModeState() == ButtonModeState.AUTO) {
                if (enabledState) {
                    states[i] = 1;
                    buttons[i].setViewState(ButtonViewState.ON);
                    setStreaming(true);
                } else {
                    states[i] = 0;
                    buttons[i].setViewState(ButtonViewState.OFF);
                    setStreaming(false);
                }
            } else {
                if (states[i] == 1 && !enabledState) {
                    buttons[i].setViewState(ButtonViewState.DISABLED);
                    setStreaming(false);
                } else if (states[i] == 1 && enabledState) {
                    buttons[i].setViewState(ButtonViewState.ON);
                    setStreaming(true);
                } else if (states[i] == 0) {
                    buttons[i].setViewState(ButtonViewState.OFF);
                    if (!anySectionOn()) {
                        setStreaming(false);
                    }
                }
            }
        }
    }

    /**
     * A linear scan that stops at the first section with state 1; with no buttons it returns
     * false.
     */
    private boolean anySectionOn() {
        for (int i = 0; i < buttonCount; i++) {
            if (states[i] == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Disabling pauses streaming and stops polling through setStreaming, unless updates are
        // suppressed or there are no buttons.
        setEnabledState(false);
    }

    @Override
    public void onDetach() {
        // Polling is stopped here directly, so the timer ends even if streaming was never paused.
        CalculatorChain.getInstance().removeCalculator(chainKey);
        stopPolling();
    }
}
