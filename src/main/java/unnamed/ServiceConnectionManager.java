/*
 * Tracks one service binding shared by several client connections. bind sets the state to 3 and
 * asks the manager's zzg binder to bind. On failure the state returns to 2; on success a delayed
 * message 1 is scheduled. onServiceConnected cancels that message, stores the binder and
 * component, notifies every registered connection and sets the state to 1. onServiceDisconnected
 * does the same with a null binder and sets the state to 2.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.common.internal.zzr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ServiceConnectionManager implements ServiceConnection, ConnectionCallbacks {
  /**
   * State values set in this class: 2 at start and after unbind, a failed bind or a disconnect; 3
   * while a bind is under way; 1 once connected.
   */
  public int state;
  public boolean bound;
  public IBinder binder;
  public ComponentName componentName;
  public final ServiceInfo serviceInfo;
  /**
   * Keys are the client connections and callbacks go to the mapped values; putConnection and
   * removeConnection ignore their tag.
   */
  public final Map<ServiceConnection, ServiceConnection> pendingConnections;
  public final zzr manager;

  public ServiceConnectionManager(zzr manager, ServiceInfo serviceInfo) {
    this.manager = manager;
    this.serviceInfo = serviceInfo;
    this.pendingConnections = new HashMap();
    this.state = 2;
  }

  public final int getState() {
    return this.state;
  }

  public final ComponentName getComponentName() {
    return this.componentName;
  }

  public final IBinder getBinder() {
    return this.binder;
  }

  public final void putConnection(ServiceConnection connection, ServiceConnection wrapped, String tag) {
    this.pendingConnections.put(connection,wrapped);
  }

  public final void bind(String bindKey, Executor executor) {
    this.state = 3;
    boolean supported = zzr.zzg(manager).b(zzr.zze(manager), bindKey,
        this.serviceInfo.getBindIntent(zzr.zze(manager)), this,
        this.serviceInfo.getBindFlags(), executor);
    // Records whether the bind call returned true.
    this.bound = supported;
    if (!supported) {
      this.state = 2;
      try {
        zzr.zzg(manager).a(zzr.zze(manager), this);
      } catch (IllegalArgumentException e) {
        // ignored: the connection was not registered
      }
    } else {
      // Message 1 carries serviceInfo and fires after zzr.zzd's delay unless onServiceConnected,
      // onServiceDisconnected or unbind removes it first.
      Message msg = zzr.zzf(this.manager)
          .obtainMessage(1, this.serviceInfo);
      zzr.zzf(this.manager).sendMessageDelayed(msg, zzr.zzd(this.manager));
    }
  }

  public final void removeConnection(ServiceConnection connection, String tag) {
    this.pendingConnections.remove(connection);
  }

  public final void unbind(String tag) {
    // Removes the pending message before releasing the binding, so it does not fire afterwards.
    zzr.zzf(this.manager).removeMessages(1, this.serviceInfo);
    zzr.zzg(manager).a(zzr.zze(manager), this);
    this.bound = false;
    this.state = 2;
  }

  public final boolean hasConnection(ServiceConnection serviceConnection) {
    return this.pendingConnections.containsKey(serviceConnection);
  }

  public final boolean hasNoConnections() {
    return this.pendingConnections.isEmpty();
  }

  public final boolean isBound() {
    return this.bound;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder) {
    Object obj = zzr.zzh(this.manager);
    // Holds the manager's shared lock while clearing the message, updating fields and iterating
    // the map.
    synchronized(obj) {
      zzr.zzf(this.manager).removeMessages(1, this.serviceInfo);
      this.binder = binder;
      this.componentName = componentName;
      Iterator iterator = this.pendingConnections.values().iterator();

      while(iterator.hasNext()) {
        ServiceConnection connection = (ServiceConnection)iterator.next();
        connection.onServiceConnected(componentName, binder);
      }

      // The state becomes 1 only after every client connection has been notified.
      this.state = 1;
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    Object obj = zzr.zzh(this.manager);
    synchronized(obj) {
      zzr.zzf(this.manager).removeMessages(1, this.serviceInfo);
      this.binder = null;
      // componentName is kept on disconnect, while binder becomes null, so getBinder returns null
      // until the next connection.
      this.componentName = componentName;
      Iterator iterator = this.pendingConnections.values()
          .iterator();

      while(iterator.hasNext()) {
        ServiceConnection connection = (ServiceConnection)iterator.next();
        connection.onServiceDisconnected(componentName);
      }

      this.state = 2;
    }
  }
}
