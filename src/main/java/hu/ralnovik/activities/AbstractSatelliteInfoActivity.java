/*
 * Shows live position and fix details in a dialog window, filled from local broadcasts sent while
 * the activity is in the foreground. onCreate sizes the window, applies fonts, hides the close and
 * extra buttons, and sets the connection status once from the chosen GPS source. For the
 * location-manager source it also hides the detailed fix fields, then calls setupSource. onResume
 * starts the subclass's updates and registers the NMEA and NTRIP receivers; onPause stops updates
 * and unregisters both. The NMEA receiver writes each value it finds into its view and reports
 * validity to the subclass, while the NTRIP receiver shows errors or correction timing using
 * lastUpdateTime, which it keeps between calls.
 */
package hu.ralnovik.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BLEConnectionSingleton;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.ntrip.NTRIPService;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public abstract class AbstractSatelliteInfoActivity extends DefaultDialogActivity
{

    public AbstractSatelliteInfoActivity()
    {
        // Starting at -1 makes the first NTRIP message's elapsed time equal the current clock
        // value plus one millisecond, far above 10000 ms, so that message shows the infinity sign.
        lastUpdateTime = -1L;
        // Indexed by the FIX_TYPE extra: 0 through 3 map to these labels, for example 2 gives "3D
        // FIX".
        fixTypeNames = (new String[] {
            "NO FIX", "2D FIX", "3D FIX", "DGPS mode"
        });
        // Indexed by the FIX_QUALITY extra: 0 through 9 map to these labels, for example 4 gives
        // "Real Time Kinematic"; the receiver ignores values of 10 or more.
        fixQualityNames = (new String[] {
            "INVALID", "GPS FIX (SPS)", "DGPS FIX", "PPS FIX", "Real Time Kinematic", "Float RTK", "ESTIMATED (dead reckoning)", "Manual input mode", "Simulation mode", "Not available"
        });
        // Both receivers are created once, so the same instances are registered in each onResume
        // and unregistered in each onPause and in onDestroy.
        nmeaReceiver = new NmeaReceiver();
        ntripReceiver = new NtripReceiver();
    }

    /**
     * Called as the last step of onCreate, when every view field is already assigned.
     */
    public abstract void setupSource();

    /**
     * Called by the NMEA receiver with true when the VALAIDITY extra is 1 and false when it is 0
     * or absent.
     */
    public abstract void setValidity(boolean flag);

    /**
     * Called from onResume before the two receivers are registered.
     */
    public abstract void startUpdates();

    /**
     * Called from onPause before the two receivers are unregistered.
     */
    public abstract void stopUpdates();

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point point = new Point();
        display.getSize(point);
        // Width is 90% of the screen, capped by a dimension resource. For example, a 1080 px wide
        // screen gives 972 px unless the cap is smaller. The height wraps the content.
        double width = 0.9D * (double)point.x;
        if(width < (double)getResources().getDimensionPixelSize(R.dimen.satellite_info_max_width))
            getWindow().setLayout((int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.satellite_info_max_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView)findViewById(R.id.sat_info_position_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_fix_quality_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_satellites_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_correction_age_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_horizontal_dilution_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_fix_type_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_pdop_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_hdop_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_utc_date_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_update_frequency_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)findViewById(R.id.sat_info_validity_caption)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // positionView is also what the copy button reads, so the clipboard gets exactly the text
        // the NMEA receiver last wrote here.
        positionView = (TextView)findViewById(R.id.sat_info_position_value);
        positionView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        copyButton = (ImageButton)findViewById(R.id.sat_info_copy_position_button);
        fixQualityView = (TextView)findViewById(R.id.sat_info_fix_quality_value);
        fixQualityView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        satellitesView = (TextView)findViewById(R.id.sat_info_satellites_value);
        satellitesView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        correctionAgeView = (TextView)findViewById(R.id.sat_info_correction_age_value);
        correctionAgeView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        horizontalDilutionView = (TextView)findViewById(R.id.sat_info_horizontal_dilution_value);
        horizontalDilutionView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        fixTypeView = (TextView)findViewById(R.id.sat_info_fix_type_value);
        fixTypeView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        pdopView = (TextView)findViewById(R.id.sat_info_pdop_value);
        pdopView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        hdopView = (TextView)findViewById(R.id.sat_info_hdop_value);
        hdopView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        utcDateView = (TextView)findViewById(R.id.sat_info_utc_date_value);
        utcDateView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        updateFrequencyView = (TextView)findViewById(R.id.sat_info_update_frequency_value);
        updateFrequencyView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        validityView = (TextView)findViewById(R.id.sat_info_validity_value);
        validityView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        // Validity reads as invalid until an NMEA message arrives with VALAIDITY set to 1.
        validityView.setText(getResources().getString(R.string.sat_info_invalid));
        errorView = (TextView)findViewById(R.id.sat_info_error);
        errorView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        closeButton = (Button)findViewById(R.id.sat_info_close_button);
        closeButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        extraButton = (Button)findViewById(R.id.sat_info_extra_button);
        extraButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        titleView.setText(R.string.gps_information);
        statusView = (TextView)findViewById(R.id.sat_info_status);
        statusView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        progressBar = (ProgressBar)findViewById(R.id.sat_info_progress);
        // The progress bar starts visible and is hidden only by the connected branch below;
        // neither receiver touches it or statusView later, so the status reflects the moment
        // onCreate ran.
        progressBar.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new CloseClickListener());
        // Close and extra buttons start hidden, and nothing in this class makes them visible
        // again.
        closeButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        copyButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is plain text labelled "position" and keeps the comma and line break
                // the NMEA receiver puts between latitude and longitude.
                clipboard.setPrimaryClip(ClipData.newPlainText("position", positionView.getText().toString()));
                Toast.makeText(getApplicationContext(), R.string.position_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }

        });
        // With the BLE source selected, the state counts as not connected when the BLE singleton
        // reports no connection. With any other source, it counts as not connected when the
        // classic Bluetooth singleton's state is anything but 3.
        if((UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) ? BluetoothConnectionSignleton.getInstance(this).getBluetoothState() != 3 : !BLEConnectionSingleton.getInstance(this).isConnected())
        {
            statusView.setText(getResources().getString(R.string.sat_info_not_connected));
        } else
        {
            statusView.setText(getResources().getString(R.string.sat_info_connected));
            progressBar.setVisibility(View.GONE);
        }
        // The location-manager source does not fill these seven fields; in its place the NMEA
        // receiver writes the ACCURACY extra into validityView.
        if(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode())
        {
            ((TextView)findViewById(R.id.sat_info_fix_quality_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_satellites_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_correction_age_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_horizontal_dilution_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_fix_type_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_pdop_caption)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.sat_info_hdop_caption)).setVisibility(View.GONE);
            fixQualityView.setVisibility(View.GONE);
            satellitesView.setVisibility(View.GONE);
            correctionAgeView.setVisibility(View.GONE);
            horizontalDilutionView.setVisibility(View.GONE);
            fixTypeView.setVisibility(View.GONE);
            pdopView.setVisibility(View.GONE);
            hdopView.setVisibility(View.GONE);
        }
        toggleDetailsButton = (Button)findViewById(R.id.sat_info_toggle_details_button);
        // The initial label starts with ">>", matching the collapsed state that toggleDetails
        // expects while the details tag is not "1".
        toggleDetailsButton.setText((new StringBuilder()).append(">> ").append(getString(R.string.show_details)).toString());
        toggleDetailsButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                toggleDetails(view);
            }

        });
        // Runs last so a subclass's source setup finds every view, button and listener already in
        // place.
        setupSource();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // After a normal onPause both receivers are already unregistered, so these calls repeat
        // that cleanup.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nmeaReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ntripReceiver);
    }

    public void onPause()
    {
        super.onPause();
        // Updates stop first, and the receivers come off afterwards.
        stopUpdates();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nmeaReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ntripReceiver);
    }

    public void onResume()
    {
        super.onResume();
        startUpdates();
        // Receivers are registered after startUpdates, and onPause is where they are
        // unregistered.
        LocalBroadcastManager.getInstance(this).registerReceiver(nmeaReceiver, IntentFilters.NMEA_MESSAGE.getFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(ntripReceiver, IntentFilters.NTRIP_DATA_INTENT.getFilter());
    }

    public void onStart()
    {
        super.onStart();
    }

    public void setupContent()
    {
        contentContainer.addView(View.inflate(this, R.layout.satellite_info_content, null));
    }

    // The details view's tag holds "1" while it is shown and "0" while it is hidden
    public void toggleDetails(View view)
    {
        View details = findViewById(R.id.sat_info_details);
        // A details view with no tag yet has a null tag, which is not "1", so the first press
        // always shows the details.
        if(details.getTag() != "1")
        {
            details.setVisibility(View.VISIBLE);
            details.setTag("1");
            toggleDetailsButton.setText((new StringBuilder()).append("<< ").append(getString(R.string.hide_details)).toString());
            return;
        } else
        {
            details.setVisibility(View.GONE);
            details.setTag("0");
            toggleDetailsButton.setText((new StringBuilder()).append(">> ").append(getString(R.string.show_details)).toString());
            return;
        }
    }

    public TextView correctionAgeView;
    public ImageButton copyButton;
    public TextView errorView;
    public final String fixQualityNames[];
    public TextView fixQualityView;
    public TextView fixTypeView;
    public final String fixTypeNames[];
    public TextView hdopView;
    public TextView horizontalDilutionView;
    /**
     * Milliseconds from System.currentTimeMillis at the last NTRIP message without an error; -1
     * until the first one.
     */
    public long lastUpdateTime;
    public Button closeButton;
    public final BroadcastReceiver nmeaReceiver;
    public Button extraButton;
    public TextView pdopView;
    public TextView positionView;
    public ProgressBar progressBar;
    public TextView satellitesView;
    public TextView statusView;
    public BroadcastReceiver ntripReceiver;
    public Button toggleDetailsButton;
    public TextView updateFrequencyView;
    public TextView utcDateView;
    public TextView validityView;

    class CloseClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            finish();
        }

        CloseClickListener()
        {
            super();
        }
    }


    class NmeaReceiver extends BroadcastReceiver
    {

        public void onReceive(Context context, Intent intent)
        {
            // The action is compared with the enum constant's name, so only intents sent with that
            // exact action update the views.
            if(intent.getAction().equals(IntentFilters.NMEA_MESSAGE.name()))
            {
                Location location = (Location)intent.getParcelableExtra("POSITION");
                // Latitude and longitude are printed with twelve decimals and separated by a comma
                // and a line break, for example 1.5 and 2.25 give "1.500000000000,\n
                // 2.250000000000". String.format uses the default locale, so the decimal separator
                // follows the device language.
                if(location != null)
                    positionView.setText((new StringBuilder()).append(String.format("%.12f", new Object[] {
                        Double.valueOf(location.getLatitude())
                    })).append(",\n ").append(String.format("%.12f", new Object[] {
                        Double.valueOf(location.getLongitude())
                    })).toString());
                // Every extra uses -1 (or 0 for validity) as its "absent" default, and an absent
                // value leaves the view's previous text on screen instead of clearing it.
                int fixQuality = intent.getIntExtra("FIX_QUALITY", -1);
                // -1 means absent, and values from 10 upward are skipped, so 12 leaves the
                // previous label in place.
                if(fixQuality != -1 && fixQuality < fixQualityNames.length)
                    fixQualityView.setText(fixQualityNames[fixQuality]);
                int satelliteCount = intent.getIntExtra("NUMBER_OF_SATELLITES", -1);
                if(satelliteCount != -1)
                    satellitesView.setText(Integer.toString(satelliteCount));
                int correctionAge = intent.getIntExtra("CORRECTION_AGE", -1);
                if(correctionAge != -1)
                    correctionAgeView.setText(Integer.toString(correctionAge));
                int fixType = intent.getIntExtra("FIX_TYPE", -1);
                // Only 0 to 3 have labels, so a FIX_TYPE of 4 leaves the view unchanged.
                if(fixType != -1 && fixType < fixTypeNames.length)
                    fixTypeView.setText(fixTypeNames[fixType]);
                double horizontalDilution = intent.getDoubleExtra("HORISONTAL_DILUTION", -1D);
                if(horizontalDilution != -1D)
                    horizontalDilutionView.setText(Double.toString(horizontalDilution));
                double pdop = intent.getDoubleExtra("PDOP", -1D);
                if(pdop != -1D)
                    pdopView.setText(Double.toString(pdop));
                double hdop = intent.getDoubleExtra("HDOP", -1D);
                if(hdop != -1D)
                    hdopView.setText(Double.toString(hdop));
                double updateFrequency = intent.getDoubleExtra("UPDATE_FREQUENCY", -1D);
                // Printed with two decimals and an "s" suffix, for example 0.5 becomes "0.50 s".
                if(updateFrequency != -1D)
                    updateFrequencyView.setText((new StringBuilder()).append(String.format("%.2f", new Object[] {
                        Double.valueOf(updateFrequency)
                    })).append(" s").toString());
                // Logged for every NMEA message, including -1.0 when the extra is absent, together
                // with the id of the thread delivering the broadcast.
                FileLog.i("SatelliteInfoActivity", (new StringBuilder()).append("update: ").append(updateFrequency).append(" Thread: ").append(Thread.currentThread().getId()).toString());
                String utcDate = intent.getStringExtra("UTC_DATE");
                // Both a missing and an empty date keep the previous date shown.
                if(utcDate != null && !utcDate.equals(""))
                    utcDateView.setText(utcDate);
                // An absent key defaults to 0 and counts as invalid; any value other than 0 or 1
                // changes neither the text nor the subclass's validity.
                int validity = intent.getIntExtra("VALAIDITY", 0);
                if(validity == 1)
                {
                    validityView.setText(getResources().getString(R.string.sat_info_valid));
                    setValidity(true);
                } else
                if(validity == 0)
                {
                    validityView.setText(getResources().getString(R.string.sat_info_invalid));
                    setValidity(false);
                }
                // For the location-manager source the valid or invalid text just set is
                // overwritten with the accuracy to two decimals, showing "-1.00" when ACCURACY is
                // absent; setValidity has still been called above.
                if(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode())
                {
                    float accuracy = intent.getFloatExtra("ACCURACY", -1F);
                    validityView.setText(String.format("%.2f", new Object[] {
                        Float.valueOf(accuracy)
                    }));
                }
                int gpsSatellites = intent.getIntExtra("SATNUM_GPS", -1);
                int galileoSatellites = intent.getIntExtra("SATNUM_GAL", -1);
                int glonassSatellites = intent.getIntExtra("SATNUM_GLO", -1);
                int beidouSatellites = intent.getIntExtra("SATNUM_BDU", -1);
                // Only the GPS count decides whether this line is written; when it is, it replaces
                // the NUMBER_OF_SATELLITES text set above, and missing counts for other
                // constellations print as -1, for example "GPS: 8 GAL: 5 GLO: -1 BDS: 3".
                if(gpsSatellites != -1)
                    satellitesView.setText((new StringBuilder()).append("GPS: ").append(gpsSatellites).append(" GAL: ").append(galileoSatellites).append(" GLO: ").append(glonassSatellites).append(" BDS: ").append(beidouSatellites).toString());
            }
        }

        NmeaReceiver()
        {
            super();
        }
    }


    // Shows NTRIP errors, or the mountpoint and the time since the previous correction data
    class NtripReceiver extends BroadcastReceiver
    {

        public void onReceive(Context context, Intent intent)
        {
            // A non-empty ERROR extra takes the error branch; only "LOCATION OUTSIDE" and "UNAUTH"
            // change the text, and other error strings leave both errorView and lastUpdateTime
            // unchanged.
            String error = intent.getStringExtra("ERROR");
            if(error != null && error.length() > 0)
            {
                if(error.equals("LOCATION OUTSIDE"))
                {
                    errorView.setText(getResources().getString(R.string.outside_correction_area));
                    return;
                }
                if(error.equals("UNAUTH"))
                    errorView.setText(getResources().getString(R.string.not_authorised_for_corrections));
            } else
            {
                // The gap is measured between consecutive error-free messages. Over 10000 ms shows
                // the mountpoint with the infinity sign; a gap of 1234 ms shows "1.234 s"; 50 ms
                // or less leaves the previous text in place.
                long sinceLastUpdate = System.currentTimeMillis() - lastUpdateTime;
                if(sinceLastUpdate > 10000L)
                    errorView.setText((new StringBuilder()).append(NTRIPService.getActualNTRIPMountpoint()).append(",\n").append('\u221E').toString());
                else
                if(sinceLastUpdate > 50L)
                    errorView.setText((new StringBuilder()).append(NTRIPService.getActualNTRIPMountpoint()).append(",\n").append((double)sinceLastUpdate / 1000D).append(" s").toString());
                // The timestamp is refreshed on every error-free message, including the short gaps
                // that did not change the text, so a quick burst keeps each measured gap small.
                lastUpdateTime = System.currentTimeMillis();
            }
        }

        NtripReceiver()
        {
            super();
        }
    }

}
