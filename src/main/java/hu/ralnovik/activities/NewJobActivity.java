/*
 * Screen for creating a job: the user fills in four text fields, can pick a boundary, an existing
 * job, a prescription map and a reference line in child activities, and then saves the job to the
 * database and opens navigation. onCreate binds the views and listeners, and each picker button
 * starts a child activity with its own request code. onActivityResult copies the returned ids and
 * names into the public fields and the button captions. The save listener builds a JobItem from
 * the inputs, the date stamped in onCreate, user settings and the last known location, and stores
 * it with one retry. It then makes the item the current line in NavigationVariablesSingleton and
 * starts NavigationActivity. State is shared through the public fields and through singletons for
 * user settings, navigation variables, the database and the metric coordinate calculator.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.ntrip.NTRIPService;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import math.geom2d.Point2D;

import unnamed.AlertDialogWrapper;
import unnamed.Annotation2;
import unnamed.FieldSection;
import unnamed.GpsFix;
import unnamed.JobItem;

public class NewJobActivity extends AppCompatActivity {

    private final static String TAG = "NewJobActivity";

    public EditText jobNameInput;
    public EditText jobDescriptionInput;
    public EditText jobNoteInput;
    public EditText jobAddressInput;
    public TextView dateView;
    public Button jobButton;
    public Button boundaryButton;
    public Button prescriptionButton;
    public Button referenceLineButton;
    public CheckBox boundaryCheckBox;
    public CheckBox optionCheckBox;
    public TableRow boundaryRow;
    /**
     * An empty string means no boundary is chosen. The boundary picker (request code 0) fills it,
     * and the save listener sends it to NavigationActivity as BOUNDARY_UUID.
     */
    public String boundaryUuid = "";
    /**
     * Id of the job returned by the job picker (request code 1), or -1 until one returns. The save
     * listener puts this value, not the newly saved id, into the JOB_ID extra.
     */
    public long jobId = -1;
    /**
     * Prescription map id from request code 2, or -1 if none. When the VRA function is licensed,
     * the save listener hands it to NavigationVariablesSingleton and uses it to look up the shape
     * info.
     */
    public long shapeInfoId = -1;
    /**
     * Set from the boundary picker's result and used for the obstacle query and as the BOUNDARY_ID
     * extra for the reference line picker. It is -1 until a boundary returns.
     */
    public long boundaryId = -1;
    /**
     * Set once in onCreate as "yyyy-MM-dd HH:mm" text and shown in dateView.
     */
    public String jobDate = "";
    public TextView hiddenLabel;
    /**
     * Allows only one child picker at a time: each picker button clears it when it starts an
     * activity, and onActivityResult sets it back.
     */
    public boolean canStartActivity = true;

    /**
     * Takes the result of the picker started by one of the buttons. The request code tells which:
     * 0 boundary, 1 job, 2 prescription map, 3 reference line. Only RESULT_OK changes fields or
     * captions, so a cancelled picker keeps the previous choice.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        FileLog.d(TAG, "NewBoundaryActivity onActivityResult called");
        FileLog.d(TAG, "NewBoundaryActivity resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String joName;

            switch (requestCode) {
                case 0:
                    boundaryUuid = data.getStringExtra("BOUNDARY_UUID");
                    boundaryId = data.getLongExtra("BOUNDARY_ID", -1);
                    String boundaryName = data.getStringExtra("BOUNDARY_NAME");
                    boundaryButton.setText(boundaryName);

                    // The database is opened around this single obstacle query for the returned
                    // boundary id and released right after it.
                    DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                    List objects = DatabaseHandler.getInstance(getBaseContext()).getObstaclesForBoundary(boundaryId);
                    DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                    // A boundary with at least one obstacle shows the boundary row and turns on
                    // both the checkbox and the popup-shown setting. With zero obstacles the row
                    // is hidden and both are turned off, so each newly picked boundary replaces
                    // the previous boundary's state.
                    if (objects.size() > 0) {
                        boundaryCheckBox.setChecked(true);
                        UserSettingsSingleton.getInstance().setPopupShown(true);
                        boundaryRow.setVisibility(View.VISIBLE);
                    } else {
                        boundaryRow.setVisibility(View.GONE);
                        boundaryCheckBox.setChecked(false);
                        UserSettingsSingleton.getInstance().setPopupShown(false);
                    }
                    UserSettingsSingleton.getInstance().getVersion();
                    final AbstractUserSettingsSingleton.VERSION version = AbstractUserSettingsSingleton.VERSION.ORCHARD;

                    FileLog.d(TAG, "boundaryUuid: " + boundaryUuid);

                    break;
                case 1:
                    // A result without JOB_ID falls back to -1, which resets jobId to "none".
                    jobId = data.getLongExtra("JOB_ID", -1);
                    joName = data.getStringExtra("JOB_NAME");
                    jobButton.setText(joName);

                    break;
                case 2:
                    // Only the shape info id is kept in a field; the name only sets the button
                    // caption.
                    shapeInfoId = data.getLongExtra("SHAPEINFOID", -1);
                    final long shapeInfoOriginalId = data.getLongExtra("SHAPEINFOORIGINALID", -1);
                    final String shapeInfoName = data.getStringExtra("SHAPEINFONAME");
                    prescriptionButton.setText(shapeInfoName);

                    break;
                case 3:
                    final long currentLineId = data.getLongExtra("LINE_ID", -1);
                    final String currentLineName = data.getStringExtra("LINE_TITLE");
                    // Only the caption records the chosen line.
                    referenceLineButton.setText(currentLineName);

                    break;
            }
        }

        // Runs for every result, including cancelled ones, so the picker buttons work again once a
        // child activity returns.
        canStartActivity = true;
    }

    /**
     * Attached to OK only when navigation is not already started. On each press it builds a new
     * job, saves it and opens navigation.
     */
    public View.OnClickListener saveJobListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserSettingsSingleton.getInstance().getVersion();
            AbstractUserSettingsSingleton.VERSION version = AbstractUserSettingsSingleton.VERSION.ORCHARD;

            JobItem item = new JobItem();
            // The inputs map to JobItem fields as follows: the name input goes to address, the
            // order number input to order number, the part number input (held in jobAddressInput)
            // to part number, and the note input to operation.
            item.setAddress(jobNameInput.getText().toString());
            item.setOrderNumber(jobDescriptionInput.getText().toString());
            item.setPartNumber(jobAddressInput.getText().toString());
            item.setOperation(jobNoteInput.getText().toString());
            // The job's name holds the creation date text shown on screen (the Date column).
            item.setName(jobDate);
            // These values are read from user settings at save time: center offset becomes speed,
            // allowed overlap becomes width, vehicle width becomes depth. The five numeric fields
            // that follow start at zero.
            item.setSpeed(UserSettingsSingleton.getInstance().getCenterOffset());
            item.setWidth(UserSettingsSingleton.getInstance().getAllowedOverlap());
            item.setDepth(UserSettingsSingleton.getInstance().getVehicleWidth());
            item.setHeading(0);
            item.setWeight(0);
            item.setTolerance(0);
            item.setTargetValue(0);
            item.setDurationSeconds(0);
            // Each press gets the current time in milliseconds and a fresh random UUID, so every
            // save creates a distinct job.
            item.setTimestamp(Calendar.getInstance().getTimeInMillis());
            item.setJobUuid(UUID.randomUUID().toString());
            // A boundary UUID is set only when a boundary was picked; otherwise JobItem keeps its
            // own default.
            if (boundaryUuid != null && boundaryUuid.equals("") == false) {
                item.setBoundaryUuid(boundaryUuid);
            }

            // The last known location from NavigationVariablesSingleton becomes the job's start
            // point. With no fix the job is still saved at 0, 0 and the user only sees a toast.
            if (NavigationVariablesSingleton.getInstance().getLocation() != null) {
                item.setLatitude(NavigationVariablesSingleton.getInstance().getLocation().getLatitude());
                item.setLongitude(NavigationVariablesSingleton.getInstance().getLocation().getLongitude());
                FileLog.i(TAG, "Init location is added to job: " + item.getLatitude() + ", " + item.getLongitude());
            } else {
                item.setLatitude(0);
                item.setLongitude(0);
                FileLog.e(TAG, "Init location cannot be added to job, not location found.");
                Toast.makeText(getBaseContext(), getResources().getString(R.string.ThereIsNoGPSLocation), Toast.LENGTH_LONG).show();
            }

            // -1 marks "not saved"; the value saveJob returns is taken as the new row id.
            long newJobId = -1;
            final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getBaseContext());
            try {
                dbHandler.openDatabase();
                newJobId = dbHandler.saveJob(item);
                dbHandler.releaseDatabase();
                item.setId(newJobId);
                FileLog.i(TAG, "Inserted JobID: " + newJobId);
            } catch (Exception e) {
                String log = "Error during inserting new job element. StackTrace: "
                        + e.getLocalizedMessage()
                        + " Message: "
                        + e.getMessage()
                        + "\n";

                FileLog.e("NEW_JOB", log);
                FileLog.i("NEW_JOB", "Trying to reinsert again.");
                // The exception skipped releaseDatabase, so the handle is closed with forceClose
                // before the retry reopens it.
                dbHandler.forceClose();
            }
            // There is one retry. It runs both after an exception and when saveJob returned -1
            // without throwing. If saveJob succeeded but releaseDatabase threw, newJobId already
            // holds the id and no retry happens.
            if (newJobId == -1) {
                FileLog.i("NEW_JOB", "Reinserting job.");
                try {
                    dbHandler.openDatabase();
                    newJobId = dbHandler.saveJob(item);
                    dbHandler.releaseDatabase();
                } catch (Exception e) {
                    FileLog.e("NEW_JOB", "Error during reinserting new job element. Message: " + e.getMessage());
                    dbHandler.forceClose();
                }
            }
            // After two failed attempts the listener stops here and the screen stays open, so
            // pressing OK again starts a new attempt with a new UUID.
            if (newJobId == -1) {
                Toast.makeText(getBaseContext(), "The job could not be saved.", Toast.LENGTH_LONG).show();
                return;
            }
            if (newJobId != -1) {
                // The saved item, now carrying its database id, becomes the current line in the
                // navigation singleton before NavigationActivity starts.
                item.setId(newJobId);
                NavigationVariablesSingleton.getInstance().setCurrentLine(item);

                FileLog.i("NEW_JOB", "Finally inserting are successfull, navigation will be started.");
                final Intent intent = new Intent(NewJobActivity.this, NavigationActivity.class);
                final Bundle data = new Bundle();
                data.putString("BOUNDARY_UUID", boundaryUuid);
                data.putLong("JOB_ID", jobId);
                intent.putExtras(data);
                startActivity(intent);
                // finish() only schedules the close. The listener keeps running, so the
                // coordinate-origin steps below still execute after NavigationActivity was
                // started.
                finish();
            }

            // Without the VRA license this block does nothing. With it, shapeInfoId is stored
            // through setTimestamp, and for the gyroscope GPS source the prescription map's first
            // point becomes the metric origin.
            if (DatabaseHandler.isVRAFunctionLicenced() == false) {
                UserSettingsSingleton.getInstance().getVersion();
                final AbstractUserSettingsSingleton.VERSION version2 = AbstractUserSettingsSingleton.VERSION.PRO;
            } else {
                NavigationVariablesSingleton.getInstance().setTimestamp(shapeInfoId);
                if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()) {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

                    //Read the selected shape info
                    Annotation2 shapeInfo = null;
                    shapeInfo = DatabaseHandler.getInstance(BaseApplication.getAppContext()).getShapeInfo(shapeInfoId);

                    if (shapeInfo != null) {
                        // Each check guards one level: the shape info, its first child, then that
                        // child's item list. Only the first item of the first child is used,
                        // passed as x and y.
                        if (shapeInfo.getChildren().size() > 0) {
                            if (shapeInfo.getChildren().get(0).items != null && shapeInfo.getChildren().get(0).items.size() > 0) {
                                MeterCoordinateSystemCalculator.getInstance().setNewLocation(new Point2D(shapeInfo.getChildren().get(0).items.get(0).getX(), shapeInfo.getChildren().get(0).items.get(0).getY()), true);
                            }
                        }
                    }

                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                }
            }

            // For a picked boundary and the gyroscope source, the first stored boundary location
            // becomes the origin, passed as latitude then longitude. This runs after the
            // shape-info block, so when both apply the boundary's point is the last value set.
            if (boundaryUuid.equals("") == false && UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()) {
                DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

                GpsFix boundary = DatabaseHandler.getInstance(BaseApplication.getAppContext()).getBoundaryByUuid(boundaryUuid);

                if (boundary != null) {
                    if (boundary.getLocations() != null && boundary.getLocations().size() > 0) {
                        if (boundary.getLocations().get(0) != null) {
                            MeterCoordinateSystemCalculator.getInstance().setNewLocation(new Point2D(boundary.getLocations().get(0).getLatitude(), boundary.getLocations().get(0).getLongitude()), true);
                        }
                    }
                }

                DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
            }
        }
    };

    /**
     * Binds the views and applies the font, wires the picker buttons, stamps the date, and decides
     * whether OK saves or only warns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_job);

        //Orientation is not requested on Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        final BaseApplication application = (BaseApplication)this.getApplication();

        // Each label, input, checkbox and button loads the same TrueType asset anew with
        // createFromAsset.
        TextView textView = (TextView)findViewById(R.id.jobNameLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.orderNumberLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.partNumberLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.jobNoteLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.jobPrescriptionMapLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.jobAddressLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        textView = (TextView)findViewById(R.id.jobServerIdLabel);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // The hidden label gets the font but stays GONE from the start.
        hiddenLabel = (TextView)findViewById(R.id.hiddenLabel);
        hiddenLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        hiddenLabel.setVisibility(View.GONE);

        jobNameInput = (EditText)findViewById(R.id.jobName);
        jobNameInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        jobDescriptionInput = (EditText)findViewById(R.id.orderNumber);
        jobDescriptionInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        jobNoteInput = (EditText)findViewById(R.id.jobNote);
        jobNoteInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        jobAddressInput = (EditText)findViewById(R.id.partNumber);
        jobAddressInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        dateView = (TextView)findViewById(R.id.jobDate);
        dateView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        Spinner serverSpinner = (Spinner)findViewById(R.id.jobServer);

        // The boundary row stays hidden and the popup-shown setting off until onActivityResult
        // returns a boundary that has obstacles.
        boundaryRow = (TableRow)findViewById(R.id.boundaryRow);
        boundaryRow.setVisibility(View.GONE);
        UserSettingsSingleton.getInstance().setPopupShown(false);
        boundaryCheckBox = (CheckBox)findViewById(R.id.boundary);
        boundaryCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Every click writes the checkbox's current state straight into the popup-shown user
        // setting.
        boundaryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettingsSingleton.getInstance().setPopupShown(boundaryCheckBox.isChecked() ? true : false);
            }
        });

        boundaryButton = (Button)findViewById(R.id.boundaryButton);
        boundaryButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        boundaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canStartActivity) {
                    final Intent newJobIntent = new Intent(NewJobActivity.this, SessionsAndBoundariesHandlerActivity.class);
                    newJobIntent.putExtra("IS_BOUNDARY_LOADING_ENABLED", true);
                    // ACTIVITY_TYPE 5 with request code 0 selects a boundary. The job button opens
                    // the same activity with type 4 and request code 1.
                    newJobIntent.putExtra("ACTIVITY_TYPE", 5);
                    newJobIntent.putExtra("IS_EXTRA_ICONS_ENABLED", false);
                    newJobIntent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                    startActivityForResult(newJobIntent, 0);
                    canStartActivity = false;
                }
            }
        });

        referenceLineButton = (Button)findViewById(R.id.referenceLineButton);
        referenceLineButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        referenceLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canStartActivity) {
                    final Intent newJobIntent = new Intent(NewJobActivity.this, ReferenceLinesHandlerActivity.class);
                    newJobIntent.putExtra("LOAD_REFERENCE_LINE", true);
                    // The current boundaryId, or -1 if none was chosen, is sent to the reference
                    // line picker.
                    newJobIntent.putExtra("BOUNDARY_ID", boundaryId);
                    startActivityForResult(newJobIntent, 3);
                    canStartActivity = false;
                }
            }
        });

        jobButton = (Button)findViewById(R.id.jobLoadButton);
        jobButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        jobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canStartActivity) {
                    final Intent newJobIntent = new Intent(NewJobActivity.this, SessionsAndBoundariesHandlerActivity.class);
                    newJobIntent.putExtra("IS_BOUNDARY_LOADING_ENABLED", true);
                    newJobIntent.putExtra("ACTIVITY_TYPE", 4);
                    newJobIntent.putExtra("IS_EXTRA_ICONS_ENABLED", false);
                    newJobIntent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                    startActivityForResult(newJobIntent, 1);
                    canStartActivity = false;
                }
            }
        });

        optionCheckBox = (CheckBox)findViewById(R.id.option);
        optionCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // The prescription map row and button exist only with the VRA license. Without it
        // prescriptionButton stays null and both are hidden, so code that uses prescriptionButton
        // must stay on the licensed path.
        if (DatabaseHandler.isVRAFunctionLicenced() == false) {
            UserSettingsSingleton.getInstance().getVersion();
            final AbstractUserSettingsSingleton.VERSION version = AbstractUserSettingsSingleton.VERSION.PRO;
            findViewById(R.id.jobPrescriptionMapSettingsRow).setVisibility(View.GONE);
            findViewById(R.id.jobPrescriptionMapButton).setVisibility(View.GONE);
        } else {
            prescriptionButton = (Button)findViewById(R.id.jobPrescriptionMapButton);
            prescriptionButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            prescriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canStartActivity) {
                        final Intent newJobIntent = new Intent(NewJobActivity.this, PrescriptionMapHandlerActivity.class);
                        startActivityForResult(newJobIntent, 2);
                        canStartActivity = false;
                    }
                }
            });

            findViewById(R.id.jobPrescriptionMapSettingsRow).setVisibility(View.VISIBLE);
            findViewById(R.id.jobPrescriptionMapButton).setVisibility(View.VISIBLE);
        }

        // The date is taken once, when the screen is created, not at save time. item.setName
        // stores this "yyyy-MM-dd HH:mm" text.
        final Calendar c = Calendar.getInstance();
        // For example, 14:05 on 3 March 2024 becomes "2024-03-03 14:05"; the 24-hour HH keeps
        // afternoon times apart from morning ones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        jobDate = sdf.format(c.getTime());
        dateView.setText(jobDate);

        Button okButton = (Button)findViewById(R.id.newJobOkButton);
        okButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // While navigation is running, OK gets no listener and a warning dialog opens at once. In
        // that case the screen can only be left with Cancel.
        if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            okButton.setOnClickListener(saveJobListener);
        } else {
            final AlertDialogWrapper warningMessage = new AlertDialogWrapper(this, this.getResources().getString(R.string.Warning), this.getResources().getString(R.string.ItIsImpossibleToAddAJobIfTheNavigatinoIsStartedText), "");
            warningMessage.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    // The dialog's positive button only dismisses it; OK stays inert.
                    dialog.cancel();
                }
            });
            warningMessage.show();
        }

        Button cancelButton = (Button)findViewById(R.id.newJobCancelButton);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Cancel closes the screen without saving anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The NTRIP service is restarted, with an empty second argument, only for these two GPS
        // sources; any other source leaves it untouched.
        switch (GpsSources.findByCode(UserSettingsSingleton.getInstance().getGpsSource())) {
            case LOCATION_MG_NODE_GPS_SOURCE:
            case LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE:
                NTRIPService.restart(getBaseContext(), "");
                break;
            default:
                break;
        }
    }

    /**
     * The onStart and onStop overrides only forward to the superclass.
     */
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
        Log.i(TAG, "onResume");

        // After a 100 ms delay the four text inputs are made focusable, both for keys and for
        // touch. The no-argument Handler uses the looper of the thread calling onResume, which is
        // the main thread, so runOnUiThread runs the inner block at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jobNameInput.setFocusable(true);
                        jobDescriptionInput.setFocusable(true);
                        jobNoteInput.setFocusable(true);
                        jobAddressInput.setFocusable(true);
                        jobNameInput.setFocusableInTouchMode(true);
                        jobDescriptionInput.setFocusableInTouchMode(true);
                        jobNoteInput.setFocusableInTouchMode(true);
                        jobAddressInput.setFocusableInTouchMode(true);
                    }
                });
            }
        }, 100L);
    }
}
