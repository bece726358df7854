/*
 * Presents a dialog for picking a nozzle from the IsoNozzleHandler list and renders, in a WebView,
 * an HTML table of values computed from the chosen nozzle's points against a fixed row of column
 * values. onCreate sizes the window, fills the spinner, preselects the stored shape type and sets
 * selectedPressure before the first loadNozzleChart call. The spinner listener records each
 * reported position in the static selectedNozzleIndex and redraws the chart. The confirm listener
 * reads that index to store the nozzle in BSCConfigurationSingleton, broadcast the change and save
 * the configuration. onPause blanks the WebView and finishes the activity.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.NozzleListAdapter;
import unnamed.ShapeRecord;

public class NozzleSelectionActivity extends DefaultDialogActivity {

    public WebView chartWebView;
    public Spinner nozzleSpinner;
    public Button createNozzleButton;
    public TextView flowRateLabel;

    /**
     * Nine column values; each is converted with convertSpeedToUnit for a header cell and passed
     * as the base argument of pointToFlowRateLitres in every row.
     */
    public double[] flowRates = {2, 4, 6, 8, 10, 12, 14, 16, 18};
    /**
     * Set once in onCreate; loadNozzleChart multiplies it by 100 to get the scale used in every
     * cell.
     */
    public double selectedPressure = 0.0;

    @Override
    public void setupContent() {
        titleView.setText(R.string.select_nozzle_from_iso);
        contentContainer.addView(View.inflate(this, R.layout.activity_nozzle_selection, null));
    }

    /**
     * Static, so it outlives this instance and is shared with any later one; -1 means no position
     * has been reported, and the confirm listener then saves nothing.
     */
    public static int selectedNozzleIndex = -1;

    public View.OnClickListener createNozzleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent createNozzle = new Intent(NozzleSelectionActivity.this, CreateNozzleActivity.class);
            createNozzle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(createNozzle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLog.i("NozzleSelectionActivity", "onCreate");
        
        super.onCreate(savedInstanceState);

        // Both bounds are the same constant, so only API level 26 skips the landscape request;
        // every other level asks for user-controlled landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {

        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The window takes 90% of the screen width when that is narrower than the
        // map_settings_text_list_width dimension, and the dimension itself otherwise. For example,
        // a 1000 px screen with a 1200 px dimension gives 900 px, and with an 800 px dimension
        // gives 800 px.
        int width = size.x;
        if (width * 0.9 < getResources().getDimensionPixelSize(R.dimen.map_settings_text_list_width)) {
            getWindow().setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        else {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.map_settings_text_list_width), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        chartWebView = (WebView) findViewById(R.id.nozzleChartWebView);

        nozzleSpinner = (Spinner) findViewById(R.id.nozzleTypeSpinner);

        NozzleListAdapter adapter = new NozzleListAdapter(getBaseContext(), IsoNozzleHandler.getInstance(getBaseContext()).getNozzles());

        nozzleSpinner.setOnItemSelectedListener(nozzleSelectedListener);
        nozzleSpinner.setAdapter(adapter);

        //Select stored nozzle type
        int index = BSCConfigurationSingleton.getInstance().getNozzle().getShapeType();
        // The stored shape type is used directly as a spinner position, so it must be a valid
        // index into the nozzle list; the same index is passed to loadNozzleChart at the end of
        // onCreate.
        nozzleSpinner.setSelection(index);

        // Value from the sprayer configuration screen if set, else the stored one
        double p = SprayerSpecificConfigurationActivity.lastEditedValue;
        // The negated test also sends zero, negative and NaN values to the stored rate factor.
        if (!(p > 0.0)) {
            p = BSCConfigurationSingleton.getInstance().getRateFactor();
        }
        selectedPressure = p;

        double value = selectedPressure;
        // The label shows selectedPressure after convertDistanceToUnit, to two decimals, followed
        // by the distance unit.
        String pressureString = String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(value));
        flowRateLabel = (TextView) findViewById(R.id.flowRateLabel);
        flowRateLabel.setText(pressureString + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit());

        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        confirmButton.setOnClickListener(confirmListener);

        createNozzleButton = (Button) findViewById(R.id.createNozzleButton);
        createNozzleButton.setOnClickListener(createNozzleListener);

        // Draws the chart for the preselected position directly; the spinner listener redraws
        // whenever a position is reported.
        loadNozzleChart(index);
    }

    @Override
    public void onDestroy() {
        FileLog.i("NozzleSelectionActivity", "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onPause() {
        FileLog.i("NozzleSelectionActivity", "onPause");

        super.onPause();

        // Loading an empty document clears the chart before the reference is dropped. Because
        // finish follows, the dialog closes whenever it is paused, including when the
        // create-nozzle button starts CreateNozzleActivity.
        chartWebView.loadUrl("javascript:document.open();document.close();");
        chartWebView = null;

        finish();
        FileLog.i("NozzleSelectionActivity", "finish called");
    }

    public AdapterView.OnItemSelectedListener nozzleSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedNozzleIndex = position;
            loadNozzleChart(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no reported position the button only closes the dialog. Otherwise the nozzle is
            // stored in the configuration before the broadcast goes out, the index is copied to
            // SprayerSpecificConfigurationActivity, and the configuration is saved.
            if (selectedNozzleIndex != -1) {
                BSCConfigurationSingleton.getInstance().setNozzle(IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getNozzle(selectedNozzleIndex));
                Intent updateNozzle = IntentFilters.SPRAYER_CONFIGURATION_NOZZLE_CHANGED_INTENT.createIntent();
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(updateNozzle);
                SprayerSpecificConfigurationActivity.selectedNozzleIndex = NozzleSelectionActivity.selectedNozzleIndex;
                UserSettingsSingleton.getInstance().saveSectionControlConfig(hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton.getInstance());
            }
            finish();
        }
    };

    /**
     * Builds the table as one HTML string. It has a header row of converted column values and one
     * row per nozzle point, headed by point[0] through convertPowerToUnit, with a cell for each
     * column value. A caption line follows, and the page is loaded with no base URL on a black
     * background. nozzleIndex must be a valid list position, and each point needs at least two
     * entries.
     */
    public final void loadNozzleChart(int nozzleIndex) {
        //Nozzle data
        double pressureFactor = selectedPressure * 100.0;
        String pressureUnit = UnitHandlerSingleton.getInstance(getBaseContext()).getPowerUnit();
        String flowRateUnit = UnitHandlerSingleton.getInstance(getBaseContext()).getSpeedUnit();
        double[][] data = IsoNozzleHandler.getInstance(getBaseContext()).getNozzles().get(nozzleIndex).getPoints();

        String html = "";

        html =  "<div align=\"center\"><table style=\"color:white;font-size:16px\">" +
                "<tr>" +
                "<th>" + "" + "</th>" ;

        for (double flowPoint : flowRates) {
            html +=
                    "<th>" +
                            "<strong>" +
                            "    " + String.format("%.1f", UnitHandlerSingleton.getInstance(this).convertSpeedToUnit(flowPoint)) + " " + flowRateUnit + "    " +
                            "</strong>" +
                            "</th>";

        }

        html += "</tr>" + "</br>";

        for (double[] point : data) {
            html += "<tr><th>" + "<strong> " + String.format("%.1f", UnitHandlerSingleton.getInstance(this).convertPowerToUnit(point[0])) + " " + pressureUnit + "      " + "</strong>" + "</th>";

            for (double flowPoint : flowRates) {
                // E.g. selectedPressure 0.5 gives pressureFactor 50; with point[1] at 1.2 and
                // column value 8, the cell is 1.2 × 60000 / (8 × 50) = 180.0 before
                // convertAreaToUnit.
                double flowLiters = pointToFlowRateLitres(flowPoint, pressureFactor, point[1]);

                html += "<td style=" + "\"" + "border:0.5px solid grey;" + "text-align:center;" + "font-size:18px" + "\"" + "> " +
                        String.format("%.1f", UnitHandlerSingleton.getInstance(this).convertAreaToUnit((float)flowLiters)) +
                        " </td>";
            }

            html += "</tr>";
        }

        html += "</table></div>";

        html +=
                "</br>" +
                "<p align=\"center\" style=\"color:white;font-size:18px;\">" +
                getResources().getString(R.string.liters_per_hectare) + " " +
                        UnitHandlerSingleton.getInstance(getBaseContext()).getAreaUnit() +
                "</p>";

        chartWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        chartWebView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Computes point × 60000 / (base × scale) in double arithmetic. A zero base or scale yields
     * Infinity, or NaN when point is also zero, and String.format prints these as text rather than
     * failing.
     */
    private double pointToFlowRateLitres(double base, double scale, double point) {
        double x = point * 60000.0;
        return x / (base * scale);
    }

}
