/*
 * Keeps a connection to one SSID through the application's shared wireless instance and mirrors
 * its state in an offline overlay inside the given view, with a reconnect button and a countdown
 * text. start runs setupViews before attachListenerAndConnect, because the listener and
 * startCountdown use the countdownText cached there. The registered WirelessCallback updates the
 * connected flag, drives the overlay and timers, and forwards events to the optional
 * WifiConnectionListener. release unregisters the listener, stops the timer and drops the
 * callback, but keeps view and context.
 */
package hu.ralnovik.espwifi;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.wireless.WirelessCallbackMessage;
import hu.ralnovik.wireless.WirelessInterface;

import unnamed.WifiConnectionListener;
import unnamed.WirelessCallback;

public class WifiConnectionHandler
{
    public String ssid;
    /**
     * Set by CONNECTED and RECEIVE events, or on start when already connected with a callback
     * present. Cleared by CONNECTION_LOST and DISCONNECTED.
     */
    public boolean connected = false;
    /**
     * A single slot shared by startCountdown, startRetryCountdown and the listener. Each new timer
     * replaces the reference, so an earlier timer must be cancelled first to stop it.
     */
    public CountDownTimer countdownTimer;
    public View view;
    public Context context;
    public WirelessCallback wirelessListener;
    public TextView countdownText;
    /**
     * Should be set before start, since the already-connected path only marks connected and calls
     * onConnected when a callback exists.
     */
    public WifiConnectionListener callback = null;

    public WifiConnectionHandler(String _ssid, View _view, Context _context)
    {
        view = _view;
        ssid = _ssid;
        context = _context;
    }

    public void release()
    {
        // Guards against a missing wireless instance; the timer is still cancelled and the
        // references cleared in that case.
        if (BaseApplication.getBetterWifiInstance() != null)
        {
            if (wirelessListener != null)
            {
                BaseApplication.getBetterWifiInstance().removeCallback(wirelessListener);
            }
        }
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        wirelessListener = null;
        callback = null;
    }
    /**
     * Call once, or call release first: each call registers a new listener, and only the latest
     * one is kept for release.
     */
    public void start()
    {
        FileLog.i("WifiConnectionHandler", "WifiConnectionHandler started");
        setupViews();
        attachListenerAndConnect();
    }

    public boolean isConnected()
    {
        return this.connected;
    }

    public void setCallback(WifiConnectionListener callback)
    {
        this.callback = callback;
    }

    public void connect()
    {
        // Cancels a pending reconnect countdown so it cannot fire a second connect.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }

        // Drops the current link before requesting the SSID again; attachListenerAndConnect
        // connects without this step.
        BaseApplication.getBetterWifiInstance().disconnect();
        Bundle containerBundle = new Bundle();
        // The wireless instance receives the SSID and the password under the SSID and PASSWD
        // bundle keys.
        containerBundle.putString("SSID", this.ssid);
        String password = "12345678";
        containerBundle.putString("PASSWD", password);
        BaseApplication.getBetterWifiInstance().connect(containerBundle);
    }

    public void clearCallback()
    {
        this.callback = null;
    }

