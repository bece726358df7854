/*
 * Renames a stored shape chosen by the caller. onCreate reads the shape id from the launching
 * intent, loads the shape from the database and shows its current text in the name field. Save
 * writes the new name and returns RESULT_OK; Cancel returns RESULT_CANCELED without touching the
 * database. Each database access is bracketed by openDatabase and releaseDatabase.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hu.ralnovik.database.DatabaseHandler;

import unnamed.Annotation2;

public class PrescriptionMapEditorActivity extends DefaultDialogActivity {

    public Button saveButton;

    public Button cancelButton;

    public EditText nameInput;

    /**
     * Starts at -1, but onCreate overwrites it; Bundle.getLong gives 0 when the key is missing.
     */
    public long shapeId = -1;

    public Annotation2 prescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle prescriptionBundle = this.getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null otherwise and the
        // call fails.
        shapeId = prescriptionBundle.getLong("SELECTED_SHAPE_ID");


        // The database is opened only for this single lookup and released right after it.
        DatabaseHandler.getInstance(this).openDatabase();
        prescription =
                DatabaseHandler.getInstance(this).getShapeInfo(shapeId);
        DatabaseHandler.getInstance(this).releaseDatabase();

        // nameInput is assigned in setupContent, so this line relies on setupContent having run
        // before this point in onCreate.
        nameInput.setText(prescription.getText());

        saveButton = (Button) findViewById(R.id.prescription_editor_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHandler.getInstance(PrescriptionMapEditorActivity.this).openDatabase();
                DatabaseHandler.getInstance(PrescriptionMapEditorActivity.this)
                        .updateShapeName(shapeId, nameInput.getText().toString());
                DatabaseHandler.getInstance(PrescriptionMapEditorActivity.this).releaseDatabase();

                // RESULT_OK tells the caller the name changed, so it can reload the shape.
                PrescriptionMapEditorActivity.this.setResult(RESULT_OK);
                PrescriptionMapEditorActivity.this.finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.prescription_editor_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the database untouched and reports RESULT_CANCELED.
                PrescriptionMapEditorActivity.this.setResult(RESULT_CANCELED);
                PrescriptionMapEditorActivity.this.finish();
            }
        });
    }

    @Override
    public void setupContent() {
        titleView.setText(R.string.prescription_map);
        contentContainer.addView(View.inflate(this, R.layout.prescription_map_editor, null));

        // Looked up right after inflation because onCreate reads and fills this field.
        nameInput = (EditText) findViewById(R.id.prescription_name_input);
    }
}
