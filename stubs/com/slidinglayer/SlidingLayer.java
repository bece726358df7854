// Stand-in for the SlidingLayer library (com.slidinglayer.SlidingLayer), which no registry serves.
// Written from the project's callers (SlidingFunctionMenuView, SlidingViewMenuView): a panel that
// slides in from the right edge. When closed, only its offset strip stays on screen.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private static final long DURATION_MS = 300;

    public interface OnInteractListener {
        void onClosed();

        void onOpened();

        void onOpen();

        void onClose();
    }

    private final int touchSlop;
    private OnInteractListener listener;
    private boolean opened;
    private boolean slidingEnabled = true;
    private boolean openOnTap;
    private int offset;
    private float downX;
    private float downTranslation;
    private boolean dragging;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Width of the layer: pixels or a LayoutParams value (MATCH_PARENT, WRAP_CONTENT). */
    public void setLayerWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /** A tap on the closed layer opens it. */
    public void setOpenOnTapEnabled(boolean enabled) {
        openOnTap = enabled;
    }

    /** Pixels of the layer that stay visible while it is closed. */
    public void setOffsetDistance(int offset) {
        this.offset = offset;
        if (!opened) {
            setTranslationX(closedTranslation());
        }
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    /** Whether the layer is open. */
    public boolean isOpened() {
        return opened;
    }

    /** Opens the layer, animated if smooth. */
    public void openLayer(boolean smooth) {
        slide(true, smooth);
    }

    /** Closes the layer, animated if smooth. */
    public void closeLayer(boolean smooth) {
        slide(false, smooth);
    }

    /** Whether the layer can be dragged open or closed. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    private float closedTranslation() {
        return Math.max(0, getWidth() - offset);
    }

    private void slide(final boolean open, boolean smooth) {
        animate().cancel();
        opened = open;
        if (listener != null) {
            if (open) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (open) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        };
        float target = open ? 0 : closedTranslation();
        if (smooth) {
            animate().translationX(target).setDuration(DURATION_MS).withEndAction(done);
        } else {
            setTranslationX(target);
            done.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!opened) {
            setTranslationX(closedTranslation());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downTranslation = getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downTranslation = getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (slidingEnabled && (dragging || Math.abs(event.getRawX() - downX) > touchSlop)) {
                    dragging = true;
                    float x = downTranslation + event.getRawX() - downX;
                    setTranslationX(Math.min(closedTranslation(), Math.max(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A released drag settles open only when the layer sits less than halfway
                    // along its closed distance; this stub ignores how fast the finger moved,
                    // unlike the library's SlidingLayer, which also weighs the fling velocity when
                    // it picks the state.
                    slide(getTranslationX() < closedTranslation() / 2, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && openOnTap && !opened) {
                    slide(true, true);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
