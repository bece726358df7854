/*
 * Exposes a static array holding the two values zzm.a and zzm.b, filled when the class loads.
 */
package unnamed;

import com.google.android.gms.common.zzi;
import com.google.android.gms.common.zzm;

public final class SignatureSets {
    public static final zzi[] signatures;

    static {
        signatures = new zzi[] {
                zzm.a,
                zzm.b
        };
    }
}
