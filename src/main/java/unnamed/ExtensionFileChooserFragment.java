package unnamed;

import android.os.Bundle;

import java.io.File;

/**
 * The extension filter is static, so the extension from the last fragment created applies to every
 * instance.
 */
public class ExtensionFileChooserFragment extends FileChooserFragment {

	public static String requiredExtension = "";
	
	@Override
	public boolean acceptFile(File file) {
		boolean accepted = super.acceptFile(file);
		
		if (!requiredExtension.equals("") && accepted) {
			if (!isDirectory(file)) {
				if (filterMode == 0 || filterMode == 2) {				
					// The extension keeps its dot, so requiredExtension must include it, as in
					// ".txt".
					String extension = getFileExtension(file);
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
		
		Bundle args = getArgs();
		if (args != null)
			requiredExtension = args.getString("EXTENSION");

		super.onCreate(savedInstanceState);
	}	
}
