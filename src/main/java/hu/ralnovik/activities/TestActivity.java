/*
 * Provides a diagnostics screen that sends hand-built commands to a controller and shows what
 * comes back. Replies arrive as in-process local broadcasts and are read by the keys of their
 * extras. Each one is timestamped into an on-screen log on the UI thread and then passed to one of
 * three parsers, which update text views, gauges and indicator backgrounds. Outgoing commands are
 * built from spinner choices and edit fields, logged as text, then sent. An optional Timer repeats
 * four IO requests at an interval the user sets. The receiver is registered only between onResume
 * and onPause, and the timer is cancelled in onDestroy.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.mcu.BSCMessage;
import hu.ralnovik.mcu.IOMessage;
import hu.ralnovik.mcu.Message2;
import hu.ralnovik.mcu.PCANMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.pawelkleczkowski.customgauge.CustomGauge;

/**
 * The activity is the item-selected listener for both spinners, and onItemSelected tells them
 * apart by view id.
 */
public class TestActivity extends Activity implements AdapterView.OnItemSelectedListener {
    public EditText modeParam1Edit;
    public EditText modeParam2Edit;
    public EditText angleParamEdit;
    public EditText pcanIdParamEdit;
    public EditText pcanDataParamEdit;
    public EditText ioParam1Edit;
    public EditText ioParam2Edit;
    /**
     * Holds the polling period in milliseconds, parsed by startPolling. It is disabled while
     * polling runs.
     */
    public EditText pollIntervalEdit;
    public Switch pollSwitch;
    public Switch scrollSwitch;
    public Button sendModeButton;
    public Button sendAngleButton;
    public Button sendPcanButton;
    public Button sendIoButton;
    public Button clearLogButton;
    public Switch temperatureSwitch;
    public Button startTempButton;
    public Button stopTempButton;

    /**
     * Written by onItemSelected and read by the send-mode click handler as an index into
     * modeNames, so it always matches a spinner position.
     */
    public int selectedModeIndex = 0;
    public int selectedAstIndex = 0;

    /**
     * The order gives the mode spinner's positions. The strings are also switch keys in both
     * onItemSelected and the send-mode handler, so a rename must be made in all three places.
     */
    public String[] modeNames = { "RMS", "DPV", "IPV", "SPV", "RSS", "MSS" };
    /**
     * The order gives the AST spinner's positions. "-" selects the free angle command, and the
     * strings are matched literally in onItemSelected and the send-angle handler.
     */
    public String[] astCommands = { "-", "START", "STOP", "SETUP" };

    public TextView rangeText1;
    public TextView rangeText2;
    public TextView rangeText3;
    public View rswIndicator1;
    public View rswIndicator2;
    public View rswIndicator3;
    public View rswIndicator4;
    public View rdcIndicator1;
    public View rdcIndicator2;
    public View rdcIndicator3;
    public View rdcIndicator4;
    public View rocIndicator1;
    public View rocIndicator2;
    public View rocIndicator3;
    public View rocIndicator4;
    public View rocIndicator5;
    public View rocIndicator6;
    public CustomGauge rangeGauge1;
    public CustomGauge rangeGauge2;
    public CustomGauge rangeGauge3;
    public CustomGauge psvGauge;
    public TextView psvText;
    public CustomGauge fsvGauge;
    public TextView fsvText;
    public TextView versionText;
    public View issIndicator;
    public View svsIndicator1;
    public View svsIndicator2;
    public View svsIndicator3;
    public View svsIndicator4;
    public View svsIndicator5;
    public View svsIndicator6;
    public View svsIndicator7;
    public View svsIndicator8;
    public View svsIndicator9;
    public View svsIndicator10;
    public View svsIndicator11;
    public View svsIndicator12;
    public View svsIndicator13;
    public View svsIndicator14;
    public LinearLayout svsRow1;
    public LinearLayout svsRow2;
    public LinearLayout svsRow3;
    public LinearLayout svsRow4;
    public LinearLayout svsRow5;
    public LinearLayout svsRow6;
    public LinearLayout svsRow7;
    public LinearLayout svsRow8;
    public LinearLayout svsRow9;
    public LinearLayout svsRow10;
    public LinearLayout svsRow11;
    public LinearLayout svsRow12;
    public LinearLayout svsRow13;
    public LinearLayout svsRow14;
    /**
     * Filled in onCreate so that index i holds svsRow(i+1). handleStatusMessage loops over exactly
     * 14 entries.
     */
    public LinearLayout[] svsRows;
    /**
     * Parallel to svsRows: index i holds svsIndicator(i+1) and shows digit i of an SVS state
     * string.
     */
    public View[] svsIndicators;
    public TextView angleText;
    public TextView temperatureText;
    public TextView tiltXText;
    public TextView tiltYText;
    public TextView headingText;

