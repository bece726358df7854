/*
 * Holds a version code, a min and max version and a scope array, and writes them to a Parcel in
 * the SafeParcel format under field ids 1 to 4, in declaration order; CREATOR is the
 * Parcelable.Creator the platform uses to rebuild instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AuthorizationInfo extends AbstractParcelable {

    public final int versionCode;
    public final int minVersion;
    public final int maxVersion;
    @Deprecated
    public final Scope[] scopes;

    public AuthorizationInfo(int versionCode, int minVersion, int maxVersion, Scope[] scopes) {

        this.versionCode = versionCode;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.scopes = scopes;
    }

    /**
     * Creator for AuthorizationInfo.
     */
    public static final Parcelable.Creator<AuthorizationInfo> CREATOR = new ServiceCreator();

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // beginObjectHeader reserves a header and returns its position, and finishObjectHeader
        // back-fills the size at the end, so every field write must sit between the two calls.
        int beginHeader = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.versionCode);
        SafeParcelWriter.writeInt(out, 2, this.minVersion);
        SafeParcelWriter.writeInt(out, 3, this.maxVersion);
        // With writeNull false, a null scopes array is left out of the parcel rather than written
        // as an explicit null.
        SafeParcelWriter.writeTypedArray(out, 4, this.scopes, flags, false);
        SafeParcelWriter.finishObjectHeader(out, beginHeader);
    }

}
