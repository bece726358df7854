/*
 * A panel of manual coil buttons plus two timed automatic sequences, "up" and "down", that switch
 * hydraulic coils through ProtocolHandler.sendBhc. Holding a coil button records activeCoilId and
 * activeState, then starts a Timer that resends that state every 400 ms until release. Release
 * stops the timer, sends the off message and re-enables the buttons. Each sequence runs on a
 * worker thread that advances a 50 ms clock and posts UI updates through handler; these updates
 * switch on the current step's coil and switch off the previous one. A sequence that completes
 * enables the other sequence's button, and init must run first to load settings, coils and steps
 * before binding buttons and views.
 */
package hu.ralnovik.compoundcontrols.hydrauliccontrol;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CoilItem;
import unnamed.GaugeListener;
import unnamed.ProcessSetting;

public class HydraulicControlBlock extends LinearLayout {

    private static final String TAG = "HydraulicControlBlock";

    /**
     * Static, so every instance shares it; init sets it from the user settings and onResume
     * applies it.
     */
    public static int defaultVisibility = View.INVISIBLE;

    public ProtocolHandler protocolHandler;

    /**
     * The order of buttons here is only slot order; the coil each button drives comes from its
     * tag.
     */
    public List<Button> coilButtons = new ArrayList<>();
    public Button upButton;
    public Button downButton;
    public RelativeLayout upLayout;
    public RelativeLayout downLayout;
    public TextView upPercentText;
    public TextView downPercentText;
    public TextView upTimeText;
    public TextView downTimeText;
    public ImageView upImage;
    public ImageView downImage;
    public ProgressBar upProgressBar;
    public ProgressBar downProgressBar;

    public HydraulicCoilItemsHandler coilItemsHandler;

    /**
     * Parsed from settings and possibly null; an empty or null list keeps its start button hidden.
     */
    public List<ProcessSetting> upSteps;
    public List<ProcessSetting> downSteps;

    public AutomaticProcessListener listener = null;

    public int protocolType;

    public GaugeListener sessionHandler;

    /**
     * Returning false leaves the button's own touch handling in place. ACTION_CANCEL is treated
     * like release so an aborted gesture still switches the coil off.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // The tag is the coil type set in bindCoilButtons; only tagged buttons get this
            // listener.
            final int coilType = (int)((Button)v).getTag();

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "ACTION_DOWN event");
                    onCoilPressed(coilType);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "ACTION_UP event");
                    onCoilReleased(coilType);
                    break;
            }

            return false;
        }
    };

    /**
     * A value of -1 makes the timer task send nothing; activeState is the on/off value the timer
     * keeps resending.
     */
    public int activeCoilId = -1;
    public int activeState = 0;

    public Timer scheduler = null;
    /**
     * Guards creating and cancelling scheduler so repeated presses never run two timers at once.
     */
    public Object schedulerLock = new Object();

    public boolean settingsEnabled;

    /**
     * Written by a worker thread and read by runnables posted to the UI thread, hence volatile.
     */
    public volatile int upElapsed = 0;
    public volatile int downElapsed = 0;
    public int upTotal = 0;
    public int downTotal = 0;

    /**
     * Created during construction, so posted runnables run on the looper of the thread that built
     * the view.
     */
    public Handler handler = new Handler();

    public volatile int upActiveIndex = -1;
    public volatile int downActiveIndex = -1;

    public volatile boolean upRunning = false;
    public volatile boolean downRunning = false;