    public ListView logList;
    /**
     * Every log entry, incoming or outgoing, is added through this adapter so the list view
     * refreshes. It is created in onCreate before the receiver is first registered in onResume.
     */
    public ArrayAdapter<String> logAdapter;
    /**
     * The list backing logAdapter. Change it through the adapter so the view is notified.
     */
    public final ArrayList<String> logLines = new ArrayList<>();

    /**
     * The trailing space separates the time from the message, so a log line reads like
     * "14:03:07:045 BSC PSV,404". SimpleDateFormat is not thread-safe, and every use in this class
     * runs on the UI thread.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS ");

    /**
     * A cancelled Timer cannot schedule again, which is why startPolling replaces this object
     * instead of reusing it.
     */
    public Timer pollTimer = new Timer();

    /**
     * Runs when the activity is instantiated, before onCreate, so no views exist yet. The built
     * messages are not stored; any effect comes from Message2.makeMessage itself.
     */
    public TestActivity() {
        // Sample BSC messages
        Message2.makeMessage("$BSC,8,VER3.1.1".getBytes());
        Message2.makeMessage("$BSC,5,ISS,1".getBytes());
        Message2.makeMessage("$BSC,7,PSV,404".getBytes());
        Message2.makeMessage("$BSC,7,FSV,700".getBytes());
        Message2.makeMessage("$BSC,7,SVS5,10101".getBytes());
    }

    /**
     * Dispatches on extra keys, not on the intent action. Each key is tested on its own, so one
     * intent carrying several extras triggers several updates in this order.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The handler is always posted through runOnUiThread because it touches views and
            // logAdapter.
            if(intent.hasExtra("BSCMSG")) {
                final byte[] payload = intent.getByteArrayExtra("BSCMSG");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes with the platform default charset. Parsing then runs on the text
                        // without the "BSC " log prefix.
                        String message = new String(payload);

                        // The timestamp is taken when the runnable executes, not when the
                        // broadcast was received.
                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"BSC "+message);

                        handleStatusMessage(message);
                    }
                });

            }


            // AST payloads carry angle and temperature readings, which handleAngleMessage parses.
            if(intent.hasExtra("ASTMSG")) {
                final byte[] payload = intent.getByteArrayExtra("ASTMSG");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = new String(payload);

                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"AST "+message);

                        handleAngleMessage(message);
                    }
                });

            }

            // IO payloads update switch, range and button state through handleIoMessage.
            if(intent.hasExtra("IOMSG")) {
                final byte[] payload = intent.getByteArrayExtra("IOMSG");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = new String(payload);

                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"IO "+message);

                        handleIoMessage(message);
                    }
                });

            }

            // A double extra, not a text payload. getDoubleExtra falls back to 0 only when the key
            // is absent, and hasExtra has already ruled that out.
            if(intent.hasExtra("TILT_X_RAW")) {
                final double value = intent.getDoubleExtra("TILT_X_RAW", 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends a degree sign, so 12.5 displays as "12.5°".
                        tiltXText.setText(String.valueOf(value) + (char) 0x00B0);

                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"TiltX: "+value);
                    }
                });

            }

            if(intent.hasExtra("TILT_Y_RAW")) {
                final double value = intent.getDoubleExtra("TILT_Y_RAW", 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tiltYText.setText(String.valueOf(value) + (char) 0x00B0);

                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"TiltY: "+value);
                    }
                });

            }

            // The heading goes to headingText, but its log line uses the label "TiltH".
            if(intent.hasExtra("SENSOR_HEADING")) {
                final double value = intent.getDoubleExtra("SENSOR_HEADING", 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headingText.setText(String.valueOf(value) + (char) 0x00B0);

                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+"TiltH: "+value);
                    }
                });

            }
        }
    };

    /**
     * Handles two comma-separated formats. "RA,42.5" shows "42.5°" in angleText, and "MT,23" shows
     * "23 °C" in temperatureText. Any other prefix is ignored.
     */
    public void handleAngleMessage(String strPM) {
        if (strPM.isEmpty()) return;

        // Splitting happens before the prefix test, and field 1 is read only inside a matching
        // branch. A bare "RA" with no comma never matches "RA,".
        String[] PMdata = strPM.split(",");

        // The trailing comma in the prefix keeps longer tags that start with "RA" from matching.
        if(strPM.startsWith("RA,")) {
            angleText.setText(PMdata[1] + (char) 0x00B0);
        }
        else if(strPM.startsWith("MT,")) {
            // Shows the second field, then a space, the degree sign and "C".
            temperatureText.setText(PMdata[1] + " "+ (char) 0x00B0 +"C");
        }
    }

