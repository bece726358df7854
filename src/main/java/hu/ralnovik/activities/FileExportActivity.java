/*
 * Lets the user choose a directory path. The path field starts from the stored export path or the
 * external storage root, and it can be edited by hand or filled from a directory picker. Save
 * stores the path back in UserSettingsSingleton and returns it to the caller through setResult,
 * with FILE_PATH and FILE_AUTO_LOAD extras on OK; cancel returns an empty intent. The auto-load
 * checkbox appears only when the launching intent sets OPEN_ENABLE_VISIBLE, but its state is
 * returned either way.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nononsenseapps.filepicker.FilePickerActivity;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.util.ArrayList;

public class FileExportActivity extends DefaultDialogActivity{

    /**
     * Export formats, with NONE as the no-format value.
     */
    public static enum ExportFileType{
        NONE,
        PDF,
        KML,
        SHP
    }

    public EditText pathEditText;
    public CheckBox autoLoadCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setupContent(){
        titleView.setText(R.string.export_to_file);
        View view = View.inflate(this, R.layout.form_file_export, null);
        contentContainer.addView(view);

        //Check if this activity called from "Open From File"
        boolean is_open_file = getIntent().getBooleanExtra("OPEN_ENABLE_VISIBLE",false);
        autoLoadCheckBox = (CheckBox)findViewById(R.id.auto_load_checkbox);

        if(is_open_file)
            autoLoadCheckBox.setVisibility(View.VISIBLE);
        else
            autoLoadCheckBox.setVisibility(View.GONE);


        Button browseBtn = (Button)findViewById(R.id.button_browse);
        browseBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker is configured for directory mode with a single selection and folder
                // creation allowed. Request code 0 routes its result to onActivityResult.
                Intent intent = new Intent(getApplicationContext(), FilePickerActivity.class);
                intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

                // Set directory to user entered path
                String startDir = UserSettingsSingleton.getInstance().getFileExportPath();
                // An empty stored path falls back to the external storage root.
                if(startDir.equals(""))
                    startDir = Environment.getExternalStorageDirectory().getPath();

                intent.putExtra(FilePickerActivity.EXTRA_START_PATH, startDir);

                startActivityForResult(intent, 0);
            }
        });

        Button saveBtn = (Button)findViewById(R.id.button_save);
        saveBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save the path before ending the activity.
                UserSettingsSingleton.getInstance().setFileExportPath(pathEditText.getText().toString());

                Intent returnIntent = new Intent();
                returnIntent.putExtra("FILE_PATH",pathEditText.getText().toString());
                // Returned even when the checkbox is hidden, in which case it reports whatever
                // state the checkbox was left in.
                returnIntent.putExtra("FILE_AUTO_LOAD",autoLoadCheckBox.isChecked());
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });

        Button cancelBtn = (Button)findViewById(R.id.button_cancel);
        cancelBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        pathEditText = (EditText)findViewById(R.id.file_path_edittext);
        pathEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // Example: with no stored path, the field starts as the external storage directory
        // followed by File.separator.
        if( UserSettingsSingleton.getInstance().getFileExportPath().equals("")) {
            String currentPath = Environment.getExternalStorageDirectory() + File.separator;
            pathEditText.setText(currentPath);
        }else{
            pathEditText.setText(UserSettingsSingleton.getInstance().getFileExportPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (!data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                // On API 16 and above, the picker's single result arrives as the intent's data
                // Uri, and its path part fills the field. On older versions the EXTRA_PATHS list
                // is walked and its last entry ends up in the field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Uri uri = data.getData();
                    if(uri != null) {
                        String url = uri.getPath().toString();
                        pathEditText.setText(url);
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            String filePath = path;
                            pathEditText.setText(filePath);
                        }
                    }
                }
            }else {
                Uri uri = data.getData();
            }
        }
    }
}
