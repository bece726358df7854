/*
 * Displays GNSS status from local broadcasts: satellite count, HDOP, and either a numeric accuracy
 * or a status text, icon and colour, chosen by the GPS source in user settings. The receiver is
 * registered when the view is built, re-registered on attach and unregistered on detach; its first
 * message also makes the view visible. For two of the sources, each fix quality is compared with
 * the previous one to sound an RTK loss alarm, and updateStatus paints the alarm state in red.
 * When selectable, a tap opens the NTRIP selection screen through the activity set with
 * setActivity.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.activities.NtripSelectionActivity;
import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.text.DecimalFormat;

import unnamed.GaugeListener;

public class SatelliteGauge extends LinearLayout
{
    public TextView satelliteCountText;
    public TextView hdopText;
    public TextView accuracyText;
    public ImageView signalIcon;
    /**
     * Shows at most two decimals and drops trailing zeros, so 3.456 becomes 3.46 and 2.0 becomes
     * 2.
     */
    public DecimalFormat accuracyFormat = new DecimalFormat("#.##");
    public GaugeListener resource;
    public Context context;
    public Activity activity;
    /**
     * Set when an alarm sounds and cleared once the current message's fix quality has been
     * handled, so it lasts only through one message.
     */
    public boolean alarmActive = false;
    public boolean selectable = false;

    public SatelliteGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Selection also needs setActivity, because the tap handler starts the screen from that
     * activity.
     */
    public void setSelectable(boolean selectable) {
        this.setClickable(selectable);
        this.selectable = selectable;
    }

    public void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.satellite_gauge, this, true);

        signalIcon = (ImageView)findViewById(R.id.satelliteGaugeSignalImage);
        satelliteCountText = (TextView)findViewById(R.id.satelliteGaugeNumOfSatellitesTxt);
        hdopText = (TextView)findViewById(R.id.satelliteGaugeHdopTxt);
        accuracyText = (TextView)findViewById(R.id.satelliteGaugeLastGPSTxt);

        LocalBroadcastManager.getInstance(context).registerReceiver(nmeaReceiver, IntentFilters.NMEA_MESSAGE_RARE.getFilter());
        FileLog.d("SatelliteGauge", "init - receiver registered - NMEA_MESSAGE_RARE");

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectable) {
                    Intent ntripSelectionIntent = new Intent(activity, NtripSelectionActivity.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the selection screen out of the back stack
                    // once the user leaves it.
                    ntripSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY| Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(ntripSelectionIntent);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fix quality from the previous message of these sources. It is stored even when the extra was
     * missing (-1), so the next message then compares against -1.
     */
    public int lastFixQuality = -1;
    public boolean hasFix = false;

    public final BroadcastReceiver nmeaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(IntentFilters.NMEA_MESSAGE_RARE.name())) {

                // Visibility is forced only on the first message, and hasFix is never reset here,
                // so a later hide by other code is not undone by further messages.
                if (!hasFix) {
                    SatelliteGauge.this.setVisibility(View.VISIBLE);
                    hasFix = true;
                }

                // -1 marks a missing extra, so the previous count and HDOP stay on screen.
                int satelliteCount = intent.getIntExtra("NUMBER_OF_SATELLITES", -1);

                if (satelliteCount != -1) {
                    satelliteCountText.setText(Integer.toString(satelliteCount));
                }

                double hdop = intent.getDoubleExtra("HDOP", -1);

                if (hdop != -1.0) {
                    hdopText.setText(Double.toString(hdop));
                }

                // based on the used gps source, display only the relevant accuracy data

                if ((UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode())) {

                    // A missing accuracy extra is shown as -1.
                    float accuracy = intent.getFloatExtra("ACCURACY", -1);

                    accuracyText.setText(accuracyFormat.format(accuracy));
                } else if ((UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode()) ||
                        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode())) {

                        // Example: qualities 4 then 1 first show RTK fix. On the second message
                        // lastFixQuality 4 is above 3, so with the alarm enabled the sound plays
                        // and the no-correction status is painted in full red. A further 1
                        // compares with 1, sounds nothing and uses the low-alpha red.
                        int fixQuality = intent.getIntExtra("FIX_QUALITY", -1);

                    if (fixQuality == 4) {
                        updateStatus(R.string.satellite_display_rtk_fix, R.drawable.ic_rtk_fix, Color.parseColor("#028af2"));
                    } else if (fixQuality == 5) {
                        // The float status is drawn before alarmActive is set, and the flag is
                        // cleared below, so it keeps the plain colours, while the sound repeats on
                        // every float message with the alarm enabled.
                        updateStatus(R.string.satellite_display_rtk_float, R.drawable.ic_gps_fix_none, Color.parseColor("#FFFFFF"));
                        if (UserSettingsSingleton.getInstance().isAlarmRtkConnectionLossEnabled()) {
                            alarmActive = true;
                            Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmRtkConnectionLossSoundId(), 5);
                        }
                    } else if (fixQuality != -1) {
                        // the previous fix was RTK fix or float, so the RTK correction was lost

                        if (lastFixQuality > 3) {

                            if (UserSettingsSingleton.getInstance().isAlarmRtkConnectionLossEnabled()) {
                                alarmActive = true;
                                Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmRtkConnectionLossSoundId(), 5);
                            }
                        }

                        if (alarmActive) {

                            updateStatus(R.string.satellite_display_no_rtk_no_correction, R.drawable.ic_gps_fix_poor, getResources().getColor(R.color.main_red));
                        }
                        else {

                            updateStatus(R.string.satellite_display_no_rtk_no_correction, R.drawable.ic_gps_fix_none, getResources().getColor(R.color.main_red_low_alpha));
                        }
                    }

                    // once a fix status was received and displayed, reset the alarm

                    if (fixQuality != -1) {
                        alarmActive = false;
                    }

                    lastFixQuality = fixQuality;
                }
                else {
                    // Null, empty or any value other than the five names leaves the status
                    // unchanged.
                    String accuracy = intent.getStringExtra("ACCURACY");

                    if (accuracy != null && !accuracy.equals("")) {
                        if (accuracy.equals("NOT_AVAILABLE")) {
                            updateStatus(R.string.satellite_display_gps_not_available, R.drawable.ic_gps_fix_none, Color.parseColor("#FFFFFF"));
                        } else if (accuracy.equals("BAD")) {
                            updateStatus(R.string.satellite_display_gps_bad, R.drawable.ic_gps_fix_poor, Color.parseColor("#CE2820"));
                        } else if (accuracy.equals("WEAK")) {
                            updateStatus(R.string.satellite_display_gps_weak, R.drawable.ic_gps_fix_medium, Color.parseColor("#E06622"));
                        } else if (accuracy.equals("GOOD")) {
                            updateStatus(R.string.satellite_display_gps_good, R.drawable.ic_gps_fix_good, Color.parseColor("#fff000"));
                        } else if (accuracy.equals("EXCELLENT")) {
                            updateStatus(R.string.satellite_display_gps_excellent, R.drawable.ic_gps_fix_excellent, Color.parseColor("#2caa04"));
                        }
                    }
                }
            }
        }
    };

    /**
     * The status text and icon are always updated. While alarmActive is set, the given colour is
     * ignored, and all three texts and the icon switch to the alarm red and the poor-fix icon.
     */
    public final void updateStatus(int statusTextId, int imageResourceId, int textColor) {
        signalIcon.setImageResource(imageResourceId);
        accuracyText.setText(context.getString(statusTextId));

        if (!alarmActive) {
            accuracyText.setTextColor(textColor);
            hdopText.setTextColor(textColor);
            satelliteCountText.setTextColor(textColor);
        }
        else {
            accuracyText.setTextColor(getResources().getColor(R.color.main_red));
            hdopText.setTextColor(getResources().getColor(R.color.main_red));
            satelliteCountText.setTextColor(getResources().getColor(R.color.main_red));
            signalIcon.setImageResource(R.drawable.ic_gps_fix_poor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The constructor already registered the receiver, so it is removed first to keep a single
        // registration across detach and re-attach.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(nmeaReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(nmeaReceiver, IntentFilters.NMEA_MESSAGE_RARE.getFilter());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        FileLog.d("SatelliteGauge", "onDetachedFromVindow");

        // Stops updates to a detached view; the listener set in resource is then notified, if
        // there is one.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(nmeaReceiver);

        if (resource != null) {

            resource.onDetachedFromWindow();
        }
    }
}
