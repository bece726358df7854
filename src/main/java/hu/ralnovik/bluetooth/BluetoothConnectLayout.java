/*
 * Builds a compound view that inflates the device-connection layout, styles its label and button,
 * and opens a device picker when the button is pressed. The picker is BLEDeviceListActivity when
 * the saved GPS source is the BLE source, and BluetoothDeviceListActivity otherwise; it is started
 * without waiting for a result. When the view leaves the window, it notifies the OnDetachListener
 * held in listener, if one is set.
 */
package hu.ralnovik.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.EventListener;

public class BluetoothConnectLayout extends LinearLayout {

    public TextView label;
    public Button button;
    public OnDetachListener listener;

    public BluetoothConnectLayout(final Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ble_deviceconnection_layout, this, true);


        // buttonLabel and label are both looked up by R.id.connectText, so they refer to the same
        // TextView and the typeface is applied to it twice.
        TextView buttonLabel = (TextView) findViewById(R.id.connectText);
        buttonLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        label = (TextView) findViewById(R.id.connectText);
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        label.setTextColor(getResources().getColor(R.color.bleconnectTextColor));

        button = (Button) findViewById(R.id.connectButton);
        button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;

                // The setting is read on each click, so a change of GPS source takes effect at the
                // next press without rebuilding the view.
                if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
                    //Bluetooth LE
                    intent = new Intent(context, BLEDeviceListActivity.class);

                } else {
                    //Standard Bluetooth
                    intent = new Intent(context, BluetoothDeviceListActivity.class);
                }

                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // listener is a public field that may stay null; the check lets the view detach normally
        // when none was assigned.
        if(listener != null)
            listener.onDetach();
    }

    public interface OnDetachListener extends EventListener {
        void onDetach();
    }



}
