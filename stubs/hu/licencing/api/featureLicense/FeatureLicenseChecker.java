// Stand-in for the maker's licensing library (hu.licencing.api.featureLicense.FeatureLicenseChecker),
// which no registry serves. Written from the project's callers: only the members they use.
// The maker's licence server is not reachable from here, so this stand-in's server refuses every
// activation (responseCode 1, server error) and loads no licence.
package hu.licencing.api.featureLicense;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.IHttpsCallback;

public class FeatureLicenseChecker {

    private final Context context;
    private final SecureSharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FeatureLicenseChecker(Context context, SecureSharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Answers later, on the main thread, as a server reply would.
     */
    public void activateFeature(String code, Integer featureId, final IHttpsCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse("{\"success\":false,\"responseCode\":1}");
            }
        });
    }

    /**
     * The server gives no licence, so the stored licences stay as they are; the callback is
     * notified once loading is over.
     */
    public void loadLicenseAndNotify(Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }
}
