/*
 * Keeps one shared Bluetooth serial link and passes its events to two lists of observers:
 * MessageListener objects and WirelessCallback objects. init() builds the BluetoothSPP service and
 * the NMEA, broadcaster and Pico parsers once. It also wires byte, data and connection listeners,
 * which send incoming bytes to the parsers according to the user's GPS source. On connect, a
 * config task runs on the single-thread executor and a one-second timer watches for more than
 * eight seconds without data. A version or PCAN local broadcast, when the system protocol is 4,
 * queues the init command sequence on that same executor, so it runs one at a time with the config
 * task.
 */
package hu.ralnovik.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.PicoMessageParser;
import hu.ralnovik.nmea.NmeaSenctenceParser;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.variant.VariantSpecificFunctions;
import hu.ralnovik.wireless.WirelessCallbackMessage;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.MessageBroadcaster;
import unnamed.MessageListener;
import unnamed.WirelessCallback;

public class BluetoothConnectionSignleton {
  private static final String TAG = "BluetoothConnectionS";
  public CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
  public BluetoothSPP bluetoothSpp;
  public NmeaSenctenceParser nmeaParser;
  public MessageBroadcaster gpsParser;
  public PicoMessageParser picoParser;
  /**
   * 0 means not connected and 3 means connected; these are the only two values assigned here, by
   * the connection listener and on each data packet.
   */
  public int bluetoothState = 0;
  public String connectedDeviceName = "";
  /**
   * Wall-clock millis of the last data packet; startChecker resets it, and the checker measures
   * its 8000 ms timeout from it.
   */
  public long lastReceivedTime = -1;
  public long lastRequestTime = -1;
  public Context context;
  public Timer timer = new Timer();
  public static BluetoothConnectionSignleton instance;
  /**
   * Starts at 1 and grows after each config task run and each delayed error handling; its current
   * value is handed to ReceiverConfig.onError.
   */
  public int configCounter = 1;
  public long receivedCount = 0;
  /**
   * True while the config task runs; during that window the data listener updates time and state,
   * then drops the packet.
   */
  public boolean configuring = false;

