/*
 * Parcelable holding a version number, a ConnectionResult and an AccountResolveResponse in final
 * fields set once by the constructor, with getters for the latter two. writeToParcel writes them
 * as SafeParcel fields 1, 2 and 3 inside one object header, and CREATOR, a
 * ResolutionResultCreator, is the reading side.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolutionResult extends AbstractParcelable {
    public static final Parcelable.Creator<ResolutionResult> CREATOR = new ResolutionResultCreator();
    public final int version;
    public final ConnectionResult connectionResult;
    public final AccountResolveResponse resolveAccountResponse;

    public ResolutionResult(int version, ConnectionResult connectionResult, AccountResolveResponse resolveAccountResponse) {
        this.version = version;
        this.connectionResult = connectionResult;
        this.resolveAccountResponse = resolveAccountResponse;
    }


    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }


    public final AccountResolveResponse getResolveAccountResponse() {
        return this.resolveAccountResponse;
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned here has to be passed to finishObjectHeader, so the header's
        // recorded size spans exactly the three fields written between the two calls.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        SafeParcelWriter.writeParcelable(dest, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.resolveAccountResponse, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
