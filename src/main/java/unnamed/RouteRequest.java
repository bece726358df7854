/*
 * Immutable route request holding options, two flags, a priority and two id arrays, written to a
 * Parcel in the SafeParcel format. Field ids 1 to 6 follow the constructor's parameter order. The
 * arrays are stored as passed, without copying.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class RouteRequest extends AbstractParcelable {
    public final RouteOptions options;
    public final int priority;
    public final int[] primaryIds;
    public final int[] secondaryIds;
    public final boolean flagPrimary;
    public final boolean flagSecondary;

    public RouteRequest(RouteOptions options, boolean flagPrimary, boolean flagSecondary, int[] primaryIds, int priority, int[] secondaryIds) {
        this.options = options;
        this.flagPrimary = flagPrimary;
        this.flagSecondary = flagSecondary;
        this.primaryIds = primaryIds;
        this.priority = priority;
        this.secondaryIds = secondaryIds;
    }

    public final RouteOptions getOptions() {
        return options;
    }

    public int getPriority() {
        return priority;
    }

    public int[] getPrimaryIds() {
        return primaryIds;
    }

    public int[] getSecondaryIds() {
        return secondaryIds;
    }

    public boolean isPrimaryFlag() {
        return flagPrimary;
    }

    public boolean isSecondaryFlag() {
        return flagSecondary;
    }

    /**
     * The platform uses CREATOR to rebuild instances from a Parcel, so it has to read the same
     * field ids written below.
     */
    public static final Parcelable.Creator<RouteRequest> CREATOR = new RouteRequestCreator();

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned header position must be passed to finishObjectHeader after the last field
        // so the total size can be back-filled.
        int start = SafeParcelWriter.beginObjectHeader(out);
        // With writeNull false, a null options value or a null id array is left out of the parcel
        // rather than recorded as null.
        SafeParcelWriter.writeParcelable(out, 1, this.options, flags, false);
        SafeParcelWriter.writeBoolean(out, 2, this.isPrimaryFlag());
        SafeParcelWriter.writeBoolean(out, 3, this.isSecondaryFlag());
        SafeParcelWriter.writeIntArray(out, 4, this.getPrimaryIds(), false);
        SafeParcelWriter.writeInt(out, 5, this.getPriority());
        SafeParcelWriter.writeIntArray(out, 6, this.getSecondaryIds(), false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
