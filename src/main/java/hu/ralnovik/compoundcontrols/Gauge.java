/*
 * Compound view that shows one numeric reading with its unit, a label, an icon and an optional
 * "/max" text, all inflated from one layout. Numbers go through a DecimalFormat whose fraction
 * digits callers can change, and the detach hook is forwarded to an optional listener.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import hu.ralnovik.R;

import unnamed.GaugeListener;

public class Gauge extends LinearLayout {
    public GaugeListener connectionHandle;

    /**
     * Set up in init with exactly one fraction digit and the default locale's symbols. Example:
     * setValue(3.14159) shows "3.1" and setValue(2) shows "2.0".
     */
    public DecimalFormat decimalFormat;
    public TextView valueText;
    public TextView unitText;
    public TextView labelText;
    public Context context;
    public TextView maxText = null;

    public Gauge(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Looked up on every call rather than cached.
     */
    public ImageView getIcon() {
        return findViewById(R.id.main_kpi_gauge_icon);
    }

    public TextView getMaxText() {
        return maxText;
    }

    public TextView getValueText() {
        return valueText;
    }

    public void init(Context context, AttributeSet attrs){
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
        // attachToRoot true makes the inflated views children of this gauge, so the lookups below
        // find them.
        li.inflate(R.layout.gauge_layout, this, true);

        valueText = (TextView) findViewById(R.id.main_kpi_gauge_value);
        valueText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));

        unitText = (TextView) findViewById(R.id.main_kpi_gauge_unit);
        unitText.setTypeface(Typeface.createFromAsset( context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        labelText = (TextView) findViewById(R.id.main_kpi_gauge_label);

        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.toLocalizedPattern();

        // Null until init runs; setMaxText and setMaxVisibility rely on this lookup succeeding.
        maxText = findViewById(R.id.main_kpi_gauge_max);
    }

    /**
     * true uses the primary colour for the value text, false uses the grey foreground colour.
     */
    public void setHighlighted(boolean isHighlighted){
        if (isHighlighted){
            getValueText().setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else{
            getValueText().setTextColor(getResources().getColor(R.color.grey_fg));
        }
    }

    /**
     * Sets the minimum first, then the maximum. DecimalFormat lowers the minimum when a new
     * maximum is below it, so (3, 1) ends as 1 and 1. Example: (0, 2) formats 3.14159 as "3.14"
     * and 2.0 as "2".
     */
    public void setFractionDigits(int min, int max) {
        decimalFormat.setMinimumFractionDigits(min);
        decimalFormat.setMaximumFractionDigits(max);
    }

    public void setValue(double value){
        valueText.setText(decimalFormat.format(value));
    }

    public void setValueText(String value) {
        valueText.setText(value);
    }

    public void setConnectionHandle(GaugeListener connectionHandle) {
        this.connectionHandle = connectionHandle;
    }

    /**
     * Prefixes a slash: "50" is shown as "/50".
     */
    public void setMaxText(String text){
        maxText.setText("/" + text);
    }

    /**
     * Also reapplies the font, which loads it from assets on every call.
     */
    public void setMaxVisibility(int visibility){
        maxText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        maxText.setVisibility(visibility);
    }
    public void setLabel(String text){
        this.labelText.setText(text);
    }

    public void setUnit(String unit){
        unitText.setText(unit);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forwards the detach to the listener set through setConnectionHandle, if any.
        if (connectionHandle != null){
            connectionHandle.onDetachedFromWindow();
        }
    }
}
