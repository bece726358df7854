/*
 * Holds one location fix as a job list item: coordinates, altitude, accuracy, a name, the provider
 * label and the raw Location samples, with the platform passed to the inherited setAddress. Fields
 * start at 0, an empty name, provider "-" and an empty list, and the getters and setters read and
 * replace them directly.
 */
package unnamed;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GpsFix extends JobListItem{
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;
    public double accuracy = 0;

    public String name = "";

    public List<Location> locations = new ArrayList<Location>();
    public String provider = "-";

    public GpsFix() {
        this.selected = false;
    }

    /**
     * Each boxed Double is unboxed on assignment, so passing null for any of them throws
     * NullPointerException.
     */
    public GpsFix(String name, String platform, Double latitude, Double altitude, Double longitude, Double accuracy, boolean selected, List<Location> locations, String provider) {
        this.name = name;
        setAddress(platform);
        this.latitude = latitude;
        this.accuracy = altitude;
        this.longitude = longitude;
        this.altitude = accuracy;
        this.selected = selected;
        this.locations = locations;
        this.provider = provider;

    }
    /**
     * Leaves name as the empty string and locations as the empty list from the field initializers.
     */
    public GpsFix(String platform, double latitude, double altitude, double accuracy, double longitude, String gps, boolean selected) {
        setAddress(platform);
        this.latitude = latitude;
        this.accuracy = altitude;
        this.longitude = longitude;
        this.altitude = accuracy;
        this.selected = selected;
        this.provider = gps;

    }

    public double getLatitude() {
        return latitude;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public String getProvider() {
        return provider;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getName() {
        return name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * The list is stored by reference, so later changes by the caller show through getLocations.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setName(String name) {
        this.name = name;
    }
}
