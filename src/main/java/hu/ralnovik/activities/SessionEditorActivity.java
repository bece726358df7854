/*
 * Edits a session's address, description, employee, agricultural type and assigned boundary.
 * Initial values arrive as intent extras. The boundary button opens a picker for result with
 * request code 0, and onActivityResult stores the chosen UUID and shows its name. boundaryUuid is
 * shared by the extras, the picker result and the save step. Save writes all fields with jobId in
 * one updateJobInfo call and closes; cancel closes without writing.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;

public class SessionEditorActivity extends DefaultDialogActivity
{
    public EditText addressEdit;
    public EditText descriptionEdit;
    public EditText employeeEdit;
    public EditText agriculturalTypeEdit;
    public Button boundaryButton;

    /**
     * Stays -1 only if the extras bundle is missing; a bundle without JOB_ID yields 0 from
     * getLong.
     */
    public long jobId = -1;
    /**
     * Replaced by the extras value and then by any picker result; it is the value written on save.
     */
    public String boundaryUuid = "";

    @Override
    public void onCreate(Bundle objBundle)
    {
        super.onCreate(objBundle);

        final BaseApplication objBaseApplication = (BaseApplication) this.getApplication();

        TextView labelView = (TextView) findViewById(R.id.activity_session_editor_address_label);
        // Each label and field loads the TrebuchetMS font from assets separately.
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        labelView = (TextView) findViewById(R.id.activity_session_editor_description_label);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        labelView = (TextView) findViewById(R.id.activity_session_editor_employee_label);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        labelView = (TextView) findViewById(R.id.activity_session_editor_agricultural_type_label);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        labelView = (TextView) findViewById(R.id.activity_session_editor_boundary_label);
        labelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        addressEdit = (EditText) this.findViewById(R.id.activity_session_editor_address);
        addressEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        descriptionEdit= (EditText) this.findViewById(R.id.activity_session_editor_description);
        descriptionEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        employeeEdit = (EditText) this.findViewById(R.id.activity_session_editor_employee);
        employeeEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        agriculturalTypeEdit = (EditText) this.findViewById(R.id.activity_session_editor_agricultural_type);
        agriculturalTypeEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        boundaryButton = (Button) this.findViewById(R.id.activity_session_editor_boundary_button);
        boundaryButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        boundaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent managerIntent = new Intent(SessionEditorActivity.this, SessionsAndBoundariesHandlerActivity.class);
                managerIntent.putExtra("IS_BOUNDARY_LOADING_ENABLED", false);
                managerIntent.putExtra("ACTIVITY_TYPE", 5);
                managerIntent.putExtra("IS_EXTRA_ICONS_ENABLED", false);
                managerIntent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                // Request code 0 is the one onActivityResult checks before accepting a boundary.
                startActivityForResult(managerIntent, 0);
            }
        });

        // A null extras bundle throws here and is caught, leaving the fields at layout defaults
        // and jobId at -1. A missing ASSIGNED_BOUDARY_UUID key sets boundaryUuid to null,
        // replacing the empty default.
        try
        {
            // Get information about the session.
            Bundle extras = getIntent().getExtras();
            jobId = extras.getLong("JOB_ID");
            String address = extras.getString("ADDRESS");
            String description = extras.getString("DESCRIPTION");
            String employee = extras.getString("EMPLOYEE");
            String agriculturalType = extras.getString("AGRICULTURAL_TYPE");
            String assignedBoundary = extras.getString("ASSIGNED_BOUDARY");
            this.boundaryUuid = extras.getString("ASSIGNED_BOUDARY_UUID");

            // Show information about the session
            this.addressEdit.setText(address);
            this.descriptionEdit.setText(description);
            this.employeeEdit.setText(employee);
            this.agriculturalTypeEdit.setText(agriculturalType);
            this.boundaryButton.setText(assignedBoundary);
        }
        catch (NullPointerException e)
        {
            FileLog.e("EditBoundaryActivity", e.getMessage());
        }

        // Save button
        Button saveButton = (Button) this.findViewById(R.id.activity_session_editor_save_button);
        saveButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        saveButton.setOnClickListener(this.saveClickListener);

        // Cancel button
        Button cancelButton = (Button) this.findViewById(R.id.activity_session_editor_cancel_button);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
    
    /**
     * A field initializer, so the listener already exists when onCreate attaches it to the save
     * button.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Update the job information
            DatabaseHandler.getInstance(SessionEditorActivity.this.getBaseContext()).openDatabase();
            // Writes the field text exactly as typed, with no validation, together with the
            // current boundaryUuid.
            DatabaseHandler.getInstance(SessionEditorActivity.this.getBaseContext()).updateJobInfo(
                    SessionEditorActivity.this.jobId,
                    SessionEditorActivity.this.addressEdit.getText().toString(),
                    SessionEditorActivity.this.descriptionEdit.getText().toString(),
                    SessionEditorActivity.this.employeeEdit.getText().toString(),
                    SessionEditorActivity.this.agriculturalTypeEdit.getText().toString(),
                    SessionEditorActivity.this.boundaryUuid);
            DatabaseHandler.getInstance(SessionEditorActivity.this.getBaseContext()).releaseDatabase();

            // Everything is updated.
            SessionEditorActivity.this.finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	FileLog.d("EditBoundaryActivity", "NewBoundaryActivity onActivityResult called");
    	FileLog.d("EditBoundaryActivity", "NewBoundaryActivity resultCode: " + resultCode);

        super.onActivityResult( requestCode, resultCode, intent );

        // Only a confirmed result from the boundary picker request applies; a cancelled pick keeps
        // the previous boundary and label.
        if(resultCode==RESULT_OK && requestCode == 0)
        {
            // The UUID is what gets saved; the name is only shown on the button.
            this.boundaryUuid = intent.getStringExtra("BOUNDARY_UUID");

            String strBoundaryName = intent.getStringExtra("BOUNDARY_NAME");
            this.boundaryButton.setText(strBoundaryName);

            FileLog.d("EditBoundaryActivity", "boundaryUuid: " + this.boundaryUuid);
        }
    }

    /**
     * Supplies the title and inflates the layout containing the session views that onCreate looks
     * up by id.
     */
    @Override
    public void setupContent() {
        titleView.setText( R.string.job_list_z_session_editor_title );
        View content = View.inflate(this, R.layout.activity_session_editor_content, null);
        contentContainer.addView(content);
    }
}
