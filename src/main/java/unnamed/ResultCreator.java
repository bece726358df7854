/*
 * Rebuilds a ConnectionResponse from a SafeParcel-encoded Parcel. The object header gives the
 * position where the object ends, and field headers are read up to that position. Fields 1 to 5
 * are stored and any other id is skipped.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        IBinder iBinder = null;
        ConnectionResult connectionResult = null;
        boolean flag4 = false;
        boolean flag5 = false;
        // Absent fields keep their defaults; a parcel holding only field 1 = 7 and field 4 = true
        // yields ConnectionResponse(7, null, null, true, false).
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    iBinder = SafeParcelReader.readIBinder(parcel, readHeader);
                    break;
                case 3:
                    connectionResult = SafeParcelReader.createParcelable(parcel, readHeader, ConnectionResult.CREATOR);
                    break;
                case 4:
                    flag4 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 5:
                    flag5 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end and fails on a mismatch, before
        // the object is built.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ConnectionResponse(i, iBinder, connectionResult, flag4, flag5);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed ConnectionResponse array so Parcel can fill arrays of this type.
        return new ConnectionResponse[size];
    }

}
