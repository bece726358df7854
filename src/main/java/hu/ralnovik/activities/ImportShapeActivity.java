/*
 * Lets the user pick a shapefile, reads it on a background task, asks which of its field names to
 * load, draws the loaded sections on a map and stores them under an editable name. onCreate shows
 * the import views only when the feature check passes, and otherwise shows an alert that closes
 * the activity. The chooser result sets filePath and a default name, then starts ShapeImportTask.
 * The task reads the file off the UI thread and posts a single-choice dialog back to it.
 * Confirming the dialog fills shapeInfo and calls loadPolygon, and the save button writes
 * shapeInfo through DatabaseHandler. map stays null until the map callback has run.
 */
package hu.ralnovik.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.licencing.api.featureLicense.FeatureLicenseChecker;
import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.file.ImportUtil;
import hu.ralnovik.file.PathUtil;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.shapeloader.ShapeLoader;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

import androidx.fragment.app.FragmentTransaction;
import unnamed.Annotation2;
import unnamed.AlertDialogWrapper;
import unnamed.AutosteeringSyncHelper;
import unnamed.FieldSection;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.ShapeFileReader;
import unnamed.TrackPoint;

public class ImportShapeActivity extends DefaultDialogActivity 
{
	public static final String TAG = ImportShapeActivity.class.getSimpleName();
	
	public MapNavigationFragment mapFragment;
	public GoogleMap map;

	public EditText nameEdit;
	public Button saveButton;
	
	public FrameLayout mapContainer;
	
	public TextView pathView;
	public Button importButton;
	public String filePath = "";
	
	public Annotation2 shapeInfo;

	public SecureSharedPreferences preferences;
	
	/**
	 * Resolves a content URI by reading the DATA column of the first row of a query, and a file
	 * URI by its path. Any other scheme, an empty cursor or any exception during the query gives
	 * null.
	 */
	public static String getPath(Context context, Uri uri) 
	{ 
		FileLog.d(TAG,"getPath");
		
		if ("content".equalsIgnoreCase(uri.getScheme())) 
		{ 
			String[] projection = {MediaStore.Images.Media.DATA}; 
			Cursor cursor = null; 
			try { 
				cursor = context.getContentResolver().query(uri, projection, null, null, null); 
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				if (cursor.moveToFirst()) { 
					return cursor.getString(column_index); 
				} 
			} catch (Exception e) {
				// Eat it 
			} 
		} 
		else if ("file".equalsIgnoreCase(uri.getScheme())) 
		{ 
			return uri.getPath(); 
		} 

		return null; 
	}	
	
