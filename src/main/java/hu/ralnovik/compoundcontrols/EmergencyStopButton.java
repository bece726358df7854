/*
 * Wraps an emergency stop button with a round indicator that blinks between two drawables while
 * the control is shown. A Timer fires every 750 ms on its own thread and posts each color flip to
 * the main looper, since the views may only be changed there. timerLock guards the timer field so
 * at most one timer exists, and the window attach callbacks pause blinking on detach and resume it
 * on reattach. Presses go to one EmergencyStopListener set from outside.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;

import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

public class EmergencyStopButton extends LinearLayout implements View.OnAttachStateChangeListener {

    public Button stopButton;
    public RelativeLayout stopIndicator;
    public EmergencyStopListener stopListener = null;
    public Timer blinkTimer = null;
    /**
     * True when blinking was running at detach and should restart on the next attach.
     */
    private boolean resumeBlinking = false;
    public Object timerLock = new Object();

    public EmergencyStopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.emergency_stop_layout, this, true);

        stopButton = findViewById(R.id.tractorStopButton);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stopListener != null)
                    stopListener.onStopPressed();
            }
        });

        stopIndicator = findViewById(R.id.stopButton);
        // The tag holds the current color name and is read by each blink tick; it starts as
        // "YELLOW", so the first tick switches to orange.
        stopIndicator.setTag("YELLOW");
    }

    public void setStopListener(EmergencyStopListener listener) {
        stopListener = listener;
    }

    public void showStopButton() {
        this.setVisibility(VISIBLE);
        startBlinking();
    }

    /**
     * Clearing resumeBlinking means a hidden button does not start blinking again if it is later
     * reattached.
     */
    public void hideStopButton() {
        this.setVisibility(GONE);
        resumeBlinking = false;
        stopBlinking();
    }

    /**
     * The null check inside the lock makes a repeat call do nothing while a timer is already
     * running.
     */
    public final void startBlinking() {
        synchronized (timerLock) {
            if (blinkTimer == null) {
                blinkTimer = new Timer();
                // The first tick runs at once, then every 750 ms.
                blinkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String flipString = stopIndicator.getTag().toString();

                                // Each tick flips between the two drawables and updates the tag to
                                // match, so the colors alternate every 750 ms.
                                if (flipString.contains("ORANGE")) {
                                    stopIndicator.setBackground(getResources().getDrawable(R.drawable.ellipse_feelou_faintyellow));
                                    stopIndicator.setTag("YELLOW");
                                } else {
                                    stopIndicator.setBackground(getResources().getDrawable(R.drawable.ellipse_feelou_orange));
                                    stopIndicator.setTag("ORANGE");
                                }
                            }
                        });
                    }
                }, 0, 750);
                FileLog.i("EmergencyStopButton", "Scheduler started. Timer instance: " + blinkTimer.toString());
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let startBlinking
     * create a new one.
     */
    public final void stopBlinking() {
        synchronized (timerLock) {
            if (blinkTimer != null) {
                FileLog.i("EmergencyStopButton", "Scheduler stopped. Timer instance: " + blinkTimer.toString());
                blinkTimer.cancel();
                blinkTimer.purge();
                blinkTimer = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeBlinking) {
            resumeBlinking = false;
            startBlinking();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether a timer was running before stopping it, so no timer keeps ticking while
        // the view is off the window.
        resumeBlinking = blinkTimer != null;
        stopBlinking();
        super.onDetachedFromWindow();
    }

    /**
     * These callbacks act on whichever view they are registered on, showing it on attach and
     * hiding it on detach.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        v.setVisibility(VISIBLE);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.setVisibility(GONE);
    }

    public interface EmergencyStopListener extends EventListener {
        void onStopPressed();
    }
}
