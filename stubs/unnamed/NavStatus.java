// Stand-in for the gnu.nmea library (a named status flag of a sentence), written from the app's
// callers only.
package unnamed;

/**
 * A yes/no status with its name, e.g. whether the data is "Active".
 */
public class NavStatus {

    public final boolean value;
    public final String name;

    public NavStatus(boolean value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
