/*
 * Edits a stored boundary's name and comment in a dialog-style screen whose content is added to
 * the container of DefaultDialogActivity. onCreate applies fonts, then fills the editable name and
 * comment and the read-only area and perimeter from intent extras. The save listener writes name
 * and comment back through DatabaseHandler, opening the database before and releasing it after,
 * and closes the screen; an empty name only raises a prompt and keeps the screen open.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;

import unnamed.AlertDialogWrapper;

/**
 * This activity shows properties of the selected boundary
 * and lets the user edit its name and comment.
 *
 */
public class BoundaryEditorActivity extends DefaultDialogActivity {

    //Default boundary id
    public long boundaryId = -1;

    //text views
    public TextView areaTextView;
    public TextView perimeterTextView;
    public EditText commentInput;
    public EditText nameInput;

    @Override
    public void setupContent(){
        //set content and title
        titleView.setText(R.string.edit_boundary);
        // Every findViewById in onCreate looks up views from this inflated layout.
        contentContainer.addView(View.inflate(this, R.layout.boundary_editor_content, null));
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = (BaseApplication) getApplication();

        TextView boundaryName = findViewById(R.id.tv_boundary_name);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        boundaryName.setTypeface(tf);
        TextView boundaryComment = findViewById(R.id.tv_boundary_comment);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        boundaryComment.setTypeface(tf);
        TextView boundaryArea = findViewById(R.id.tv_boundary_area);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        boundaryArea.setTypeface(tf);
        TextView boundaryPerimeter = findViewById(R.id.tv_boundary_perimeter);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        boundaryPerimeter.setTypeface(tf);

        nameInput = findViewById(R.id.et_boundary_name);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        nameInput.setTypeface(tf);
        commentInput= findViewById(R.id.et_boundary_comment);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        commentInput.setTypeface(tf);
        areaTextView = findViewById(R.id.tv_area_value);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        areaTextView.setTypeface(tf);
        perimeterTextView = findViewById(R.id.tv_perimeter_value);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        perimeterTextView.setTypeface(tf);



        // read the boundary data from the intent extras
        try {
            // If there are no extras, bundle is null and the getLong call throws, so the catch
            // leaves boundaryId at -1 and the fields empty; a bundle lacking BOUNDARY_ID gives 0
            // instead.
            Bundle bundle = getIntent().getExtras();
            boundaryId = bundle.getLong("BOUNDARY_ID");
            String name = bundle.getString("BOUNDARY_NAME");
            String comment = bundle.getString("BOUNDARY_COMMENT");
            String area = bundle.getString("BOUNDARY_AREA");
            String perimeter = bundle.getString("BOUNDARY_PERIMETER");


            nameInput.setText(name);
            commentInput.setText(comment);
            areaTextView.setText(area);
            perimeterTextView.setText(perimeter);
        } catch (NullPointerException e) {
            // Only logs the message; the screen stays open with whatever the fields held.
            FileLog.e("BoundaryEditorActivity", e.getMessage());
        }

        Button save = findViewById(R.id.ib_boundary_save);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        save.setTypeface(tf);
        save.setOnClickListener(saveClickListener);

        Button cancel = findViewById(R.id.ib_boundary_cancel);
        tf= Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        cancel.setTypeface(tf);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Listener for save button
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-empty name is required; the comment may be empty, and the last argument of the
            // update is always the fixed text "-".
            if (!TextUtils.isEmpty(nameInput.getText().toString())) {
                // The update is bracketed by openDatabase and releaseDatabase, and finish runs
                // only after both.
                DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                DatabaseHandler.getInstance(getBaseContext()).updateBoundaryInfo(boundaryId, nameInput.getText().toString(), commentInput.getText().toString(), "-");
                DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

                finish();
            } else {
                // The activity stays open so the user can type a name and tap save again; OK just
                // dismisses this prompt.
                AlertDialogWrapper dialog = new AlertDialogWrapper(BoundaryEditorActivity.this, getResources().getString(R.string.enter_boundary_name), getResources().getString(R.string.action_ok));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismissDialog();
                    }
                });
                dialog.show();
            }
        }
    };
}
