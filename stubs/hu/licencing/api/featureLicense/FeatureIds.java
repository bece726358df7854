// Stand-in for the maker's licensing library (hu.licencing.api.featureLicense.FeatureIds), which no
// registry serves. Written from the project's callers: only the members they use. The ids are the
// ones the app checks with SecureSharedPreferences.hasValidFeature.
package hu.licencing.api.featureLicense;

import android.util.Pair;

import java.util.ArrayList;

public class FeatureIds {

    public static ArrayList<Pair<String, Integer>> getAvailableFeatures() {
        ArrayList<Pair<String, Integer>> features = new ArrayList<>();
        features.add(new Pair<>("SHP prescription map import", 4));
        features.add(new Pair<>("Size and alignment in degrees", 5));
        features.add(new Pair<>("Custom ground texture", 6));
        features.add(new Pair<>("Advanced guidance modes", 7));
        return features;
    }
}
