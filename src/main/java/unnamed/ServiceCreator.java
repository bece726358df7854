/*
 * Rebuilds an AuthorizationInfo from a SafeParcel. The value returned by validateObjectHeader
 * serves as the object's end, and field headers are read until the parcel position reaches it. Ids
 * 1 to 3 become ints and id 4 becomes a Scope array. Absent fields keep 0 or null, and unknown ids
 * are skipped rather than rejected.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int headerValue = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0, major = 0, minor = 0;
        Scope[] scopes = null;
        while (parcel.dataPosition() < headerValue) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    version = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    major = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    minor = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 4: {
                    scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // This check runs after the loop because the last field read may carry the position past
        // the end.
        SafeParcelReader.ensureAtEnd(parcel, headerValue);
        return new AuthorizationInfo(version, major, minor, scopes);
    }
    
    @Override
    public final Object[] newArray(int n) {
        // Arrays are typed as AuthorizationInfo to match the objects createFromParcel returns.
        return new AuthorizationInfo[n];
    }
}
