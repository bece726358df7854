/*
 * Shows a variable-rate reading as a colored block next to a formatted number and a fixed unit
 * label. The constructor inflates the layout into this view and reads the hydraulic control
 * setting. It then binds the three child views and gives them starting values. Both setters post
 * their update to the main looper, so any thread may call them.
 */
package hu.ralnovik.compoundcontrols.variablerate;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.RgbColor;

public class VisualVariableRateBlock extends LinearLayout {

    public LinearLayout colorBlock;
    public TextView valueView;
    public TextView unitView;

    public boolean variableRateEnabled;

    public VisualVariableRateBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the view and binds the child views.
     */
    public final void initView(Context context) {
        Log.i("VisualVariableRateBlock", "init called");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's children are added directly under this
        // LinearLayout, which is why bindViews can find them with this view's own findViewById.
        inflater.inflate(R.layout.visual_variable_rate_block, this, true);
        // The setting is read once here, so a later change to it does not update this field.
        variableRateEnabled = UserSettingsSingleton.getInstance().isHydraulicControlState();

        bindViews();
    }

    /**
     * Finds and assigns the views from the XML layout.
     */
    public final void bindViews() {
        colorBlock = findViewById(R.id.color_block);
        valueView = findViewById(R.id.value_text);
        unitView = findViewById(R.id.unit_text);

        colorBlock.setBackgroundColor(Color.GREEN);
        valueView.setText("0.0");
        unitView.setText(" l/ha");
    }

    /**
     * Updates the color of the block.
     *
     * @param color The color to apply.
     */
    public void setBlockColor(RgbColor<Integer, Integer, Integer> color) {
        // Posting lets background threads call this method. The components first, second and third
        // become red, green and blue, each taken as 0–255, and alpha is fixed at opaque.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                colorBlock.setBackgroundColor(Color.argb(255, color.first, color.second, color.third));
            }
        });
    }

    /**
     * Updates the value shown in the block.
     *
     * @param value The new float value to display.
     */
    public void setValue(float value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The value is formatted to two decimals in the default locale, so 3.5f shows as
                // "3.50".
                valueView.setText(String.format("%.2f", value));
            }
        });
    }
}
