/*
 * Drives the nozzle gauge. It shows the selected nozzle's code as text on a background color
 * parsed from the nozzle's name, shows or hides the gauge according to user settings, and opens
 * NozzleSelectionActivity on a tap when manual configuration is enabled. Nozzle data is read from
 * BSCConfigurationSingleton at construction and on each updateNozzleSelection call, so that method
 * must run after the selection changes for the gauge to show it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.activities.NozzleSelectionActivity;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public class NozzleMonitor implements GaugeListener {
    public Gauge gauge;
    public Activity activity;
    public Context context;

    public NozzleMonitor(Gauge gauge, Activity activity, Context context, String TAG) {
        this.context = context;
        this.gauge = gauge;
        this.gauge.setConnectionHandle(this);
        this.activity = activity;
        this.gauge.setValueText("  " + BSCConfigurationSingleton.getInstance().getNozzle().getCode() + "  ");
        // Color.parseColor throws IllegalArgumentException when the name is not a color string it
        // accepts.
        this.gauge.getValueText().setBackgroundColor(Color.parseColor(BSCConfigurationSingleton.getInstance().getNozzle().getName()));
        this.gauge.getValueText().setShadowLayer(3.0F, 0.0F, 0.0F, -16777216);
        this.gauge.setUnit("");
        this.updateMonitorVisibility();
        Log.i("NozzleMonitor", "constructor called...");
    }

    public void setIcon(int data) {
        Log.i("NozzleMonitor", "setIcon called...");
        this.gauge.getIcon().setImageResource(data);
    }

    public void updateMonitorVisibility() {
        Log.i("NozzleMonitor", "setMonitorVisibility called...");
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden gauge takes no layout space.
        this.gauge.setVisibility(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.NOZZLE_TYPE) ? 0 : 8);
    }

    @Override
    public void onDetachedFromWindow() {
        Log.i("NozzleMonitor", "onDetachedFromWindowEvent called...");
    }

    public void setVisibility(int data) {
        Log.i("NozzleMonitor", "setVisibility called...");
        this.gauge.setVisibility(data);
    }

    public void updateNozzleSelection() {
        Log.i("NozzleMonitor", "updateNozzleSelection called...");
        this.gauge.setValueText("  " + BSCConfigurationSingleton.getInstance().getNozzle().getCode() + "  ");
        this.gauge.getValueText().setBackgroundColor(Color.parseColor(BSCConfigurationSingleton.getInstance().getNozzle().getName()));
    }

    public void enableManualConfiguration(boolean data) {
        Log.i("NozzleMonitor", "enableManualConfiguration called...");
        this.gauge.setClickable(data);
        Drawable d;
        // Resources.getDrawable(int) is used below API 21, and Context.getDrawable(int) from API
        // 21 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            d = this.context.getResources().getDrawable(R.drawable.nozzle_gauge_icon_background);
        } else {
            d = this.context.getDrawable(R.drawable.nozzle_gauge_icon_background);
        }

        // The icon background is set whether or not manual configuration is enabled.
        this.gauge.getIcon().setBackground(d);
        if (!data) {
            this.gauge.setOnTouchListener(null);
            return;
        }
        // setClickable(true) above lets the view's own touch handling consume ACTION_DOWN even
        // though this listener returns false, so the later ACTION_UP still reaches it.
        this.gauge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("NozzleMonitor", "onTouch event");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("NozzleMonitor", "onTouch event ACTION_DOWN");
                    // Dims the gauge to half opacity while it is pressed; UP and CANCEL both
                    // restore full opacity.
                    NozzleMonitor.this.gauge.setAlpha(0.5F);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.i("NozzleMonitor", "onTouch event ACTION_UP");
                    NozzleMonitor.this.gauge.setAlpha(1.0F);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture restores opacity but opens nothing.
                        return false;
                    }
                    Intent switchActivityIntent = new Intent(NozzleMonitor.this.activity, NozzleSelectionActivity.class);
                    // With NO_HISTORY, the selection screen is not kept in the history stack after
                    // the user leaves it.
                    switchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    NozzleMonitor.this.activity.startActivity(switchActivityIntent);
                }

                return false;
            }
        });
    }
}
