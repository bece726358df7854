/*
 * Shows obstacles in a RecyclerView where each row is either a read-only summary or an inline
 * editor. Two adapter fields pick the row that shows the editor: selectedPosition gives the row,
 * and editorState must be CREATE_NEW_IN_PROCESS or MODIFY_EXISTING_IN_PROCESS. Clicking a row
 * while editorState is CREATION_OR_MODIFICATION_ALLOWED selects that row, calls
 * listener.onObstacleEdit and moves to MODIFY_EXISTING_IN_PROCESS, so later row clicks do nothing
 * until editorState is set back. onBindViewHolder fills both the labels and the edit fields from
 * the ObstacleItem, showing height in the user's distance unit, and routes delete, save and edit
 * presses to the ObstacleActionListener.
 */
package hu.ralnovik.obstacle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.R;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.List;
import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.ObstacleActionListener;

public class ObstacleAdapter extends RecyclerView.Adapter<ObstacleAdapter.ObstacleViewHolder> {
    
    /**
     * activity owns the delete dialogs; context is used for string resources, the spinner adapter
     * and the unit handler.
     */
    public final Activity activity;
    public final Context context;

    /**
     * Held by reference, and getItemCount reads its size directly, so whoever changes this list
     * must call refresh or another notify method afterwards.
     */
    public List<ObstacleItem> items;
    public ObstacleActionListener listener;
    
    /**
     * Starts in the state where a row click may open the editor; the holder's onClick both tests
     * and changes it.
     */
    public ObstacleEditorState editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
    /**
     * Index of the row that shows the editor, but only while editorState is one of the two
     * in-process states; it defaults to 0.
     */
    public int selectedPosition;

