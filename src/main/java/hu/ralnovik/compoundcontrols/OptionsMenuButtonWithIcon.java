/*
 * Builds a two-layer menu button from an inflated layout: a labelled button and an icon over a top
 * layer and a bottom layer. All four child views get the same touch handling. A press swaps in
 * pressed backgrounds for 150 ms, and a release calls the stored click listener, guarded so that
 * clicks must be at least 500 ms apart. This layout's platform click handling is bypassed, because
 * setOnClickListener only stores the listener for those touch handlers. Label and icon come either
 * from XML attributes or from resource ids.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.ButtonWithIconAttrs;

public class OptionsMenuButtonWithIcon extends LinearLayout
{
    public Context context;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public Button button;
    public ImageView icon;
    public View.OnClickListener clickListener;
    public String logTag = "OptionMenuButtonWithIcon";
    public String label;
    public Drawable iconDrawable;

    /**
     * Set while a click is being debounced; a delayed task clears it 500 ms after the click that
     * set it.
     */
    public boolean mClickGuard = false;

    public OptionsMenuButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Index 1 of the attribute array holds the label and index 0 the icon; the array is
        // recycled only after both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, ButtonWithIconAttrs.ATTRS, 0, 0);
        this.label = a.getString(1);
        this.iconDrawable = a.getDrawable(0);
        a.recycle();

        initViews();
    }

    /**
     * Both ids are unboxed when the resources are looked up, so a null id throws before any view
     * is built.
     */
    public OptionsMenuButtonWithIcon(Context context, Integer label, Integer icon) {
        super(context);

        this.context = context;
        this.label = context.getResources().getString(label);
        this.iconDrawable = context.getResources().getDrawable(icon);

        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout inside this view, so the findViewById
        // calls below search its children.
        inflater.inflate(R.layout.two_layer_button, this, true);

        this.topLayout = (RelativeLayout)findViewById(R.id.buttonTopLayout);
        this.topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(logTag, "buttonTopLayout ACTION_DOWN event");

                    highlightButton(view);
                }

                if (action == MotionEvent.ACTION_UP) {
                    Log.i(logTag, "buttonTopLayout ACTION_UP event");

                    onButtonReleased(view);
                }

                // Returning false leaves the event unconsumed, so the view's own handling,
                // including the long-click listener below, still runs.
                return false;
            }
        });

        this.topLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i(logTag, "buttonTopLayout onLongClick event");
                // Only logs; returning false leaves the long press unconsumed.
                return false;
            }
        });

        this.bottomLayout = (RelativeLayout)findViewById(R.id.buttonBottomLayout);
        this.bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {

                    Log.i(logTag, "buttonBottomLayout ACTION_DOWN event");

                    highlightButton(view);
                }

                if (action == MotionEvent.ACTION_UP) {
                    Log.i(logTag, "buttonBottomLayout ACTION_UP event");

                    onButtonReleased(view);
                }

                return false;
            }
        });

        this.bottomLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Log.i(logTag, "buttonBottomLayout onLongClick event");
                return false;
            }
        });

        this.button = (Button)findViewById(R.id.twoLayerButton);
        this.button.setText(label);
        this.button.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/TrebuchetMS/trebuc.ttf"));
        this.button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(logTag, "button ACTION_DOWN event");

                    highlightButton(view);
                }

                if (action == MotionEvent.ACTION_UP) {
                    Log.i(logTag, "button ACTION_UP event");

                    onButtonReleased(view);
                }

                return false;
            }
        });

        this.icon = (ImageView)findViewById(R.id.twoLayerButtonIcon);
        this.icon.setImageDrawable(iconDrawable);
        this.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(logTag, "buttonIcon ACTION_DOWN event");

                    highlightButton(view);
                }

                if (action == MotionEvent.ACTION_UP) {
                    Log.i(logTag, "buttonIcon ACTION_UP event");

                    onButtonReleased(view);
                }

                return false;
            }
        });
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setLabel(String label) {
        this.button.setText(label);
    }

    /**
     * Gives immediate press feedback and posts a reset to the released and transparent backgrounds
     * after 150 ms on the current thread's looper. A quick release also resets them through
     * onButtonReleased, so whichever runs last leaves the released look.
     */
    public final void highlightButton(View view) {

        topLayout.setBackgroundResource(R.drawable.optionmenubuttonrelseased);
        bottomLayout.setBackgroundResource(R.drawable.optionmenubuttonpressed);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                topLayout.setBackgroundResource(R.drawable.optionmenubuttonreleased);
                bottomLayout.setBackgroundResource(R.drawable.optionmenubuttontransparent);
            }
        }, 150);
    }

    /**
     * Fires the listener with the touched child view, not this layout. Example: releases at 0 ms
     * and 300 ms produce one click, since the guard set at 0 ms is cleared only at 500 ms; a
     * release at 600 ms clicks again. Backgrounds are reset whether or not a click fired.
     */
    public final void onButtonReleased(View view) {

        if (clickListener != null && !mClickGuard) {
            mClickGuard = true;

            clickListener.onClick(view);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClickGuard = false;
                }
            }, 500);
        }

        topLayout.setBackgroundResource(R.drawable.optionmenubuttonreleased);
        bottomLayout.setBackgroundResource(R.drawable.optionmenubuttontransparent);
    }

    /**
     * Stores the listener without passing it to the superclass, so it is reached only through the
     * child touch handlers and never through this layout's own click handling.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
