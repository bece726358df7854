// Stand-in for the maker's licensing library (hu.licencing.api.featureLicense.SecureSharedPreferences),
// which no registry serves. Written from the project's callers: only the members they use.
// Licences reach it only from the maker's licence server, which refuses every activation here
// (see FeatureLicenseChecker), so no licence is stored and every feature stays locked.
package hu.licencing.api.featureLicense;

import java.util.HashMap;
import java.util.Map;

public class SecureSharedPreferences {

    private static SecureSharedPreferences instance;

    private final Map<Integer, String> featureCodes = new HashMap<>();
    private String activationCode = "";

    public static synchronized SecureSharedPreferences getInstance() {
        if (instance == null) {
            instance = new SecureSharedPreferences();
        }
        return instance;
    }

    public synchronized boolean hasValidFeature(int featureId) {
        return featureCodes.containsKey(featureId);
    }

    public synchronized String getFeatureCode(int featureId) {
        String code = featureCodes.get(featureId);
        return code == null ? "" : code;
    }

    public synchronized String getActivationCode() {
        return activationCode;
    }
}
