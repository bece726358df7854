/*
 * Provides a manual steering test screen where the user types a target wheel angle and sends it to
 * the controller. Wheel-angle reports received by local broadcast update the measured value, the
 * error and a rolling chart. measuredAngle and targetAngle are shared between the send button and
 * the broadcast receiver, and both paths feed appendPlotPoints. A speed percentage is set with the
 * plus and minus buttons, which keep it within 1 to 100. On a send it is mapped to motor values,
 * stored in the shared AutoSteeringConfig and sent to the controller, but only when it changed
 * since the last send. bindViews records the chart start time, registers the receiver and loads
 * the settings; the receiver is unregistered when the view is destroyed.
 */
package hu.ralnovik.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.AutosteeringButtonsView;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AutoSteeringConfig;
import unnamed.AutosteeringSyncHelper;
import unnamed.EntryDataSet;

public class AutoSteeringTestFragment extends Fragment {

    /**
     * Endpoints of the linear speed-to-motor-value mapping used on send: defaultValue at 0% and
     * scaleFactor at 100%.
     */
    public static double defaultValue = AutosteeringButtonsView.defaultValue;
    public static double scaleFactor = AutosteeringButtonsView.scaleFactor;
    final static private double minAngle = AutosteeringButtonsView.minValue;
    final static private double maxAngle = AutosteeringButtonsView.maxValue;


    /**
     * Last wheel angle parsed from an RA report; it stays 0 until the first report arrives.
     */
    public double measuredAngle = 0;
    /**
     * Last angle parsed from targetInput; the receiver computes the error against it.
     */
    public double targetAngle = 0;

    public View rootView;
    public TextView tvMeasuredAngle;
    public TextView tvAngleError;
    public TextView tvTargetAngle;
    public TextView tvTargetLabel;
    public TextView tvErrorLabel;
    public EditText targetInput;
    public Button sendAngleButton;
    public Button stopButton;
    public Button increaseSpeedButton;
    public Button decreaseSpeedButton;
    public TextView tvSpeedPercent;

    public LineChart angleChart;
    public AutoSteeringConfig settings;

