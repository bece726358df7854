/*
 * Shows an existing reference line, passed in by intent extras, so the user can rename it or
 * connect it to boundaries. The id, title, heading and mode index arrive in the extras. The
 * connect button opens the boundary connector for this line, and its label lists the boundaries
 * already linked. Save reloads the line from the database, applies only the new name and writes it
 * back. The heading row is hidden for curve and pivot modes.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.referenceline.ReferenceLineBoundaryConnectorActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import unnamed.CheckedArrayAdapter;
import unnamed.ReferenceLineContainer;

public class ReferenceLineEditorActivity extends DefaultDialogActivity
{
    public EditText titleEdit;
    public TextView modeNameText;
    public TextView angleText;
    public TextView angleLabelText;
    public Button connectButton;
    public Button saveButton;
    public Button cancelButton;
	
    public Long lineId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when LINE_ID is absent, so lineId is never null after this
        // line.
        lineId = bundle.getLong("LINE_ID");
        String title = bundle.getString("LINE_TITLE");
        // Defaults to 0.0 when HEADING_ANGLE is absent.
        Double angle = bundle.getDouble("HEADING_ANGLE");
        // Used below as a position in NavigationMode.values(), so the caller must pass an index
        // within that array.
        int modeIndex = bundle.getInt("GUIDANCE_MODE");

        titleEdit = (EditText)findViewById(R.id.reference_line_editor_title_value);
        titleEdit.setText(title);
        DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).openDatabase();
        Map<Long, String> boundaryReferenceMap = DatabaseHandler.getInstance(this).getBoundaryAddressMap();
        DatabaseHandler.getInstance(this).releaseDatabase();
        String[] references = new String[boundaryReferenceMap.size()+1];
		new ArrayList<Long>(boundaryReferenceMap.keySet());

        connectButton = (Button)findViewById(R.id.reference_line_editor_boundary_connected);
        connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                Intent i = new Intent(ReferenceLineEditorActivity.this, ReferenceLineBoundaryConnectorActivity.class);
                b.putLong("LINE_ID", lineId);
                i.putExtras(b);
                v.getContext().startActivity(i);
            }
        });
        DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).openDatabase();
        // A non-empty result replaces the button label; otherwise the layout's default text stays.
        String refs = DatabaseHandler.getInstance(ReferenceLineEditorActivity.this.getBaseContext()).getBoundaryAddressesForReferenceLine( lineId );
        DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).releaseDatabase();
        if (!refs.isEmpty()) {
            connectButton.setText(refs);
        }
		CheckedArrayAdapter<String> referencesArrayAdapter = new CheckedArrayAdapter<String>(this, R.layout.expanded_list_dialog_item_layout, references);
		referencesArrayAdapter.highlightSelected = true;

        modeNameText = (TextView)findViewById(R.id.reference_line_editor_mode_name);
        modeNameText.setText(NavigationMode.getName(NavigationMode.values()[modeIndex], this));
        angleText = (TextView)findViewById(R.id.reference_line_editor_angle_value);
        angleLabelText = (TextView)findViewById(R.id.reference_line_editor_angle_label);

        NavigationMode modeName = NavigationMode.values()[modeIndex];
        // For these five modes the angle value is hidden; the label copies the value's visibility
        // below.
        if(modeName == NavigationMode.NAVIGATION_MODE_AB_CURVE || modeName == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING
                || modeName == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING || modeName == NavigationMode.NAVIGATION_MODE_PIVOT || modeName == NavigationMode.NAVIGATION_MODE_PIVOT3)
        {
            angleText.setVisibility(View.GONE);
        }
        else
        {
            angleText.setVisibility(View.VISIBLE);
            // Locale.US forces a dot separator with one decimal; for example, 12.34 shows as
            // "12.3".
            angleText.setText(String.format(Locale.US, "%.1f", angle));
        }
        angleLabelText.setVisibility(angleText.getVisibility());

        saveButton = (Button)findViewById(R.id.reference_line_editor_save);
        saveButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // The line is reloaded, so only its name changes and every other stored field is
                // written back as read. On any exception the stack trace is printed, and the
                // dialog stays open with no result set.
                try {
                    DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).openDatabase();
                    ReferenceLineContainer line = DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).getReferenceLine( lineId, false );
                    line.setName( titleEdit.getText().toString() );
                    DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).updateReferenceLine( line );
                    DatabaseHandler.getInstance(ReferenceLineEditorActivity.this).releaseDatabase();
                    setResult( RESULT_OK );
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } );

        cancelButton = (Button)findViewById(R.id.reference_line_editor_cancel);
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                setResult( RESULT_CANCELED );
                finish();
            }
        } );
    }

    @Override
    public void setupContent() {
        titleView.setText( R.string.reference_line_editor_title );
        View content = View.inflate(this, R.layout.activity_reference_line_editor_content, null);
        contentContainer.addView(content);
    }

}
