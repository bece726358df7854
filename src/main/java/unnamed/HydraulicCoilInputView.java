/*
 * Compound Android view for entering one hydraulic coil, with a number field, a count label, an
 * icon spinner and a confirm button. The constructor inflates the layout before wiring the
 * caller's click listener to the confirm button, because the button only exists after initViews.
 * The chosen coil type lives in selectedType. Spinner selections map an icon resource back to a
 * type code, and setType maps a type to an icon and moves the spinner. The getters parse the text
 * fields as integers.
 */
package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicCoilItemsHandler;
import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicCoilType;

import java.util.List;

public class HydraulicCoilInputView extends LinearLayout {

    public Context context;
    public int selectedType;
    public EditText valueInput;
    public Spinner iconSpinner;
    public TextView labelView;
    public Button confirmButton;

    public HydraulicCoilInputView(Context context, OnClickListener listener) {
        super(context);

        // Default type until a spinner selection or a setType call replaces it.
        this.selectedType = HydraulicCoilType.HYDR_VALVE_BOOM_DOWN.getCode();
        this.context = context;
        initViews();

        confirmButton.setOnClickListener(listener);

    }


    public Integer getInputValue() {
        // Integer.parseInt throws NumberFormatException when the field is empty or not a whole
        // number, so callers must handle that case.
        return Integer.parseInt(this.valueInput.getText().toString());
    }

    public Integer getLabelValue() {
        return Integer.parseInt(this.labelView.getText().toString());
    }

    public int getType() {
        return this.selectedType;
    }

    public final void initViews() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this view as the root with attach true makes the inflated children content of
        // this LinearLayout, so findViewById on the returned view finds them.
        View v = inflater.inflate(R.layout.hydr_coil_input, this, true);

        this.confirmButton = v.findViewById(R.id.button_confirm);
        this.labelView = v.findViewById(R.id.hydr_coil_count_text);
        this.valueInput = v.findViewById(R.id.hydr_coil_mA_input);
        this.iconSpinner = v.findViewById(R.id.spinner);

        iconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against the no-selection position and against positions past the end of
                // the icon list before indexing it.
                if (position != -1 && HydraulicCoilItemsHandler.getHydraulicIconResourceIds().size() > position) {
                    Integer icon = HydraulicCoilItemsHandler.getHydraulicIconResourceIds().get(position);
                    HydraulicCoilInputView.this.selectedType = HydraulicCoilItemsHandler.getTypeByImageResource(icon);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        IconSpinnerAdapter adapter = new IconSpinnerAdapter(context,
                HydraulicCoilItemsHandler.getHydraulicIconResourceIds(),
                R.layout.spinner_row,
                (int) context.getResources().getDimension(R.dimen.size40),
                (int) context.getResources().getDimension(R.dimen.size35)
        );
        iconSpinner.setAdapter(adapter);

    }

    public void setInputValue(int value) {
        this.valueInput.setText(Integer.toString(value));
    }

    public void setLabelValue(int value) {
        this.labelView.setText(Integer.toString(value));
    }

    public void setType(int type) {
        this.selectedType = type;
        // The icon is looked up before the type check. The spinner moves to the first position
        // whose icon resource equals it. If no position matches, the spinner stays put while
        // selectedType still takes the new value.
        int icon = HydraulicCoilItemsHandler.getImageResource(type);
        if (type != -1) {
            List<Integer> iconList = HydraulicCoilItemsHandler.getHydraulicIconResourceIds();
            for (int i = 0; i < iconList.size(); i++) {
                if (iconList.get(i) == icon) {
                    iconSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
