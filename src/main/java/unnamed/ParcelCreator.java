/*
 * Rebuilds a zaa from a SafeParcel. validateObjectHeader gives the object's end position, and the
 * loop reads field headers up to it: field 1 supplies an int, field 2 a StringToIntConverter, and
 * any other field is skipped. A field that never appears leaves 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.zaa;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        StringToIntConverter stringToIntConverter = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    stringToIntConverter = SafeParcelReader.createParcelable(parcel, readHeader, StringToIntConverter.CREATOR);
                }
            } else {
                i = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        // Checks the read position against the end computed from the header before the result is
        // built.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zaa(i, stringToIntConverter);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zaa[i];
    }
}
