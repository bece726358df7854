/*
 * Rebuilds a TaggedValue from a SafeParcelable parcel by reading tagged fields until the object's
 * end offset. Fields 1 and 3 are ints and field 2 a string; unknown ids are skipped, and missing
 * fields keep 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TaggedValueCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // The raw Creator type returns Object[], but the array is a TaggedValue[] so it can hold
        // the created values.
        return new TaggedValue[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end offset of this object's data, which bounds the loop
        // below.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int firstValue = 0;
        String text = null;
        int lastValue = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(readHeader);
            if (id == 1) {
                firstValue = SafeParcelReader.readInt(parcel, readHeader);
                continue;
            } else if (id == 2) {
                text = SafeParcelReader.createString(parcel, readHeader);
                continue;
            } else if (id != 3) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
                continue;
            } else {
                lastValue = SafeParcelReader.readInt(parcel, readHeader);
                continue;
            }
        }
        // Checks that reading stopped exactly at that end offset, throwing on a malformed parcel.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new TaggedValue(firstValue, text, lastValue);
    }
}
