/*
 * Wraps an IBinder under the IFragmentWrapper interface name and implements each interface method
 * shown by throwing. In Java, throw null raises a NullPointerException, so every call here fails
 * at once, and nothing is sent over the binder or returned.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.dynamic.IFragmentWrapper;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class FragmentWrapperProxy extends BinderProxyBase implements IFragmentWrapper {
    public FragmentWrapperProxy(IBinder iBinder) {
        // Passes the binder, together with the fully qualified interface name as its descriptor,
        // to the base constructor.
        super(iBinder, "com.google.android.gms.dynamic.IFragmentWrapper");
    }

    @Override
    public final void B(boolean z) {
        // throw null raises NullPointerException, so callers get that exception instead of a state
        // change.
        throw null;
    }

    @Override
    public final boolean D1() {
        throw null;
    }

    @Override
    public final void J0(Intent intent) {
        throw null;
    }

    @Override
    public final boolean M() {
        throw null;
    }

    @Override
    public final boolean N0() {
        throw null;
    }

    @Override
    public final void O0(Intent intent, int i) {
        throw null;
    }

    @Override
    public final void Q(IObjectWrapper iObjectWrapper) {
        throw null;
    }

    @Override
    public final IFragmentWrapper R0() {
        // Methods declared to return a value, such as this one, also never return; they throw like
        // the void ones.
        throw null;
    }

    @Override
    public final void S(boolean z) {
        throw null;
    }

    @Override
    public final boolean V() {
        throw null;
    }

    @Override
    public final boolean W0() {
        throw null;
    }

    @Override
    public final void Z0(boolean z) {
        throw null;
    }

    @Override
    public final Bundle a() {
        // The same applies to Bundle, IObjectWrapper, String and int results below.
        throw null;
    }

    @Override
    public final IObjectWrapper b() {
        throw null;
    }

    @Override
    public final void d0(IObjectWrapper iObjectWrapper) {
        throw null;
    }

    @Override
    public final IObjectWrapper e() {
        throw null;
    }

    @Override
    public final boolean f0() {
        throw null;
    }

    @Override
    public final String g() {
        throw null;
    }

    @Override
    public final IObjectWrapper j() {
        throw null;
    }

    @Override
    public final int l() {
        throw null;
    }

    @Override
    public final boolean n0() {
        throw null;
    }

    @Override
    public final IFragmentWrapper r() {
        throw null;
    }

    @Override
    public final int u() {
        throw null;
    }

    @Override
    public final void v0(boolean z) {
        throw null;
    }

    @Override
    public final boolean w1() {
        throw null;
    }

    @Override
    public final boolean z1() {
        throw null;
    }
}
