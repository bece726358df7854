/*
 * Shows a status banner for the link to the selected GPS source over Bluetooth or BLE, with a
 * status text, a progress bar and one action button. At construction it reads the GPS source from
 * user settings and registers connectionListener with the classic or the BLE connection singleton.
 * Each listener callback that changes the view posts the change to the main thread. A 20-second
 * countdown starts on the connecting callback and shows a connection-failed state unless the
 * connected callback cancels it first. The button either restarts Bluetooth and reconnects to the
 * saved device, or opens a device list when no address is saved.
 */
package hu.ralnovik.compoundcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BLEConnectionSingleton;
import hu.ralnovik.bluetooth.BLEDeviceListActivity;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.bluetooth.BluetoothDeviceListActivity;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.GaugeListener;
import unnamed.MessageListener;

@SuppressLint("NewApi")
public class ExternalAntennaAlert extends LinearLayout  {

    public TextView statusText;
    public ProgressBar progressBar;
    public Button actionButton;
    /**
     * Only used on detach. This class never assigns it, so it stays null unless other code sets
     * the public field.
     */
    public GaugeListener connectionHandle;

    /**
     * At most one timer runs at a time: startCountDown cancels any previous timer before replacing
     * it, and the connected callback cancels it.
     */
    public CountDownTimer countDownTimer;
    /**
     * Last visibility this class applied to itself. onData reads it so that repeated INVISIBLE
     * requests skip setVisibility. initView replaces this GONE start value with INVISIBLE.
     */
    public int visibilityState = View.GONE;

