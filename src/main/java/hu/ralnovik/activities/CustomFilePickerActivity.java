/*
 * A file picker activity that uses ExtensionFileChooserFragment and passes it the "EXTENSION"
 * string taken from the launching intent. The extension is read before super.onCreate so the field
 * is already set when the base class goes on to request a fragment.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

import unnamed.ExtensionFileChooserFragment;

public class CustomFilePickerActivity extends AbstractFilePickerActivity<File> {

    public String extension = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing, which replaces the ""
            // default.
            extension = intent.getStringExtra("EXTENSION");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public AbstractFilePickerFragment<File> getFragment(String path, int mode,
                                   boolean allowMultiple, boolean allowCreateDir,
                                   boolean allowExistingFile, boolean singleClick) {
        ExtensionFileChooserFragment fragment = new ExtensionFileChooserFragment();
        // A null extension gives the fragment no arguments bundle at all.
        if (extension != null) {
            Bundle b = new Bundle();
            b.putString("EXTENSION", extension);
            fragment.setArguments(b);
        }
        // A null start path falls back to the root of external storage.
        if (path == null) path = Environment.getExternalStorageDirectory().getPath();
        fragment.setArgs(
                path, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick
        );
        return fragment;
    }
}
