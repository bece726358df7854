/*
 * Forwards a platform Fragment's lifecycle calls to a MapFragmentDelegate and rethrows every
 * RemoteException from the delegate as an unchecked RemoteWrapperException. Methods that receive a
 * Bundle do not pass it to the delegate. Instead they fill a new Bundle with zzbz.zzb(source, new)
 * and give the delegate that one. After the delegate returns, they call zzbz.zzb with the two
 * Bundles swapped. onCreate and onSaveInstanceState also put the fragment's "MapOptions" argument
 * into the new Bundle with zzbz.zzc. onInflate passes the options read from its attributes as a
 * separate argument.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.zzbz;

public final class MapFragmentDelegate2
        implements MapLifecycleDelegate {
    public final MapFragmentDelegate delegate;
    public final Fragment fragment;


    /**
     * The delegate is checked before the fragment; if either is null, Preconditions.checkNotNull
     * fails here rather than at the first lifecycle call.
     */
    public MapFragmentDelegate2(Fragment fragment, MapFragmentDelegate delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
        this.fragment = Preconditions.checkNotNull(fragment);
    }


    public final void getMapAsync(MapReadyCallback callback) {
        try {
            // The caller's callback reaches the delegate only wrapped in a MapReadyCallbackAdapter
            // that also holds this object.
            this.delegate.getMapAsync(new MapReadyCallbackAdapter(this, callback));
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            Bundle copy = new Bundle();
            zzbz.zzb(savedInstanceState, copy);
            // The options come from the fragment's arguments on every call, not from saved state.
            // With null arguments or no "MapOptions" key, the delegate sees only what zzbz.zzb put
            // into the new Bundle.
            Bundle arguments = this.fragment.getArguments();
            if (arguments != null && arguments.containsKey("MapOptions")) {
                zzbz.zzc(copy, "MapOptions", arguments.getParcelable("MapOptions"));
            }
            this.delegate.onCreate(copy);
            // This runs only after the delegate returns normally; a RemoteException skips it.
            zzbz.zzb(copy, savedInstanceState);
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            Bundle copy = new Bundle();
            zzbz.zzb(outState, copy);
            Bundle arguments = this.fragment.getArguments();
            if (arguments != null && arguments.containsKey("MapOptions")) {
                zzbz.zzc(copy, "MapOptions", arguments.getParcelable("MapOptions"));
            }

            this.delegate.onSaveInstanceState(copy);
            zzbz.zzb(copy, outState);
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onInflate(Activity activity, Bundle attributes, Bundle savedInstanceState) {
        // This is read before the try, so a null attributes Bundle throws NullPointerException and
        // a "MapOptions" value of another type throws ClassCastException; neither is wrapped in
        // RemoteWrapperException.
        GoogleMapOptions options = (GoogleMapOptions) attributes.getParcelable("MapOptions");
        try {
            Bundle copy = new Bundle();
            zzbz.zzb(savedInstanceState, copy);
            this.delegate.onInflate(ObjectWrapper.wrap(activity), options, copy);
            zzbz.zzb(copy, savedInstanceState);
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    /**
     * This and the following no-argument callbacks only forward the call, wrapping RemoteException
     * in the same way.
     */
    @Override
    public final void onResume() {
        try {
            this.delegate.onResume();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        try {
            Bundle copy = new Bundle();
            zzbz.zzb(bundle, copy);
            // The inflater and container cross to the delegate as ObjectWrapper handles. The
            // returned handle is unwrapped and cast to View, so a non-View result fails with
            // ClassCastException.
            IObjectWrapper view = this.delegate.onCreateView(ObjectWrapper.wrap(inflater), ObjectWrapper.wrap(container), copy);
            zzbz.zzb(copy, bundle);
            return (View) ObjectWrapper.unwrap(view);
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onLowMemory() {
        try {
            this.delegate.onLowMemory();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onStart() {
        try {
            this.delegate.onStart();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onStop() {
        try {
            this.delegate.onStop();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onPause() {
        try {
            this.delegate.onPause();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onDestroyView() {
        try {
            this.delegate.onDestroyView();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }


    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }
}
