package hu.ralnovik.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import hu.ralnovik.sync.FileLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import unnamed.ListenerSet;

/**
 * TODO: System/help message when
 *  - no sdcard available
 *  - file read problems
 *
 * TODO:
 *  Display "LoadFrom" Bkg with alpha
 */

public class FileDialog {
	public final String logTag = FileDialog.class.getName();

	public final Activity activity;
	
	public boolean directoryOnly;
	public String extensionFilter;
	public File currentDir;
	
	public String[] fileNames;
	
	public ListenerSet<FileListener> fileListeners = 
		new ListenerSet<FileListener>();
	
	public ListenerSet<DirectoryListener> directoryListeners =
		new ListenerSet<DirectoryListener>();
	
	/**
	 * The filter is set before the first listing because listDirectory reads extensionFilter. A
	 * missing start directory falls back to external storage root.
	 */
	public FileDialog(Activity activity, File directory, String extensionFilter) {
		this.activity = activity;
		
		setExtensionFilter(extensionFilter);


		if(!directory.exists()){
			directory = Environment.getExternalStorageDirectory();
		}
		listDirectory(directory);
	}
	
	public void addFileListener(FileListener listener) {
		fileListeners.add(listener);
	}
	
	/**
	 * Builds the list dialog for currentDir. Item indices map straight into fileNames, so the list
	 * must not change while the dialog is open.
	 */
	public Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentDir.getPath());  //directory is the title

		// if directory chooser...
		if(directoryOnly) {
			// Only shown in directory mode; it reports currentDir, the directory being browsed,
			// not a tapped entry.
			builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileLog.d(logTag, currentDir.getPath());
					notifyDirectorySelected(currentDir);
				}
			});
		}

		//display files
		builder.setItems(fileNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String fileName = fileNames[which];
				File chosenFile = resolveFile(fileName);  //resolve directory or file name to file
				// A directory tap relists and reopens a fresh dialog so the title and items show
				// the new directory. A file tap only notifies listeners.
				if(chosenFile.isDirectory()) {  //directory chosen
					listDirectory(chosenFile);
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				} else {  //file chosen
					notifyFileSelected(chosenFile);
				}
			}
		});
		return builder.show();
	}
	
	public final void notifyDirectorySelected(final File directory) {
		directoryListeners.dispatch(new ListenerSet.Callback<DirectoryListener>() {
			@Override
			public void accept(DirectoryListener listener) {
				listener.onDirectorySelected(directory);
			}
		});
	}
	
	public final void notifyFileSelected(final File file) {
		fileListeners.dispatch(new ListenerSet.Callback<FileListener>() {
			@Override
			public void accept(FileListener listener) {
				listener.onFileSelected(file);
			}
		});
	}

	/*
	resolve directory or file name to file
	 */
	public final File resolveFile(String fileName) {
		// ".." is listed only when a parent exists, so getParentFile() here is non-null for any
		// name taken from fileNames.
		if(fileName.equals("..")) {
			return currentDir.getParentFile();
		} else {
			return new File(currentDir, fileName);
		}
	}

	/**
	 * Rebuilds fileNames for the directory and makes it current. A directory that does not exist
	 * yields an empty list with no "..".
	 */
	public final void listDirectory(File directory) {
		currentDir = directory;
		
		List<String> fileList = new ArrayList<String>();
		if(directory.exists()) {
			if(directory.getParentFile() != null)
				fileList.add("..");  //add previous directory

			String[] files = directory.list(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					File file = new File(dir, name);
					// Unreadable entries are never listed.
					if(! file.canRead()) {
						return false;
					} else if(directoryOnly) {  //directory only flag is set
						return file.isDirectory();  //we are searching for directories
					} else {  //not only the directory flag is set
						//check the filter and whether it is a directory
						return (extensionFilter != null ? name.toLowerCase().endsWith(extensionFilter) : true) ||
								file.isDirectory();
					}
				}
			});
			// list() returns null when the directory cannot be listed
			if(files != null) {
				for(String fileName : files) {
					fileList.add(fileName);
				}
			}
		}
		
		fileNames = fileList.toArray(new String[] {});
	}

	public final void setExtensionFilter(String extension) {
		// Stored lowercased so the name match in listDirectory is case-insensitive.
		extensionFilter = extension != null ? extension.toLowerCase() : extension;
	}
	
	public void showDialog() {
		createDialog().show();
	}
	
	public interface FileListener {
		void onFileSelected(File file);
	}

	public interface DirectoryListener {
		void onDirectorySelected(File directory);
	}
	
}