    /**
     * The button is shown only when upSteps is non-empty, which the get(0) calls below rely on.
     */
    public View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onProcessStarted();
            }

            upButton.setEnabled(false);
            upButton.setAlpha(0.5f);

            upElapsed = 0;
            upTotal = 0;
            upActiveIndex = -1;

            // For example, steps of 300 ms and 200 ms give upTotal 500.
            for(ProcessSetting step : upSteps) {
                upTotal += (step.durationMs);
            }

            upImage.setImageDrawable(getResources().getDrawable(upSteps.get(0).getCoil().getIconResource()));
            upTimeText.setText("0/" + upSteps.get(0).getDuration() + "ms");

            upRunning = true;
            // Clearing downRunning makes a running down sequence leave its loop at its next check.
            downRunning = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(upElapsed < upTotal && upRunning == true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        upElapsed += 50;

                        // The runnable reads upElapsed when it runs, not when it was posted, so it
                        // may show a later tick.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With upTotal 500 and upElapsed 350, percent is 350 * 100 / 500 =
                                // 70.
                                int percent = upElapsed * 100 / upTotal;

                                upProgressBar.setProgress(percent);
                                upPercentText.setText(percent + "%");

                                int elapsed = 0;
                                String time = "";
                                int backgroundImage = 0;
                                int activeIndex = -1;

                                // The last step whose start lies before upElapsed wins. With steps
                                // of 300 and 200 ms at 350 ms, the first step matches at 0, then
                                // the second at 300. That shows "50/200ms" and activates the
                                // second step's coil.
                                for(ProcessSetting step : upSteps) {
                                    if(upElapsed > elapsed) {
                                        backgroundImage = step.getCoil().getIconResource();
                                        time = (upElapsed - elapsed) + "/" + step.getDuration() + "ms";
                                        activeIndex = step.getCoil().getType();
                                    }

                                    elapsed += step.durationMs;
                                }

                                // When the step changes, the previous coil is switched off before
                                // the new one is switched on. onCoilActivated runs on every tick,
                                // so the on command repeats every 50 ms.
                                if(activeIndex != -1) {
                                    if(upActiveIndex != -1 && activeIndex != upActiveIndex) {
                                        onCoilReleased(upActiveIndex);
                                    }

                                    onCoilActivated(activeIndex);
                                    upActiveIndex = activeIndex;
                                }

                                upImage.setImageDrawable(getResources().getDrawable(backgroundImage));
                                upTimeText.setText(time);
                            }
                        });
                    }

                    // Only a run that reached its total enables the down button; a run stopped
                    // through upRunning does not.
                    if(upElapsed >= upTotal) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downButton.setEnabled(true);
                                downButton.setAlpha(1.0f);

                                downElapsed = 0;
                            }
                        });
                    }

                    // The last coil is switched off on the UI thread. This goes through
                    // onCoilReleased, which also stops the scheduler and re-enables the coil
                    // buttons.
                    if(upActiveIndex != -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onCoilReleased(upActiveIndex);
                            }
                        });
                    }

                    // Called on the worker thread, not the UI thread.
                    if(listener != null) {
                        listener.onProcessFinished();
                    }
                }
            }).start();
        }
    };

    /**
     * Mirrors upClickListener for downSteps: it stops any up run and, on completion, enables the
     * up button.
     */
    public View.OnClickListener downClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onProcessStarted();
            }

            downButton.setEnabled(false);
            downButton.setAlpha(0.5f);

            downElapsed = 0;
            downTotal = 0;
            downActiveIndex = -1;

            for(ProcessSetting step : downSteps) {
                downTotal += (step.durationMs);
            }

            downImage.setImageDrawable(getResources().getDrawable(downSteps.get(0).getCoil().getIconResource()));
            downTimeText.setText("0/" + downSteps.get(0).getDuration() + "ms");

            upRunning = false;
            downRunning = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(downElapsed < downTotal && downRunning) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        downElapsed += 50;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With downTotal 500 and downElapsed 350, percent is 70.
                                int percent = downElapsed * 100 / downTotal;

                                downProgressBar.setProgress(percent);
                                downPercentText.setText(percent + "%");

                                int elapsed = 0;
                                String time = "";
                                int backgroundImage = 0;
                                int activeIndex = -1;

                                // As in the up sequence, the last step started before downElapsed
                                // supplies the icon, the time text and the active coil.
                                for(ProcessSetting step : downSteps) {
                                    if(downElapsed > elapsed) {
                                        backgroundImage = step.getCoil().getIconResource();
                                        time = (downElapsed - elapsed) + "/" + step.getDuration() + "ms";
                                        activeIndex = step.getCoil().getType();
                                    }

                                    elapsed += step.durationMs;
                                }

                                if(activeIndex != -1) {
                                    if(downActiveIndex != -1 && activeIndex != downActiveIndex) {
                                        onCoilReleased(downActiveIndex);
                                    }

                                    onCoilActivated(activeIndex);
                                    downActiveIndex = activeIndex;
                                }

                                downImage.setImageDrawable(getResources().getDrawable(backgroundImage));
                                downTimeText.setText(time);
                            }
                        });
                    }

                    // Only a completed run enables the up button.
                    if(downElapsed >= downTotal) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                upButton.setEnabled(true);
                                upButton.setAlpha(1.0f);

                                upElapsed = 0;
                            }
                        });
                    }

                    if(downActiveIndex != -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onCoilReleased(downActiveIndex);
                            }
                        });
                    }

                    if(listener != null) {
                        listener.onProcessFinished();
                    }
                }
            }).start();
        }
    };

    public HydraulicControlBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * The command string is only logged; the first on message is sent by the scheduler, which
     * starts with no delay. coilType indexes HydraulicCoilType.values(), so an out-of-range type
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void onCoilPressed(int coilType) {
        Log.i(TAG, "actionDownEvent " + HydraulicCoilType.values()[coilType]);

        //Send the message to RS
        CoilItem valve = coilItemsHandler.findByType(coilType);

        String command = "RS2HC" + valve.getCoilId() + ",1";
        Log.i(TAG, "command: " + command);

        activeCoilId = valve.getCoilId();
        activeState = 1;

        startScheduler();
        disableOtherCoilButtons(coilType);
    }

    public final void onCoilReleased(int coilType) {
        // Stopping first keeps the timer from resending the on state after the off message below.
        stopScheduler();

        Log.i(TAG, "actionUpEvent " + HydraulicCoilType.values()[coilType]);

        //Send the message to RS
        CoilItem valve = coilItemsHandler.findByType(coilType);

        String command = "RS2HC" + valve.getCoilId() + ",0";
        Log.i(TAG, "command: " + command);

        //Send the coil off message
        protocolHandler.sendBhc(valve.getCoilId(), 0);

        enableAvailableCoilButtons();
    }

    /**
     * Unlike onCoilPressed, this sends the on message once and starts no scheduler; the sequences
     * call it on every tick instead.
     */
    public final void onCoilActivated(int coilType) {
        Log.i(TAG, "actionDownEvent " + HydraulicCoilType.values()[coilType]);

        //Send the message to RS
        CoilItem valve = coilItemsHandler.findByType(coilType);

        String command = "RS2HC" + valve.getCoilId() + ",1";
        Log.i(TAG, "command: " + command);

        protocolHandler.sendBhc(valve.getCoilId(), 1);
    }

    public void onLayoutChanged() {

    }

    public void onCommandReceived(String value) {
        //Do nothing
    }

    /**
     * Untagged buttons throw when their null tag is unboxed, and the empty catch skips them.
     */
    public final void disableOtherCoilButtons(int exceptCoilType) {
        for(Button b : coilButtons) {
            try {
                if((int)b.getTag() != exceptCoilType) {
                    b.setEnabled(false);
                }
            } catch(Exception ex) {

            }
        }
    }

    /**
     * Only buttons whose coil is enabled are re-enabled; any exception for a button skips just
     * that button.
     */
    public final void enableAvailableCoilButtons() {
        for(Button b : coilButtons) {
            try {
                final CoilItem coilItem = coilItemsHandler.findByType((int)b.getTag());

                if(coilItem.isEnabled() == true) {
                    b.setEnabled(true);
                }
            } catch(Exception ex) {

            }
        }
    }

    /**
     * Stops the timer and drops view references, after which methods using these fields fail. The
     * gc call only requests a collection.
     */
    public void release() {
        stopScheduler();

        coilButtons.clear();
        coilButtons = null;

        upButton = null;
        downButton = null;
        upLayout = null;
        downLayout = null;
        upPercentText = null;
        downPercentText = null;
        upTimeText = null;
        downTimeText = null;
        upImage = null;
        downImage = null;
        upProgressBar = null;
        downProgressBar = null;

        coilItemsHandler = null;

        Runtime.getRuntime().gc();
    }

    public View getFirstPanel() {
        return (LinearLayout)findViewById(R.id.hydraulicCoils1Container);
    }

    public View getSecondPanel() {
        return (LinearLayout)findViewById(R.id.hydraulicCoils2Container);
    }

    public View getThirdPanel() {
        return (LinearLayout)findViewById(R.id.hydraulicCoils3Container);
    }

    /**
     * The order matters here. bindCoilButtons needs coilItemsHandler, and bindViews uses upSteps
     * and downSteps to decide which automatic controls to show.
     */
    public final void init(Context context) {
        Log.i(TAG, "init called");

        protocolType = ProtocolHandler.getSystemProtocol();
        protocolHandler = new ProtocolHandler(protocolType);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hydraulic_control_block, this, true);

        settingsEnabled = UserSettingsSingleton.getInstance().isHydraulicControlState();
        // Settings choose VISIBLE or GONE; onResume applies this value.
        defaultVisibility = settingsEnabled ? View.VISIBLE : View.GONE;

        coilItemsHandler = new HydraulicCoilItemsHandler(UserSettingsSingleton.getInstance().getHydraulicControlConfig());

        bindCoilButtons();

        upSteps = HydraulicAutomaticProcessHandler.importSettings(UserSettingsSingleton.getInstance().getHydraulicAutomationOpenConfig());
        downSteps = HydraulicAutomaticProcessHandler.importSettings(UserSettingsSingleton.getInstance().getHydraulicAutomationCloseConfig());

        bindViews();
    }

    /**
     * Both start buttons and their layouts are hidden first and shown only when their step list is
     * non-empty, which keeps the click listeners' get(0) calls reachable only with steps present.
     */
    public final void bindViews() {
        upButton = (Button)findViewById(R.id.autoDownBtn);
        upButton.setVisibility(GONE);
        upButton.setOnClickListener(upClickListener);

        downButton = (Button)findViewById(R.id.autoDownBackBtn);
        downButton.setVisibility(GONE);
        downButton.setOnClickListener(downClickListener);

        upLayout = (RelativeLayout) findViewById(R.id.upLayout);
        upLayout.setVisibility(GONE);

        downLayout = (RelativeLayout) findViewById(R.id.downLayout);
        downLayout.setVisibility(GONE);

        upPercentText = (TextView)findViewById(R.id.upPercent);
        downPercentText = (TextView)findViewById(R.id.downPercent);

        upTimeText = (TextView)findViewById(R.id.upTimeText);
        downTimeText = (TextView)findViewById(R.id.downTimeText);

        upImage = (ImageView)findViewById(R.id.upIcon);
        downImage = (ImageView)findViewById(R.id.downIcon);

        upProgressBar = (ProgressBar)findViewById(R.id.upProgressBar);
        downProgressBar = (ProgressBar)findViewById(R.id.downProgressBar);

        if(upSteps != null && upSteps.size() > 0) {
            upButton.setVisibility(VISIBLE);
            upLayout.setVisibility(VISIBLE);
        }

        if(downSteps != null && downSteps.size() > 0) {
            downButton.setVisibility(VISIBLE);
            downLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Enabled coils fill the 18 buttons in order, skipping disabled ones, so a slot index need not
     * equal a coil type. Unused slots keep their layout visibility and get no tag or touch
     * listener.
     */
    public final void bindCoilButtons() {
        coilButtons = new ArrayList<>();

        coilButtons.add((Button)findViewById(R.id.coil01));
        coilButtons.add((Button)findViewById(R.id.coil02));
        coilButtons.add((Button)findViewById(R.id.coil03));
        coilButtons.add((Button)findViewById(R.id.coil04));
        coilButtons.add((Button)findViewById(R.id.coil05));
        coilButtons.add((Button)findViewById(R.id.coil06));
        coilButtons.add((Button)findViewById(R.id.coil07));
        coilButtons.add((Button)findViewById(R.id.coil08));
        coilButtons.add((Button)findViewById(R.id.coil09));

        coilButtons.add((Button)findViewById(R.id.c01));
        coilButtons.add((Button)findViewById(R.id.c02));
        coilButtons.add((Button)findViewById(R.id.c03));
        coilButtons.add((Button)findViewById(R.id.c04));
        coilButtons.add((Button)findViewById(R.id.c05));
        coilButtons.add((Button)findViewById(R.id.c06));
        coilButtons.add((Button)findViewById(R.id.c07));
        coilButtons.add((Button)findViewById(R.id.c08));
        coilButtons.add((Button)findViewById(R.id.c09));

        int i = 0;

        for(CoilItem id : coilItemsHandler.getValves()) {
            if(id.isEnabled() == false) {
                continue;
            }

            coilButtons.get(i).setVisibility(View.VISIBLE);

            coilButtons.get(i).setTag(id.getType());
            coilButtons.get(i).setOnTouchListener(touchListener);

            coilButtons.get(i).setBackgroundResource(HydraulicCoilItemsHandler.getBackgroundImageResourceByType(id.getType()));

            i++;
        }
    }

    /**
     * True when either sequence has at least one step.
     */
    public boolean hasSteps() {
        if((upSteps != null && upSteps.size() > 0) || (downSteps != null && downSteps.size() > 0)) {
            return true;
        }

        return false;
    }

    /**
     * The worker loops notice the cleared flags at their next check and then report
     * onProcessFinished again, so the listener can hear it twice.
     */
    public void stopAutomaticProcess() {
        upRunning = false;
        downRunning = false;

        if(listener != null) {
            listener.onProcessFinished();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        FileLog.i(TAG, "onDetachedFromWindow called");

        if(sessionHandler != null) {
            sessionHandler.onDetachedFromWindow();
        }

        // Hidden on detach; onResume sets defaultVisibility again.
        setVisibility(View.INVISIBLE);
    }

    /**
     * The coil handler is rebuilt from current settings, but button slots and tags keep what
     * bindCoilButtons assigned during init.
     */
    public void onResume() {
        Log.i(TAG, "onResume called");

        setVisibility(defaultVisibility);

        coilItemsHandler = new HydraulicCoilItemsHandler(UserSettingsSingleton.getInstance().getHydraulicControlConfig());
    }

    public void setListener(AutomaticProcessListener l) {
        listener = l;
    }

    /**
     * Starts sending at once and repeats every 400 ms on the Timer's own thread, while
     * activeCoilId is set.
     */
    public final void startScheduler() {
        synchronized (schedulerLock) {
            if(scheduler == null) {
                scheduler = new Timer();

                scheduler.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(activeCoilId != -1) {
                            protocolHandler.sendBhc(activeCoilId, activeState);
                        }
                    }
                }, 0, 400);
                FileLog.i(TAG, "Scheduler started. Timer instance: " + scheduler.toString());
            }
        }
    }

    /**
     * The canceled Timer cannot schedule again, so it is dropped to let the next startScheduler
     * create a new one.
     */
    public final void stopScheduler() {
        synchronized (schedulerLock) {
            if(scheduler != null) {
                FileLog.i(TAG, "Scheduler stopped. Timer instance: " + scheduler.toString());

                scheduler.cancel();
                scheduler.purge();
                scheduler = null;
            }
        }
    }

    /**
     * onProcessStarted comes from a click on the UI thread. onProcessFinished may come from a
     * worker thread or from a stopAutomaticProcess caller.
     */
    public interface AutomaticProcessListener extends EventListener {
        void onProcessStarted();
        void onProcessFinished();
    }
}