    /**
     * Parses status payloads by prefix and updates the matching widgets. SVS, PSV, FSV and ISS
     * need a comma-separated value field. VER takes everything after its three letters. Unknown
     * prefixes are ignored. Integer.valueOf throws NumberFormatException on a non-numeric field.
     */
    public void handleStatusMessage(String strPM) {
        if(strPM.isEmpty()) return;

        String[] PMdata = strPM.split(",");

        // Example "SVS5,10101": the count 5 comes from the tag itself, and the digits after the
        // comma give one state per visible row.
        if(strPM.startsWith("SVS")) {
            // The count is read from the tag itself, the text after "SVS", not from a separate
            // field.
            int svsNum = Integer.valueOf(PMdata[0].substring(3));

            // With svsNum 5, rows 0 to 4 are shown and rows 5 to 13 are hidden. A count of 14 or
            // more shows all 14 rows, and 0 or less hides them all. The state string needs at
            // least min(svsNum, 14) characters.
            for(int i = 0; i < 14; i++) {
                if(i < svsNum) {
                    svsRows[i].setVisibility(View.VISIBLE);

                    // Character.getNumericValue returns -1 for a non-digit, and -1 counts as
                    // non-zero, so any non-'0' character shows the active drawable. For "10101"
                    // the rows read active, inactive, active, inactive, active.
                    if(Character.getNumericValue(PMdata[1].charAt(i)) != 0) {
                        svsIndicators[i].setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
                    } else {
                        svsIndicators[i].setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
                    }
                } else {
                    // Uses INVISIBLE rather than GONE, so hidden rows keep their space in the
                    // layout.
                    svsRows[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        else if(strPM.startsWith("PSV")) {
            // "PSV,404" sets the text to "404" and the gauge to 404. The text keeps the raw field
            // while the gauge gets the parsed int.
            int inputPedalValue = Integer.valueOf(PMdata[1]);
            psvText.setText(PMdata[1]);
            psvGauge.setValue(inputPedalValue);
        }

        else if(strPM.startsWith("VER")) {
            // Takes everything after the three letters with no comma split, so "VER3.1.1" displays
            // "3.1.1".
            String inputVersion = strPM.substring(3);
            versionText.setText(inputVersion);

        }
        else if(strPM.startsWith("FSV")) {
            int inputFuelValue = Integer.valueOf(PMdata[1]);
            fsvText.setText(PMdata[1]);
            fsvGauge.setValue(inputFuelValue);
        }
        else if(strPM.startsWith("ISS")) {
            // Any non-zero value shows the active drawable, and 0 shows the inactive one.
            int inputISS = Integer.valueOf(PMdata[1]);
            if(inputISS != 0) {
                issIndicator.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                issIndicator.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }
        }

    }

    /**
     * Parses IO payloads by prefix: BTN button events, RAN range readings, and RSW, RDC and ROC
     * digit strings that drive indicator backgrounds. Each digit string is read by position, so it
     * must be at least 4, 4 or 6 characters long for RSW, RDC or ROC.
     */
    public void handleIoMessage(String strPM) {
        if(strPM.isEmpty()) return;

        String message;
        String[] PMdata = strPM.split(",");


        if(strPM.startsWith("BTN")) {
            // For "BTN1,DOWN", the text between "BTN" and the first comma gives device index 1. A
            // BTN payload with no comma makes indexOf return -1, and substring throws.
            int deviceIx = Integer.valueOf(strPM.substring(3, strPM.indexOf(',')));
            if(deviceIx == 1) {
                // The event name is everything after the first comma. Here it is "DOWN".
                message = strPM.substring(strPM.indexOf(',')+1);
                switch(message) {
                    // Only DOWN on device 1 gives visible feedback. UP and HOLD match, but do
                    // nothing.
                    case ("DOWN"):
                        Toast.makeText(getApplicationContext(),"PEDAL SWITCH", Toast.LENGTH_SHORT).show();
                        break;
                    case "UP":
                        break;
                    case "HOLD":
                        break;
                }
            }

        }
        else if(strPM.startsWith("RAN")) {
            // "RAN,10,20,30" needs at least four fields. Each text shows the raw string.
            rangeText1.setText(PMdata[1]);
            rangeText2.setText(PMdata[2]);
            rangeText3.setText(PMdata[3]);

            // Each gauge gets the parsed integer of the same field as its text, so a non-numeric
            // field throws here after the texts have been set.
            rangeGauge1.setValue(Integer.valueOf(PMdata[1]));
            rangeGauge2.setValue(Integer.valueOf(PMdata[2]));
            rangeGauge3.setValue(Integer.valueOf(PMdata[3]));
        }

        else if(strPM.startsWith("RSW")) {
            // For RSW a '0' digit means inactive and any other character means active. "RSW,1001"
            // lights indicators 1 and 4.
            if(Character.getNumericValue(PMdata[1].charAt(0)) == 0) {
                rswIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            } else {
                rswIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            }

            if(Character.getNumericValue(PMdata[1].charAt(1)) == 0) {
                rswIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            } else {
                rswIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            }

            if(Character.getNumericValue(PMdata[1].charAt(2)) == 0) {
                rswIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            } else {
                rswIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            }


            if(Character.getNumericValue(PMdata[1].charAt(3)) == 0) {
                rswIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            } else {
                rswIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            }
        }

        // For RDC and ROC a 0 digit shows the indicator as active
        else if(strPM.startsWith("RDC")) {
            // Inverted compared with RSW. "RDC,0110" makes indicators 1 and 4 active and
            // indicators 2 and 3 inactive.
            if(Character.getNumericValue(PMdata[1].charAt(0)) == 0) {
                rdcIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rdcIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(1)) == 0) {
                rdcIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rdcIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(2)) == 0) {
                rdcIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rdcIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }


            if(Character.getNumericValue(PMdata[1].charAt(3)) == 0) {
                rdcIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rdcIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }
        }

        else if(strPM.startsWith("ROC")) {
            // Same inverted rule over six positions. "ROC,010101" makes indicators 1, 3 and 5
            // active.
            if(Character.getNumericValue(PMdata[1].charAt(0)) == 0) {
                rocIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(1)) == 0) {
                rocIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(2)) == 0) {
                rocIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }


            if(Character.getNumericValue(PMdata[1].charAt(3)) == 0) {
                rocIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(4)) == 0) {
                rocIndicator5.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator5.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }

            if(Character.getNumericValue(PMdata[1].charAt(5)) == 0) {
                rocIndicator6.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_active));
            } else {
                rocIndicator6.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
            }
        }


    }

    /**
     * Called from onResume and paired with unregisterMessageReceiver in onPause.
     * LocalBroadcastManager delivers only broadcasts sent inside this app process.
     */
    public final void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Action names come from the IntentFilters enum constants' name(). The sender must use the
        // same strings as its action for the receiver to be reached.
        intentFilter.addAction(IntentFilters.BSC_MESSAGE.name());
        intentFilter.addAction(IntentFilters.AST_MESSAGE.name());
        intentFilter.addAction(IntentFilters.PCAN_MESSAGE.name());
        intentFilter.addAction(IntentFilters.IO_MESSAGE.name());
        intentFilter.addAction(IntentFilters.NMEA_MESSAGE.name());
        // Registers the same receiver instance that unregisterMessageReceiver later removes, so
        // the field must not be reassigned while registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);
    }

    /**
     * Throws if the interval field is empty or not a number (NumberFormatException), or if the
     * parsed period is zero or negative (IllegalArgumentException from scheduleAtFixedRate). The
     * pollSwitch listener catches these and turns the switch off.
     */
    public void startPolling() {
        // The field is read in milliseconds, so "1000" polls once a second.
        long interval = Long.valueOf(pollIntervalEdit.getText().toString());

        // Cancels any running schedule first so two timers never poll at once. A cancelled Timer
        // cannot take new tasks, so a fresh one is created.
        pollTimer.cancel();
        pollTimer = new Timer();
        // A delay of 0 sends the first round at once. After that, rounds run at a fixed rate on
        // the Timer's own background thread, not the UI thread.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each round sends four IO request messages in this order. Their replies come back
                // through the receiver as IO payloads.
                IOMessage.makePAN().send();
                IOMessage.makePDC().send();
                IOMessage.makePOC().send();
                IOMessage.makePSW().send();

            }
        }, 0, interval);
    }

    /**
     * After this, pollTimer cannot be reused. startPolling handles that by creating a new Timer.
     */
    public void stopPolling() {
        pollTimer.cancel();
    }

    /**
     * Called from onPause. Broadcasts sent while the activity is paused are not delivered to this
     * receiver.
     */
    public final void unregisterMessageReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the title before super.onCreate. Views are looked up only after setContentView.
        this.setTitle("Diagnostics");

        super.onCreate(savedInstanceState);

        // Every findViewById below depends on activity_test defining these ids. The casts assume
        // the matching widget types.
        setContentView(R.layout.activity_test);
        modeParam1Edit = (EditText) findViewById(R.id.modeParam1Edit);
        modeParam2Edit = (EditText) findViewById(R.id.modeParam2Edit);

        angleParamEdit = (EditText) findViewById(R.id.angleParamEdit);

        pcanIdParamEdit = (EditText) findViewById(R.id.pcanIdParamEdit);
        pcanDataParamEdit = (EditText) findViewById(R.id.pcanDataParamEdit);

        ioParam1Edit = (EditText) findViewById(R.id.ioParam1Edit);
        ioParam2Edit = (EditText) findViewById(R.id.ioParam2Edit);

        pollSwitch = (android.widget.Switch) findViewById(R.id.pollSwitch);
        pollIntervalEdit = (EditText) findViewById(R.id.pollIntervalEdit);

        rangeText1 = (TextView) findViewById(R.id.rangeText1);
        rangeText2 = (TextView) findViewById(R.id.rangeText2);
        rangeText3 = (TextView) findViewById(R.id.rangeText3);

        rswIndicator1 = findViewById(R.id.rswIndicator1);
        rswIndicator2 = findViewById(R.id.rswIndicator2);
        rswIndicator3 = findViewById(R.id.rswIndicator3);
        rswIndicator4 = findViewById(R.id.rswIndicator4);

        rdcIndicator1 = findViewById(R.id.rdcIndicator1);
        rdcIndicator2 = findViewById(R.id.rdcIndicator2);
        rdcIndicator3 = findViewById(R.id.rdcIndicator3);
        rdcIndicator4 = findViewById(R.id.rdcIndicator4);

        rocIndicator1 = findViewById(R.id.rocIndicator1);
        rocIndicator2 = findViewById(R.id.rocIndicator2);
        rocIndicator3 = findViewById(R.id.rocIndicator3);
        rocIndicator4 = findViewById(R.id.rocIndicator4);
        rocIndicator5 = findViewById(R.id.rocIndicator5);
        rocIndicator6 = findViewById(R.id.rocIndicator6);

        rangeGauge1 = (CustomGauge) findViewById(R.id.rangeGauge1);
        rangeGauge2 = (CustomGauge) findViewById(R.id.rangeGauge2);
        rangeGauge3 = (CustomGauge) findViewById(R.id.rangeGauge3);

        psvGauge = (CustomGauge) findViewById(R.id.psvGauge);
        psvText = (TextView) findViewById(R.id.psvText);

        fsvGauge = (CustomGauge) findViewById(R.id.fsvGauge);
        fsvText = (TextView) findViewById(R.id.fsvText);

        versionText = (TextView) findViewById(R.id.versionText);

        issIndicator = findViewById(R.id.issIndicator);

        angleText = (TextView) findViewById(R.id.angleText);
        temperatureText = (TextView) findViewById(R.id.temperatureText);
        tiltXText = (TextView) findViewById(R.id.tiltXText);
        tiltYText = (TextView) findViewById(R.id.tiltYText);
        headingText = (TextView) findViewById(R.id.headingText);

        svsIndicator1 = findViewById(R.id.svsIndicator1);
        svsIndicator2 = findViewById(R.id.svsIndicator2);
        svsIndicator3 = findViewById(R.id.svsIndicator3);
        svsIndicator4 = findViewById(R.id.svsIndicator4);
        svsIndicator5 = findViewById(R.id.svsIndicator5);
        svsIndicator6 = findViewById(R.id.svsIndicator6);
        svsIndicator7 = findViewById(R.id.svsIndicator7);
        svsIndicator8 = findViewById(R.id.svsIndicator8);
        svsIndicator9 = findViewById(R.id.svsIndicator9);
        svsIndicator10 = findViewById(R.id.svsIndicator10);
        svsIndicator11 = findViewById(R.id.svsIndicator11);
        svsIndicator12 = findViewById(R.id.svsIndicator12);
        svsIndicator13 = findViewById(R.id.svsIndicator13);
        svsIndicator14 = findViewById(R.id.svsIndicator14);

        svsRow1 = (LinearLayout) findViewById(R.id.svsRow1);
        svsRow2 = (LinearLayout) findViewById(R.id.svsRow2);
        svsRow3 = (LinearLayout) findViewById(R.id.svsRow3);
        svsRow4 = (LinearLayout) findViewById(R.id.svsRow4);
        svsRow5 = (LinearLayout) findViewById(R.id.svsRow5);
        svsRow6 = (LinearLayout) findViewById(R.id.svsRow6);
        svsRow7 = (LinearLayout) findViewById(R.id.svsRow7);
        svsRow8 = (LinearLayout) findViewById(R.id.svsRow8);
        svsRow9 = (LinearLayout) findViewById(R.id.svsRow9);
        svsRow10 = (LinearLayout) findViewById(R.id.svsRow10);
        svsRow11 = (LinearLayout) findViewById(R.id.svsRow11);
        svsRow12 = (LinearLayout) findViewById(R.id.svsRow12);
        svsRow13 = (LinearLayout) findViewById(R.id.svsRow13);
        svsRow14 = (LinearLayout) findViewById(R.id.svsRow14);

        // The arrays are filled after all 14 rows and indicators are looked up, so no slot is null
        // because of ordering.
        svsRows = new LinearLayout[14];
        svsRows[0] = svsRow1;
        svsRows[1] = svsRow2;
        svsRows[2] = svsRow3;
        svsRows[3] = svsRow4;
        svsRows[4] = svsRow5;
        svsRows[5] = svsRow6;
        svsRows[6] = svsRow7;
        svsRows[7] = svsRow8;
        svsRows[8] = svsRow9;
        svsRows[9] = svsRow10;
        svsRows[10] = svsRow11;
        svsRows[11] = svsRow12;
        svsRows[12] = svsRow13;
        svsRows[13] = svsRow14;

        svsIndicators = new View[14];
        svsIndicators[0] = svsIndicator1;
        svsIndicators[1] = svsIndicator2;
        svsIndicators[2] = svsIndicator3;
        svsIndicators[3] = svsIndicator4;
        svsIndicators[4] = svsIndicator5;
        svsIndicators[5] = svsIndicator6;
        svsIndicators[6] = svsIndicator7;
        svsIndicators[7] = svsIndicator8;
        svsIndicators[8] = svsIndicator9;
        svsIndicators[9] = svsIndicator10;
        svsIndicators[10] = svsIndicator11;
        svsIndicators[11] = svsIndicator12;
        svsIndicators[12] = svsIndicator13;
        svsIndicators[13] = svsIndicator14;

        temperatureSwitch = (Switch) findViewById(R.id.temperatureSwitch);
        startTempButton = (Button) findViewById(R.id.startTempButton);
        stopTempButton = (Button) findViewById(R.id.stopTempButton);

        logList = (ListView) findViewById(R.id.logList);
        clearLogButton = (Button) findViewById(R.id.clearLogButton);



        scrollSwitch = (Switch) findViewById(R.id.scrollSwitch);
        scrollSwitch.setChecked(true);

        // The interval field is disabled while polling so the running period matches what the
        // field shows. On parse or scheduling errors from startPolling, the catch turns the switch
        // back off.
        pollSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Enabling the switch locks the interval field before polling starts. Turning it off
            // unlocks the field and cancels the timer.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        pollIntervalEdit.setEnabled(false);

                        startPolling();
                    } else {
                        pollIntervalEdit.setEnabled(true);

                        stopPolling();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    // setChecked(false) calls this listener again with isChecked false. That
                    // re-enables the interval field and cancels the timer.
                    buttonView.setChecked(false);
                }
            }
        });

        // Checking sends the start-temperature-test command and unchecking sends the stop command.
        // The buttons below send the same commands without changing the switch.
        temperatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Builds one message to log its bytes as text, then builds another one to
                    // send.
                    String displayText = new String(ASTMessage.makeStartTemperatureTest().toBytes());
                    String currentDateTimeString = timeFormat.format(new Date());
                    logAdapter.add(currentDateTimeString+displayText);
                    ASTMessage.makeStartTemperatureTest().send();
                } else {
                    String displayText = new String(ASTMessage.makeStopTemperatureTest().toBytes());
                    String currentDateTimeString = timeFormat.format(new Date());
                    logAdapter.add(currentDateTimeString+displayText);
                    ASTMessage.makeStopTemperatureTest().send();
                }
            }
        });

        // Sends the same start command as checking temperatureSwitch, and logs it the same way.
        startTempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String displayText = new String(ASTMessage.makeStartTemperatureTest().toBytes());
                String currentDateTimeString = timeFormat.format(new Date());
                logAdapter.add(currentDateTimeString+displayText);
                ASTMessage.makeStartTemperatureTest().send();
            }
        });

        stopTempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String displayText = new String(ASTMessage.makeStopTemperatureTest().toBytes());
                String currentDateTimeString = timeFormat.format(new Date());
                logAdapter.add(currentDateTimeString+displayText);
                ASTMessage.makeStopTemperatureTest().send();
            }
        });

        // Both spinners share this activity as listener. onItemSelected routes by the spinner's
        // view id.
        Spinner modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        modeSpinner.setOnItemSelectedListener(this);

        Spinner astSpinner = (Spinner) findViewById(R.id.astSpinner);
        astSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> modeSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.modeNames);

        modeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modeSpinner.setAdapter(modeSpinnerAdapter);

        ArrayAdapter<String> astSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.astCommands);

        astSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        astSpinner.setAdapter(astSpinnerAdapter);

        // The adapter wraps logLines. Entries added through it appear in logList and drive
        // auto-scroll when transcript mode is on.
        logAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logLines);
        ListView list = (ListView)findViewById(R.id.logList);
        list.setAdapter(logAdapter);

        // Default parameters, so the PCAN and IO buttons can be pressed without typing first.
        pcanIdParamEdit.setText("500");
        pcanDataParamEdit.setText("Test");
        ioParam1Edit.setText("1");
        ioParam2Edit.setText("0");

        // The default polling period is one second.
        pollIntervalEdit.setText("1000");

        // Starts every RSW, RDC and ROC indicator with the inactive drawable until the first
        // matching IO payload arrives.
        rswIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rswIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rswIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rswIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));

        rdcIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rdcIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rdcIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rdcIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));

        rocIndicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rocIndicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rocIndicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rocIndicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rocIndicator5.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));
        rocIndicator6.setBackground(ContextCompat.getDrawable(this, R.drawable.rsw_inactive));

        // The initial pedal gauge value is shown until a PSV status message sets a new one.
        psvGauge.setValue(1023);

        // The handler for the mode spinner's selection. Each mode checks the fields it needs,
        // shows a toast if they are empty, and otherwise logs the command text and sends it.
        // Integer.valueOf throws on non-numeric text.
        sendModeButton = (Button) findViewById(R.id.send_moder);
        sendModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mode1 = modeParam1Edit.getText().toString();
                String mode2 = modeParam2Edit.getText().toString();
                String sentMessage;

                // Switches on the selected name rather than the index, so the cases must match
                // modeNames exactly.
                switch(modeNames[selectedModeIndex]) {
                    case "RMS":
                        if(!mode1.isEmpty()) {
                            // The parameter is parsed twice, once for the logged copy and once for
                            // the sent copy. Both copies carry the same value.
                            sentMessage = new String(BSCMessage.makeRMS(Integer.valueOf(mode1)).toBytes());
                            String currentDateTimeString = timeFormat.format(new Date());
                            logAdapter.add(currentDateTimeString+sentMessage);
                            BSCMessage.makeRMS(Integer.valueOf(mode1)).send();
                        } else {
                            Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "DPV":
                        sentMessage = new String(BSCMessage.makeDPV().toBytes());
                        String currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+sentMessage);
                        BSCMessage.makeDPV().send();
                        break;
                    case "IPV":
                        sentMessage = new String(BSCMessage.makeIPV().toBytes());
                        currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+sentMessage);
                        BSCMessage.makeIPV().send();
                        break;
                    case "SPV":
                        if(!mode1.isEmpty()) {
                            sentMessage = new String(BSCMessage.makeSPV(Integer.valueOf(mode1)).toBytes());
                            currentDateTimeString = timeFormat.format(new Date());
                            logAdapter.add(currentDateTimeString+sentMessage);
                            BSCMessage.makeSPV(Integer.valueOf(mode1)).send();
                        } else {
                            Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "RSS":
                        if(!mode1.isEmpty() && !mode2.isEmpty()) {
                            sentMessage = new String(BSCMessage.makeRSS(Integer.valueOf(mode1), Integer.valueOf(mode2)).toBytes());
                            currentDateTimeString = timeFormat.format(new Date());
                            logAdapter.add(currentDateTimeString+sentMessage);
                            BSCMessage.makeRSS(Integer.valueOf(mode1), Integer.valueOf(mode2)).send();
                        } else {
                            Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "MSS":
                        if(!mode1.isEmpty() && !mode2.isEmpty()) {
                            // "4" and "1001" give numOfModules 4 and stateArray {1, 0, 0, 1}.
                            // mode2 needs at least numOfModules characters, or charAt throws.
                            int numOfModules = Integer.valueOf(mode1);
                            int[] stateArray = new int[numOfModules];

                            for(int i = 0; i < numOfModules; ++i) {
                                // A non-digit character becomes -1 through
                                // Character.getNumericValue.
                                stateArray[i] = Character.getNumericValue(mode2.charAt(i));
                            }

                            sentMessage = new String(BSCMessage.makeMSS(Integer.valueOf(mode1), stateArray).toBytes());
                            currentDateTimeString = timeFormat.format(new Date());
                            logAdapter.add(currentDateTimeString+sentMessage);
                            BSCMessage.makeMSS(Integer.valueOf(mode1), stateArray).send();
                        } else {
                            Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        sendAngleButton = (Button) findViewById(R.id.send_angle);
        sendAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputAngleParam = angleParamEdit.getText().toString();
                String sentMessage;
                String currentDateTimeString;

                // "-" sends the typed angle text. START, STOP and SETUP send fixed commands. Every
                // branch also shows the command text in a toast.
                switch(astCommands[selectedAstIndex]) {
                    case "-":
                        if(!inputAngleParam.isEmpty()) {
                            // The angle is passed as the raw string with no numeric parsing here.
                            // The default set by onItemSelected is "42.5".
                            sentMessage = new String(ASTMessage.makeAngle(inputAngleParam).toBytes());
                            Toast.makeText(getApplicationContext(), sentMessage, Toast.LENGTH_SHORT).show();
                            currentDateTimeString = timeFormat.format(new Date());
                            logAdapter.add(currentDateTimeString+sentMessage);
                            ASTMessage.makeAngle(inputAngleParam).send();
                        } else {
                            Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "START":
                        sentMessage = new String(ASTMessage.makeStart().toBytes());
                        Toast.makeText(getApplicationContext(), sentMessage, Toast.LENGTH_SHORT).show();
                        currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+sentMessage);
                        ASTMessage.makeStart().send();
                        break;
                    case "STOP":
                        sentMessage = new String(ASTMessage.makeStop().toBytes());
                        Toast.makeText(getApplicationContext(), sentMessage, Toast.LENGTH_SHORT).show();
                        currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+sentMessage);
                        ASTMessage.makeStop().send();
                        break;

                    case "SETUP":
                        sentMessage = new String(ASTMessage.makeSetup().toBytes());
                        Toast.makeText(getApplicationContext(), sentMessage, Toast.LENGTH_SHORT).show();
                        currentDateTimeString = timeFormat.format(new Date());
                        logAdapter.add(currentDateTimeString+sentMessage);
                        ASTMessage.makeSetup().send();
                        break;

                }
            }
        });

        sendPcanButton = (Button) findViewById(R.id.send_pcan);
        sendPcanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pcanId = pcanIdParamEdit.getText().toString();
                String pcanData = pcanDataParamEdit.getText().toString();

                // Both fields must be non-empty. The ID is parsed with Integer.valueOf, so "500"
                // becomes 500.
                if(!pcanId.isEmpty() && !pcanData.isEmpty()) {
                    // The buffer is sized by character count, and the loop copies that many bytes
                    // of the default-charset encoding. For ASCII text such as "Test", that is all
                    // 4 bytes.
                    byte[] sendPcanData = new byte[pcanData.length()];

                    // Calls getBytes() once per iteration. Each call encodes the whole string
                    // again.
                    for(int i = 0; i < pcanData.length(); i++)
                        sendPcanData[i] = pcanData.getBytes()[i];

                    String sentMessage = new String(PCANMessage.makePCAN(Integer.valueOf(pcanId), sendPcanData).toBytes());
                    String currentDateTimeString = timeFormat.format(new Date());
                    logAdapter.add(currentDateTimeString+sentMessage);
                    PCANMessage.makePCAN(Integer.valueOf(pcanId), sendPcanData).send();
                } else {
                    Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendIoButton = (Button) findViewById(R.id.send_io);
        sendIoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = ioParam1Edit.getText().toString();
                String state = ioParam2Edit.getText().toString();
                if(!id.isEmpty() && !state.isEmpty()) {
                    // The first field is the switch ID and the second its state. The defaults "1"
                    // and "0" give makeWSW(1, 0).
                    String sentMessage = new String(IOMessage.makeWSW(Integer.valueOf(id), Integer.valueOf(state)).toBytes());
                    String currentDateTimeString = timeFormat.format(new Date());
                    logAdapter.add(currentDateTimeString+sentMessage);
                    IOMessage.makeWSW(Integer.valueOf(id), Integer.valueOf(state)).send();
                } else {
                    Toast.makeText(getApplicationContext(), "No parameter was given!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through the adapter empties the backing list and refreshes logList.
                logAdapter.clear();
            }
        });





        scrollSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ALWAYS_SCROLL keeps the newest log line in view as entries are added. DISABLED
                // leaves the scroll position where the user put it.
                logList.setTranscriptMode(isChecked ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners report through here. Android also reports each spinner's initial position
        // 0, which fills in the RMS and "-" defaults.
        switch (parent.getId()) {
            case R.id.modeSpinner:
                // Both fields are cleared before each mode applies its defaults, so modes that set
                // nothing (DPV, IPV) leave them empty and disabled.
                modeParam1Edit.setText("");
                modeParam2Edit.setText("");

                selectedModeIndex = position;
                // Each mode enables only the fields its send branch reads. RSS defaults to "3" and
                // "1", and MSS to a count of 4 with the matching four-digit string "1001".
                switch(modeNames[position]) {
                    case "RMS":
                        modeParam1Edit.setEnabled(true);
                        modeParam2Edit.setEnabled(false);
                        modeParam1Edit.setText("1");
                        break;
                    case "DPV":
                        modeParam1Edit.setEnabled(false);
                        modeParam2Edit.setEnabled(false);
                        break;
                    case "IPV":
                        modeParam1Edit.setEnabled(false);
                        modeParam2Edit.setEnabled(false);
                        break;
                    case "SPV":
                        modeParam1Edit.setEnabled(true);
                        modeParam2Edit.setEnabled(false);
                        modeParam1Edit.setText("10");
                        break;
                    case "RSS":
                        modeParam1Edit.setEnabled(true);
                        modeParam2Edit.setEnabled(true);
                        modeParam1Edit.setText("3");
                        modeParam2Edit.setText("1");
                        break;
                    case "MSS":
                        modeParam1Edit.setEnabled(true);
                        modeParam2Edit.setEnabled(true);
                        modeParam1Edit.setText("4");
                        modeParam2Edit.setText("1001");
                        break;
                }
                break;

            case R.id.astSpinner:
                // Only "-" uses the angle field. The other commands disable it and leave it empty.
                angleParamEdit.setText("");

                selectedAstIndex = position;
                switch(astCommands[position]) {
                    case "-":
                        angleParamEdit.setEnabled(true);
                        angleParamEdit.setText("42.5");

                        break;
                    case "START":
                        angleParamEdit.setEnabled(false);
                        break;
                    case "STOP":
                        angleParamEdit.setEnabled(false);
                        break;
                    case "SETUP":
                        angleParamEdit.setEnabled(false);
                        break;
                }
                break;


        }
    }

    /**
     * There is nothing to do when the selection is cleared. The previous index stays in
     * selectedModeIndex or selectedAstIndex.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Unregisters after super.onPause. The polling timer is not stopped here, so IO requests keep
     * going out while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterMessageReceiver();
    }

    /**
     * Registers on every resume, matching the unregister in onPause, so the receiver is never
     * registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerMessageReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels before super.onDestroy, so no further poll rounds start once the activity is
        // gone.
        pollTimer.cancel();
        super.onDestroy();
    }
}
