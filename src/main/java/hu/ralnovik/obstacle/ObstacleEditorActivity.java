/*
 * Edits the name, height and type of one stored obstacle. onCreate reads the OBSTACLE_ID and
 * OBSTACLE_TYPE extras, loads the obstacle and fills the form, showing height in the user's
 * distance unit with two decimals. The boundary button opens ObstacleBoundaryConnectorActivity for
 * the same id, and onResume refreshes the button caption with the assigned boundary addresses.
 * Save converts the height back from the display unit and rejects values below 0.5 with an alert.
 * Otherwise it reloads the obstacle, applies the form values, saves it and returns RESULT_OK.
 */
package hu.ralnovik.obstacle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.activities.DefaultDialogActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;

public class ObstacleEditorActivity extends DefaultDialogActivity {

    /**
     * The spinner index last reported by typeSelectedListener; -1 until the spinner first reports
     * a selection.
     */
    public int selectedType = -1;
    /**
     * -1 until onCreate reads it from the OBSTACLE_ID extra.
     */
    public long obstacleId = -1;
    public ObstacleItem obstacle;
    public EditText heightEdit;
    public EditText customTypeEdit;
    public EditText nameEdit;
    public TextView unitLabel;
    public TableRow customTypeRow;
    public Spinner typeSpinner;

    public Button boundaryButton;

    public AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> storageSpinner, View view, int i, long id) {
            selectedType = i;
            // The last type text entry is the custom type, and only that entry shows the free-text
            // row.
            if (ObstacleItem.getObstacleTypesText().length - 1 == i) {
                customTypeRow.setVisibility(View.VISIBLE);
            } else {
                customTypeRow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinnerView) {

        }
    };

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean hasProperHeight = false;
            double height = 0.0;

            try {
                // Empty or non-numeric text throws, is caught, and leaves hasProperHeight false,
                // so the alert is shown. The threshold is tested after conversion, so 0.5 is in
                // the stored unit, not the unit the user typed.
                height = Double.parseDouble(heightEdit.getText().toString());
                height = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(height);
                if(height >= 0.5) {
                    hasProperHeight = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(hasProperHeight) {
                saveObstacle(height);
                // RESULT_OK is set only on a successful save. The back button finishes without
                // setting a result.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // On invalid height the activity stays open with the form unchanged until the user
                // corrects it.
                AlertDialogWrapper dialog = new AlertDialogWrapper(ObstacleEditorActivity.this, getResources().getString(R.string.invalid_obstacle_height_title), getResources().getString(R.string.invalid_obstacle_height_body));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismissDialog();
                    }
                });

                dialog.show();
            }
        }
    };

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling setContentView(int) to inflate the activity's UI.
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication baseApp = (BaseApplication) getApplication();

        TextView tv = (TextView) findViewById(R.id.txtTitle4);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tv = (TextView) findViewById(R.id.lblObstacleName);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tv = (TextView) findViewById(R.id.lblObstacleHeight);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tv = (TextView) findViewById(R.id.lblObstacleType);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        unitLabel = (TextView) findViewById(R.id.lblObstacleHeightUnit);
        unitLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());

        customTypeRow = (TableRow) findViewById(R.id.rowObstacleCustomType);
        // Hidden at start and shown only when the spinner reports the custom entry.
        customTypeRow.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.txtObstacleName);
        nameEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        heightEdit = (EditText) findViewById(R.id.txtObstacleHeight);
        heightEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        boundaryButton = (Button) findViewById(R.id.btnAssignBoundary);
        typeSpinner = (Spinner) findViewById(R.id.spinObstacleType);

        boundaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ObstacleEditorActivity.this, ObstacleBoundaryConnectorActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same "OBSTACLE_ID" key that the connector activity reads.
                bundle.putLong("OBSTACLE_ID", obstacleId);
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);
            }
        });

        CheckedArrayAdapter<String> adapter = new CheckedArrayAdapter<>(ObstacleEditorActivity.this, R.layout.spinner_item, ObstacleItem.getObstacleTypesText());
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(typeSelectedListener);
        adapter.highlightSelected = true;

        customTypeEdit = (EditText) findViewById(R.id.txtObstacleCustomType);

        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            obstacleId = extras.getLong("OBSTACLE_ID");
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            obstacle = DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacleId);
            // The spinner's starting type comes from the caller's extra, not from the loaded
            // obstacle. A missing key gives 0.
            int typeIndex = extras.getInt("OBSTACLE_TYPE");

            String boundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundaryAddressesForObstacle(obstacleId);
            // The button keeps its layout text when the obstacle has no boundaries.
            if (!boundaries.isEmpty()) {
                boundaryButton.setText(boundaries);
            }

            nameEdit.setText(obstacle.getName());

            double unitRoundedHeight = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(obstacle.getOffsetDistance());
            // Locale.US produces a dot separator, which Double.parseDouble expects when the form
            // is saved. For example, 12.3456 is shown as "12.35".
            String formattedHeight = String.format(Locale.US, "%.2f", unitRoundedHeight);
            heightEdit.setText(formattedHeight);
            typeSpinner.setSelection(typeIndex);

            // The custom entry is detected as the last index of the DB type array, and its stored
            // text is loaded into the custom field.
            if (typeIndex == ObstacleItem.getObstacleTypesToDB().length - 1) {
                customTypeEdit.setText(DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacleId).getType());
            }
        } catch (NullPointerException e) {
            FileLog.e("EditObstacleActivity", e.getMessage());
        } finally {
            // The finally block releases the database even after a logged NullPointerException.
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        }

        Button button = (Button) findViewById(R.id.btnInitNext);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        button.setOnClickListener(saveClickListener);

        Button back = (Button) findViewById(R.id.btnInitNextBack);
        back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs after returning from the boundary connector, so the caption reflects
        // any boundaries just saved there.
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        String boundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundaryAddressesForObstacle(obstacleId);
        if (!boundaries.isEmpty()) {
            boundaryButton.setText(boundaries);
        }
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the default content of the activity
     */
    @Override
    public void setupContent() {
        // Sets the dialog title and inflates the obstacle editor layout into the base dialog's
        // content container.
        titleView.setText(R.string.edit_obstacle_title);
        contentContainer.addView(View.inflate(this, R.layout.activity_edit_obstacle, null));
    }

    /**
     * Finish modification of the current obstacle and save the changes to the database.
     * @param height The new height the user entered, converted from the display unit.
     */
    public final void saveObstacle(double height) {
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        // A fresh copy is read from the database and the form values are applied to it; the
        // obstacle field loaded in onCreate is not used.
        ObstacleItem obstacle = DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacleId);
        obstacle.setName(nameEdit.getText().toString());
        obstacle.setOffsetDistance(height);
        // Called after the new offset distance is set, so the recomputed offset points follow the
        // new height.
        obstacle.updateOffsetPoints();
        // Unless the spinner is on the last entry, the DB type name at selectedType is stored; on
        // the last entry the custom text is stored instead. For example, with four types, position
        // 1 stores the DB name at index 1 and position 3 stores the typed text.
        obstacle.setType(typeSpinner.getSelectedItemPosition() != ObstacleItem.getObstacleTypesToDB().length - 1 ? ObstacleItem.getObstacleTypesToDB()[selectedType] : customTypeEdit.getText().toString());

        DatabaseHandler.getInstance(getBaseContext()).saveObstacle(obstacle);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
    }
}
