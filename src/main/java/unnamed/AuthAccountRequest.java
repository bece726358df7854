/*
 * Carries an account, a sign-in account, a session id and a format version across a Parcel as
 * SafeParcel fields. writeToParcel writes all four inside one object header, with field ids 1 to
 * 4.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AuthAccountRequest extends AbstractParcelable {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR =
            new AuthAccountRequestCreator();
    public final int version;
    public final Account account;
    public final int sessionId;
    public final GoogleSignInAccount signInAccount;


    public AuthAccountRequest(int version, Account account, int sessionId,
                              GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    public AuthAccountRequest(Account account, int sessionId,
                              GoogleSignInAccount signInAccount) {
        // The three-argument form fixes the version at 2.
        this(2, account, sessionId, signInAccount);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header is opened before the fields and closed after them so that the recorded length
        // covers every field in between.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeParcelable(dest, 2, account, flags, false);
        SafeParcelWriter.writeInt(dest, 3, sessionId);
        SafeParcelWriter.writeParcelable(dest, 4, signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
