/*
 * BinderProxy for IObjectWrapper that hands the binder and the interface descriptor string to its
 * superclass.
 */
package unnamed;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class ObjectWrapperProxy
		extends BinderProxy
		implements IObjectWrapper
{
	public ObjectWrapperProxy(final IBinder binder)
	{
		super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
	}
}
