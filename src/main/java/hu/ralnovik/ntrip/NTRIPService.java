/*
 * Keeps a TCP connection to an NTRIP caster open, forwards the correction bytes it receives to the
 * MG node or the Bluetooth receiver, and sends the rover position back as GGA sentences. A
 * one-second timer and the reader thread both post messages to dataMessenger, so handleTimerTick
 * and handleData run one at a time on that handler's thread. The tick drives reconnects, the
 * no-data countdown and periodic GGA uploads. Static fields carry state shared with other classes:
 * running, fixQuality from NMEA broadcasts, the last valid GGA parsed from the Bluetooth stream,
 * and mountpointOverride set by restart. Connection problems are broadcast as ConnectionErrorType
 * values for ConnectionErrorReceiver, and static AsyncTask factories read the caster's source
 * table or test credentials for the settings screen.
 */
package hu.ralnovik.ntrip;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.fragments.NtripSettingsFragment;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.GPSMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import unnamed.CheckedArrayAdapter;
import unnamed.MessageListener;

public class NTRIPService extends Service {
    public static final String TAG = NTRIPService.class.getSimpleName();
    /**
     * When true, onCreate puts the service in the foreground with notification id 1, and onDestroy
     * takes it out again.
     */
    public boolean runInForeground = false;

    //Keeps track of all current registered clients.
    public ArrayList<Messenger> clients = new ArrayList<>();
    //Handler of incoming messages from clients.
    public final Messenger registrationMessenger = new Messenger(new ClientHandler(this));
    /**
     * Receives message 0 with a byte array from the reader thread and message 100 from the timer;
     * the handler processes them one after another, so timer logic and data handling never run at
     * the same time.
     */
    public final Messenger dataMessenger = new Messenger(new ServiceDataHandler(this));

    public LocalBroadcastManager localBroadcastManager = null;

    /**
     * Static so other classes and the reader thread can see it: set in onCreate and cleared in
     * onDestroy, it lets the timer task cancel itself, ends the reader loop and makes
     * sendConnectionError drop broadcasts.
     */
    public static boolean running = false;
    /**
     * Set by restart; when non-empty it replaces the configured mountpoint in startNtripThread,
     * and being static it survives the stop and start of the service.
     */
    public static String mountpointOverride = "";
    /**
     * Latest FIX_QUALITY extra from NMEA_MESSAGE_RARE broadcasts, -1 until one arrives;
     * ConnectionErrorReceiver shows no dialogs while it is 4.
     */
    public static int fixQuality = -1;
    /**
     * Holds an unterminated tail of the Bluetooth NMEA stream between ParseNMEAStream calls, so a
     * sentence split across two chunks is checked as a whole.
     */
    public static String nmeaBuffer = "";
    public static boolean lastSentenceHadChecksum = false;
    /**
     * Last GGA sentence from the receiver whose checksum matched, starting at its '$'; sendGga
     * uploads it unless a manual position is configured.
     */
    public static String ggaSentence = "";

    /**
     * Mountpoint of the last connection the caster accepted with ICY 200 OK, read through
     * getActualNTRIPMountpoint.
     */
    public static String actualMountpoint = "";
    
    public Timer timer = new Timer();
    /**
     * Counts connected ticks for periodic GGA uploads and is reset to 0 after each upload, so with
     * one tick per second a GGA goes out every 5 seconds.
     */
    public int tickCounter = 0;

    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * Written by the reader thread and read by handleTimerTick. connecting is set when a client
     * thread begins, connected is set on ICY 200 OK or on any forwarded data, and both are cleared
     * when the thread ends, which lets the next tick start a new attempt.
     */
    public boolean connected = false;
    public boolean connecting = false;
    public boolean periodicGga = false;

    /**
     * Collects header text in handleData while awaitingHeader is true; startNtripThread resets it
     * to empty before each connection.
     */
    public String responseBuffer = null;
    /**
     * Set by the reader thread whenever it gets a reply or forwards data, and cleared by the tick,
     * so each tick learns whether anything arrived since the previous one.
     */
    public boolean responseReceived = false;

    /**
     * reconnectStep and useRtkHost alternate connection attempts between the primary and the
     * backup host, two attempts each, as traced in handleTimerTick.
     */
    public int reconnectStep = 1;
    public boolean useRtkHost = false;
    /**
     * Bytes of correction data forwarded since the last startNtripThread.
     */
    public int byteCount;

    /**
     * Quiet ticks left before the MOUNTPOINT_TIMEOUT check; refilled to 60 by any tick that saw
     * data.
     */
    public int retryCountdown = 60;
    /**
     * When true, handleData treats the next chunk as caster header text instead of correction
     * data; the client clears it on ICY 200 OK, and a LOCATION OUTSIDE message sets it again.
     */
    public boolean awaitingHeader = true;

    /**
     * Taken from the manual location settings in onCreate. When true, sendGga always builds a
     * sentence from latitude and longitude; otherwise these keep the defaults below and are used
     * only while no valid GGA sentence has been received.
     */
    public boolean useManualPosition = false;
    public Double latitude = 47.5;
    public Double longitude = 19.1;

    public BluetoothConnectionSignleton bluetoothConnection;
    /**
     * Thread running the current NtripClient. It is replaced on each start, and closeConnection
     * reaches only the thread stored here.
     */
    public Thread ntripThread;

