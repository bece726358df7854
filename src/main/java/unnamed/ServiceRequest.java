/*
 * Parcelable set of request parameters: version and session ids, client version, package name, an
 * account or account-accessor binder, scopes, extras, feature lists, flags and a token. The full
 * constructor sets every field and derives the account from the binder when the version is below
 * 2. The two-argument constructor fixes version 6 and sets authRequired. CREATOR and writeToParcel
 * both rely on zzm.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AccountAccessor;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.zzm;

public class ServiceRequest extends AbstractParcelable {
    public static final Parcelable.Creator<ServiceRequest> CREATOR = new zzm();
    public final int version;
    public int clientVersion;
    public final int sessionId;
    public String packageName;
    public Account account;
    public String token;
    public IBinder callerBinder;
    public Scope[] scopes;
    public Bundle extras;
    public FeatureDescriptor[] features;
    public FeatureDescriptor[] requiredFeatures;
    public boolean authRequired;
    public int flags;
    public boolean useDefaultAccount;

    public ServiceRequest(int version, int sessionId, int clientVersion, String packageName, IBinder callerBinder, Scope[] scopes, Bundle extras, Account account, FeatureDescriptor[] features, FeatureDescriptor[] requiredFeatures, boolean authRequired, int flags, boolean useDefaultAccount, String token) {
        this.version = version;
        this.sessionId = sessionId;
        this.clientVersion = clientVersion;
        if ("com.google.android.gms".equals(packageName)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = packageName;
        }
        // Older versions pass an account accessor binder instead of the account itself.
        if (version < 2) {
            // In this branch callerBinder stays null and the account argument is ignored. The
            // account comes from the binder through AccountAccessor, or is null when no binder is
            // given.
            this.account = callerBinder != null ? AccountAccessor.getAccountBinderSafe(IAccountAccessor.Stub.asInterface(callerBinder)) : null;
        } else {
            this.callerBinder = callerBinder;
            this.account = account;
        }

        this.scopes = scopes;
        this.extras = extras;
        this.features = features;
        this.requiredFeatures = requiredFeatures;
        this.authRequired = authRequired;
        this.flags = flags;
        this.useDefaultAccount = useDefaultAccount;
        this.token = token;
    }

    /**
     * The client version comes from GOOGLE_PLAY_SERVICES_VERSION_CODE. The package name, account,
     * scopes, extras, features, flags and other unset fields keep the Java defaults of null, 0 or
     * false.
     */
    public ServiceRequest(int sessionId, String token) {
        this.version = 6;
        this.clientVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        this.sessionId = sessionId;
        this.authRequired = true;
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writing is left entirely to zzm.zza, the same type used for CREATOR.
        zzm.zza(this, dest, flags);
    }
}
