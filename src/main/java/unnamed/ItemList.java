/*
 * Parcelable holder of a version number and a list of entries that is created lazily. It writes in
 * SafeParcel format, with the version as field 1 and the entries as field 2. CREATOR is an
 * ItemListCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ItemList extends AbstractParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new ItemListCreator();
    public final int version;
    @Nullable
    public List<ListEntry> entries;

    public ItemList(int version, @Nullable List<ListEntry> entries) {
        this.version = version;
        this.entries = entries;
    }

    public final int getVersion() {
        return this.version;
    }

    public final List<ListEntry> getEntries() {
        return this.entries;
    }

    /**
     * The list may start null when constructed that way and is created on the first add, so
     * getEntries returns null until then.
     */
    public final void addEntry(ListEntry entry) {
        if (this.entries == null) {
            this.entries = new ArrayList<>();
        }
        this.entries.add(entry);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header position is kept so that finishObjectHeader can fill in the object's total
        // size once all fields are written.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // With writeNull false, a null list writes nothing, so field 2 is absent from the parcel.
        SafeParcelWriter.writeTypedList(parcel, 2, this.entries, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