    /**
     * Every callback except onCode posts its view changes to a Handler on the main looper. The
     * changes therefore run on the UI thread, in the order posted, whatever thread delivers the
     * callback.
     */
    public MessageListener connectionListener = new MessageListener() {

        @Override
        public void onHeader(String s, String s1) {

            // Shows the connected state with no spinner and no button. It also cancels the pending
            // countdown, so the timer cannot later switch the banner to connection failed. The
            // banner's own visibility is left as it was.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    FileLog.i("ExternalAntennaAlert", "Status : onDeviceConnected");
                    statusText.setText(getResources().getString(R.string.BTStatus_Connected));
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    if (countDownTimer != null){
                        countDownTimer.cancel();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void onCode(int i) {

        }

        @Override
        public void onStart() {
            // Shows connection failed, makes the banner visible and brings back the button for a
            // retry. The countdown is not touched here.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    FileLog.i("ExternalAntennaAlert", "Status : onDeviceConnectionFailed");
                    statusText.setText(getResources().getString(R.string.BTStatus_ConnectionFailed));
                    setVisibility(VISIBLE);
                    visibilityState = VISIBLE;
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void onEnd() {


            // Same layout as the failure state, but with the disconnected text. Any running
            // countdown keeps going.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    FileLog.i("ExternalAntennaAlert", "Status : onDeviceDisconnected");
                    statusText.setText(getResources().getString(R.string.BTStatus_Disconnected));
                    setVisibility(VISIBLE);
                    visibilityState = VISIBLE;
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void onOpen() {
            // Shows the connecting state with a spinner and starts the 20-second countdown.
            // Because the timer is created inside the posted Runnable, it is created on the main
            // thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    FileLog.i("ExternalAntennaAlert", "Status : onDeviceConnecting");
                    statusText.setText(getResources().getString(R.string.BTStatus_Connecting));
                    statusText.setVisibility(VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    startCountDown();
                }
            };
            mainHandler.post(myRunnable);

        }

        @Override
        public void onData(byte[] bytes, String s, String s1, boolean b) {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    // When b is true the banner is hidden with INVISIBLE, which keeps its layout
                    // space. visibilityState turns repeated true calls into no-ops. When b is
                    // false the banner shows the waiting-for-data state with a spinner and no
                    // button. Example: calls with b = true, false, true give INVISIBLE, VISIBLE,
                    // INVISIBLE.
                    if (b) {
                        if (visibilityState != View.INVISIBLE) {
                            setVisibility(View.INVISIBLE);
                            visibilityState = View.INVISIBLE;
                        }
                    } else {
                        setVisibility(VISIBLE);
                        statusText.setText(getResources().getString(R.string.BTStatus_WaitingForData));
                        statusText.setVisibility(VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        visibilityState = VISIBLE;
                        actionButton.setVisibility(View.GONE);
                    }
                }

            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void onClose() {
            // Logged on the calling thread before posting. The other callbacks log inside their
            // Runnable.
            FileLog.i("ExternalAntennaAlert", "Status : onMessageReceivedTimeout");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // Timeout state: the banner is visible, the spinner is hidden and the button
                    // is offered.
                    setVisibility(VISIBLE);
                    visibilityState = VISIBLE;
                    statusText.setText(getResources().getString(R.string.StatusTimeout));
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void onError() {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    // Shows the initializing text with a spinner. The banner's visibility and
                    // visibilityState stay as they were.
                    FileLog.i("ExternalAntennaAlert","Status : onInitializing");
                    statusText.setText(getResources().getString(R.string.BTStatus_Initializing));
                    statusText.setVisibility(VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                }
            };
            mainHandler.post(myRunnable);
        }
    };

    /**
     * Constructor used when inflating from layout XML; all setup happens in initView.
     */
    public ExternalAntennaAlert(Context context, AttributeSet attrs){
        super(context,attrs);
        initView(context);
    }

    public final void initView(Context context){


        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
        // attachToRoot true adds the inflated children to this layout, so the findViewById calls
        // below can find them.
        li.inflate(R.layout.external_antenna_alert_layout, this, true);

        actionButton = (Button) findViewById(R.id.externalAntennaAlertActionButton);
        // createFromAsset loads the font file on every call; statusText loads the same font again
        // below.
        actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-empty saved address restarts the link to that device; otherwise the button
                // opens a device picker.
                if (!UserSettingsSingleton.getInstance().getBluetoothDeviceAddress().equals("")) {
                    // Disconnects through the singleton that matches the current source before the
                    // restart sequence begins.
                    if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
                        BLEConnectionSingleton.getInstance(context).disconnect();
                    } else {
                        BluetoothConnectionSignleton.getInstance(context).disconnect();
                    }
                    statusText.setText(getResources().getString(R.string.BTStatus_Restarting));
                    statusText.setVisibility(VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);

                    // restart the Bluetooth adapter, then reconnect to the saved device
                    BluetoothConnectionSignleton.getInstance(getContext()).switchOffBluetooth();
                    // Bluetooth is switched on 1000 ms after the click, and connect runs 2500 ms
                    // after that, which is 3500 ms after the click. new Handler() binds to the
                    // click's thread, the main looper. The source and the address are read again
                    // at connect time, so a change made in between takes effect.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothConnectionSignleton.getInstance(context).switchOnBluetooth();
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
                                        BLEConnectionSingleton.getInstance(context).connect(UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
                                    } else {
                                        BluetoothConnectionSignleton.getInstance(context).connect(UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
                                    }
                                }
                            }, 2500);

                        }
                    }, 1000);

                } else {
                    // No saved address: starts the BLE or the classic device list activity, chosen
                    // by the current source.
                    Intent intent = null;
                    if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
                        intent = new Intent(getContext(), BLEDeviceListActivity.class);
                    } else {
                        intent = new Intent(getContext(), BluetoothDeviceListActivity.class);
                    }
                    getContext().startActivity(intent);
                }
            }
        });
        actionButton.setTextColor(Color.BLACK);

        statusText = (TextView) findViewById(R.id.externalAntennaAlertText);
        statusText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        statusText.setTextColor(Color.WHITE);

        progressBar=(ProgressBar)findViewById(R.id.externalAntennaAlertProgressBar);
        // Starts as INVISIBLE, so it keeps its layout space until a callback shows it.
        setVisibility(View.INVISIBLE);
        visibilityState = View.INVISIBLE;

        // The source is read once, here. The listener goes to the classic singleton for these
        // sources (the wireless one only when not simulated), to the BLE singleton for BLE, and
        // nowhere otherwise. In that last case no callback ever updates the banner. Changing the
        // source later does not re-register.
        if ((UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE.getCode())||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE.getCode())||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE.getCode())||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode())||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) ||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) ||
        (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE.getCode()) ||
        ((UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_WIRILESS_GPS_SOURCE.getCode()) && !UserSettingsSingleton.getInstance().isSimulated()))
        {
            FileLog.i("ExternalAntennaAlert", "Status : addBluetoothConnectionListener");
            BluetoothConnectionSignleton.getInstance(context).addListener(connectionListener);
        }
        else  if(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode())
        {
            FileLog.i("ExternalAntennaAlert", "Status : addBluetoothConnectionListener");
            BLEConnectionSingleton.getInstance(context).addListener(connectionListener);
        }
        else
        {
            FileLog.i("ExternalAntennaAlert", "Status : no bluetooth GPS source is selected");
        }

    }

    /**
     * Releases the connection handle, if one was set, and the Bluetooth connection listener when
     * the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BluetoothConnectionSignleton.getInstance(getContext()).removeListener(connectionListener);
        // Forwards the detach to connectionHandle when one has been set.
        if (connectionHandle != null){
            connectionHandle.onDetachedFromWindow();
        }
    }

    /**
     * Hides the button, cancels any running timer and starts a 20 000 ms timer that ticks every
     * 1000 ms. The ticks do nothing; only onFinish acts.
     */
    public final void startCountDown(){
        actionButton.setVisibility(View.GONE);
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // Runs 20 s after the last startCountDown unless the timer was cancelled first. It
            // shows the same state as onStart.
            public void onFinish() {
                statusText.setText(getResources().getString(R.string.BTStatus_ConnectionFailed));
                setVisibility(VISIBLE);
                visibilityState = VISIBLE;
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
