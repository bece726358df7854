/*
 * A checkbox, icon and delay spinner row that reports changes to a RowItemListener. The listener
 * is keyed by the row position that bind stores in each widget's tag. bind must run before spinner
 * selections are reported, because the selection callback casts that tag and a missing tag ends
 * the callback early. Unchecking greys the spinner and shows item 0, while selectedIndex keeps the
 * last delay chosen, which checking restores.
 */
package hu.ralnovik.compoundcontrols.hydrauliccontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import hu.ralnovik.R;

import java.util.EventListener;

import unnamed.CheckedArrayAdapter;

public class HydraulicConfigRowItem extends LinearLayout {

    /**
     * Both callbacks receive the row position from bind's tags as their coilId argument, not an id
     * read from the coil itself.
     */
    public interface RowItemListener extends EventListener {
        void onSpinnerItemSelected(int coilId, int itemPosition);
        void onCoilToggled(int coilId, boolean checked);
    }

    public int position;

    public ImageView imageView;

    public CheckBox checkBox;
    public Spinner spinner;

    /**
     * Index into the delay array, updated only by selections made while the spinner is enabled, so
     * it survives unchecking.
     */
    public int selectedIndex;

    public RowItemListener listener;

    public CheckedArrayAdapter<String> adapter;

    public HydraulicConfigRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view as root lets the findViewById calls below find the inflated
        // children.
        inflater.inflate(R.layout.hydraulic_coil_config_row, this, true);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        imageView = (ImageView) findViewById(R.id.coilIcon);
        spinner = (Spinner) findViewById(R.id.delaySpinner);

        // Positions reported to the listener and stored in selectedIndex index into this string
        // array.
        adapter = new CheckedArrayAdapter<>(context, R.layout.delay_spinner_item,
                context.getResources().getStringArray(R.array.hydraulicDelayArray));

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Casting a null tag to int unboxes null and throws NullPointerException,
                    // which the catch below swallows, so nothing is reported before bind.
                    final int coilType = (int)parent.getTag();

                    // A disabled spinner only shows item 0 for an unchecked row; keep the chosen delay.
                    if(!parent.isEnabled()) {
                        return;
                    }

                    // Stored before notifying so a listener reading getSelectedIndex already sees
                    // the new value.
                    selectedIndex = position;

                    if(listener != null) {
                        listener.onSpinnerItemSelected(coilType, position);
                    }
                } catch(NullPointerException nex) {
                    // The tag may not be set yet.
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Changing the checkbox state may also run bind's listener, which updates the spinner; the
     * explicit call covers an unchanged state or a row that has not been bound yet.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        updateSpinnerState(checked);
    }

    public void setIcon(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setListener(RowItemListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the checkbox listener, so a reused row reports only its latest position.
     */
    public void bind(int position, int selectedIndex) {
        this.position = position;
        this.selectedIndex = selectedIndex;

        checkBox.setTag(position);
        spinner.setTag(position);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int coilId = (int)buttonView.getTag();

                updateSpinnerState(isChecked);

                if(listener != null) {
                    listener.onCoilToggled(coilId, isChecked);
                }
            }
        });

        // If the spinner is enabled, this selection comes back through the callback and reports
        // the same index to the listener.
        spinner.setSelection(selectedIndex);
    }

    /**
     * Checked restores the stored selectedIndex. Unchecked shows item 0 and greys the spinner.
     * The selection callback ignores item 0 while the spinner is disabled, so selectedIndex and
     * the listener keep the chosen delay.
     */
    public final void updateSpinnerState(boolean checked) {
        if(checked) {
            // Uses the stored index instead of the spinner's current item, which is 0 while the
            // row is unchecked.
            spinner.setSelection(selectedIndex, true);

            spinner.setEnabled(true);
            spinner.setAlpha(1.0f);
        } else {
            spinner.setSelection(0, true);

            spinner.setEnabled(false);
            spinner.setAlpha(0.5f);
        }
    }

    /**
     * Only recolours the adapter's text for that position; it changes neither selectedIndex nor
     * the spinner selection.
     */
    public void selectAdapterItem(int position) {
        adapter.setSelectedTextColor(position);
    }
}