    /**
     * Constructs a new ObstacleAdapter that shows the obstacle items to the user.
     * @param activity The activity that owns the dialogs opened from the list items.
     * @param context The context of the activity where list items appear.
     * @param items List of obstacle items to show.
     * @param listener ActionListener that handles actions performed on the list item.
     */
    public ObstacleAdapter(Activity activity, Context context, List<ObstacleItem> items, ObstacleActionListener listener) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.  This method
     * should update the contents of the list items to reflect the item at the given
     * position.
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ObstacleViewHolder holder, int position) {
        try {
            // Example: with selectedPosition 2 and editorState MODIFY_EXISTING_IN_PROCESS, row 2
            // shows edit widgets and every other row shows labels. In the allowed state, every row
            // shows labels.
            if ((position == selectedPosition) && (editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS || editorState == ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS)) {
                holder.setEditorVisibility(View.VISIBLE, View.GONE);
            } else {
                holder.setEditorVisibility(View.GONE, View.VISIBLE);
            }

            // The same name goes into the summary text, the edit box and the label, so each mode
            // starts with the stored value.
            holder.nameView.setText(items.get(position).getName());
            holder.nameEdit.setText(items.get(position).getName());
            holder.nameLabel.setText(items.get(position).getName());

            // A recycled holder still carries the watcher from its last bind. Removing it before
            // adding a new one leaves the edit box with exactly one watcher.
            holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
            holder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Copies each keystroke into the summary text, so it shows the unsaved name
                    // while the user types.
                    holder.nameView.setText(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            holder.nameEdit.addTextChangedListener(holder.nameWatcher);

            String formattedHeight = String.valueOf(UnitHandlerSingleton.getInstance(context).convertDistanceToUnit(items.get(position).getOffsetDistance()));
            // The stored offset distance is converted to the display unit and then rounded to two
            // decimals. For example, 3.456 becomes "3.46". Locale.US keeps a dot as the decimal
            // separator.
            double unitRoundedHeight = UnitHandlerSingleton.getInstance(context).convertDistanceToUnit(items.get(position).getOffsetDistance());
            formattedHeight = String.format(Locale.US, "%.2f", unitRoundedHeight);

            holder.valueEdit.setText(formattedHeight);
            holder.valueLabel.setText(formattedHeight);
            holder.unitLabel.setText(UnitHandlerSingleton.getInstance(context).getDistanceUnit());

            // Opens a three-button dialog. The positive listener deletes the obstacle, the
            // negative listener unlinks it, and the neutral listener only dismisses the dialog.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogWrapper dialog = new AlertDialogWrapper(activity, context.getResources().getString(R.string.remove_and_delete_obstacle_question_title), context.getResources().getString(R.string.remove_and_delete_obstacle_question_text), context.getResources().getString(R.string.general_cancel));
                    dialog.setThirdButtonText(context.getResources().getString(R.string.general_delete));

                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // getAdapterPosition is read when the button is pressed, not when the
                            // row was bound, so it gives the row's current place even if rows
                            // moved after binding.
                            holder.listener.onObstacleDelete(holder.getAdapterPosition());
                        }
                    });

                    dialog.setNeutralListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            holder.listener.onObstacleUnlink(holder.getAdapterPosition());
                        }
                    });

                    dialog.show();
                }
            });

            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are passed as raw text and spinner index. The height string is not
                    // parsed here; parsing and validation are left to onObstacleSave.
                    String name = holder.nameEdit.getText().toString();
                    String height = holder.valueEdit.getText().toString();
                    int selectedType = holder.typeSpinner.getSelectedItemPosition();
                    String customType = holder.customTypeEdit.getText().toString();

                    listener.onObstacleSave(name, height, selectedType, customType);
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit button on an open editor row asks the listener to cancel editing
                    // for that row.
                    listener.onCancelRequested(holder.getAdapterPosition());
                }
            });

            // A new spinner adapter is built on every bind, with the dropdown text size taken from
            // a dimension resource.
            CheckedArrayAdapter<String> adapter = new CheckedArrayAdapter<>(context, R.layout.spinner_item, ObstacleItem.getObstacleTypesText(), context.getResources().getDimension(R.dimen.spinner_dropdown_text_size));
            adapter.textSizeEnabled = true;
            holder.typeSpinner.setAdapter(adapter);
            holder.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The last entry of the type text array is the custom type. Selecting it shows
                    // the free-text label and field; any other entry hides them. For example, with
                    // five entries only index 4 shows them.
                    if (ObstacleItem.getObstacleTypesText().length - 1 == i) {
                        holder.customTypeLabel.setVisibility(View.VISIBLE);
                        holder.customTypeEdit.setVisibility(View.VISIBLE);
                    } else {
                        holder.customTypeLabel.setVisibility(View.GONE);
                        holder.customTypeEdit.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            adapter.highlightSelected = true;

            // For a known type, the spinner uses the item's type index. The label text is found by
            // searching the DB type names and reading the text array at the same index, so the two
            // arrays must list types in the same order. If names repeat, the last match wins.
            if (items.get(position).hasKnownType()) {
                String selectedJobTypeFromDB = items.get(position).getType();
                holder.typeSpinner.setSelection(items.get(position).getTypeIndex());

                //find type index
                int foundIndex = -1;
                for (int k = 0; k < ObstacleItem.getObstacleTypesToDB().length; k++) {
                    if (selectedJobTypeFromDB.equals(ObstacleItem.getObstacleTypesToDB()[k]))
                        foundIndex = k;
                }

                holder.typeLabel.setText(ObstacleItem.getObstacleTypesText()[foundIndex]);
            } else {
                // For an unknown type, the spinner is set to the custom entry, and the stored type
                // string is shown in both the label and the custom field.
                holder.typeSpinner.setSelection(ObstacleItem.getObstacleTypesText().length - 1);
                holder.typeLabel.setText(items.get(position).getType());
                holder.customTypeEdit.setText(items.get(position).getType());
            }
        } catch (Exception e) {
            // Any exception during binding is only printed, and the row keeps whatever views were
            // already set.
            e.printStackTrace();
        }
    }

    /**
     * Called when RecyclerView needs a new ViewHolder to represent an item.
     * The new ViewHolder is not bound to data yet. For the binding
     * use onBindViewHolder().
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ObstacleViewHolder.
     */
    @Override
    public ObstacleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obstacle_list_item, parent, false);

        // The holder keeps the listener the adapter had when the holder was created. Delete and
        // row-click actions use that copy, while save and edit buttons read the adapter's current
        // listener.
        return new ObstacleViewHolder(view, listener);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getCount() {
        return getItemCount();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Opens the editor on the given row, which the caller has already added to items.
     */
    public void startEditing(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * An inner (non-static) class, so onClick can read and write the adapter's editorState and
     * selectedPosition.
     */
    public class ObstacleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        public ObstacleActionListener listener;
        
        public TextView nameView;
        public TextView customTypeLabel;
        public TextView unitLabel;
        public ImageButton deleteButton;
        public ImageButton editButton;
        public ImageButton saveButton;
        
        public TextView typeLabel;
        public TextView nameLabel;
        public TextView valueLabel;
        public EditText nameEdit;
        public EditText valueEdit;
        public EditText customTypeEdit;
        public Spinner typeSpinner;
        /**
         * Holds the watcher currently attached to nameEdit, so the next bind can remove it.
         */
        public TextWatcher nameWatcher;

        public ObstacleViewHolder(View itemView, ObstacleActionListener listener) {
            super(itemView);

            this.listener = listener;
            // The whole row is clickable and is handled by onClick below.
            itemView.setOnClickListener(this);
            
            deleteButton = (ImageButton) itemView.findViewById(R.id.btnDeleteJob);
            saveButton = (ImageButton) itemView.findViewById(R.id.btnSaveJob);
            editButton = (ImageButton) itemView.findViewById(R.id.btnEditJob);

            nameView = (TextView) itemView.findViewById(R.id.obstacle_list_lblName);
            customTypeLabel = (TextView) itemView.findViewById(R.id.obstacle_list_lblCustomType);
            unitLabel = (TextView) itemView.findViewById(R.id.lblObstacleHeightUnit);

            nameLabel = (TextView) itemView.findViewById(R.id.obstacle_list_lblJobName);
            valueLabel = (TextView) itemView.findViewById(R.id.obstacle_list_lblArea);
            typeLabel = (TextView) itemView.findViewById(R.id.obstacle_list_lblType);

            nameEdit = (EditText) itemView.findViewById(R.id.obstacle_list_txtJobName);
            valueEdit = (EditText) itemView.findViewById(R.id.txtObstacleHeight);
            customTypeEdit = (EditText) itemView.findViewById(R.id.txtObstacleCustomType);
            typeSpinner = (Spinner) itemView.findViewById(R.id.obstacle_list_spinJobType);
        }
        
        /**
         * The first argument applies to edit widgets and all three buttons, the second to the
         * read-only labels. The buttons are therefore visible only in editor mode.
         */
        public void setEditorVisibility(int editorRowVisibility, int labelRowVisibility) {
            nameEdit.setVisibility(editorRowVisibility);
            nameLabel.setVisibility(labelRowVisibility);

            valueEdit.setVisibility(editorRowVisibility);
            valueLabel.setVisibility(labelRowVisibility);

            typeSpinner.setVisibility(editorRowVisibility);
            typeLabel.setVisibility(labelRowVisibility);
            
            // The custom-type fields follow editor visibility here. The spinner's selection
            // listener then hides them again unless the custom entry is selected.
            customTypeLabel.setVisibility(editorRowVisibility);
            customTypeEdit.setVisibility(editorRowVisibility);

            saveButton.setVisibility(editorRowVisibility);
            deleteButton.setVisibility(editorRowVisibility);
            editButton.setVisibility(editorRowVisibility);
        }

        @Override
        public void onClick(View view) {
            // Row clicks are ignored while an edit or creation is already in progress.
            if (editorState == ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED) {
                selectedPosition = getAdapterPosition();
                listener.onObstacleEdit(selectedPosition);
                // The editor is shown directly on this holder without notifying the adapter, so
                // other rows are not rebound. The alpha is reset to fully opaque.
                setEditorVisibility(View.VISIBLE, View.GONE);
                view.setAlpha(1.0f);
                editorState = ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS;
            }
        }
    }
}
