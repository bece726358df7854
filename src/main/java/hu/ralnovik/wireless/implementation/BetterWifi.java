/*
 * connect hands an SSID and password to startConnecting, which runs a NetworkConnectingRunnable on
 * the executor: it makes sure Wi-Fi is on, joins the network (a saved WifiConfiguration below
 * Android Q, a WifiNetworkSpecifier request from Q on), binds the process to Wi-Fi and opens the
 * controller socket. A ReceiveThread then owns that socket and reports each parsed message as
 * RECEIVE, while send writes lines to it from executor tasks. status, outputStream, receiveThread
 * and both network callbacks are shared by caller, executor and receive threads, and each state
 * change reaches listeners as a WirelessCallbackMessage.
 */
package hu.ralnovik.wireless.implementation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;

import hu.ralnovik.espwifi.BSCMessageParser;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessCallbackMessage;
import hu.ralnovik.wireless.WirelessInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.WirelessCallback;

/**
 * Joins a Wi-Fi network by SSID, opens a TCP socket to the controller address from the settings
 * and forwards parsed messages and state changes to listeners.
 */
public class BetterWifi {

    public static final String TAG  = "hu.ralnovik.wireless.implementation.BetterWifi";

    /**
     * Written by the caller, the connecting runnable, the receive thread and failing send tasks;
     * while it is Connecting, startConnecting ignores new requests.
     */
    public WirelessInterface.WirelessStatus status;

    /**
     * Iteration works on a snapshot, so a listener may add or remove callbacks while being
     * notified without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<WirelessCallback> listeners;
    public Context context;

    public String ssid;

    /**
     * A cached pool runs each connection attempt and each send as its own task, so separate sends
     * may run on different threads at the same time.
     */
    public Executor executor;

    public ReceiveThread receiveThread;

    /**
     * Shared by the receive thread, which sets, replaces and nulls it, and by send tasks; every
     * writer or closer first copies it to a local and locks that instance.
     */
    public OutputStream outputStream;

    /**
     * The one callback that binds the process to Wi-Fi; requestWifiNetwork unregisters the
     * previous one before registering a new one.
     */
    private ConnectivityManager.NetworkCallback wifiBindCallback;

    /**
     * The Android Q+ specifier request left by the last connectToNetwork; the next run unregisters
     * it before starting over.
     */
    private ConnectivityManager.NetworkCallback specifierCallback;

    /**
     * Owns one socket, reading until close is called, the peer ends the stream or an IOException
     * occurs; on every exit it closes the socket and reports DISCONNECTED or CONNECTION_LOST.
     */
    public class ReceiveThread extends Thread {

        /**
         * Set by close from another thread and checked only between reads.
         */
        public boolean stopRequested = false;
        public Socket socket;

        /**
         * Each read decodes at most 4096 bytes at once.
         */
        public byte[] buffer = new byte[4096];
        public int bytesRead = 0;

        /**
         * Counts read timeouts in a row; reset only when data arrives.
         */
        public int timeoutCount = 0;

