/*
 * Runs a timed sprayer system test in a dialog: Start opens the first boom section at the entered
 * rate and speed, and Stop closes it again. onCreate sizes the dialog, fills in the nozzle,
 * spacing, rate and speed fields, and picks the data path by GPS source. With the two MG sources,
 * byte messages arrive as local broadcasts and go to handleCanMessage; otherwise the Wi-Fi link is
 * joined and SectionBSCHandler reports readings to sensorListener. Start resets the accumulated
 * volume and first-value flag, and startTimer resets the elapsed seconds. For protocols 2 and 4,
 * sendRunnable polls the controller every 200 ms until stopSending removes it.
 */
package hu.ralnovik.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionBSCHandler;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessCallbackMessage;
import hu.ralnovik.wireless.WirelessInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import unnamed.ShapeRecord;
import unnamed.SprayOutput;
import unnamed.WirelessCallback;

public class SprayerSystemTestActivity extends DefaultDialogActivity {

    public TextView flowText;
    public TextView ratioText;
    public TextView pressureText;
    public TextView volumeText;
    public TextView elapsedText;
    public TextView statusText;

    public EditText rateEdit;
    public EditText speedEdit;
    public ProtocolHandler protocolHandler;
    public int systemProtocol;
    public Timer elapsedTimer = null;
    public int sectionCount = 0;
    /**
     * Bound to the thread that creates the activity; it runs sendRunnable's polling loop, so every
     * post and removal has to use this same instance.
     */
    public final Handler handler = new Handler();
    /**
     * Set on the first ATC tank reading after Start, so later readings are shown as the drop from
     * that baseline.
     */
    public boolean firstValueReceived = false;
    /**
     * Shared by two paths: on the Wi-Fi path onLiquidLevelChanged adds increments to it, while on
     * the CAN path it holds the first tank level as a baseline. Start and onDestroy reset it to 0.
     */
    public float accumulatedValue = 0.0F;
    public long elapsedSeconds = 0;
    public BroadcastReceiver canReceiver;
    /**
     * Compared in setStatusText to skip redundant status updates.
     */
    public int lastStatusId;
    /**
     * Asks for FSV and ATC readings, then reposts itself every 200 ms until stopSending calls
     * removeCallbacks on the same handler.
     */
    public final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            protocolHandler.sendFsv();
            protocolHandler.sendAtc();
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Treats the first four bytes as a little-endian IEEE float by reversing them for ByteBuffer's
     * default big-endian order. For example {0x00,0x00,0x80,0x3F} becomes {0x3F,0x80,0x00,0x00},
     * which is 1.0f. Bytes beyond the fourth are ignored, and fewer than four give 0.
     */
    public static float convertByteArrayToFloat(final byte[] bytes) {
        if (bytes.length < 4) {
            return 0.0f;
        }

        final byte[] reverse = new byte[4];
        for (int i = 0; i < 4; i++) {
            reverse[3 - i] = bytes[i];
        }

        final ByteBuffer buf = ByteBuffer.wrap(reverse);
        return buf.getFloat();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        systemProtocol = ProtocolHandler.getSystemProtocol();
        protocolHandler = new ProtocolHandler(systemProtocol);

        // The dialog is 90% of the screen width, capped at max_dialog_width. For example, a 1080
        // px screen gives 972 px unless the dimension is smaller.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final int width = size.x;
        final double itemWidth = 0.9 * width;
        final int dimensionPixelWidth = getResources().getDimensionPixelSize(R.dimen.max_dialog_width);

        if (itemWidth < dimensionPixelWidth) {
            getWindow().setLayout((int) itemWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.max_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        final TextView nozzleText = findViewById(R.id.nozzle);
        // The configured nozzle's shape type picks an ISO nozzle record; its code is shown as text
        // and its name is parsed as the background colour.
        final ShapeRecord sr = IsoNozzleHandler.getInstance(this).getNozzle(BSCConfigurationSingleton.getInstance().getNozzle().getShapeType());

        nozzleText.setText(sr.getCode());
        nozzleText.setBackgroundColor(Color.parseColor(sr.getName()));

        final TextView rateText = findViewById(R.id.rate);
        // The rate factor is the nozzle spacing, a distance, shown as on the configuration screen.
        String rate = String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(BSCConfigurationSingleton.getInstance().getRateFactor()));
        rateText.setText(rate + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit());

        // The stored target rate is converted to the user's area unit before it is put into the
        // editable field.
        double scaleA = BSCConfigurationSingleton.getInstance().getScaleA();
        scaleA = UnitHandlerSingleton.getInstance(this).convertAreaToUnit(scaleA);

        rateEdit = findViewById(R.id.rate_edit);
        rateEdit.setText(String.format("%.1f", scaleA));

        TextView rateUnitText = findViewById(R.id.rate_unit);
        String m = UnitHandlerSingleton.getInstance(getBaseContext()).getAreaUnit();
        rateUnitText.setText(m);

        speedEdit = findViewById(R.id.speed_edit);
        // The simulated speed always starts at 10.0 in the user's speed unit.
        speedEdit.setText("10.0");

        TextView speedUnitText = findViewById(R.id.speed_unit);
        speedUnitText.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getSpeedUnit());

        flowText = findViewById(R.id.flow_val);
        flowText.setText("0.0 " + UnitHandlerSingleton.getInstance(getBaseContext()).getFlowUnit());

        ratioText = findViewById(R.id.ratio_val);
        ratioText.setText("0.0/0.0 " + UnitHandlerSingleton.getInstance(getBaseContext()).getFlowUnit());

        pressureText = findViewById(R.id.pressure_val);
        pressureText.setText("0.0 " + UnitHandlerSingleton.getInstance(getBaseContext()).getFlowUnit());

        volumeText = findViewById(R.id.total_val);
        volumeText.setText("0.00 " + UnitHandlerSingleton.getInstance(getBaseContext()).getMassUnit());

        elapsedText = findViewById(R.id.elapsed_val);
        elapsedText.setText("0:00:00");

        final Button startButton = findViewById(R.id.calibration_start_btn);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        startButton.setTypeface(face);
        // The tag, not the label, holds the button state, so the toggle works whatever the
        // localized text is.
        startButton.setTag("Start");

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            public void onClick(View v) {
                final Button b = (Button) v;

                if (b.getTag().equals("Start")) {
                    b.setTag("Stop");
                    b.setText(getString(R.string.stop_button));
                    // Clears the volume baseline so the first ATC reading of this run becomes the
                    // new starting tank level.
                    accumulatedValue = 0;
                    firstValueReceived = false;
                    rateEdit.setEnabled(false);
                    speedEdit.setEnabled(false);

                    // Speed comes first, then rate, and the handler gets the same values that are
                    // sent below.
                    SectionBSCHandler.getInstance().forwardCoordinates(readEditValue(speedEdit), readEditValue(rateEdit));
                    SectionBSCHandler.getInstance().forwardSectionIndex(sectionCount);
                    SectionBSCHandler.getInstance().setMasterMode(true);
                    // MSS follows 100 ms after master mode is set. It carries the section count
                    // and a bit string that opens only the first section.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseApplication.getBetterWifiInstance().send("MSS" + BSCConfigurationSingleton.getInstance().getSectionCount() + "," + buildCommand(true));
                        }
                    }, 100);