    public final void startCountdown()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        countdownText.setText(context.getString(R.string.reconnecting_in) + " 00:10");
        // A ten-second timer that ticks each second; when it ends, it requests a connection and
        // starts the retry countdown.
        countdownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division without padding, so 7400 ms left shows
                // "00:7".
                countdownText.setText(context.getString(R.string.reconnecting_in) + " 00:" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                connect();
                startRetryCountdown();
            }
        }.start();
    }

    public final void startRetryCountdown()
    {
        // Hides the reconnect button while the attempt runs, for ten seconds, then shows it again;
        // ticks do nothing. It does not cancel countdownTimer, so callers must do that first.
        view.findViewById(R.id.button_reconnect).setVisibility(View.GONE);
        countdownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                view.findViewById(R.id.button_reconnect).setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public final void attachListenerAndConnect()
    {
        // Built fresh on each call and registered with the wireless instance; release removes this
        // same object.
        wirelessListener = new WirelessCallback()
        {

            @Override
            public void onMessage(WirelessCallbackMessage message)
            {
                String errorStr = "";
                // A null message or a null type is only logged.
                if (message != null && message.type != null)
                {
                    switch (message.type)
                    {
                        case CONNECTED:
                        {
                            // Cancelling the timer stops a pending reconnect countdown once the
                            // link is up. Overlay changes are posted to the main looper, while the
                            // callback is invoked on the thread that delivers the message.
                            connected = true;
                            FileLog.d("WifiConnectionHandler", "CONNECTED");
                            if (countdownTimer != null)
                            {
                                countdownTimer.cancel();   
                            }
                            Handler connectedHandler = new Handler(Looper.getMainLooper());
                            connectedHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (view != null)
                                    {
                                        view.findViewById(R.id.offline_message).setVisibility(View.GONE);
                                    }
                                }
                            });
                            if (callback != null)
                            {
                                callback.onConnected();
                            }
                            break;
                        }
                        case CONNECTION_LOST:
                        {
                            FileLog.d("WifiConnectionHandler", "CONNECTION_LOST");
                            connected = false;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (view != null)
                                    {

                                        LinearLayout offlineMessage = (LinearLayout) view.findViewById(R.id.offline_message);
                                        offlineMessage.setVisibility(View.VISIBLE);
                                        TextView offlineMessageText = (TextView) view.findViewById(R.id.txt_offline_message);
                                        offlineMessageText.setText(context.getString(R.string.device_offline));
                                        // startCountdown runs inside the main-looper runnable, so
                                        // its CountDownTimer is created on the main thread. After
                                        // ten seconds it reconnects on its own.
                                        startCountdown();
                                        view.findViewById(R.id.button_reconnect).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            if (callback != null)
                            {
                                callback.onDisconnected();
                            }
                            break;
                        }
                        case CONNECTION_ERROR:
                        {
                            FileLog.d("WifiConnectionHandler", "CONNECTION_ERROR");
                            // The payload is cast to String and logged. A missing payload ends
                            // handling without logging it.
                            if (message != null && message.payload != null)
                            {
                                errorStr = (String) message.payload;
                            }
                            else
                            {
                                return;
                            }
                            FileLog.d("WifiConnectionHandler", errorStr);
                            break;
                        }
                        case CONNECTING:
                        {
                            FileLog.d("WifiConnectionHandler", "CONNECTING");
                            // This view update runs directly on the thread that delivers the
                            // message. It also requires the countdownText set by setupViews.
                            if (view != null)
                            {
                                TextView offlineMessageText = (TextView) view.findViewById(R.id.txt_offline_message);
                                offlineMessageText.setText(context.getString(R.string.connection_lost_reconnecting));
                                countdownText.setText(context.getString(R.string.reconnect_manually));
                                view.findViewById(R.id.button_reconnect).setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case DISCONNECTED:
                        {
                            // Shows the offline overlay as CONNECTION_LOST does, but starts no
                            // countdown, so reconnecting is left to the button.
                            connected = false;
                            FileLog.d("WifiConnectionHandler", "DISCONNECTED");
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (view != null)
                                    {

                                        LinearLayout offlineMessage = (LinearLayout)view.findViewById(R.id.offline_message);
                                        offlineMessage.setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.button_reconnect).setVisibility(View.VISIBLE);
                                        TextView offlineMessageText = (TextView)view.findViewById(R.id.txt_offline_message);
                                        offlineMessageText.setText(context.getString(R.string.device_offline));
                                    }
                                }
                            });
                            if (callback != null)
                            {
                                callback.onDisconnected();
                            }
                            break;
                        }
                        case MODULE_DISABLED:
                        {
                            FileLog.d("WifiConnectionHandler", "MODULE_DISABLED");
                            if (callback != null)
                            {
                                callback.onModuleDisabled();
                            }
                            break;
                        }
                        case RECEIVE:
                        {
                            // Any received data counts as a live connection and stops a reconnect
                            // countdown. The payload is forwarded as a String only when both the
                            // callback and the payload exist.
                            connected = true;
                            if (countdownTimer != null)
                            {
                                countdownTimer.cancel();
                            }
                            if (callback != null)
                            {
                                if (message != null && message.payload != null)
                                {
                                    callback.onMessageReceived((String)message.payload);
                                }
                            }
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
                else
                {
                    errorStr = "handleMessage parameter was null";
                    FileLog.d("WifiConnectionHandler", errorStr);
                }
            }
        };

        BaseApplication.getBetterWifiInstance().addCallback(wirelessListener);

        // Treats a Connecting status as already connected when the SSID matches. ssid must be
        // non-null, because equals is called on it.
        if ((BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connected ||
                BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connecting) &&
                this.ssid.equals(BaseApplication.getBetterWifiInstance().getSsid()))
        {
            if (view != null)
            {
                view.findViewById(R.id.offline_message).setVisibility(View.GONE);
            }
            // Without a callback, the connected flag stays false here until a CONNECTED or RECEIVE
            // event arrives.
            if (callback != null)
            {
                connected = true;
                callback.onConnected();
            }
        }
        else
        {
            // Otherwise requests the SSID without disconnecting first, unlike connect.
            Bundle containerBundle = new Bundle();
            containerBundle.putString("SSID", this.ssid);
            containerBundle.putString("PASSWD", "12345678");
            BaseApplication.getBetterWifiInstance().connect(containerBundle);
        }
    }

    public final void setupViews()
    {
        // With a null view, no overlay is set up and countdownText stays null.
        if (view != null)
        {
            LinearLayout offlineMessage = (LinearLayout) view.findViewById(R.id.offline_message);
            // The overlay and the reconnect button start visible until a connection is confirmed.
            offlineMessage.setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_reconnect).setVisibility(View.VISIBLE);
            countdownText = view.findViewById(R.id.txt_offline_message_countdown);


            Button btnReconnect = view.findViewById(R.id.button_reconnect);
            btnReconnect.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A manual reconnect replaces any running countdown, then hides the button for
                    // ten seconds through startRetryCountdown.
                    if (countdownTimer != null)
                    {
                        countdownTimer.cancel();
                    }
                    connect();
                    startRetryCountdown();
                }
            });

            LinearLayout offlineMessageContainer = view.findViewById(R.id.offline_message);
            offlineMessageContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Consumes clicks on the overlay
                }
            });

        }
    }
}