        public ReceiveThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * Called from other threads: sets the stop flag, flushes and closes the shared stream,
         * then closes the socket, so a blocked read fails with an IOException and run reports
         * CONNECTION_ERROR followed by DISCONNECTED.
         */
        public void close() {
            stopRequested = true;
            try {
                // The local copy keeps a concurrent null assignment from landing between the check
                // and the use.
                OutputStream stream = outputStream;
                if(stream != null) {
                    synchronized (stream) {
                        stream.flush();
                        stream.close();
                        outputStream = null;
                    }
                }
                if(!socket.isClosed())
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                stopRequested = false;
                // A read with no data for 1 s throws SocketTimeoutException, which drives the
                // reconnect branch below.
                socket.setSoTimeout(1000);
                outputStream = socket.getOutputStream();
                while(!stopRequested) {
                    try {
                        // Taken from the socket field on each pass, because a timeout replaces the
                        // socket.
                        InputStream inputStream = socket.getInputStream();
                        bytesRead = inputStream.read(buffer);
                        // -1: the controller closed the connection, which ends the link like a
                        // socket error.
                        if (bytesRead < 0) {
                            break;
                        }
                        if (bytesRead > 0) {
                            // The chunk is decoded as EUC-KR and BSCMessageParser splits it into
                            // messages, each sent as RECEIVE with the message string as payload.
                            List<String> messages = BSCMessageParser.parse(new String(buffer, 0, bytesRead, "EUC-KR"));
                            for(String message : messages)
                                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.RECEIVE, message));
                            timeoutCount = 0;
                        }
                    } catch (SocketTimeoutException e) {
                        // reopen the socket on every read timeout, give up after more than 10 in a row
                        timeoutCount++;
                        OutputStream stream = outputStream;
                        if(stream != null) {
                            synchronized (stream) {
                                stream.flush();
                                stream.close();
                                outputStream = null;
                            }
                        }
                        if(!socket.isClosed())
                            socket.close();
                        // Reconnects to the address and port read from the old socket and points
                        // outputStream at the new one, so sends move to it; this connect has no
                        // timeout, and its IOException ends the thread like any other.
                        socket = new Socket(socket.getInetAddress(), socket.getPort());
                        socket.setSoTimeout(1000);
                        outputStream = socket.getOutputStream();
                        // Timeouts 1 to 10 reconnect and keep reading; the 11th in a row
                        // reconnects, then rethrows into the outer catch.
                        if(timeoutCount > 10)
                            throw e;
                    }
                }
            } catch (IOException e) {
                // Reached by the rethrown timeout, a failed reconnect, a socket closed by close or
                // any other read error.
                FileLog.e(TAG, e.getMessage(), e);
                e.printStackTrace();
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, "SOCKET ERROR"));
            } finally {
                // Runs on every exit, so the stream and socket are released and status returns to
                // Disconnected whatever ended the loop.
                try{
                    OutputStream stream = outputStream;
                    if(stream != null) {
                        synchronized (stream) {
                            stream.flush();
                            stream.close();
                            outputStream = null;
                        }
                    }
                    if(!socket.isClosed())
                        socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                status = WirelessInterface.WirelessStatus.Disconnected;
                // An exit that close asked for is a DISCONNECTED; an end of stream, error or
                // timeout run is a CONNECTION_LOST.
                if (stopRequested) {
                    notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.DISCONNECTED, null));
                }
                else {
                    notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_LOST, null));
                }
                FileLog.d(TAG, "CLOSEING RECEIVETHREAD");
            }
        }
    }

    public BetterWifi(Context context) {
        // Stores the application context, so registerReceiver and the system services later used
        // do not depend on the context passed in.
        this.context = context.getApplicationContext();
        this.executor = Executors.newCachedThreadPool();
        this.listeners = new CopyOnWriteArrayList<>();
        status = WirelessInterface.WirelessStatus.Disconnected;
    }

    public void addCallback(WirelessCallback callback){
        listeners.add(callback);
    }

    public void removeCallback(WirelessCallback callback){
        listeners.remove(callback);
    }

    /**
     * Callbacks run on the notifying thread, which may be the caller, an executor thread or the
     * receive thread; an exception thrown by a listener propagates into that code.
     */
    public final void notifyListeners(WirelessCallbackMessage message){
        for(WirelessCallback listener : listeners){
            listener.onMessage(message);
        }
    }

    /**
     * Carries out one connection attempt; run chains its steps in order and each step stops the
     * chain by returning false after notifying listeners.
     */
    public class NetworkConnectingRunnable implements Runnable{

        public String ssid;
        public String password;
        public WifiManager wifiManager = null;
        public ConnectivityManager connectivityManager = null;

        /**
         * Set by the broadcast receiver on the main thread and read by this runnable's thread
         * after the lock wait.
         */
        public boolean connectionSucceeded = false;
        public ConnectivityManager.NetworkCallback networkCallback = null;

        public NetworkConnectingRunnable(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * From Android Q on, apps cannot switch Wi-Fi on, so a disabled radio only sends
         * MODULE_DISABLED; below Q it asks for Wi-Fi and polls 20 times at 300 ms (about 6 s),
         * then checks once more before giving up with CONNECTING_ENDED.
         */
        public final boolean ensureWifiEnabled() throws InterruptedException {
            if(!wifiManager.isWifiEnabled()){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.MODULE_DISABLED, null));
                    return false;
                }
                wifiManager.setWifiEnabled(true);
            }

            for(int i = 0; i < 20; i++){
                if(wifiManager.isWifiEnabled())
                    return true;
                Thread.sleep(300);
            }
            if(wifiManager.isWifiEnabled())
                return true;
            notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTING_ENDED, null));
            return false;
        }

        public final boolean connectToNetwork() throws InterruptedException {
            // Drops any device link before the network changes under it.
            stopReceiveThread();
            connectionSucceeded = false;
            // Woken by the receiver on success or by onUnavailable; otherwise the wait ends after
            // 60 s. A success before the wait starts is seen through connectionSucceeded, and the
            // wait is skipped.
            Object lock = new Object();
            if(ssid.isEmpty()){
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, "Empty SSID!"));
                return false;
            }
            // Already on the SSID: the current one is compared with quotes stripped and case
            // ignored, so no receiver is needed and the device connect proceeds at once; the
            // receiver below, by contrast, needs the exact quoted SSID.
            if(wifiManager.getConnectionInfo().getSSID().replace("\"", "").toUpperCase().equals(ssid.toUpperCase()))
                return true;

            // Counts a state change as success only when connected with a non-zero IP on exactly
            // this SSID; it saves SSID and BSSID, which the Q+ path reuses to pin the BSSID next
            // time, then wakes the wait.
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (networkInfo.isConnected()) {
                            FileLog.d(TAG, "Connected wifi: " + info.getSSID());
                            if (info.getIpAddress() != 0 && info.getSSID().equals("\"" + ssid + "\"")) {
                                UserSettingsSingleton.getInstance().setSsid(ssid);
                                UserSettingsSingleton.getInstance().setBssid(info.getBSSID());
                                connectionSucceeded = true;
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        }
                    }
                }
            };

            // Registered before the network change starts, so a quick state change is not missed.
            IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(broadcastReceiver, intentFilter);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The SSID and key are wrapped in quotes as WifiConfiguration expects; a null
                // password gives an open network with no key management.
                WifiConfiguration wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = String.format("\"%s\"", ssid);
                if (password != null)
                    wifiConfiguration.preSharedKey = String.format("\"%s\"", password);
                else
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                wifiManager.addNetwork(wifiConfiguration);
                // Activates only the first saved entry with the quoted SSID, then binds the
                // process to Wi-Fi.
                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                    if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reconnect();
                        break;
                    }
                }
                requestWifiNetwork();
            } else {
                WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
                builder.setSsid(ssid);
                // The BSSID is pinned only when the saved SSID is this one and a BSSID was saved.
                if(UserSettingsSingleton.getInstance().getSsid().equals(ssid) && UserSettingsSingleton.getInstance().getBssidAddress() != null)
                    builder.setBssid(UserSettingsSingleton.getInstance().getBssidAddress());
                if(password != null)
                    builder.setWpa2Passphrase(password);
                WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                // Dropping the INTERNET capability lets the request match a network with no
                // internet access.
                networkRequestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                networkRequestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
                NetworkRequest networkRequest = networkRequestBuilder.build();
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Success is still decided by the broadcast receiver; here the process is
                        // only bound to Wi-Fi.
                        requestWifiNetwork();
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        FileLog.d(TAG, "onUnavailable");
                        synchronized (lock) {
                            // Wakes the wait with connectionSucceeded still false, so the attempt
                            // ends as unsuccessful without waiting 60 s.
                            lock.notify();
                        }
                    }
                };
                connectivityManager.requestNetwork(networkRequest, networkCallback);
                // Kept so the next run can unregister this request.
                specifierCallback = networkCallback;
            }

            synchronized (lock){
                if(!connectionSucceeded)
                    lock.wait(1000*60);
            }
            // Unregistered whether the wait ended by success, onUnavailable or timeout.
            context.unregisterReceiver(broadcastReceiver);

            if(connectionSucceeded) {
                FileLog.d(TAG, "SUCCESS");
                return true;
            } else{
                FileLog.d(TAG, "UNSUCCESS");
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTING_ENDED, null));
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, "UNSUCCESS"));
            }
            return false;
        }

        /**
         * Requests any Wi-Fi network and, once one is available, binds the whole process to it so
         * sockets opened later, such as the controller socket, go over Wi-Fi; binding to null
         * first clears the earlier binding.
         */
        public final void requestWifiNetwork() {
            Context context2 = BetterWifi.this.context;
            Context applicationContext2 = BetterWifi.this.context;
            final ConnectivityManager manager = (ConnectivityManager) context2.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                NetworkRequest.Builder builder = new NetworkRequest.Builder();

                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                NetworkRequest req = builder.build();

                final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            manager.bindProcessToNetwork(null);
                            manager.bindProcessToNetwork(network);
                        }
                    }
                };

                // Same monitor as startConnecting; swapping under it keeps at most one bind
                // callback registered.
                synchronized (BetterWifi.this) {
                    if (wifiBindCallback != null)
                        manager.unregisterNetworkCallback(wifiBindCallback);
                    wifiBindCallback = networkCallback;
                    manager.requestNetwork(req, networkCallback);
                }
            }
        }

        /**
         * Waits 1 s, connects within 3 s to the controller address from the settings, then waits
         * 0.5 s. outputStream is set before CONNECTED goes out, so a send made on CONNECTED
         * reaches the controller.
         */
        public final void connectToDevice() throws IOException, InterruptedException {
            stopReceiveThread();
            Socket socket = new Socket();

            try {
                Thread.sleep(1000);
                socket.connect(new InetSocketAddress(UserSettingsSingleton.getInstance().getBscControllerAddress(), UserSettingsSingleton.getInstance().getBscControllerPort()), 3000);
                Thread.sleep(500);
            } catch (IOException | InterruptedException e) {
                // Closed here so a failed or interrupted connect leaves no open socket; the
                // rethrow lets run report the error.
                socket.close();
                throw e;
            }

            outputStream = socket.getOutputStream();
            receiveThread = new ReceiveThread(socket);
            receiveThread.start();

            status = WirelessInterface.WirelessStatus.Connected;

            notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTED, null));
        }

        @Override
        public void run() {
            // Takes over the previous attempt's specifier request and, on Q+, unregisters it to
            // release that request before a new one is made.
            networkCallback = specifierCallback;
            specifierCallback = null;
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q && networkCallback != null){
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
            status = WirelessInterface.WirelessStatus.Connecting;
            try {
                // Each step runs only if the one before returned true; a false return has already
                // notified listeners.
                if(ensureWifiEnabled())
                    if(connectToNetwork())
                        connectToDevice();
            }catch (InterruptedException | IOException e){
                // Covers interrupted sleeps or waits and socket failures such as the 3 s connect
                // timeout.
                status = WirelessInterface.WirelessStatus.Disconnected;
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, null));
                notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTING_ENDED, null));
                FileLog.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            } finally {
                // A step that returned false leaves status at Connecting; resetting it lets
                // startConnecting accept the next attempt, e.g. after ensureWifiEnabled fails.
                if(status == WirelessInterface.WirelessStatus.Connecting)
                    status = WirelessInterface.WirelessStatus.Disconnected;
            }
        }
    }

    /**
     * The lock and the Connecting check allow one attempt at a time; CONNECTING goes out on the
     * caller's thread before the task starts.
     */
    public final synchronized void startConnecting(String ssid, String password){
        if(status != WirelessInterface.WirelessStatus.Connecting){
            status = WirelessInterface.WirelessStatus.Connecting;
            notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTING, null));
            executor.execute(new NetworkConnectingRunnable(ssid, password));
        }
    }

    /**
     * close tolerates a socket that is already closed, so calling this twice only repeats the flag
     * and close calls.
     */
    public final void stopReceiveThread(){
        if(receiveThread != null)
            receiveThread.close();
    }

    public WirelessInterface.WirelessStatus getStatus(){
        return status;
    }

    /**
     * Reads keys "SSID" and "PASSWD"; a missing PASSWD is null, which the connection steps treat
     * as an open network.
     */
    public void connect(Bundle data) {
        if(data != null){
            String ssid = data.getString("SSID");
            String password = data.getString("PASSWD");
            this.ssid = ssid;
            startConnecting(ssid, password);
        } else
            notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, "Bundle was null."));
    }

    /**
     * Only the device link is closed; the joined network and the bind callback stay registered.
     */
    public void disconnect() {
        stopReceiveThread();
    }

    /**
     * Dropped without notice when the message is null, the link is not Connected or no stream
     * exists; otherwise the write runs on an executor thread.
     */
    public void send(final String message) {
        if(message != null && status == WirelessInterface.WirelessStatus.Connected && outputStream != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream stream = outputStream;
                        if (stream != null) {
                            synchronized (stream) {
                                // If the receive thread replaced or closed the stream between the
                                // copy and the lock, the message is dropped rather than written to
                                // a dead stream.
                                if (outputStream == stream) {
                                    // Encoded with the platform default charset and ended with CR
                                    // LF.
                                    stream.write(message.getBytes());
                                    stream.write("\r\n".getBytes());
                                    stream.flush();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write marks the link Disconnected and reports CONNECTION_ERROR
                        // then DISCONNECTED; the receive thread is left to end on its own.
                        status = WirelessInterface.WirelessStatus.Disconnected;
                        notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR, "Not Connected"));
                        notifyListeners(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.DISCONNECTED, null));
                        FileLog.d(TAG, "NOT CONNECTED");
                    }
                }
            });
        }
    }

    public String getSsid() {
        return ssid;
    }
}