	/**
	 * Request code 0 is the only code onActivityResult handles, so a change here must be matched
	 * there. ".shp" is passed to the chooser as the EXTENSION extra.
	 */
	public final void openFileChooser()
	{
		Intent intent = new Intent(this, FileImportActivity.class);
		intent.putExtra("EXTENSION", ".shp");
		startActivityForResult(intent,0);
	}

	
	/**
	 * Makes the import layout visible and wires the import, save and map-type buttons. It also
	 * adds a new MapNavigationFragment to map_container, while map itself is only set later, in
	 * the asynchronous ready callback.
	 */
	public final void initShapeViews()
	{
		FileLog.d(TAG,"showShapeContainer");
		findViewById(R.id.shape_popup_layout).setVisibility(View.VISIBLE);
		importButton = (Button) findViewById(R.id.shape_import_button);
		importButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {openFileChooser();}});
		pathView = (TextView) findViewById(R.id.shape_file_path_label);
		saveButton = (Button) findViewById(R.id.shape_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shape is saved only when one was loaded, but the activity finishes either
				// way.
				if(shapeInfo != null)
					saveShape(shapeInfo);
				finish();
			}});
	
		nameEdit = (EditText) findViewById(R.id.shape_name_edit);
		
		TextView nameLabel = (TextView) findViewById(R.id.shape_name_label);
		nameLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
		
		mapContainer = (FrameLayout) findViewById(R.id.map_container);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mapFragment = new MapNavigationFragment();
		// The fragment is added under the container's id, which is how loadPolygon finds it again
		// with findFragmentById.
		fragmentTransaction.add(mapContainer.getId(), mapFragment);
		fragmentTransaction.commit();		
		
		// The button's tag is set here to the map type the next click switches to, and its selected
		// state to the map type, because the click handler branches on the tag.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap readyMap) {
				map = readyMap;
				
				// The stored user preference decides the initial map type each time the map
				// becomes ready.
				if(UserSettingsSingleton.getInstance().isMapType())
				{
					map.setMapType(2);
					findViewById(R.id.map_view_button).setTag("MAP_TYPE_NORMAL");
					findViewById(R.id.map_view_button).setSelected(true);			
				}
				else
				{
					map.setMapType(1);
					findViewById(R.id.map_view_button).setTag("MAP_TYPE_SATELLITE");
					findViewById(R.id.map_view_button).setSelected(false);
				}

				applyMapSettings();
			}
		});	
		
		// A click before onMapReady has set map does nothing. Each switch is written to
		// UserSettingsSingleton so the next map start restores it.
		findViewById(R.id.map_view_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mapFragment != null && map != null)
				{
					if(v.getTag().equals("MAP_TYPE_NORMAL")) 
					{
						map.setMapType(1);
						v.setTag("MAP_TYPE_SATELLITE");
						v.setSelected(false);
						UserSettingsSingleton.getInstance().setMapType(false);
					}
					else
					{
						map.setMapType(2);
						v.setTag("MAP_TYPE_NORMAL");
						v.setSelected(true);
						UserSettingsSingleton.getInstance().setMapType(true);
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		FileLog.d(TAG,"onActivityResult");
		// Only an OK result for request code 0 is handled; a null intent or one flagged with
		// EXTRA_ALLOW_MULTIPLE is ignored.
		if(requestCode == 0 && resultCode == RESULT_OK)
		{
			if(data == null)
				return;
			
			if(data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
				return;
			
			Uri fileUri = Uri.parse(data.getStringExtra("FILE_PATH"));
			
			try 
			{	
				filePath = PathUtil.getPath(this, fileUri);	
			}
			catch (URISyntaxException e) 
			{
				FileLog.w(TAG,"import file path error. URISyntaxException: "  + e.getMessage());
				e.printStackTrace();
				// When PathUtil throws URISyntaxException, the raw path of the URI is used
				// instead.
				filePath = fileUri.getPath();
	            String u = "importFilePath: " + filePath;
			}	        

			pathView.setText(getResources().getText(R.string.import_path_label) + " " + filePath);
			
			// The default name is the file name up to its first dot, e.g.
			// "/sd/fields/north.v2.shp" gives "north".
			String[] split = filePath.split("/");
			split = split[split.length-1].split("\\.");
			if(split.length > 0 && split[0] != null)
				nameEdit.setText(split[0]);
			
			// importShape starts nothing when filePath is null or empty.
			importShape(fileUri);	
			
			FileLog.d(TAG,"File Path: " + filePath);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		FileLog.d(TAG,"onCreate");
		
		super.onCreate(savedInstanceState);

		// preferences must be set before checkFeatureAndShow runs, because hasShpFeatureLicense
		// reads it and treats a NullPointerException as no license.
		preferences = SecureSharedPreferences.getInstance();
		FeatureLicenseChecker featureChecker = new FeatureLicenseChecker(getBaseContext(), preferences);
		
		checkFeatureAndShow();
		
		// On API 24 and up, StrictMode's disableDeathOnFileUriExposure is looked up and invoked by
		// reflection. Any failure is only printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void setupContent() 
	{
		FileLog.d(TAG,"initializeContent");
		
		titleView.setText(R.string.import_shape_label);

		// Adds the import layout below the title set on the line before.
		contentContainer.addView(View.inflate(this, R.layout.shape_import_popup, null));
	}

	
	public final void checkFeatureAndShow()
	{
		FileLog.d(TAG,"chcekAndShowFeature");

		// the import views are shown only when the feature is supported or licensed
		if (new AutosteeringSyncHelper().isSupported() || hasShpFeatureLicense())	
			initShapeViews();
		else
			showFeatureRestrictedAlert();
	}
	
	/**
	 * Returns whether feature 4 is valid in the secure preferences. A NullPointerException during
	 * the check yields false.
	 */
	public final boolean hasShpFeatureLicense()
	{
		FileLog.d(TAG,"checkSHPFeatureLicense");
		try {
			boolean valid = preferences.hasValidFeature(4);
			
			String u = "checkSHPFeatureLicense: " + Boolean.toString(valid);			
			return valid;
		}
		catch (NullPointerException e) 
		{
			FileLog.e(TAG,"checkSHPFeatureLicense - NullPointerException: " + e.getMessage() );
			return false;
		}
	}
	
	
	/**
	 * filePath must already be set, and uri is handed to the task, which on Android 11 and up
	 * derives the sibling files from it. The progress dialog is shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	public final void importShape(Uri uri)
	{
		FileLog.d(TAG,"importShape");

		if(filePath != null && !filePath.equals(""))
		{	        
			ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage(getResources().getString(R.string.loading_label));

			AsyncTask<Void, Void, Void> task =  new ShapeImportTask(this, uri, dialog);

			task.execute();
		}
	}
	
	/**
	 * Runs on the UI thread once shapeInfo is set. It clears the map, adds each section as a
	 * polygon and builds bounds over every point, using x as latitude and y as longitude. It then
	 * hides the layers and fits the camera with 50 px padding. Any exception, for instance from
	 * building bounds with no points, shows the failure alert and resets shapeInfo and the name
	 * field.
	 */
	public final void loadPolygon() 
	{
		FileLog.d(TAG,"loading polygon");

		try
		{
			map.clear(); // Clear existing shape
			List<FieldSection> fss = shapeInfo.getChildren();
			
			// This local lookup by container id is the fragment added in initShapeViews.
			MapNavigationFragment mapFragment = (MapNavigationFragment)getSupportFragmentManager().findFragmentById(R.id.map_container);
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(FieldSection fs : fss) {
				mapFragment.addPolygon(fs);
				for(TrackPoint p : fs.getItems())
					builder.include(new LatLng(p.getX(), p.getY()));
			}
			
			LatLngBounds bounds = builder.build();
			mapFragment.setLayerVisibility(false, false, false, false, false);			
			mapFragment.refreshMap();
			
			//move to area
			map.moveCamera(CameraUpdateFactory.
		             newLatLngBounds(bounds, 50));	
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			showImportFailureAlert();
			shapeInfo = null;
			nameEdit.setText("");
			FileLog.d(TAG, "Shape could not loaded. shapeinfo was null.");
		}
	}
	
	/**
	 * The name is taken from the edit field at save time. The database is opened, written and
	 * released in that order.
	 */
	public final void saveShape(Annotation2 shape)
	{
		FileLog.d(TAG,"saveShape");
		
		shape.setText(nameEdit.getText().toString());
		DatabaseHandler.getInstance(getBaseContext()).openDatabase();
		DatabaseHandler.getInstance(getBaseContext()).saveShapeInfo(shape);
		DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
	}
	
	/**
	 * Called from onMapReady, so map is normally set here; the null checks cover other callers.
	 */
	public void applyMapSettings() 
	{
		FileLog.d(TAG,"setMapSettings");
		
		if(mapFragment != null && map != null)
		{
			map.getUiSettings().setZoomControlsEnabled(true);
		}
	}

	/**
	 * Posted with runOnUiThread because doInBackground also calls it. OK cancels the dialog and
	 * finishes the activity.
	 */
	public final void showImportFailureAlert()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileLog.d(TAG, "showFeatureRestrictedAlertshowFailureAlert");
				AlertDialogWrapper alert = new AlertDialogWrapper(ImportShapeActivity.this, 
						ImportShapeActivity.this.getResources().getString(R.string.import_failure_label), 
						ImportShapeActivity.this.getResources().getString(R.string.ok_label),"");
				alert.setPositiveListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
						ImportShapeActivity.this.finish();
					}});
				alert.show();		
			}
		});
	}
	
	/**
	 * OK cancels the alert and finishes the activity, so no import is possible without the
	 * feature.
	 */
	public final void showFeatureRestrictedAlert()
	{
		FileLog.d(TAG,"showFeatureRestrictedAlert");
		AlertDialogWrapper alert = new AlertDialogWrapper(this,  
				getResources().getString(R.string.feature_restricted_label),  
				getResources().getString(R.string.ok_label),"");
		alert.setPositiveListener(new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				ImportShapeActivity.this.finish();
			}});
		alert.show();				
	}
	
	/**
	 * Holds the activity and the progress dialog. The work is in doInBackground, and the user's
	 * choice is handled by the dialog it posts to the UI thread.
	 */
	public class ShapeImportTask extends AsyncTask<Void, Void, Void> 
	{
        private final ImportShapeActivity activity;
        private final ProgressDialog dialog;
		private final Uri uri;
         
        public ShapeImportTask(ImportShapeActivity activity, Uri uri, ProgressDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
			this.uri = uri;
		}

        @Override 
        public void onPreExecute() { super.onPreExecute();dialog.show();}
        
		@Override
		public Void doInBackground(Void... params) {
			try {
				// Takes the text between the last separator and ".shp", e.g.
				// "/sd/fields/north.shp" gives "north". Without ".shp" in the path, substring
				// throws and the failure alert is shown.
				String shapeFileNameBase = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.lastIndexOf(".shp"));

				File ff;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
					// From Android 11 on the files are copied into the cache and read from there
					String baseUri = uri.toString().substring(0, uri.toString().lastIndexOf('.'));

					ff = ImportUtil.copyToCache(Uri.parse(baseUri + ".shp"), shapeFileNameBase + ".shp");

					ImportUtil.copyToCache(Uri.parse(baseUri + ".shx"), shapeFileNameBase + ".shx");
					ImportUtil.copyToCache(Uri.parse(baseUri + ".dbf"), shapeFileNameBase + ".dbf");

					filePath = ff.getAbsolutePath();

				}

				ff = new File(filePath);

				String fileName = ff.getName();
				
		        // The reader gets the parent directory and the file name without its extension.
		        ShapeFileReader reader = new ShapeFileReader(ff.getParent(), fileName.substring(0, fileName.lastIndexOf('.')));
		        reader.read();
		        ShapeLoader shapeLoader = new ShapeLoader(reader);		
		        
		    	String[] names = shapeLoader.getFieldNames();
		    	// With at least one field name the user is asked to choose; otherwise only a toast
		    	// is shown and nothing is loaded.
		    	if (names.length > 0) 
		    	{
		    		activity.runOnUiThread(new ShapeChoiceDialog(names, shapeLoader));	    		    		
		    	} 
		    	else 
		    	{
		    		// a toast can only be shown from a thread with a looper
		    		activity.runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				Toast.makeText(getBaseContext(), 
		    						getResources().getString(R.string.import_no_polygon_message),
		    						Toast.LENGTH_SHORT).show(); 
		    			}
		    		});
		    	}	
			} 			
			catch (Exception ex) 
			{
				ex.printStackTrace();
				showImportFailureAlert();
			}
			return null;
		}
		
		/**
		 * Posted to the UI thread by the task. selectedIndex starts at 0 to match the item
		 * preselected in run, and the select listener updates it on each tap. The confirm listener
		 * loads the shapes for the chosen name and draws them.
		 */
		public class ShapeChoiceDialog implements Runnable {

			private final String[] names;
			private final ShapeLoader loader;
			private int selectedIndex;
			
			public class ChoiceSelectListener implements DialogInterface.OnClickListener 
			{

				private final ShapeChoiceDialog dialog;

				public ChoiceSelectListener(ShapeChoiceDialog shapeChoiceDialog) {
					this.dialog = shapeChoiceDialog;
				}

				@Override
				public void onClick(DialogInterface d, int which) {
					dialog.selectedIndex = which;
				}
				
			}
			
			public class ChoiceConfirmListener implements DialogInterface.OnClickListener
			{

				private final ShapeChoiceDialog dialog;

				public ChoiceConfirmListener(ShapeChoiceDialog dialog) {
					this.dialog = dialog;
				}

				@Override
				public void onClick(DialogInterface d, int which) {

					// The shapes are loaded on the UI thread here, after the background task has
					// finished.
					shapeInfo = dialog.loader.loadShapes(dialog.names[dialog.selectedIndex]);

					dialog.task.activity.loadPolygon();

				}
				
			}
			
			private final ShapeImportTask task;
			
        	public ShapeChoiceDialog(String[] names, ShapeLoader loader) {
        		this.names = names;
        		this.loader = loader;
        		this.selectedIndex = 0;
        		// Kept so run and the confirm listener can reach the activity through the task.
        		this.task = ShapeImportTask.this;
        	}

			@Override
			public void run() {
	    		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(task.activity, AlertDialog.THEME_HOLO_DARK);
	        	
		    	choiceDialog.setSingleChoiceItems(names, 0, new ChoiceSelectListener(this));
		    	choiceDialog.setPositiveButton("OK", new ChoiceConfirmListener(this));
		    	choiceDialog.setTitle(task.activity.getResources().getString(R.string.import_shape_selection_message));
		    	choiceDialog.show();	
			}
				
		}
		
        @Override
        public void onPostExecute(Void result) 
        {
            super.onPostExecute(result);
            // Runs as soon as doInBackground returns, so the choice dialog may still be open when
            // the progress dialog closes.
            dialog.dismiss();
        }
	}

}
