/*
 * Lets the user pick one file whose name ends with the extension passed in the EXTENSION extra,
 * and returns its URI string as the FILE_PATH extra with RESULT_OK. From Android R on, the user
 * grants a folder through the document tree picker. That grant is persisted and its URI stored in
 * user settings, and scanFolder walks the tree to fill fileNames and fileUris. populateList shows
 * them, and its click handler sets selectedUri and selectedIndex. Below R, a separate picker
 * activity returns the path directly; ensureFileSelected gates the OK button and cancel returns
 * RESULT_CANCELED.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.AlertDialogWrapper;

public class FileImportActivity extends DefaultDialogActivity
{
	public enum ImportFileType
	{
		NONE,
		PDF,KML,SHP	
	}
	//Activity Elements
	public ListView fileList = null;
	/**
	 * Display names of matching files in scan order; populateList builds the adapter over this
	 * same list.
	 */
	public ArrayList<String> fileNames = null;
	/**
	 * Maps display name to document URI string; a name found twice keeps only the later URI, so
	 * both list rows then resolve to it.
	 */
	public HashMap<String, String> fileUris = null;
	/**
	 * URI string handed back as FILE_PATH; set by a list click on R and later, or by the picker
	 * result below R.
	 */
	public String selectedUri = "";
	/**
	 * -1 means no list row chosen; populateList resets it and ensureFileSelected checks it.
	 */
	public int selectedIndex = -1;//used as flag
	public EditText pathInput = null;
	
	/**
	 * Only file names are lower-cased before comparing, so this suffix matches only when it is
	 * itself lower case: .kml matches Field.KML, while .KML matches nothing.
	 */
	public String myExtension= "";//transferred via intent
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupContent()
	{
		titleView.setText(R.string.FileImportDialogTitle);
		View contentView = View.inflate(this,R.layout.file_import_dialog_layout, null);
		contentContainer.addView(contentView);
		
		// Must be read before the scan further down in this method, which filters by it.
		myExtension = getIntent().getStringExtra("EXTENSION");
		fileNames = new ArrayList<String>();
		fileUris = new HashMap<String, String>();
		//##########CHILD VIEW INSTANTIATION###################################
		Button selectFileButton = (Button) findViewById(R.id.buttonImportSelectPath);
		selectFileButton.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
		selectFileButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent;
				// From R on the button reopens the folder grant flow; older versions start the
				// picker with request code 0, which onActivityResult handles.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				{
					openFolderPicker();
				}
				else
				{
					intent = new Intent(getApplicationContext(), CustomFilePickerActivity.class);
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); // You may need to check if your file picker supports this
					intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
					intent.putExtra("nononsense.intent.MODE", CustomFilePickerActivity.MODE_FILE);//TODO: CHECK THIS OUT: I am not sure it is good for us
					intent.putExtra("EXTENSION", myExtension);
					// Starts at the saved import folder, or at the external storage root when the
					// saved value is empty.
					intent.putExtra("nononsense.intent.START_PATH", !UserSettingsSingleton.getInstance().getFileImportPath().equals("") ? UserSettingsSingleton.getInstance().getFileImportPath() : Environment.getExternalStorageDirectory().getPath());
					//TODO: THIS MIGHT BE A PROBLEM, if the currently selected file's path does not exists. (that is gona throw an error I guess)
					//TODO: also, probably it is not a good solution to load the last selected file, so maybe there should be a dedicated folder
					startActivityForResult(intent, 0);
				}
					
			}
		});
		
		Button ok = (Button) findViewById(R.id.buttonImportOk);
		ok.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(ensureFileSelected())
				{
					// Only below R is the chosen text a file-system path whose folder can be
					// remembered for the next picker start.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
					{
						//This snap won't work for path fetched from Uri
						String pathName = pathInput.getText().toString();
						// Keeps everything up to and including the last separator:
						// /sdcard/maps/a.kml becomes /sdcard/maps/. A text with no separator gives
						// an empty string, so the next picker starts at the storage root.
						pathName = pathName.substring(0, pathName.lastIndexOf(File.separator)+1);
						UserSettingsSingleton.getInstance().setFileImportPath(pathName);
					}

					Intent returnIntent = new Intent();
					// The caller receives the URI string, not the text shown in pathInput.
					returnIntent.putExtra("FILE_PATH", selectedUri);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		
		Button cancel = (Button) findViewById(R.id.buttonImportCancel);
		cancel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				finish();
			}
		});
		fileList = (ListView) findViewById(R.id.listView);
		pathInput = (EditText) findViewById(R.id.editTextImportPath);
		pathInput.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
		// On R and later the list is filled from the stored folder only if that exact URI still
		// holds both read and write grants; otherwise the folder picker opens at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			fileList.setVisibility(View.VISIBLE);
			Uri myUri = Uri.parse(UserSettingsSingleton.getInstance().getFolderUri());
			if(myUri != null && myUri.getLastPathSegment() != null && hasPersistedPermission(UserSettingsSingleton.getInstance().getFolderUri()))
			{
				// Shows what follows the last colon of the tree's last segment, e.g.
				// primary:Maps/Fields becomes Maps/Fields.
				pathInput.setText(myUri.getLastPathSegment().replaceAll(".*:", ""));
				// Clearing before each scan stops entries from an earlier scan from piling up.
				fileNames.clear();
				fileUris.clear();
				scanFolder(myUri);
				populateList();
			}
			else
			{
				openFolderPicker();
			}
		}
		else
		{
			// Below R the path field shows the saved folder, or the storage root with a trailing
			// separator when none is saved.
			if(UserSettingsSingleton.getInstance().getFileImportPath().equals(""))
			{
				String pathName = Environment.getExternalStorageDirectory()+File.separator;
				pathInput.setText(pathName);
			}
			else //set to last saved value
				pathInput.setText(UserSettingsSingleton.getInstance().getFileImportPath());
		}
	}
	
	/**
	 * Needs an exact string match with a persisted grant holding both read and write; a read-only
	 * grant counts as missing.
	 */
	public final Boolean hasPersistedPermission(String uri)
	{
		List<UriPermission> persistableUris = getContentResolver().getPersistedUriPermissions();
		for(int i=0;i<persistableUris.size();i++)
		{
			if(persistableUris.get(i).getUri().toString().equals(uri)&&persistableUris.get(i).isWritePermission()&&persistableUris.get(i).isReadPermission())
				return true;
		}
		return false;
	}
	/**
	 * Offers the stored folder as the starting location and asks for read, write, persistable and
	 * prefix grants; the result arrives under FILE_PERMISSION_REQUEST_CODE.
	 */
	public final void openFolderPicker() {
		// Use ACTION_OPEN_DOCUMENT_TREE for directory access
		Uri parentUri = Uri.parse(UserSettingsSingleton.getInstance().getFolderUri());
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if(parentUri != null)
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, parentUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		startActivityForResult(intent, FILE_PERMISSION_REQUEST_CODE);
	}
	private static final int FILE_PERMISSION_REQUEST_CODE = 100;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 0 results come from the picker started below R.
		if(requestCode == 0)//from filePicker
		{
			if (resultCode == RESULT_OK) {

				if (!intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
				{
					// Below Jelly Bean the picker returns a list of paths; each one overwrites the
					// text and selectedUri, so the last one wins.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					{
						final ArrayList<String> paths = intent.getStringArrayListExtra("nononsense.intent.PATHS");
						if (paths != null) {
							for (String path : paths)
							{
								Uri uri = Uri.parse(path);
								pathInput.setText(path);
								selectedUri = uri.toString();
							}
						}
					}
					else
					{
						// Otherwise the single result is the intent data: the text shows its path
						// part, selectedUri keeps its full string.
						Uri uri = intent.getData();
						if (uri != null)
						{
							pathInput.setText(uri.getPath().toString());
							selectedUri = uri.toString();
						}
					}
				}
				else//TODO: do something if multiple files are selected
				{
					Uri uri = intent.getData();
					selectedUri = uri.toString();
				}
			}
		}
		//Uygulamanak kell írási jogosultságot is kérni
		if (requestCode == FILE_PERMISSION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						FileLog.i("FileImportActivity", "FILE_PERMISSION_REQUEST_CODE - User provided uri: " + uri.toString());
						// A decoded URI ending in a colon is a tree whose document ID has nothing
						// after the colon; it is refused with a message, and settings and list
						// stay unchanged.
						if (Uri.decode(uri.toString()).endsWith(":"))
						{
							Toast.makeText(FileImportActivity.this, getString(R.string.error_symbolic_file_folder), Toast.LENGTH_SHORT).show();
							return;
						}
						String folderUri = UserSettingsSingleton.getInstance().getFolderUri();
						// The old folder's grant is released before the new one is taken, so
						// picking the same folder again still ends with a held grant; an empty
						// stored URI skips the release.
						if(!folderUri.isEmpty() && hasPersistedPermission(folderUri))
							getContentResolver().releasePersistableUriPermission(Uri.parse(folderUri), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
						getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
						final String msg ="folder URI is set to: "+ uri.toString();
						// Stored so the next launch can reuse the folder without asking, as long
						// as hasPersistedPermission still finds the grant.
						UserSettingsSingleton.getInstance().setFolderUri(uri.toString());
						pathInput.setText(uri.getLastPathSegment().replaceAll(".*:", ""));
						fileNames.clear();
						fileUris.clear();
						// The scan must finish before populateList, which builds the adapter over
						// the filled list and clears any old selection.
						scanFolder(uri);
						populateList();
					}
				}
			}
		}
	}
	public final void populateList() {
		// Old positions would point into the new contents, so every rebuild clears the selection.
		selectedIndex = -1;
		ArrayAdapter<String> adapter = new ArrayAdapter<>(FileImportActivity.this, R.layout.settings_right_item,fileNames);
		fileList.setAdapter(adapter);
		fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A click maps the row's name back to its URI through fileUris.
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String selectedItem = fileNames.get(position);
				selectedUri = fileUris.get(selectedItem);
				selectedIndex = position;
				String msg = "selectedItemURI: "+selectedUri;
			}
		});
	}
	public final boolean ensureFileSelected()
	{
		// Only R and later require a list row; below R this always returns true. The alert's
		// button just closes the alert, leaving this dialog open for another choice.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && selectedIndex == -1)
		{
			AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(this,	getResources().getString(R.string.AlertDialogTitle),
					getResources().getString(R.string.no_file_selected_message),	"");
			alertDialogWrapper.setPositiveListener (new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			alertDialogWrapper.show();
			return false;
		}
		else
		{
			return true;
		}

	}
	/**
	 * Walks the tree breadth-first. The queue starts with the root's children, and each directory
	 * found adds its children URI at the tail while remove(0) takes from the head. Files whose
	 * lower-cased name ends with myExtension are added; when the extension is .shp, zips holding a
	 * .shp entry are added too.
	 */
	public final void scanFolder(Uri rootUri)
	{
		ContentResolver resolver = getContentResolver();
		final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(rootUri));
		List<Uri> uriStack = new LinkedList<>();
		uriStack.add(childrenUri);
		while(!uriStack.isEmpty())
		{
			final Uri nextUri = uriStack.remove(0);
			Cursor docCursor = resolver.query(nextUri, new String[] {
							DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE
					},
					null, null, null);
			String msg = "extension: "+myExtension;
			try
			{
				// A null cursor skips this folder, and closeQuietly accepts the null.
				while(docCursor != null && docCursor.moveToNext())
				{
					final String docId = docCursor.getString(0);
					final String docName = docCursor.getString(1);
					final String docMime = docCursor.getString(2);
					if (isDirectory(docMime))
					{
						uriStack.add(DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, docId));
					}
					else
					{
						if (docName.toLowerCase().endsWith(myExtension))
						{
							final Uri docUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, docId);
							fileNames.add(docName);
							fileUris.put(docName,docUri.toString());
						}
						else if(myExtension.equals(".shp") && docName.toLowerCase().endsWith(".zip"))
						{
							final Uri docUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, docId);
							// Each candidate zip is opened and read up to its first .shp entry or
							// its end, so folders with many zips make the scan slower.
							if(zipContainsShp(docUri))
							{
								fileNames.add(docName);
								fileUris.put(docName,docUri.toString());
							}
						}
					}
				}
			}
			finally
			{
				// Closed per folder in finally, so an exception on any row still releases the
				// cursor.
				closeQuietly(docCursor);
			}
		}
	}
	/**
	 * Reads entries in order and stops at the first name ending in .shp; this check is
	 * case-sensitive, unlike the name match in scanFolder. An IOException before a match is
	 * printed and gives false.
	 */
	public boolean zipContainsShp(Uri uri)
	{
		boolean shpExists = false;
		ContentResolver resolver = getContentResolver();
		InputStream inputStream = null;
		try
		{
			inputStream = resolver.openInputStream(uri);
			BufferedInputStream buff = new BufferedInputStream(inputStream);
			ZipInputStream zipInputStream = new ZipInputStream(buff);
			ZipEntry zipEntry;
			while((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				if(zipEntry.getName().endsWith(".shp"))
				{
					shpExists = true;
					break;
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs whether or not reading failed, releasing the content stream.
			closeQuietly(inputStream);
		}
		return shpExists;
	}
	/**
	 * Runtime exceptions from close propagate, checked ones are swallowed, and null is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		try
		{
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (RuntimeException rethrown) {
			throw rethrown;
		}
		catch (Exception ignored) {
		}
	}
	/**
	 * True only for the document directory MIME type; a null type counts as a file.
	 */
	public static boolean isDirectory(String mimeType)
	{
		return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
	}
}
