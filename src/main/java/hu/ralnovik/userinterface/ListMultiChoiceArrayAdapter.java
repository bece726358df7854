/*
 * List adapter that shows one checkbox row per job item, with the subtitle on a second line when
 * one is present. A row starts checked if its item id is in checkedIds. After the user clicks a
 * box, the state for that row position goes into checkedStates, and that state wins over
 * checkedIds when the row is built again. Each click also reports the item id and its new state to
 * the registered listener.
 */
package hu.ralnovik.userinterface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import hu.ralnovik.R;

import java.util.EventListener;
import java.util.List;

import unnamed.JobListItem;

public class ListMultiChoiceArrayAdapter extends ArrayAdapter<JobListItem> {

    public final Context context;
    public JobListItem[] items;
    /**
     * Ids that begin checked. This list is only read, never updated on clicks; a null value means
     * no row starts checked.
     */
    public List<Long> checkedIds;

    public interface OnItemCheckedListener extends EventListener {
        /**
         * Handles when an item is checked or the check was removed
         * @param itemId
         * @param isChecked
         */
        void onItemChecked(long itemId, boolean isChecked);
    }
    public OnItemCheckedListener itemCheckedListener;

    /**
     * Click results keyed by row position, not by item id, so they stay correct only while the
     * items array keeps its order.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();

    /**
     * Class constructor
     * @param context
     * @param objects
     */
    public ListMultiChoiceArrayAdapter(Context context, JobListItem[] objects, List<Long> checkedIds) {
        super(context, R.layout.selectbox_item, objects);
        this.context = context;
        this.items = objects;
        this.checkedIds = checkedIds;
    }

    /**
     * Sets the listener for the option selection
     * @param I
     */
    public void setOnItemCheckedListener(OnItemCheckedListener I){
        itemCheckedListener = I;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.multi_choice_checkbox_row, parent, false);
        CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.itemSelectCheckBoxItemSelectCheckBox);
        // The item id goes on the tag, and the click handler reads it back with
        // Long.parseLong(tag.toString()).
        checkBox.setTag(items[position].getId());

        String title = "";
        // A null or empty subtitle leaves only the title; otherwise the title and subtitle are
        // joined with a newline.
        if(items[position].getSubtitle() != null && !items[position].getSubtitle().equals("")){
            title = items[position].getTitle() + "\n" + items[position].getSubtitle();
        }else{
            title = items[position].getTitle();
        }

        if(checkedIds != null && checkedIds.contains(items[position].getId())){
            checkBox.setChecked(true);
        }

        checkBox.setText(title);

        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        checkBox.setTypeface(type);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)view;
                boolean isChecked = false;
                if(checkBox.isChecked()){
                    // The box already shows its new state when onClick runs, so isChecked() gives
                    // the value after the toggle.
                    itemCheckedListener.onItemChecked(Long.parseLong(checkBox.getTag().toString()), true);
                    isChecked = true;
                }else{
                    itemCheckedListener.onItemChecked(Long.parseLong(checkBox.getTag().toString()), false);
                    isChecked = false;
                }
                // Example: item id 7 at position 2 is in checkedIds, and the user unchecks it.
                // This stores 2 with the value false, so the next getView for position 2 shows the
                // box unchecked.
                checkedStates.put(position, isChecked);
            }
        });

        // A stored state, checked or unchecked, overrides the initial list. The newly inflated row starts unchecked.
        if(checkedStates.indexOfKey(position) >= 0){
            checkBox.setChecked(checkedStates.get(position));
        }

        return rowView;
    }

}