    public NTRIPService() {
        // A second timer is created here but never scheduled.
        new Timer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.i(TAG, "Service bound - onBind()");
        return registrationMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileLog.i(TAG, "Service created - onCreate()");
        if (runInForeground) {
            // On API 26 and later the channel must exist before startForeground, and its id must
            // match the one given to the builder below.
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, NTRIPService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NTRIP_SERVICE_CHANNEL");
            builder.setContentTitle("TerraPilot");
            builder.setContentText("NTRIP Service is running (RTK)");
            builder.setSmallIcon(R.drawable.ic_logo_24dp);
            builder.setContentIntent(pendingIntent);
            builder.setTicker("RTK");

            Notification notification = builder.build();
            startForeground(1, notification);
        }

        // The timer task checks this flag to decide whether to keep ticking, and
        // sendConnectionError drops errors while it is false, so it is set before the timer is
        // scheduled.
        running = true;

        // A non-zero mountpoint extra setting turns on GGA uploads every 5 connected ticks in
        // addition to the one sent when the caster accepts.
        this.periodicGga = UserSettingsSingleton.getInstance().getNtripMountpointExtra() != 0;

        // Index 0 of the manual location list acts as an enable flag when above 0.0, with latitude
        // at index 1 and longitude at index 2.
        useManualPosition = UserSettingsSingleton.getInstance().getManualLocationList()[0] > 0.0;

        if(useManualPosition){
            this.latitude = UserSettingsSingleton.getInstance().getManualLocationList()[1];
            this.longitude = UserSettingsSingleton.getInstance().getManualLocationList()[2];
        }

        // Create Timer:
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // First runs 2000 ms after creation and then every 1000 ms, which makes one tick
                // one second for the counters in handleTimerTick. Once running is false, the task
                // cancels itself instead of posting another tick.
                if(!running) {
                    this.cancel();
                } else {
                    sendTimerTick();
                }
            }
        }, 2000, 1000);

        // The Bluetooth listener feeds ParseNMEAStream so GGA sentences from the receiver are
        // available for upload; onDestroy removes the same static listener.
        bluetoothConnection = BluetoothConnectionSignleton.getInstance(null);
        bluetoothConnection.addListener(bluetoothDataListener);
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        // Keeps fixQuality current from NMEA_MESSAGE_RARE local broadcasts until onDestroy
        // unregisters the receiver.
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(fixQualityReceiver, IntentFilters.NMEA_MESSAGE_RARE.getFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored because onCreate does all the setup.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (runInForeground) {
            stopForeground(true);
        }
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(fixQualityReceiver);
        // Cleared before closeConnection, so when the reader thread's read fails on the closed
        // socket, sendConnectionError sees running as false and no error is broadcast during
        // shutdown.
        running = false;

        // The timer is discarded with the service instance; nothing may be scheduled on it after
        // this point.
        timer.cancel();
        timer.purge();
        timer = null;

        closeConnection();

        bluetoothConnection.removeListener(bluetoothDataListener);

        FileLog.w(TAG, "Service destroyed - onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        FileLog.i(TAG, "Service started - onStart()");
        super.onStart(intent, startId);
    }

    //SEND TIMER TICK MESSAGE TO CLIENTS:
    public final void sendTimerTick() {
        // Runs on the timer thread and only posts message 100, so handleTimerTick executes on the
        // dataMessenger handler's thread.
        int ticks = 100;
        try {
            dataMessenger.send(Message.obtain(null, ticks));
        } catch (RemoteException e) {
        }
    }

    /**
    * Used for performing periodic non-UI tasks
    */
    public final void handleTimerTick(){
        // With reconnectStep starting at 1, idle ticks go like this: step 1 tries the primary
        // host, step 2 tries the primary again, then step 3 flips useRtkHost and resets to 1, so
        // the next two attempts use the backup, and so on. A tick starts a thread only while
        // neither flag is set, so a slow attempt delays the next one.
        if(!connected && !connecting) {
            if(reconnectStep == 3) {
                this.useRtkHost = !this.useRtkHost;
                this.reconnectStep = 1;
            }
            startNtripThread(useRtkHost);
            this.reconnectStep++;
        } else if (connected){
            // Any connected tick resets the alternation, so after a drop the first attempts go to
            // the primary host again.
            this.reconnectStep = 1;
            this.useRtkHost = false;

            // Each tick that saw data broadcasts GOOD and refills the countdown. Without data the
            // countdown falls by one per tick, so about 60 quiet seconds pass before the timeout
            // check.
            if(responseReceived) {
                responseReceived = false;
                retryCountdown = 60;
                sendConnectionError(ConnectionErrorType.GOOD);
            } else {
                // At 0 the countdown is not refilled, so every further quiet tick starts another
                // probe thread. The probe runs off this thread because checkInternetConnection
                // blocks for up to 1500 ms, and MOUNTPOINT_TIMEOUT is sent only when the internet
                // is reachable.
                if (retryCountdown == 0) {
                    new Thread(new Runnable() {
                        public void run() {
                            if(checkInternetConnection()) {
                                sendConnectionError(ConnectionErrorType.MOUNTPOINT_TIMEOUT);
                            }
                        }
                    }).start();
                } else {
                    retryCountdown--;
                }
            }
        }

        // Only connected ticks count toward the 5-tick GGA interval, so the counter pauses while
        // reconnecting.
        if (connected && this.periodicGga) {
            tickCounter++;
            if(tickCounter >= 5){
                sendGga();
                tickCounter  = 0;
            }
        }
    }

    /**
    * Handle incoming message from NTRIP SERVER
    */

    public void handleData(byte[] bytes){
        // Header mode looks at one chunk only, because awaitingHeader is cleared after it whatever
        // it contains. An ICY 200 OK start triggers a GGA upload. UNAUTHORIZED found from index 2
        // on broadcasts an UNAUTH error, closes the socket and stops the service. A buffer longer
        // than 4096 characters closes the connection.
        if (awaitingHeader) {
            responseBuffer += new String(bytes);
            if(responseBuffer.startsWith("ICY 200 OK")) {
                sendGga();
            } else if(responseBuffer.toUpperCase().indexOf("UNAUTHORIZED") > 1) {
                FileLog.d("NTRIP: ", "UNAUTH, TERMINATE");
                Intent intent = IntentFilters.NTRIP_DATA_INTENT.createIntent();
                intent.putExtra("ERROR", "UNAUTH");
                localBroadcastManager.sendBroadcast(intent);
                FileLog.d("NTRIP: ", "TERMINATE");

                closeConnection();
                this.stopSelf();
            }else if(responseBuffer.length() > 4096){
                FileLog.d("NTRIP: ", "TERMINATE");
                closeConnection();
            }

            awaitingHeader = false;
        } else {
            String data = new String(bytes);
            // LOCATION OUTSIDE found from index 2 on in a data chunk is reported and switches back
            // to header mode, and that chunk is not forwarded.
            if(data.toUpperCase().indexOf("LOCATION OUTSIDE") > 1){
                Intent intent = IntentFilters.NTRIP_DATA_INTENT.createIntent();
                intent.putExtra("ERROR", "LOCATION OUTSIDE");
                localBroadcastManager.sendBroadcast(intent);
                FileLog.d("NTRIP: ", "LOC_OUTSIDE");
                awaitingHeader = true;
            } else {
                // Correction bytes go to the MG node when it is the selected GPS source and to the
                // Bluetooth connection otherwise. An NTRIP_DATA_INTENT without extras then tells
                // listeners that data arrived.
                byteCount += bytes.length;
                if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
                    //SEND TO MG_NODE:
                    GPSMessage.makeGPS(bytes).send();
                } else {

                    //SEND TO BLUETOOTH:
                    BluetoothConnectionSignleton bluetoothConnection = BluetoothConnectionSignleton.getInstance(null);
                    if(bluetoothConnection != null) {
                        bluetoothConnection.write(bytes);
                    }
                }

                //SEND STATISTICS:
                Intent intent = IntentFilters.NTRIP_DATA_INTENT.createIntent();
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    //Send to NTRIP server:
    public void sendToServer(final String message) {
        // Each write runs on a new thread, so callers on the handler's thread never do network I/O
        // themselves. The write is skipped when the socket is closed or not yet opened, and write
        // errors are only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if(socket != null && !socket.isClosed() && outputStream != null) {
                        outputStream.write(message.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Send the last received GGA sentence, or a built one, to NTRIP server
     */
    public void sendGga(){
        // Fewer than 5 characters means no valid GGA has been parsed yet, so the sentence is built
        // from latitude and longitude instead. CRLF ends the NMEA line in both cases.
        if(useManualPosition || ggaSentence.length() < 5) {
            sendToServer(buildGgaSentence() + "\r\n");
        } else {
            FileLog.d("NTRIP:", ggaSentence);
            sendToServer(ggaSentence + "\r\n");
        }
    }

    /**
     * Build nmea $GPGGA sentence with the given coordinates and correct checksum
     */
    public final String buildGgaSentence(){
        // Converts degrees to NMEA ddmm.mmmm: the whole degrees times 100 plus the whole minutes,
        // then four digits of fractional minutes. The cast applies before the multiplication by
        // 100. For the default latitude 47.5: the fraction is 0.5, which gives 30.0 minutes, 4700
        // + 30 = 4730, and fraction digits 0, padded to 4730.0000,N.
        double dd = Math.abs(latitude);
        double fractionPart = dd % 1;
        double ffr = fractionPart * 60;
        double ffp = ffr % 1;
        int ffpa = (int) (ffp * 10000.0D);
        int x = (int) (dd - fractionPart) * 100;
        int y = (int) (ffr - ffp);
        int minutes = x + y;
        String gga = "GPGGA,000001,";
        // Pads latitude to four digits before the point, so 530 is written as 0530.
        if (minutes < 1000) {
            gga = gga + "0";
            if (minutes < 100) {
                gga = gga + "0";
            }
        }

        gga = gga + minutes + ".";
        if (ffpa < 1000) {
            gga = gga + "0";
            if (ffpa < 100) {
                gga = gga + "0";
                if (ffpa < 10) {
                    gga = gga + "0";
                }
            }
        }
        gga = gga + ffpa;
        // Exactly 0.0 counts as south here and as west for longitude below.
        if (latitude > 0.0) {
            gga = gga + ",N,";
        } else {
            gga = gga + ",S,";
        }

        // Longitude uses five digits before the point; the default 19.1 gives 1900 + 6 = 1906,
        // padded to 01906.0000,E.
        dd = Math.abs(longitude);
        fractionPart = dd % 1;
        ffr = fractionPart * 60;
        ffp = ffr % 1;
        ffpa = (int) (ffp * 1E4);
        x = (int) (dd - fractionPart) * 100;
        y = (int) (ffr - ffp);

        int minutes2 = y + x;

        if (minutes2 < 10000) {
            gga = gga + "0";
            if (minutes2 < 1000) {
                gga = gga + "0";
                if (minutes2 < 100) {
                    gga = gga + "0";
                }
            }
        }

        gga = gga + minutes2 + ".";
        if (ffpa < 1000) {
            gga = gga + "0";
            if (ffpa < 100) {
                gga = gga + "0";
                if (ffpa < 10) {
                    gga = gga + "0";
                }
            }
        }

        gga = gga + ffpa;
        if (longitude > 0.0) {
            gga = gga + ",E,";
        } else {
            gga = gga + ",W,";
        }

        // Fixed values for the remaining fields, the same on every call, so only the position
        // changes between built sentences; the time field was fixed at the start.
        gga = gga
                + "1"
                + ","
                + "8"
                + ","
                + "1"
                + ","
                + "0"
                + ","
                + "M"
                + ","
                + "-32"
                + ","
                + "M"
                + ","
                + "3"
                + ","
                + "0";
        // The checksum covers only the text between '$' and '*', so both characters are added
        // after it has been computed.
        String checksum = CalculateChecksum(gga);
        gga = "$" + gga + "*" + checksum;

        return gga;
    }

    /**
     * Calculate checksum of an NMEA sentence
     */
    public static String CalculateChecksum(String nmeaSentence) {
        // XORs every character of the text, which must not include the leading '$' or the '*'. The
        // result is upper-case hex padded to two digits, so a value of 10 becomes 0A.
        int checksum = 0;
        for (int i = 0; i < nmeaSentence.length(); i++) {
            checksum ^= nmeaSentence.charAt(i);
        }

        String res = Integer.toHexString(checksum).toUpperCase(Locale.ENGLISH);

        while (res.length() < 2) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Close connection to NTRIP server
     */

    public final void closeConnection() {
        // Closing the socket makes the reader thread's blocked read fail, so that thread runs its
        // finally block and clears connected and connecting; errors while closing are ignored.
        // Nothing happens when no thread was started.
        if (ntripThread != null) {
            try {
                if (socket != null) {
                    socket.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            ntripThread.interrupt();
            ntripThread = null;
        }
    }

    /**
     * Handler of incoming messages from clients.
     */
    public static class ClientHandler extends Handler {
        public final WeakReference<NTRIPService> serviceRef;

        public ClientHandler(NTRIPService service) {
            this.serviceRef = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NTRIPService service = serviceRef.get();

            if(service != null) {
                // Message 0 adds msg.replyTo to clients and message 1 removes it. Other codes are
                // ignored, and so is every message once the service has been garbage-collected,
                // because only a weak reference is held.
                switch (msg.what) {
                    case 0:
                        service.clients.add(msg.replyTo);
                        break;
                    case 1:
                        service.clients.remove(msg.replyTo);
                        break;
                }
            }
        }
    }

    /**
     * Handler of incoming data and messages.
     */
    public static class ServiceDataHandler extends Handler {
        public final WeakReference<NTRIPService> serviceRef;

        public ServiceDataHandler(NTRIPService service) {
            this.serviceRef = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NTRIPService service = serviceRef.get();

            if(service != null) {
                // Message 0 carries one chunk of caster bytes from the reader thread, and message
                // 100 is the timer tick; handling both here runs them one at a time.
                switch (msg.what) {
                    case 0:
                        service.handleData((byte[]) msg.obj);
                        break;
                    case 100:
                        service.handleTimerTick();
                        break;
                }
            }
        }
    }

    public final void createNotificationChannel() {
        // Notification channels exist only from API 26 on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("NTRIP_SERVICE_CHANNEL", "Ntrip Service Channel", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Resets the header buffer and byte count, picks the mountpoint with mountpointOverride taking
     * precedence, and starts a new NtripClient thread. The backup host and port are used only when
     * connectBck is true and the configured primary host equals one fixed host name; otherwise
     * every attempt uses the primary settings.
     */
    public void startNtripThread(boolean connectBck){
        this.responseBuffer = "";
        this.byteCount = 0;

        String mountpoint = "";
        if(mountpointOverride.isEmpty()){
            mountpoint = UserSettingsSingleton.getInstance().getNtripMountpoint();
        } else {
            mountpoint = mountpointOverride;
        }

        if(connectBck && UserSettingsSingleton.getInstance().getNtripServerIp().equals("rtk.terrapilot.example")) {
            ntripThread = new Thread(new NtripClient(UserSettingsSingleton.getInstance().getNtripServerBackupIp(), UserSettingsSingleton.getInstance().getNtripServerBackupPort(),
                    mountpoint, UserSettingsSingleton.getInstance().getNtripUsername(), UserSettingsSingleton.getInstance().getNtripPassword()));
        } else {
            ntripThread = new Thread(new NtripClient(UserSettingsSingleton.getInstance().getNtripServerIp(), UserSettingsSingleton.getInstance().getNtripServerPort(),
                    mountpoint, UserSettingsSingleton.getInstance().getNtripUsername(), UserSettingsSingleton.getInstance().getNtripPassword()));
        }
        ntripThread.start();

        String msg = "new NTRIP thread started: " + ntripThread.toString();
    }

    /**
     * Makes one connection attempt, from connect to socket close. The service fields connected,
     * connecting, responseReceived and awaitingHeader are its only channel back to the tick logic.
     */
    public class NtripClient implements Runnable {
        public String host = "";
        public int port = 2101;
        public String mountpoint = "";
        public String user = "";
        public String password = "";

        public NtripClient(String host, int port, String mountpoint, String user, String password) {
            this.host = host;
            this.port = port;
            this.mountpoint = mountpoint;
            this.user = user;
            this.password = password;
        }

        @Override
        public void run() {
            try {
                String connectMsg = "Connecting to NTRIP Server via " + host + " mountpoint: " + mountpoint + " user: " + user;

                // Set first, so the tick starts no parallel attempt while this one checks the
                // internet and connects.
                connecting = true;

                if(!checkInternetConnection()) {
                    sendConnectionError(ConnectionErrorType.NO_INTERNET);
                    return;
                }

                InetSocketAddress sockaddr = new InetSocketAddress(host, port);

                socket = new Socket();
                // Connecting waits up to 10 s, and each later read waits up to 20 s; a read
                // timeout lands in the catch below as MOUNTPOINT_TIMEOUT.
                socket.connect(sockaddr, 10 * 1000);
                if(socket.isConnected()) {
                    socket.setSoTimeout(20 * 1000);

                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    // An HTTP/1.0 style NTRIP request for the mountpoint. The Authorization header
                    // is added only for a non-empty user, and the final empty line ends the
                    // headers.
                    String request = "GET /" + mountpoint + " HTTP/1.0\r\n";
                    request += "User-Agent: NTRIP\r\n";
                    request += "Accept: */*\r\n";
                    request += "Connection: close\r\n";
                    if (user.length() > 0) {
                        // CRLF mode ends the encoded value with a line break
                        request += "Authorization: Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.CRLF);
                    }
                    request += "\r\n";

                    outputStream.write(request.getBytes());

                    byte[] buf = new byte[4096];
                    int bytesRead;

                    // The first chunk is judged as the caster's reply. The whole 4096-byte buffer
                    // becomes the string, so bytes past bytesRead are still the initial zeros,
                    // which do not affect the prefix and contains tests. The checks run in order,
                    // so a reply carrying several markers reports the first one listed.
                    if ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                        String response = new String(buf);
                        if (response.startsWith("ICY 200 OK")) {
                            actualMountpoint = this.mountpoint;
                            connected = true;
                            awaitingHeader = false;
                            sendGga();
                        } else if (response.toUpperCase().contains("ROVEREXPIRED")) {
                            sendConnectionError(ConnectionErrorType.ROVER_EXPIRED);
                        } else if (response.toUpperCase().contains("NOACCESSTOMOUNTPOINT")) {
                            sendConnectionError(ConnectionErrorType.NO_ACCESS_TO_MOUNTPOINT);
                        } else if (response.toUpperCase().contains("WRONGPASSWORD")) {
                            sendConnectionError(ConnectionErrorType.WRONGPASSWORD);
                        } else if (response.toUpperCase().contains("WRONGROVERNAME")) {
                            sendConnectionError(ConnectionErrorType.WRONGROVERNAME);
                        } else if (response.toUpperCase().contains("ROVERALREADYCONNECTED")) {
                            sendConnectionError(ConnectionErrorType.ROVERALREADYCONNECTED);
                        } else if (response.toUpperCase().contains("401 UNAUTHORIZED")) {
                            sendConnectionError(ConnectionErrorType.UNAUTHORIZED);
                        } else if (response.startsWith("404")) {
                            sendConnectionError(ConnectionErrorType.NOT_FOUND);
                        } else if (response.startsWith("SOURCETABLE")) {
                            sendConnectionError(ConnectionErrorType.NO_SUCH_MOUNTPOINT);
                        } else {
                            sendConnectionError(ConnectionErrorType.UNKNOWN);
                        }
                        // Any reply, even an error, counts as received data for the next tick.
                        responseReceived = true;
                    }

                    // Forwards each chunk until end of stream or until running turns false after a
                    // read. A copy sized to bytesRead is sent because buf is reused by the next
                    // read. Leaving the loop this way is reported as SOCKET_CLOSED_BY_SERVER.
                    while ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1 && running) {
                        byte[] realBuf = new byte[bytesRead];
                        System.arraycopy(buf, 0, realBuf, 0, bytesRead);

                        try {
                            dataMessenger.send(Message.obtain(null, 0, realBuf));
                            responseReceived = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // Any forwarded chunk marks the connection as up, even when the first
                        // reply was not ICY 200 OK.
                        connected = true;
                        connecting = false;
                    }

                    sendConnectionError(ConnectionErrorType.SOCKET_CLOSED_BY_SERVER);
                } else {
                    sendConnectionError(ConnectionErrorType.SERVER_NOT_RESPONDED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read or connect timeout is reported as a mountpoint timeout; every other
                // failure, including the exception from a socket closed by closeConnection, counts
                // as a server that did not respond.
                if(e instanceof SocketTimeoutException) {
                    sendConnectionError(ConnectionErrorType.MOUNTPOINT_TIMEOUT);
                } else {
                    sendConnectionError(ConnectionErrorType.SERVER_NOT_RESPONDED);
                }
            } finally {
                // Clearing both flags lets the next tick start a new attempt. If the failure came
                // before the streams were opened, the close calls throw and the error is only
                // printed.
                connected = false;
                connecting = false;
                try {
                    inputStream.close();
                    outputStream.close();

                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String finishedMsg = "NTRIP client trhead finished. " + Thread.currentThread().toString();
            }
        }
    }

    /**
     * Only onData does anything: it passes the text part of each Bluetooth message to
     * ParseNMEAStream. Because the listener is static, the same instance is added in onCreate and
     * removed in onDestroy.
     */
    public static final MessageListener bluetoothDataListener = new MessageListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onHeader(String key, String value) {

        }

        @Override
        public void onData(byte[] data, String cutdata, String type, boolean gga) {
            ParseNMEAStream(cutdata);
        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onCode(int code) {

        }

        @Override
        public void onEnd() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onClose() {
        }
    };

    /**
     * Appends the new text to the carried tail, splits it into lines and checks each line that
     * ends in '*' plus two characters. The checksum is computed over the text after the last '$'
     * before the '*', and a matching sentence whose id is GPGGA, GNGGA or GLGGA replaces
     * ggaSentence. For example, a chunk ending in '*5C\r\n$GPG' leaves '$GPG' as the last element,
     * which has no checksum and is kept for the next call.
     */
    public static void ParseNMEAStream(String text) {
        nmeaBuffer += text;
        String[] arr = nmeaBuffer.split("\\r?\\n");
        if (arr.length > 0) {
            for(int i = 0; i < arr.length; i++) {
                //Check for checksum:
                lastSentenceHadChecksum = false;
                // The '*' must be the third character from the end, so exactly two checksum
                // characters follow it.
                if (arr[i].length() > 8 && arr[i].lastIndexOf("*") + 3 == arr[i].length()) {
                    lastSentenceHadChecksum = true;

                    String checksumFromNmea = arr[i].substring(arr[i].lastIndexOf("*") + 1);
                    String payLoadExData = arr[i].substring(0, arr[i].lastIndexOf("*"));

                    //FIND START OF SENTENCE AFTER $:
                    if(payLoadExData.lastIndexOf("$") > -1) {
                        String payLoad = payLoadExData.substring(payLoadExData.lastIndexOf("$") + 1);

                        // More than 5 characters are required so that the five-character sentence
                        // id can be cut out below.
                        if (payLoad.length() > 5) {
                            String checksumCurrentPayload = CalculateChecksum(payLoad);
                            if (checksumCurrentPayload.equals(checksumFromNmea)) {
                                String msgId = payLoad.substring(0, 5);
                                if(msgId.equals("GPGGA") || msgId.equals("GNGGA") || msgId.equals("GLGGA")) {
                                    //CURRENT NMEA IS CORRECT GGA:
                                    ggaSentence = arr[i].substring(arr[i].lastIndexOf("$"));
                                }
                            }
                        }
                    }
                }
            }

            //RESET NMEA BUFFER:
            nmeaBuffer = "";
            // Only the last element can be a partial sentence. It is carried over when it lacked
            // the checksum form and is under 1000 characters, which stops text without line breaks
            // from growing the buffer without limit.
            if (!lastSentenceHadChecksum && arr[arr.length - 1].length() < 1000) {
                nmeaBuffer = arr[arr.length - 1];
            }
        }
    }

    //Check for the fix quality:
    public static BroadcastReceiver fixQualityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.NMEA_MESSAGE_RARE.name())) {
                fixQuality = intent.getIntExtra("FIX_QUALITY", -1);
            }
        }
    };

    /**
     * Returns a task that has not been started; the caller passes the host as a String and the
     * port as an Integer. doInBackground reads the whole source table, and onPostExecute hands the
     * mountpoint names and auth flags to the fragment on the UI thread.
     */
    public static AsyncTask<Object, Void, String> loadMountPointsTask(final NtripSettingsFragment fragment){
        return new AsyncTask<Object, Void, String>() {
            public ProgressDialog dialog = new ProgressDialog(fragment.getContext(), 2);
            public InputStream inputStream;
            public OutputStream outputStream;
            public Socket socket;

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                this.dialog.setMessage(fragment.getResources().getString(R.string.reading_ntrip_mountpoints));
                this.dialog.show();
            }

            @Override
            public String doInBackground(Object... params) {
                String result = "";
                try {
                    InetSocketAddress sockaddr = new InetSocketAddress((String) params[0], (Integer) params[1]);

                    socket = new Socket();
                    socket.connect(sockaddr, 10 * 1000);
                    if (socket.isConnected()) {
                        socket.setSoTimeout(20 * 1000);

                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();

                        String request = "GET / HTTP/1.0\r\n";
                        request += "User-Agent: NTRIP\r\n";
                        request += "Accept: */*\r\n";
                        request += "Connection: close\r\n";
                        request += "\r\n";

                        outputStream.write(request.getBytes());

                        byte[] buf = new byte[4096];
                        int bytesRead;
                        // Reads until end of stream, as the request asked the caster to close the
                        // connection. After a 20 s read timeout the text read so far is still
                        // returned, because the catch keeps result.
                        while ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                            byte[] realBuf = new byte[bytesRead];
                            System.arraycopy(buf, 0, realBuf, 0, bytesRead);

                            result += new String(realBuf);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (!socket.isClosed()) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            public void onPostExecute(String mounts) {
                super.onPostExecute(mounts);

                dialog.dismiss();

                String[] mountArray;
                Integer[] mountNeedsAuth;
                ArrayList<String> mountArrayList = new ArrayList<>();
                ArrayList<Integer> mountNeedsAuthArrayList = new ArrayList<>();
                try {
                    // A reply that does not start with SOURCETABLE 200 OK leaves both lists empty,
                    // so the fragment receives empty arrays.
                    if (mounts.startsWith("SOURCETABLE 200 OK")) {
                        // Skip the status line and its line break
                        mounts = mounts.substring(20);
                        // The status line is 18 characters, so cutting 20 assumes it ends with
                        // CRLF before the remaining lines are split.
                        String[] arr = mounts.split("\\r?\\n");
                        for (int i = 0; i < arr.length; i++) {
                            String[] firstSplit = arr[i].split(";");
                            // Only STR records are used: field 1 is the mountpoint name, and field
                            // 11 equal to "1" marks it as needing authentication, stored as 1 or 0
                            // at the same index as the name. An exception in any record ends
                            // parsing but keeps the entries collected before it.
                            if (firstSplit.length > 4 && firstSplit[0].toLowerCase(Locale.ENGLISH).equals("str")) {
                                mountArrayList.add(firstSplit[1]);
                                mountNeedsAuthArrayList.add(firstSplit[11].equals("1") ? 1 : 0);

                                String msg = "mountpoint: " + firstSplit[1] + " lat: " + firstSplit[9] + " lon: " + firstSplit[10];
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name and flag arrays stay index-aligned for the fragment.
                mountArray = mountArrayList.toArray(new String[0]);
                mountNeedsAuth = mountNeedsAuthArrayList.toArray(new Integer[0]);

                CheckedArrayAdapter<String> adapter = new CheckedArrayAdapter<>(fragment.getContext(), R.layout.checked_text_row, mountArray);
                fragment.setMountpointAdapter(adapter);
                fragment.setMountpoints(mountArray);
                fragment.setMountpointAuthFlags(mountNeedsAuth);
            }
        };
    }

    /**
     * Sends the same request as the live client but reads only the first chunk; params are host,
     * port, mountpoint, username and password, in that order. A failed connect or read becomes
     * "404" when the internet probe succeeds and "NoConnection" when it fails, so onPostExecute
     * can map it to a message.
     */
    public static AsyncTask<Object, Void, String> testConnection(final NtripSettingsFragment fragment){
        return new AsyncTask<Object, Void, String>() {
            public ProgressDialog dialog = new ProgressDialog(fragment.getContext(), 2);
            public InputStream inputStream;
            public OutputStream outputStream;
            public Socket socket;

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                this.dialog.setMessage(fragment.getResources().getString(R.string.ntrip_connection_test_running));
                this.dialog.show();
            }

            @Override
            public String doInBackground(Object... params) {
                String result = "";
                try {
                    final String mountpoint = (String) params[2];
                    final String username = (String) params[3];
                    final String password = (String) params[4];

                    InetSocketAddress sockaddr = new InetSocketAddress((String) params[0], (Integer) params[1]);

                    socket = new Socket();
                    socket.connect(sockaddr, 10 * 1000);
                    if (socket.isConnected()) {
                        socket.setSoTimeout(20 * 1000);

                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();

                        String request = "GET /" + mountpoint + " HTTP/1.0\r\n";
                        request += "User-Agent: NTRIP\r\n";
                        request += "Accept: */*\r\n";
                        request += "Connection: close\r\n";
                        if (username.length() > 0) {
                            // CRLF mode ends the encoded value with a line break
                            request += "Authorization: Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.CRLF);
                        }
                        request += "\r\n";

                        outputStream.write(request.getBytes());

                        byte[] buf = new byte[4096];
                        int bytesRead;

                        if ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                            byte[] realBuf = new byte[bytesRead];
                            System.arraycopy(buf, 0, realBuf, 0, bytesRead);

                            result += new String(realBuf);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(checkInternetConnection()) {
                        result = "404";
                    } else {
                        result = "NoConnection";
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (!socket.isClosed()) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            public void onPostExecute(String response) {
                super.onPostExecute(response);

                dialog.dismiss();

                try {
                    // The checks run in order and the first match picks the message, and a reply
                    // matching none is shown as raw text. On success, the text after the first
                    // CRLF-prefixed Expiration header is appended; a reply containing
                    // "\r\nExpiration: X" adds ": X", and without that header only ": " is added.
                    if (response.startsWith("ICY 200 OK")) {
                        String expiration = response.split("\r\nExpiration: ").length > 1 ? ": " + response.split("\r\nExpiration: ")[1] : ": ";
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_connection_test_success) + expiration);
                    } else if (response.toUpperCase().contains("ROVEREXPIRED")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_rover_expired));
                    } else if (response.toUpperCase().contains("NOACCESSTOMOUNTPOINT")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_no_access_to_mountpoint));
                    } else if (response.toUpperCase().contains("WRONGPASSWORD")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_wrong_password));
                    } else if (response.toUpperCase().contains("WRONGROVERNAME")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_wrong_rover_name));
                    } else if (response.toUpperCase().contains("ROVERALREADYCONNECTED")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_rover_already_connected));
                    } else if (response.toUpperCase().contains("401 UNAUTHORIZED")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_unauthorized));
                    } else if (response.startsWith("NoConnection")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_no_internet));
                    } else if (response.startsWith("404")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_not_found));
                    } else if (response.startsWith("SOURCETABLE")) {
                        fragment.showConnectionTestResult(fragment.getResources().getString(R.string.ntrip_err_no_such_mountpoint));
                    } else {
                        fragment.showConnectionTestResult(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static String getActualNTRIPMountpoint(){
        return actualMountpoint;
    }

    /**
     * The returned receiver acts only once it is registered for the NTRIP_SERVICE_INTENT local
     * broadcasts that sendConnectionError sends.
     */
    public static BroadcastReceiver buildBroadcastReceiverForConnectionError(Activity activity){
        return new ConnectionErrorReceiver(activity);
    }

    /**
     * Treats a TCP connect within 1500 ms to the configured probe host and port as proof of
     * internet access. The call blocks, so callers here run it on background threads.
     */
    public static boolean checkInternetConnection(){
        Socket sock = new Socket();
        try {
            // Port 53 of a public DNS server unless the settings name another:
            sock.connect(new InetSocketAddress(UserSettingsSingleton.getInstance().getInternetProbeHost(),
                    UserSettingsSingleton.getInstance().getInternetProbePort()), 1500);
            sock.close();
            FileLog.d(TAG, "Checking internet connection: success");
            return true;
        } catch (IOException e) {
            FileLog.d(TAG, "Checking internet connection: failed");
            return false;
        }
    }

    /**
     * Broadcasts locally with the type under TYPE. It does nothing while the service is not
     * running, which keeps errors raised during shutdown quiet.
     */
    public final void sendConnectionError(final ConnectionErrorType type){
        if(!NTRIPService.running) {
            return;
        }
        Intent intent = IntentFilters.NTRIP_SERVICE_INTENT.createIntent();
        intent.putExtra("TYPE", type);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public static boolean isRunning(){
        return NTRIPService.running;
    }

    /**
     * Sets the override first, so the service created by the delayed start connects to the given
     * mountpoint. The stop is posted at once and the start 5000 ms later on the main looper, so
     * the old instance is destroyed well before the new one is created.
     */
    public static void restart(final Context context, String mountpoint){
        NTRIPService.mountpointOverride = mountpoint;
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.stopService(new Intent(context, NTRIPService.class));
            }
        });
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, NTRIPService.class));
            }
        }, 5000);
    }

    /**
     * Waits until MountpointLoader has refreshed mountpointCoordinates, then returns the name with
     * the smallest Location.distanceTo distance in metres from the current location, skipping the
     * configured mountpoint. Mountpoints 9999999 m or farther away are never chosen, and an empty
     * string means none qualified. A failed load leaves the previous map in use.
     */
    public static String getClosestMountpoint(){
        loadAvailableMountpoints();

        double minDistance = 9999999.0D;
        Location ownLocation = new Location("");
        ownLocation.setLatitude(LocationProviderService.getInstance(BaseApplication.getAppContext()).getLatitude());
        ownLocation.setLongitude(LocationProviderService.getInstance(BaseApplication.getAppContext()).getLongitude());
        Map.Entry<String, Pair<Double, Double>> closestEntry = null;

        for (Map.Entry<String, Pair<Double, Double>> entry : mountpointCoordinates.entrySet()) {
            if(entry.getKey().equals(UserSettingsSingleton.getInstance().getNtripMountpoint()))
                continue;

            Location location = new Location("");
            location.setLatitude(entry.getValue().first);
            location.setLongitude(entry.getValue().second);

            double distance = location.distanceTo(ownLocation);

            String msg = "getClosestMountpoint: " + entry.toString() + distance;

            if (distance < minDistance) {
                minDistance = distance;
                closestEntry = entry;
            }
        }

        if (closestEntry != null) {
            return closestEntry.getKey();
        }
        return "";
    }

    public static void loadAvailableMountpoints(){
        MountpointLoader loader = new MountpointLoader();
        try {
            // execute().get() waits on the calling thread for the task to finish; failures are
            // only printed, and the map is left as the task left it.
            loader.execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each mountpoint name to its (latitude, longitude) pair from the caster's source table,
     * read by getClosestMountpoint.
     */
    public static HashMap<String, Pair<Double, Double>> mountpointCoordinates = new HashMap<>();

    /**
     * Reads the source table from the configured primary server, never the backup, and without
     * credentials.
     */
    public static class MountpointLoader extends AsyncTask<Object, Void, String> {
        public Socket socket;
        public InputStream inputStream;
        public OutputStream outputStream;

        @Override
        public String doInBackground(Object... params) {
            String result = "";
            try {
                InetSocketAddress sockaddr = new InetSocketAddress(UserSettingsSingleton.getInstance().getNtripServerIp(), Integer.valueOf(UserSettingsSingleton.getInstance().getNtripServerPort()));

                socket = new Socket();
                socket.connect(sockaddr, 10 * 1000);
                if (socket.isConnected()) {
                    socket.setSoTimeout(20 * 1000);

                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    String request = "GET / HTTP/1.0\r\n";
                    request += "User-Agent: NTRIP\r\n";
                    request += "Accept: */*\r\n";
                    request += "Connection: close\r\n";
                    request += "\r\n";

                    outputStream.write(request.getBytes());

                    byte[] buf = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                        byte[] realBuf = new byte[bytesRead];
                        System.arraycopy(buf, 0, realBuf, 0, bytesRead);

                        result += new String(realBuf);
                    }
                }

                if (result.startsWith("SOURCETABLE 200 OK")) {
                    // Skip the status line and its line break
                    result = result.substring(20);
                    String[] arr = result.split("\\r?\\n");
                    // A new map replaces the old one as soon as a valid table arrives. A record
                    // with an unparsable coordinate throws and ends the loop, keeping the entries
                    // added so far.
                    mountpointCoordinates = new HashMap<>();
                    for (int i = 0; i < arr.length; i++) {
                        String[] firstSplit = arr[i].split(";");
                        if (firstSplit.length > 4 && firstSplit[0].toLowerCase(Locale.ENGLISH).equals("str")) {
                            String msg = "mountpoint: " + firstSplit[1] + " lat: " + firstSplit[9] + " lon: " + firstSplit[10];
                            // Fields 9 and 10 are latitude and longitude, and records with either
                            // one empty are skipped.
                            if(!firstSplit[9].isEmpty() && !firstSplit[10].isEmpty())
                                mountpointCoordinates.put(firstSplit[1], new Pair<>(Double.valueOf(firstSplit[9]), Double.valueOf(firstSplit[10])));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }
}
