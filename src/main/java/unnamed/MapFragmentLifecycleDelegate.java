/*
 * Adapts a support Fragment's lifecycle to a map fragment delegate behind a binder: each callback
 * is forwarded to the delegate, and any RemoteException is rethrown as the unchecked
 * RemoteCallException because the LifecycleCallbacks methods do not declare it. Calls that carry
 * state run the caller's Bundle through zzbz.zzb into a new Bundle, hand that to the delegate,
 * then run it back through zzbz.zzb into the caller's Bundle. onCreate also adds the fragment's
 * MapOptions argument, and onCreateView unwraps the view the delegate returns.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.zzbz;

public final class MapFragmentLifecycleDelegate implements LifecycleCallbacks  {

    public final MapFragmentDelegate representativeFragment;

    public final Fragment underlyingFragment;

    /**
     * The delegate is checked first, then the fragment; a null for either throws here rather than
     * on a later lifecycle call.
     */
    public MapFragmentLifecycleDelegate(Fragment fragment, MapFragmentDelegate mapFragmentDelegate) {
        representativeFragment = (MapFragmentDelegate) Preconditions.checkNotNull(mapFragmentDelegate);
        underlyingFragment = (Fragment) Preconditions.checkNotNull(fragment);
    }

    @Override
    public final void onStart() {
        try {
            this.representativeFragment.onStart();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            this.representativeFragment.onResume();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            this.representativeFragment.onPause();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            this.representativeFragment.onStop();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            this.representativeFragment.onDestroyView();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The delegate writes into this intermediate Bundle, and the last line carries its
        // contents back into the caller's bundle; a RemoteException skips that copy-back.
        Bundle bundle2 = new Bundle();
        zzbz.zzb(bundle, bundle2);
        try {
            this.representativeFragment.onSaveInstanceState(bundle2);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
        zzbz.zzb(bundle2, bundle);
    }

    @Override
    public final void onInflate(Activity activity, Bundle bundle, Bundle bundle2) {
        // MapOptions is read from the first bundle before the remote call and is null when the key
        // is absent; bundle itself must be non-null or this line throws.
        GoogleMapOptions googleMapOptions = (GoogleMapOptions) bundle.getParcelable("MapOptions");
        try {
            Bundle bundle3 = new Bundle();
            zzbz.zzb(bundle2, bundle3);
            this.representativeFragment.onInflate(ObjectWrapper.wrap(activity), googleMapOptions, bundle3);
            zzbz.zzb(bundle3, bundle2);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            Bundle bundle2 = new Bundle();
            zzbz.zzb(bundle, bundle2);
            Bundle arguments = this.underlyingFragment.getArguments();
            // Fragment arguments may be missing, so MapOptions is added to the copy only when
            // arguments exist and contain that key.
            if (arguments != null && arguments.containsKey("MapOptions")) {
                zzbz.zzc(bundle2, "MapOptions", arguments.getParcelable("MapOptions"));
            }
            this.representativeFragment.onCreate(bundle2);
            zzbz.zzb(bundle2, bundle);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        zzbz.zzb(bundle, bundle2);
        IObjectWrapper wrapper;
        // Permit everything while the view is created, then restore the previous policy
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            wrapper = this.representativeFragment.onCreateView(ObjectWrapper.wrap(layoutInflater), ObjectWrapper.wrap(viewGroup), bundle2);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        } finally {
            // Restoring in finally keeps the relaxed policy from staying on this thread even when
            // the remote call throws.
            StrictMode.setThreadPolicy(threadPolicy);
        }
        zzbz.zzb(bundle2, bundle);
        // The cast fails with ClassCastException if the unwrapped object is not a View.
        return (View) ObjectWrapper.unwrap(wrapper);
    }

    @Override
    public final void onLowMemory() {
        try {
            this.representativeFragment.onLowMemory();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.representativeFragment.onDestroy();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final void getMapAsync(MapReadyCallback callback) {
        try {
            // The remote side receives a MapReadyAdapter built from this delegate and the
            // callback, not the caller's callback itself.
            this.representativeFragment.getMapAsync(new MapReadyAdapter(this, callback));
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