  /**
   * Acts only on the two actions registered in the constructor, and only while ProtocolHandler
   * reports system protocol 4. A PCAN message without a PCANMSG payload is ignored. The first one
   * with a payload unregisters this receiver from all its actions, so no later broadcast of either
   * kind reaches it.
   */
  public BroadcastReceiver bscReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context c, Intent intent) {
      if (intent.getAction() == IntentFilters.BSC_VERSION_INTENT.name()) {
        if (ProtocolHandler.getSystemProtocol() != 4) {
          return;
        }

      } else {
        if (intent.getAction() == IntentFilters.PCAN_MESSAGE.name()) {
          byte[] message = intent.getByteArrayExtra("PCANMSG");
          if (message == null)
            return;
          LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(bscReceiver);
          if (ProtocolHandler.getSystemProtocol() != 4) {
            return;
          }

        } else {
          return;
        }
      }

      // Runs on the executor thread because it sleeps between commands; see
      // sendInitCommands for the total time.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          sendInitCommands();
        }
      });

    }
  };

  /**
   * Registers bscReceiver with the application-wide local broadcast manager; it stays registered
   * until a PCAN message with a payload arrives.
   */
  public BluetoothConnectionSignleton(Context context) {
    super();
    this.context = context;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(IntentFilters.BSC_VERSION_INTENT.name());
    intentFilter.addAction(IntentFilters.PCAN_MESSAGE.name());
    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(this.bscReceiver, intentFilter);
  }

  /**
   * Reads the first four bytes as a little-endian float: they are reversed and then decoded by a
   * big-endian ByteBuffer. Example: bytes 00 00 80 3F become 3F 80 00 00, which is 1.0f. Extra
   * bytes are ignored, and fewer than four give 0.
   */
  public static float convertByteArrayToFloat(byte[] bytes) {
    float value = 0;
    if (bytes.length < 4)
      return value;
    // Reverse the byte order of the first four bytes
    byte[] bbyte = new byte[4];
    for (int i = 0; i < 4; i++) {
      bbyte[3 - i] = bytes[i];
    }

    ByteBuffer bb = ByteBuffer.wrap(bbyte);
    value = bb.getFloat();
    return value;
  }

  /**
   * Creates the instance on the first call only; later calls ignore their context argument and
   * return the existing object.
   */
  public static BluetoothConnectionSignleton getInstance(Context context) {

    if (instance == null) {
      FileLog.i(TAG, "new BluetoothConnectionSignleton()");
      instance = new BluetoothConnectionSignleton(context);
    }

    return instance;
  }

  public CopyOnWriteArrayList<WirelessCallback> callbacks = new CopyOnWriteArrayList<WirelessCallback>();

  /**
   * Has a single thread, so the config task and the init command sequence run one after another in
   * the order they were submitted.
   */
  public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  /**
   * Uses the address stored in user settings; connect itself waits one second before dialing.
   */
  public void reconnect() {
    FileLog.i(TAG, "_reconnect()");
    disconnect();
    connect(UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
  }

  public void addListener(MessageListener listener) {
    listeners.add(listener);
  }

  public void addCallback(final WirelessCallback callback) {
    FileLog.i(TAG, "_addCallback()");
    callbacks.add(callback);
  }

  /**
   * Calls each callback synchronously on the caller's thread; the copy-on-write list lets
   * callbacks be added or removed during the loop.
   */
  public final void notifyCallbacks(WirelessCallbackMessage callbackMessage) {
    if (callbacks != null) {
      for (final WirelessCallback callback : callbacks) {
        if (callback != null) {
          callback.onMessage(callbackMessage);
        }
      }
    }
  }

  /**
   * Tells listeners (onOpen) and callbacks (CONNECTING) at once, then posts the real connect one
   * second later through a Handler bound to the calling thread's Looper, so the caller must run on
   * a thread that has one.
   */
  public void connect(final String address) {
    FileLog.i(TAG, "connect()");
    FileLog.i(TAG, "Connect to " + address);
    if (listeners.size() > 0) {
      for (MessageListener listener : listeners) {
        listener.onOpen();
      }
    }
    notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTING, null));
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        try {
          bluetoothSpp.connect(address);
        } catch (IllegalArgumentException iae) {
          // An address the library rejects is cleared from the settings, so reconnect will not try
          // it again.
          UserSettingsSingleton.getInstance().setBluetoothDeviceName("");
          UserSettingsSingleton.getInstance().setBluetoothDeviceAddress("");
          notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR,
              "Connection failed"));
        } catch (NullPointerException e) {
          // A NullPointerException here, for example when bluetoothSpp is not created yet,
          // triggers init(). When bluetoothSpp was the missing part, the connect is tried again.
          boolean sppMissing = bluetoothSpp == null;
          init();
          if (sppMissing) {
            connect(address);
          }
        }
      }
    }, 1000);
  }

  /**
   * Also stops the inactivity checker, so no timeout fires while disconnected.
   */
  public void disconnect() {
    FileLog.i(TAG, "disconnect()");
    if (this.bluetoothSpp != null) {
      this.bluetoothSpp.disconnect();
    }
    stopChecker();
  }

  public int getBluetoothState() {
    FileLog.i(TAG, "getBluetoothState()");
    return bluetoothState;
  }

  /**
   * Runs ReceiverConfig.configure 100 ms later on the executor; the CAN version request follows
   * only when the section control is active and the GPS source is the node or Pico one.
   */
  public void startConfigTask() {

    final Runnable configTask = new Runnable() {

      @Override
      public void run() {
        // Set before configure, so data arriving during configuration is skipped by the data
        // listener.
        configuring = true;
        ReceiverConfig.configure(BluetoothConnectionSignleton.this);
        if (BSCConfigurationSingleton.getInstance().isActive()
            && (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE
                .getCode()
                || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE
                    .getCode())) {
          BSCMessage.CAN_VER_GET_Msg().send();
        }
        configCounter++;
        configuring = false;

      }
    };
    executor.schedule(configTask, 100, TimeUnit.MILLISECONDS);
  }

  /**
   * Does nothing once bluetoothSpp exists, so parsers and listeners are wired only on the first
   * call that creates it; connect's NullPointerException path calls this to build the service on
   * demand.
   */
  public void init() {
    FileLog.i(TAG, "init()");
    if (this.bluetoothSpp == null) {
      FileLog.i(TAG, "initializing");

      if (listeners.size() > 0) {
        for (MessageListener listener : listeners) {
          listener.onError();
        }
      }
      notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.INIT, null));

      if (bluetoothSpp == null) {
        bluetoothSpp = new BluetoothSPP(context);
      }
      this.nmeaParser = new NmeaSenctenceParser(context);
      this.gpsParser = new MessageBroadcaster(context, this.nmeaParser);
      this.picoParser = new PicoMessageParser(context, this.nmeaParser);
      // Cancels any running checker and leaves a fresh, unscheduled Timer in the field.
      stopChecker();
      timer = new Timer();
      this.bluetoothSpp.setupService();
      this.bluetoothSpp.startService(false);
      this.bluetoothSpp.setOnByteReceivedListener(new BluetoothSPP.OnByteReceivedListener() {
        @Override
        public void onByteReceived(int data) {
          // Raw bytes go to the Pico parser only for the Pico and node GPS sources; listeners and
          // callbacks still get every byte.
          if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE
              .getCode()
              || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE
                  .getCode()) {
            picoParser.feed((byte) data);
          }
          if (listeners.size() > 0) {
            for (MessageListener listener : listeners) {
              listener.onCode(data);
            }
          }
          notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.BYTE_RECEIVED, data));
        }
      });
      this.bluetoothSpp.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, String message) {
          // Updated before the configuring check, so packets dropped during configuration still
          // keep the timeout checker from firing.
          lastReceivedTime = System.currentTimeMillis();
          bluetoothState = 3;
          if (configuring) {
            return;
          }
          // An error reply schedules ReceiverConfig.onError one second later, and the packet still
          // goes through the normal listener path.
          if (message != null && message.startsWith("<ERROR:")) {
            handleErrorMessage(message);
          }
          if (listeners.size() > 0) {
            for (MessageListener listener : listeners) {
              listener.onData(buffer, message, connectedDeviceName, nmeaParser.hasGoodFix());
            }
          }
          if (message != null) {

            if (!UserSettingsSingleton.getInstance().isSettingsLoaded()
                && UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE
                    .getCode()) {
              if (500 < System.currentTimeMillis() - lastRequestTime) {
                lastRequestTime = System.currentTimeMillis();
              }
            }

            if (UserSettingsSingleton.getInstance().getVersion() == AbstractUserSettingsSingleton.VERSION.BOGBALLE) {

            }
            // With the Pico source the bytes were already fed to picoParser one at a time, so the
            // broadcaster is skipped.
            if (UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_PICO_GPS_SOURCE
                .getCode()) {
              gpsParser.handleBytes(buffer);
            }
            // Counts only packets that have a non-null message and arrive outside configuration.
            receivedCount++;

          }
        }
      });
      this.bluetoothSpp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
        @Override
        public void onDeviceConnected(String name, String address) {
          FileLog.i(BluetoothConnectionSignleton.TAG, "Status : " + "Connected to " + name);
          bluetoothState = 3;
          connectedDeviceName = name + " (" + address + ")";
          if (listeners.size() > 0) {
            for (MessageListener listener : listeners) {
              listener.onHeader(name, address);
            }
          }
          // The config task is queued before CONNECTED is announced and before the checker starts.
          startConfigTask();
          notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTED, connectedDeviceName));
          startChecker();
        }

        @Override
        public void onDeviceConnectionFailed() {
          FileLog.i(BluetoothConnectionSignleton.TAG, "Status : " + "Connection failed");
          bluetoothState = 0;
          if (listeners.size() > 0) {
            for (MessageListener listener : listeners) {
              FileLog.i(TAG, "Calling onDeviceConnectionFailed...");
              listener.onStart();
            }
          }
          notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.CONNECTION_ERROR,
              "Connection failed"));
        }

        @Override
        public void onDeviceDisconnected() {
          FileLog.i(BluetoothConnectionSignleton.TAG, "Status : " + "Not connect");
          bluetoothState = 0;
          if (listeners.size() > 0) {
            for (MessageListener listener : listeners) {
              listener.onEnd();
            }
          }
          notifyCallbacks(new WirelessCallbackMessage(WirelessCallbackMessage.TYPE.DISCONNECTED, null));

        }
      });
    }
  }

  /**
   * Posts to a Handler on the current thread's Looper; the data listener calls this, so that
   * thread must have one.
   */
  public final void handleErrorMessage(String error) {
    FileLog.i(TAG, "ERROR message received: " + error);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        // Passes the current counter, then increments it, so successive errors see rising values,
        // also shared with config task runs.
        ReceiverConfig.onError(BluetoothConnectionSignleton.this, configCounter);
        configCounter++;

      }
    }, 1000);
  }

  public void removeCallback(WirelessCallback callback) {
    FileLog.i(TAG, "_removeCallback()");
    callbacks.remove(callback);
  }

  public void removeListener(MessageListener listener) {
    try {
      FileLog.i(TAG, "removeListener()");
      listeners.remove(listener);
    } catch (Exception e) {

    }
  }

  /**
   * Wraps the message through VariantSpecificFunctions and sends its bytes in the platform default
   * charset.
   */
  public void sendTaggedMessage(String message) {
    String taggedMessage = VariantSpecificFunctions.getTaggedMessage(message);
    write(taggedMessage.getBytes());
  }

  /**
   * Sends the common commands with 100 ms gaps, seven more for non-FLUXX variants, then one
   * request per section with 50 ms gaps. Example: non-FLUXX with 6 sections sleeps 16 x 100 + 6 x
   * 50 = 1900 ms, holding the executor thread the whole time.
   */
  public void sendInitCommands() {

    ProtocolHandler ph = new ProtocolHandler(4);
    ph.sendGex();
    pause(100L);
    ph.sendGfs();
    pause(100L);
    ph.sendSvs();
    pause(100L);
    ph.sendNdt();
    pause(100L);
    ph.sendGmp();
    pause(100L);
    ph.sendGsw();
    pause(100L);
    ph.sendMtc();
    pause(100L);
    ph.sendGms();
    pause(100L);
    ph.sendGpm();
    pause(100L);
    // No pause follows this command; for FLUXX the section loop starts right after it.
    ph.sendTar(BSCConfigurationSingleton.getInstance().getScaleA());

    if (BSCConfigurationSingleton.getInstance().getVariants() != BSCVariants.FLUXX) {
      ph.sendGmo();
      pause(100L);
      ph.sendGdi();
      pause(100L);
      ph.sendGre();
      pause(100L);
      ph.sendGma();
      pause(100L);
      ph.sendGwi();
      pause(100L);
      ph.sendGin();
      pause(100L);
      ph.sendGld();
      pause(100L);
    }

    // Clears the stored section string before the per-section requests go out.
    BSCConfigurationSingleton.getInstance().setSectionString("");
    String info = "sectionnumber: "
        + BSCConfigurationSingleton.getInstance().getSectionCount();
    for (int i = 0; i < BSCConfigurationSingleton.getInstance().getSectionCount(); i++) {
      ph.sendGsl(i);
      pause(50L);
    }

  }

  /**
   * Drops null or empty arrays, and any write made before init has created bluetoothSpp.
   */
  public void write(byte[] bytes) {
    if (this.bluetoothSpp != null && bytes != null && bytes.length > 0) {
      this.bluetoothSpp.send(bytes);
    }
  }

  /**
   * An interrupt is printed and swallowed: the remaining delay is skipped, the sequence goes on,
   * and the thread's interrupt flag stays cleared.
   */
  public final void pause(Long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {

      e.printStackTrace();
    }
  }

  /**
   * Replaces the timer with one that checks every second starting now; resetting lastReceivedTime
   * means the first timeout needs a full 8 s without data after start.
   */
  public final void startChecker() {
    FileLog.i(TAG, "startChecker()");
    stopChecker();
    timer = new Timer();
    lastReceivedTime = System.currentTimeMillis();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // After more than 8000 ms without data, each listener gets onClose and the NMEA fix is
        // marked invalid once per listener, so with no listeners validity is left as it is. The
        // time is then reset, so a continued silence repeats this about every 8 to 9 s, not on
        // every tick.
        if (8000L < (System.currentTimeMillis() - lastReceivedTime)) {
          for (MessageListener listener : listeners) {
            FileLog.i(TAG, "Calling onMessageReceivedTimeout...");
            listener.onClose();
            FileLog.i(TAG, "Timeout");
            nmeaParser.setValidity(false);

          }
          lastReceivedTime = System.currentTimeMillis();
        }
      }
    }, 0, 1000);
  }

  /**
   * A cancelled Timer cannot be scheduled again, which is why startChecker and init create a new
   * one after calling this.
   */
  public final void stopChecker() {
    FileLog.i(TAG, "stopChecker()");
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  /**
   * Does nothing before init has created bluetoothSpp.
   */
  public void switchOffBluetooth() {
    FileLog.i(TAG, "swithOffBluetooth()");
    if (this.bluetoothSpp != null) {
      this.bluetoothSpp.disable();
    }
  }

  /**
   * Enables the adapter only when it is off and bluetoothSpp exists.
   */
  public void switchOnBluetooth() {
    FileLog.i(TAG, "swithOnBluetooth()");
    if (this.bluetoothSpp != null && !this.bluetoothSpp.isBluetoothEnabled()) {
      this.bluetoothSpp.enable();
    }
  }

}
