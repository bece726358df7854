package unnamed;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;

import java.util.LinkedList;

public final class DeferredLifecycleAdapter implements LifecycleObserver {
  public final DeferredLifecycleHelper helper;

  @Override
  public final void onEvent(LifecycleCallbacks lifecycleCallbacks)  {
    // Passes the callbacks to the helper through zac before the queue is read.
    DeferredLifecycleHelper.zac(helper,lifecycleCallbacks);
    // Delivers each queued action from zab in list order, giving each one the value returned by
    // zaa.
    for (LifecycleAction action : (LinkedList<LifecycleAction>) DeferredLifecycleHelper.zab(helper)) {
      action.deliver(DeferredLifecycleHelper.zaa(helper));
    }
    // Emptying the queue after the loop means these actions are not delivered again on a later
    // event.
    DeferredLifecycleHelper.zab(helper).clear();
    DeferredLifecycleHelper.zad(helper, null);
  }

  public DeferredLifecycleAdapter(DeferredLifecycleHelper deferredLifecycleHelper) {
    this.helper = deferredLifecycleHelper;
  }
}
