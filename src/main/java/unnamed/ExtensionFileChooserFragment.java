/*
 * Narrows a file picker's listing to files whose extension matches the one passed under
 * "EXTENSION" in the fragment arguments, leaving directories and items the parent already hides as
 * the parent decides.
 */
package unnamed;

import android.os.Bundle;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

public class ExtensionFileChooserFragment extends FilePickerFragment {

	/**
	 * Static, so the value from the last onCreate with arguments applies to every instance.
	 */
	public static String requiredExtension = "";
	
	@Override
	protected boolean isItemVisible(File file) {
		boolean accepted = super.isItemVisible(file);
		
		if (!requiredExtension.equals("") && accepted) {
			if (!isDir(file)) {
				if (mode == 0 || mode == 2) {				
					String extension = getFileExtension(file);
					// The extension keeps its leading dot, so "EXTENSION" must include it; the
					// match ignores case, and a name with no dot is hidden.
					return extension != null ? requiredExtension.equalsIgnoreCase(extension) : false;
				}
			}
		}
		
		return accepted;
	}

	public final String getFileExtension(File file) {
		String path = file.getPath();
		int i = path.lastIndexOf(".");
		if (i < 0)
			return null;
		else
			return path.substring(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		if (args != null)
			requiredExtension = args.getString("EXTENSION", "");

		super.onCreate(savedInstanceState);
	}	
}
