/*
 * Carries a named set of response field entries across a Parcel. It is built either directly from
 * its three values or from a field map at version 1. It is written as a SafeParcel object with the
 * version, key and list under field ids 1, 2 and 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.server.response.FastJsonResponse;

import java.util.ArrayList;
import java.util.Map;

public final class ResponseFieldSet extends AbstractParcelable {
    public static final Parcelable.Creator<ResponseFieldSet> CREATOR = new ResponseFieldCreator();
    public final ArrayList<ResponseFieldEntry> fields;
    public final String outputKey;
    public final int versionCode;

    public ResponseFieldSet(int versionCode, String outputKey, ArrayList<ResponseFieldEntry> fields) {
        this.versionCode = versionCode;
        this.outputKey = outputKey;
        this.fields = fields;
    }

    public ResponseFieldSet(String outputKey, Map<String, FastJsonResponse.Field<?, ?>> map) {
        this.versionCode = 1;
        this.outputKey = outputKey;
        ArrayList<ResponseFieldEntry> arrayList;
        // A null map gives a null list rather than an empty one; otherwise entries follow the
        // map's key iteration order, one per key.
        if (map == null) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>();
            for (String key : map.keySet()) {
                arrayList.add(new ResponseFieldEntry(key, map.get(key)));
            }
        }
        this.fields = arrayList;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeString(parcel, 2, this.outputKey, false);
        // With the last argument false, a null key or list is left out of the parcel instead of
        // being written as null; finishObjectHeader then completes the header started above.
        SafeParcelWriter.writeTypedList(parcel, 3, this.fields, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
