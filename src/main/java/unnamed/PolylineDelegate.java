/*
 * Interface over a remote polyline: setting points, setting visibility and removal may throw
 * RemoteException, while getId and isSameAs (which accepts null) declare no exception.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import javax.annotation.Nullable;

public interface PolylineDelegate extends IInterface {
	void setPoints(List<LatLng> points) throws RemoteException;

	int getId();

	void remove() throws RemoteException;

	void setVisible(boolean visible) throws RemoteException;

	boolean isSameAs(@Nullable PolylineDelegate other);
}
