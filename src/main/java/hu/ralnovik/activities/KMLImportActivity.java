/*
 * Shows a dialog for picking a .kml file and imports its coordinate lines as a new job with its
 * points. Choosing a file in FileDialog runs the whole import inside the listener: the file is
 * read line by line, the job row is saved once the first parsable coordinate line appears, and
 * each coordinate is then handed to a PointInsertTask with that job's id. Lines that fail to parse
 * are logged and skipped. A failure outside the per-line parsing shows an error toast, and the
 * finally block closes the scanner and releases the database handle that was opened.
 */
package hu.ralnovik.activities;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.file.FileDialog;
import hu.ralnovik.sync.FileLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.UUID;

import unnamed.JobItem;
import unnamed.PointInsertTask;

public class KMLImportActivity extends DefaultDialogActivity {

    /**
     * Set from the file chosen in the open dialog. It is also used as the input path and as part
     * of the imported job's name.
     */
    public String selectedFilePath = "";
    public TextView importLabelView;
    public TextView latitudeLabel;
    public TextView longitudeLabel;
    public EditText pathEdit;
    private java.util.List<Location> locations = new ArrayList<Location>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupContent() {
        titleView.setText("vra_config_title");
        View contentView = View.inflate(this, R.layout.dialog_import_kml, null);
        contentContainer.addView(contentView);
        
        // The views are looked up after the inflated layout has been added to contentContainer,
        // because findViewById only finds them once they are in the activity's hierarchy.
        importLabelView = (TextView) findViewById(R.id.import_kml_lajbli_text);
        importLabelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        latitudeLabel = (TextView) findViewById(R.id.import_kml_latitude_text);
        latitudeLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        longitudeLabel = (TextView) findViewById(R.id.import_kml_latitude_text);
        longitudeLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // OPEN
        Button openButton = (Button) findViewById(R.id.import_kml_open_button);
        openButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog lists files ending in ".kml" under a folder of the external storage
                // directory, and the listener below runs once the user picks one.
                FileDialog fileDialog = new FileDialog(KMLImportActivity.this, new File(Environment.getExternalStorageDirectory() + "//DIR//"), ".kml");
                fileDialog.addFileListener(new FileDialog.FileListener() {
                    @Override
                    public void onFileSelected(final File file) {
                        FileLog.d(getClass().getName(), "selected file " + file.toString());
                        pathEdit.setText(file.toString());
                        selectedFilePath = file.toString();

                        // Both start as null so the finally block closes only what was actually
                        // opened before any failure.
                        Scanner scanner = null;
                        DatabaseHandler databaseHandler = null;
                        try {
                            FileInputStream fis = new FileInputStream(selectedFilePath);
                            scanner = new Scanner(fis);
                            // Collects one <C n x z a /> element per imported point and is logged
                            // as a whole after the loop.
                            String kmlBuilder = "";
                            System.out.println("Reading file line by line in Java using Scanner");
                            
                            // Stays -1 until the first valid coordinate line saves the job.
                            long insertedJobId = -1;
                            
                            JobItem jobItem = new JobItem();
                            // The job name embeds the full selected path. The numeric fields are
                            // fixed defaults rather than values taken from the file.
                            jobItem.setName("IMPORTED" + selectedFilePath);
                            jobItem.setSpeed(0);
                            jobItem.setWidth(0);
                            jobItem.setDepth(18);
                            jobItem.setHeading(0.0d);
                            jobItem.setWeight(0);
                            jobItem.setTolerance(0.0d);
                            jobItem.setDurationSeconds(0);

                            Calendar calendar = Calendar.getInstance();
                            jobItem.setCreationTime(calendar.getTimeInMillis());
                            // A random UUID gives each import its own code, even when the same
                            // file is imported twice.
                            jobItem.setCode(UUID.randomUUID().toString());

                            DatabaseHandler handler = DatabaseHandler.getInstance(getBaseContext());
                            handler.openDatabase();
                            // Kept in the outer variable only after openDatabase succeeds, so
                            // finally releases a handle that was really opened.
                            databaseHandler = handler;

                            // A single Location instance is reused for every line and overwritten
                            // on each pass.
                            Location importedLocation = new Location("");

                            int insertKey = 0;
                            while (scanner.hasNextLine()) {
                                String line = scanner.nextLine();
                                // Tag lines that start with "<" are skipped. Lines with leading
                                // spaces or without tags still reach the parser and are dropped by
                                // the catches below if they do not parse.
                                if (!line.startsWith("<")) {
                                    String[] splittedLine = line.split(",");
                                    try {
                                        // Fields follow KML lon,lat[,alt] order. For example,
                                        // "19.04,47.49,0" gives latitude 47.49 from index 1 and
                                        // longitude 19.04 from index 0.
                                        importedLocation.setLatitude(Double.parseDouble(splittedLine[1]));
                                        importedLocation.setLongitude(Double.parseDouble(splittedLine[0]));
                                        Calendar c = new GregorianCalendar();
                                        long currentTime = c.getTimeInMillis();
                                        // The time stamp is the moment of import, not a time read
                                        // from the file.
                                        importedLocation.setTime(currentTime);

                                        // The job row is written only on the first valid point, so
                                        // its start coordinates are that point's. A file with no
                                        // parsable line saves no job.
                                        if (insertKey == 0) {
                                            jobItem.setStartLatitude(importedLocation.getLatitude());
                                            jobItem.setStartLongitude(importedLocation.getLongitude());
                                            
                                            insertedJobId = databaseHandler.saveJob(jobItem);
                                            
                                            FileLog.i("KMLImportActivity","Inserted JobID: " + insertedJobId);
                                        }
                                        // Incrementing before building the element numbers points
                                        // from 1. The first valid line gives n="1".
                                        insertKey++;
                                        kmlBuilder += "<C n=\"" + insertKey + "\" x=\"" + importedLocation.getLatitude() + "\" z=\"" + importedLocation.getLongitude() + "\" a=\"1\" />\n";
                                        FileLog.i("KMLImportActivity","<C n=\"" + insertKey + "\" x=\"" + importedLocation.getLatitude() + "\" z=\"" + importedLocation.getLongitude() + "\" a=\"1\" />\n");

                                        DatabaseHandler instance = DatabaseHandler.getInstance(getBaseContext());

                                        // Every point task carries the id of the job saved above.
                                        // On the first pass that id is already set, because
                                        // saveJob runs earlier in the same iteration.
                                        PointInsertTask task = new PointInsertTask(importedLocation,
                                                                                   instance,
                                                                                   true,
                                                                                   insertedJobId,
                                                                                   1,
                                                                                   1);
                                        task.execute();

                                    } catch (NumberFormatException e){
                                        FileLog.e("KMLImportActivity","NumberFormatException: " + e.getMessage());
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        FileLog.e("KMLImportActivity","ArrayIndexOutOfBoundsException: " + e.getMessage());
                                    }

                                }
                            }
                            FileLog.i("KMLImportActivity",kmlBuilder);
                        } catch (Exception e) {
                            FileLog.e("KMLImportActivity","Exception: " + e.getMessage());
                            Toast.makeText(KMLImportActivity.this, R.string.str_import_session_kml_finish_error, Toast.LENGTH_LONG).show();
                        } finally {
                            if (scanner != null) {
                                scanner.close();
                            }
                            if (databaseHandler != null) {
                                databaseHandler.releaseDatabase();
                            }
                        }
                    }
                });
                fileDialog.showDialog();
            }
        });

        // CANCEL
        Button cancelButton = (Button) findViewById(R.id.import_kml_cancel_button);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Closes the dialog without touching any import already made.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // IMPORT
        Button importButton = (Button) findViewById(R.id.import_kml_import_button);
        importButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        // Looked up after the listeners are set. This is fine, because the open-file callback
        // writes to pathEdit only when a file is picked, after setupContent has returned.
        pathEdit = (EditText) findViewById(R.id.import_kml_path_edit);
        pathEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
    }
}