    /**
     * Time origin for the chart, set each time bindViews runs.
     */
    public long startTime = 0;
    /**
     * Overwritten from settings.motorSpeedPercent at the end of bindViews.
     */
    public int speedPercent = 50;
    /**
     * Percentage last pushed to the controller. Because it starts at 0, the first send pushes the
     * speed settings unless the stored percentage is 0.
     */
    public int lastSpeedPercent = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_as_testing, container, false);
        bindViews();

        // The auto-steering config is synchronised on view creation only when this GPS source is
        // selected.
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            new AutosteeringSyncHelper().sync(getContext());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in bindViews, which runs each time the view is created.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(angleReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(angleReceiver);
    }

    public void bindViews() {
        startTime = System.currentTimeMillis();

        tvMeasuredAngle = rootView.findViewById(R.id.value_text_msg_angle);
        tvMeasuredAngle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvAngleError = rootView.findViewById(R.id.value_text_err_angle);
        tvAngleError.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        targetInput = rootView.findViewById(R.id.input_target_angle);
        targetInput.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvTargetAngle = rootView.findViewById(R.id.value_text_msg_angle_sent);
        tvTargetAngle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvTargetLabel = rootView.findViewById(R.id.value_text_msg_angle_sent_title);
        tvTargetLabel.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvErrorLabel = rootView.findViewById(R.id.value_text_err_angle_title);
        tvErrorLabel.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        sendAngleButton = rootView.findViewById(R.id.btn_send_angle);
        sendAngleButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        sendAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // save the speed only when it has changed
                if (lastSpeedPercent != speedPercent) {
                    // Linear interpolation: 0% gives defaultValue, 100% gives scaleFactor and 50%
                    // the midpoint; the int cast drops the fraction.
                    int motorParameter = (int)(defaultValue + (scaleFactor - defaultValue) * (speedPercent / 100.0));

                    settings.motorAccSpeed = motorParameter;
                    settings.motorDecSpeed = motorParameter;
                    // Normal speed and the stored percentage keep the raw percentage, not the
                    // interpolated motor value.
                    settings.motorNormSpeed = speedPercent;
                    settings.motorSpeedPercent = speedPercent;

                    UserSettingsSingleton.getInstance().saveAutosteeringConfig(settings);

                    // Acceleration, deceleration and speed messages are all sent before makeSave.
                    ASTMessage.makeSetAcc(settings.motorAccSpeed).send();
                    ASTMessage.makeSetDec(settings.motorDecSpeed).send();
                    ASTMessage.makeSetGSpeed(settings.motorNormSpeed).send();

                    ASTMessage.makeSave().send();

                    lastSpeedPercent = speedPercent;
                }

                // compute the error
                try {
                    // Empty or non-numeric input returns here, after any speed update has already
                    // gone out, so no angle or start message is sent.
                    targetAngle = Float.valueOf(targetInput.getText().toString());
                } catch (NumberFormatException ex) {
                    return;
                }
                // Error is measured minus target; a measured 3.5 against a target of 5 shows
                // "-1.50".
                tvAngleError.setText(String.format(Locale.US, "%.2f", (float)(measuredAngle - targetAngle)));

                // One decimal in Locale.US plus a trailing newline, so 12.34 becomes "12.3"
                // followed by a line break.
                String angleStr = String.format(Locale.US, "%.1f", targetAngle).replace(",", ".") + "\n"; // angle - deg
                Log.i("ASTestFragment", "STEERING-TEST sent angle in degree: " + angleStr + "°");

                ASTMessage.makeAngle(angleStr).send();
                appendPlotPoints(targetAngle, measuredAngle);

                // after the angle, send the start command
                ASTMessage.makeStart().send();
            }
        });

        stopButton = rootView.findViewById(R.id.btn_stop_manual);
        stopButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASTMessage.makeStop().send();
            }
        });

        tvSpeedPercent = rootView.findViewById(R.id.label_speed_percentage);
        tvSpeedPercent.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));


        increaseSpeedButton = rootView.findViewById(R.id.increase_speed_button);
        increaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change is only sent to the controller on the next angle send.
                if (speedPercent < 100) {
                    speedPercent++;
                    tvSpeedPercent.setText(speedPercent + "%");
                }
            }
        });

        decreaseSpeedButton = rootView.findViewById(R.id.decrease_speed_button);
        decreaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedPercent > 1) {
                    speedPercent--;
                    tvSpeedPercent.setText(speedPercent + "%");
                }
            }
        });

        angleChart = rootView.findViewById(R.id.angle_test_line_chart);

        final XAxis xAxis = angleChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setLabelStep(200);
        xAxis.setColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);

        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(angleReceiver, IntentFilters.AST_MESSAGE.getFilter());

        settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        // Loaded last, once tvSpeedPercent exists to show it.
        speedPercent = settings.motorSpeedPercent;
        tvSpeedPercent.setText(speedPercent + "%");

    }




    /**
     * Only stop and send are toggled; the speed buttons stay enabled.
     */
    public void setButtonsEnabled(boolean enabled) {
        stopButton.setEnabled(enabled);
        sendAngleButton.setEnabled(enabled);
    }


    public final BroadcastReceiver angleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload arrives as bytes under the "ASTMSG" extra and is decoded with the
            // platform default charset.
            byte[] rawMsg = intent.getByteArrayExtra("ASTMSG");
            String message = new String(rawMsg);

            if (!message.isEmpty()) {
                // Wheel-angle reports look like "RA,<number>"; stripping "RA," leaves the number,
                // so "RA,-4.25" gives -4.25.
                if (message.startsWith("RA,")) {
                    String logMessage = "Current Wheel Angle: " + message;
                    try {
                        // Parsed as a double but narrowed to float. A parse failure leaves the
                        // previous angle, the display and the chart unchanged.
                        measuredAngle = (float) Double.parseDouble(message.replace("RA,", ""));
                        tvMeasuredAngle.setText(String.format(Locale.US, "%.2f", (float)measuredAngle));
                        tvAngleError.setText(String.format(Locale.US, "%.2f", (float)(measuredAngle - targetAngle)));

                        // Every valid report adds a chart point, so the chart advances at the
                        // report rate as well as on each send.
                        appendPlotPoints(targetAngle, measuredAngle);

                    } catch (NumberFormatException ex) {
                        String errorMessage = "AUTMessageReceiver parseDouble: " + ex.getMessage();
                    }
                } else if (message.startsWith("ACK")) {
                    // ACK replies are not handled here
                }
            }

        }
    };

    /**
     * Parallel lists: the i-th entries share one x value and are trimmed together.
     */
    public List<Entry> targetEntries = new ArrayList<>();
    public List<Entry> measuredEntries = new ArrayList<>();
    /**
     * Milliseconds since startTime, as recorded by the previous appendPlotPoints call.
     */
    public long elapsedTime  = 0;

    /**
     * Adds one point to each series, rebuilds both line data sets and redraws the whole chart.
     * Each new point takes the elapsed time stored by the previous call, so the first point sits
     * at x 0 before the stored time is updated.
     */
    public final void appendPlotPoints(double targetAngle, double measuredAngle) {
        targetEntries.add(new Entry(elapsedTime, (float) targetAngle));
        measuredEntries.add(new Entry(elapsedTime, (float)measuredAngle));

        elapsedTime = System.currentTimeMillis() - startTime;

        LineDataSet target = new LineDataSet(targetEntries, "Target");
        target.setColor(R.color.red);
        target.setCircleColor(R.color.red);
        target.setDrawCircles(false);
        target.setDrawValues(false);

        LineDataSet measured = new LineDataSet(measuredEntries, "Measured");
        measured.setColor(R.color.blue);
        measured.setCircleColor(R.color.blue);
        measured.setDrawCircles(false);
        measured.setDrawValues(false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(target);
        dataSets.add(measured);

        EntryDataSet dataSet = new EntryDataSet(dataSets);

        angleChart.setData(dataSet);
        angleChart.invalidate();

        // Trimming runs after setData, so the lists are held to 100 entries while a drawn chart
        // can briefly show 101.
        if(targetEntries.size()> 100) {
            targetEntries.remove(0);
            measuredEntries.remove(0);

        }
    }

}
