/*
 * List adapter that shows one radio button per job item and keeps a single selection across rows
 * by hand. selectedPosition records the chosen row, and radioButtons keeps the most recent button
 * built for each position. A click unchecks the button that was selected before, records the new
 * position and passes the item id to the optional listener. Rebuilding a row checks its button
 * again when its position is the selected one.
 */
package hu.ralnovik.userinterface;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import hu.ralnovik.R;

import java.util.EventListener;

import unnamed.JobListItem;

public class ListWithOptionsButtonArrayAdapter extends ArrayAdapter<JobListItem> {

    public final Context context;
    public JobListItem[] items;
    public boolean useOptionsLayout = false;
    /**
     * A value of -1 means nothing is selected yet; radioButtons.get(-1) then returns null, so the
     * first click has no previous button to clear.
     */
    public int selectedPosition = -1;
    /**
     * Entries are replaced each time a position's row is rebuilt, so each one points at the button
     * currently on screen for that position.
     */
    public SparseArray<RadioButton> radioButtons = new SparseArray<>();

    public interface OnOptionSelectedListener extends EventListener {
        /**
         * Handles when an option is selected
         * @param optionId
         */
        void onOptionSelected(long optionId);
    }
    public OnOptionSelectedListener optionSelectedListener;

    /**
     * Class constructor
     * @param context
     * @param objects
     */
    public ListWithOptionsButtonArrayAdapter(Context context, JobListItem[] objects, boolean useOptionsLayout) {
        super(context, R.layout.selectbox_without_subtitle, objects);
        this.context = context;
        this.items = objects;
        this.useOptionsLayout = useOptionsLayout;
    }

    /**
     * Sets the listener for the option selection
     * @param I
     */
    public void setOnOptionSelectedListener(OnOptionSelectedListener I){
        optionSelectedListener = I;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts must contain a RadioButton with the id used below, because the lookup does
        // not depend on which layout is inflated.
        View rowView = inflater.inflate(useOptionsLayout ? R.layout.selectbox_without_subtitle : R.layout.selectbox_item, parent, false);
        RadioButton radioBtn = (RadioButton)rowView.findViewById(R.id.selectboxItemWithoutSubtitleRadioButtonRadioBtn);
        // The tag holds the item's id, but the click handler reads the id from items[position]
        // rather than from this tag.
        radioBtn.setTag(items[position].getId());

        String title = "";
        if(items[position].getSubtitle() != null && !items[position].getSubtitle().equals("")){
            title = items[position].getTitle() + "\n" + items[position].getSubtitle();
        }else{
            title = items[position].getTitle();
        }
        radioBtn.setText(title);

        radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the row that is already selected skips the reset, but the listener is
                // still notified again.
                if(selectedPosition != position){
                    // Not the same radio button selected. Reset the previous one
                    RadioButton prevRadioBtn = radioButtons.get(selectedPosition);
                    if(prevRadioBtn != null) {
                        prevRadioBtn.setChecked(false);
                    }
                    selectedPosition = position;
                }

                // The listener is optional. A NumberFormatException thrown inside it is printed
                // and swallowed, so the click still completes.
                if(optionSelectedListener != null) {
                    try {
                        optionSelectedListener.onOptionSelected(items[position].getId());
                    }catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Restores the checked mark when a selected row is rebuilt; other rows rely on the freshly
        // inflated button starting unchecked.
        if(position == selectedPosition){
            radioBtn.setChecked(true);
        }

        // Registered after the click handler is attached, so a later click on another row can find
        // this button and uncheck it.
        radioButtons.put(position, radioBtn);

        return rowView;
    }

}
