// Stand-in for the gnu.nmea library (UTC time of a sentence), written from the app's callers only.
package unnamed;

import java.util.Locale;

/**
 * A UTC time of day given as "hhmmss[.sss]"; an empty field gives midnight.
 */
public class UtcTime {

    /** Milliseconds after UTC midnight. */
    public final long millis;

    public UtcTime(String time) {
        if (time.isEmpty()) {
            millis = 0;
        } else {
            int hours = Integer.parseInt(time.substring(0, 2));
            int minutes = Integer.parseInt(time.substring(2, 4));
            double seconds = Double.parseDouble(time.substring(4));
            millis = (hours * 3600L + minutes * 60L) * 1000L + Math.round(seconds * 1000);
        }
    }

    /** Milliseconds after UTC midnight. */
    public long getTime() {
        return millis;
    }

    /** As "hh:mm:ss.sss". */
    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60,
                millis / 1000 % 60, millis % 1000);
    }
}