                    startTimer();

                    final float result = calculateVolume((float) readEditValue(rateEdit), (float) readEditValue(speedEdit));
                    flowText.setText(String.format("%.2f", result) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getFlowUnit());
                    startSending();
                } else {
                    // Stop runs in reverse order: MSS closes every section first, and master mode
                    // is cleared 100 ms later.
                    rateEdit.setEnabled(true);
                    speedEdit.setEnabled(true);
                    stopTimer();

                    BaseApplication.getBetterWifiInstance().send("MSS" + BSCConfigurationSingleton.getInstance().getSectionCount() + "," + buildCommand(false));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SectionBSCHandler.getInstance().setMasterMode(false);
                        }
                    }, 100);
                    b.setTag("Start");
                    b.setText(getString(R.string.start_button));
                    stopSending();
                }
            }
        });

        final TextView sectionText = findViewById(R.id.section);
        final String s = BSCConfigurationSingleton.getInstance().getSectionString();
        final double slope = BSCConfigurationSingleton.getInstance().getRateFactor();
        final BigDecimal bd = new BigDecimal(slope).setScale(3, RoundingMode.HALF_UP);
        final double roundedSlope = bd.doubleValue();
        // Only the text before the first underscore is used: the first section's width in
        // millimetres.
        final double width_sum = GeneralCalculations.getDouble(s.split("_")[0]);

        // The first section's width in millimetres, in metres, is divided by the nozzle spacing
        // (rate factor) rounded half-up to three decimals and truncated: the nozzles of the one
        // section the test opens. For example, "3000_…" with factor 0.4996 (rounded to 0.5) gives
        // 6. A rounded factor of 0 casts Infinity to Integer.MAX_VALUE.
        sectionCount = (int) ((width_sum / 1000) / roundedSlope);
        sectionText.setText(Integer.toString(sectionCount));
        statusText = findViewById(R.id.status_val);
        statusText.setText((getString(R.string.proto_status_initial)));

        // The pressure variant hides the flow row and the flow variant hides the pressure row;
        // other variants keep the layout as inflated.
        if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS) {
            final View pressure = findViewById(R.id.pressure_layout_for_pressure);
            pressure.setVisibility(View.VISIBLE);
            final View flow = findViewById(R.id.flow_layout);
            flow.setVisibility(View.GONE);
        } else if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW) {
            final View pressure = findViewById(R.id.flow_layout);
            pressure.setVisibility(View.VISIBLE);
            final View flow = findViewById(R.id.pressure_layout_for_pressure);
            flow.setVisibility(View.GONE);
        }

        // With either MG GPS source, readings come from local broadcasts, so no Wi-Fi link is set
        // up.
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            registerCanReceiver();
        } else {
            final BSCVariants variants = BSCConfigurationSingleton.getInstance().getVariants();
            configureHandler(variants);

            // The callback must be registered before connect is called, so the CONNECTED message
            // reaches connectionListener.
            BaseApplication.getBetterWifiInstance().addCallback(connectionListener);

            if (BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connected || BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connecting) {
                // If the link is already up on the variant's SSID, only the scheduler is started;
                // on any other network, or with no link, it connects to that SSID.
                if (variants.getDbName().equals(BaseApplication.getBetterWifiInstance().getSsid())) {
                    SectionBSCHandler.getInstance().startScheduler();
                } else {
                    final Bundle b = new Bundle();
                    b.putString("SSID", variants.getDbName());
                    b.putString("PASSWD", "12345678");
                    BaseApplication.getBetterWifiInstance().connect(b);
                }
            } else {
                final Bundle b = new Bundle();
                b.putString("SSID", variants.getDbName());
                b.putString("PASSWD", "12345678");
                BaseApplication.getBetterWifiInstance().connect(b);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from the shared Wi-Fi instance, so it no longer holds this activity
        // or updates its views.
        if (BaseApplication.getBetterWifiInstance() != null)
            BaseApplication.getBetterWifiInstance().removeCallback(connectionListener);

        if (SectionBSCHandler.getInstance() != null) {
            SectionBSCHandler.getInstance().onStop();
            SectionBSCHandler.getInstance().reset();
        }

        // Sends the closing command sequence even when no test is running, then cancels the timer
        // and drops the broadcast receiver.
        stopSending();
        stopTimer();
        if (canReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(canReceiver);
        }
        accumulatedValue = 0;
    }

    @Override
    public void setupContent() {
        titleView.setText(R.string.sectionctr_systemtest_title);
        final View v = View.inflate(this, R.layout.mgstd_sprayer_systemtest_content, null);
        contentContainer.addView(v);
    }

    /**
     * For protocols 2 and 4, the commands go out 50 ms apart: EXS 0 if master is enabled, TMV 0,
     * RMS 1, MSS with the first section open, speed, and target rate. Polling starts one second
     * later. Protocol 1 only gets the computed target volume.
     */
    public final void startSending() {
        if (systemProtocol == 4 || systemProtocol == 2) {
            try {
                if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                    protocolHandler.sendExs(0);
                    // Thread.sleep runs on the caller's thread, which is the UI thread when this
                    // is called from the Start button, so this step blocks for 250–300 ms.
                    Thread.sleep(50);
                }

                protocolHandler.sendTmv(0f);
                Thread.sleep(50);

                protocolHandler.sendRms(1);
                Thread.sleep(50);

                protocolHandler.sendMss(BSCConfigurationSingleton.getInstance().getSectionCount(), buildCommand(true));
                Thread.sleep(50);

                protocolHandler.sendSpd((float) readEditValue(speedEdit));
                Thread.sleep(50);

                protocolHandler.sendTar(readEditValue(rateEdit));
            } catch (Exception e) {
                // errors while sending are ignored
            }

            handler.postDelayed(sendRunnable, 1000);
        } else {
            if (systemProtocol == 1) {
                final float target = calculateVolume((float) readEditValue(rateEdit), (float) readEditValue(speedEdit));
                protocolHandler.sendTar(target);
            }
        }
    }

    /**
     * Width is the first section, the only one the test opens, in centimetres (buildSectionValues).
     * For example, rate 200, speed 10 and width 300 give 200·10·300/60000 = 10 per minute.
     */
    public final float calculateVolume(final float rate, final float speed) {
        final String[] s = BSCConfigurationSingleton.getInstance().buildSectionValues().split("_");
        final float width_sum = s.length > 0 ? Float.parseFloat(s[0]) : 0f;
        return rate * speed * width_sum / 60000;
    }

    /**
     * Reverses startSending for protocols 2 and 4: EXS 1, TMV set back to the configured
     * smoothing, RMS 0, and MSS with every section closed. It then stops the polling loop. Other
     * protocols send nothing.
     */
    public final void stopSending() {
        if (systemProtocol == 4 || systemProtocol == 2) {
            try {
                if (BSCConfigurationSingleton.getInstance().isMasterEnabled()) {
                    protocolHandler.sendExs(1);
                    Thread.sleep(50);
                }

                protocolHandler.sendTmv((float) BSCConfigurationSingleton.getInstance().getSmoothing());
                Thread.sleep(50);

                protocolHandler.sendRms(0);
                Thread.sleep(50);

                protocolHandler.sendMss(BSCConfigurationSingleton.getInstance().getSectionCount(), buildCommand(false));
            } catch (Exception e) {
                // errors while sending are ignored
            }

            handler.removeCallbacks(sendRunnable);
        }
    }

    /**
     * One character per configured section, with only the first able to open. For example, 4
     * sections give "1000" when on and "0000" when off; a count of 0 or 1 gives a single
     * character.
     */
    public final String buildCommand(final boolean on) {
        String str = on ? "1" : "0";

        for (int i = 1; i < BSCConfigurationSingleton.getInstance().getSectionCount(); i++) {
            str += "0";
        }
        return str;
    }

    /**
     * Called from the Timer thread. It formats the count, then increments it, so the first tick at
     * delay 0 shows 0:00:00. For example, 3725 s gives hour 1, minute 2, second 5, which shows as
     * "1:02:05".
     */
    public final void updateElapsedTime() {
        final long hour = (elapsedSeconds / 3600);
        final long minute = ((elapsedSeconds % 3600) / 60);
        final long second = elapsedSeconds - (hour * 60 * 60) - (minute * 60);

        final String hourStr = Integer.toString((int) hour);
        final String minuteStr = StringUtils.leftPad(String.valueOf((int) minute), 2, "0");
        final String secondStr = StringUtils.leftPad(String.valueOf((int) second), 2, "0");

        final String elapsedTxt = hourStr + ":" + minuteStr + ":" + secondStr;

        // TextViews may only be changed on the UI thread, so the text is posted there.
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                elapsedText.setText(elapsedTxt);
            }
        });

        elapsedSeconds++;
    }

    /**
     * A second start while the timer is running only resets the count, because a new Timer is
     * created only when none exists.
     */
    public final void startTimer() {
        elapsedSeconds = 0;

        if (elapsedTimer == null) {
            elapsedTimer = new Timer();

            elapsedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateElapsedTime();
                }
            }, 0, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is cleared for startTimer to create a
     * fresh one.
     */
    public final void stopTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer.purge();
            elapsedTimer = null;
        }
    }

    /**
     * Accepts a decimal comma by replacing the first comma, so "12,5" gives 12.5. Text that still
     * fails to parse is logged and gives 0.
     */
    public final double readEditValue(final View view) {
        final EditText t = (EditText) view;
        if (t.getText() != null || !t.getText().equals("")) {
            try {
                String str = t.getText().toString();
                if (str != null && str.contains(",")) {
                    str = str.replaceFirst(",", ".");
                }
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                FileLog.e("SprayerSystemTestActivity", "String-Double cast exception. String was: " + t.getText());
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * CONNECTED starts the scheduler and reapplies the handler setup; disconnect or lost link
     * stops the scheduler and shows failure. A received string goes to SectionBSCHandler and marks
     * the status OK.
     */
    public final WirelessCallback connectionListener = new WirelessCallback() {
        @Override
        public void onMessage(WirelessCallbackMessage msg) {
            switch (msg.type) {
                case CONNECTED:
                    setStatusText(R.string.proto_status_ok);
                    SectionBSCHandler.getInstance().startScheduler();
                    configureHandler(BSCConfigurationSingleton.getInstance().getVariants());
                    break;
                case CONNECTING:
                    setStatusText(R.string.proto_status_connecting);
                    break;
                case DISCONNECTED:
                case CONNECTION_LOST:
                    SectionBSCHandler.getInstance().stopScheduler();
                    // falls through
                case CONNECTING_ENDED:
                    setStatusText(R.string.proto_status_fail);
                    break;
                case RECEIVE:
                    SectionBSCHandler.getInstance().onMessage((String) msg.payload);
                    // falls through
                case BYTE_RECEIVED:
                    setStatusText(R.string.proto_status_ok);
                    break;
                default:
                    break;
            }
        }
    };

    public SprayOutput sensorListener = new SprayOutput() {

        @Override
        public void onTargetRateChanged(float massForce) {

        }

        @Override
        public void onPressureChanged(float pressure, float flow) {
            SprayerSystemTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Flow is shown only for BSC_FLOW and FLUXX; pressure is always written.
                    if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW || BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX) {
                        flowText.setText(String.format("%.2f", flow) + " " + UnitHandlerSingleton.getInstance(SprayerSystemTestActivity.this.getBaseContext()).getFlowUnit());
                    }

                    pressureText.setText(String.format("%.2f", pressure) + " " + UnitHandlerSingleton.getInstance(SprayerSystemTestActivity.this.getBaseContext()).getFlowUnit());
                }
            });
        }

        @Override
        public void onAppRateChanged(float curVolume) {

        }

        @Override
        public void onOutputChanged(float curFlow, float tarFlow) {
            SprayerSystemTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ratioText.setText(String.format("%.2f", curFlow) + "/" + String.format("%.2f", tarFlow) + " " + UnitHandlerSingleton.getInstance(SprayerSystemTestActivity.this.getBaseContext()).getFlowUnit());
                }
            });
        }

        // Each report is added as an increment to the running total; the total is shown with no
        // space before the unit.
        @Override
        public void onLiquidLevelChanged(float curTotal) {
            accumulatedValue += curTotal;
            SprayerSystemTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volumeText.setText(String.format("%.2f", accumulatedValue) + UnitHandlerSingleton.getInstance(SprayerSystemTestActivity.this.getBaseContext()).getMassUnit());
                }
            });
        }
    };

    /**
     * The null check stops a second registration; getCanReceiver creates the receiver on first use
     * and reuses it after that.
     */
    public final void registerCanReceiver() {
        if (canReceiver == null) {
            final IntentFilter intentFilter = IntentFilters.PICO_CAN_MSG.getFilter();

            LocalBroadcastManager.getInstance(this).registerReceiver(getCanReceiver(), intentFilter);
        }
    }

    public final BroadcastReceiver getCanReceiver() {
        if (canReceiver == null) {
            canReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // Only intents whose action equals the PICO_CAN_MSG name and that carry a
                    // "data" byte array are handled.
                    if (action.equals(IntentFilters.PICO_CAN_MSG.name())) {
                        final byte[] data = intent.getByteArrayExtra("data");
                        if (data != null) {
                            handleCanMessage(data);
                        }
                    }
                }
            };
        }

        return canReceiver;
    }

    /**
     * Reads the bytes as one unsigned big-endian number, so {0x01,0x02} gives 258. With more than
     * eight bytes, the leading bytes are shifted out of the long.
     */
    public static long convertToLong(final byte[] b) {
        long l = 0;

        for (byte byt : b) {
            l <<= 8;
            l += byt & 0xFF;
        }

        return l;
    }

    /**
     * Pushes the variant, context, current edit values, section count and sensorListener into the
     * shared handler. Any exception shows the failure text as a toast.
     */
    public final void configureHandler(BSCVariants variants) {
        SectionBSCHandler.getInstance();
        try {
            SectionBSCHandler.getInstance().setVariants(variants);
            SectionBSCHandler.getInstance().setContext(getBaseContext());
            SectionBSCHandler.getInstance().forwardCoordinates(readEditValue(speedEdit), readEditValue(rateEdit));
            SectionBSCHandler.getInstance().setSectionCount(BSCConfigurationSingleton.getInstance().getSectionCount());
            SectionBSCHandler.getInstance().setEventListener(sensorListener);
        } catch (Exception e) {
            final Context context = this.getBaseContext();
            Toast.makeText(context, this.getString(R.string.proto_status_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the update to the UI thread so it can be called from the wireless callback thread.
     */
    public final void setStatusText(final int textId) {
        if (lastStatusId != textId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(getString(textId));
                }
            });
        }
    }


    /**
     * Layout is a 4-byte big-endian id, a length byte at index 4, then the payload from index 5.
     * The id maps to enum indices in pairs: base+1 and base+2 give index 0, and base+3 gives 1.
     * Ids outside the enum are dropped.
     */
    public final void handleCanMessage(final byte[] readBuffer) {
        final long id = convertToLong(Arrays.copyOfRange(readBuffer, 0, 4));
        final int msgId = (int) (id - BSCMessage.canBaseId - 1) / 2;

        if (msgId >= BSCMessage.CanMsgId.values().length || msgId < 0) {
            return;
        }

        final BSCMessage.CanMsgId canMsgId = BSCMessage.CanMsgId.values()[msgId];

        final int len = readBuffer[4];

        // copyOfRange pads with zeros if the length byte reaches past the end of the buffer.
        final byte[] data = Arrays.copyOfRange(readBuffer, 5, 5 + len);

        if (canMsgId == BSCMessage.CanMsgId.FSV) {
            // FSV carries hundredths, so a raw value of 1234 shows as 12.34.
            double flow = convertToLong(data) / 100.0;
            String log = "flow: " + flow;

            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        pressureText.setText(String.format("%.2f", flow) + " " + UnitHandlerSingleton.getInstance(SprayerSystemTestActivity.this.getBaseContext()).getFlowUnit());

                    }
                });
            } catch (Exception e) {
                FileLog.e("SprayerTestActivity", "FSV input format exception: " + e.getMessage());
            }
        } else if (canMsgId == BSCMessage.CanMsgId.ATC) {
            // The first ATC reading after Start becomes the baseline. Later readings show the
            // baseline minus the current level, so 500.0 then 487.5 shows 12.50.
            final float tankLevel = convertByteArrayToFloat(data);
            if (firstValueReceived == false) {
                accumulatedValue = tankLevel;
                firstValueReceived = true;
            } else {
                float volume = accumulatedValue - tankLevel;
                volumeText.setText(String.format("%.2f", volume) + UnitHandlerSingleton.getInstance(getBaseContext()).getMassUnit());
            }
        }
    }
}
