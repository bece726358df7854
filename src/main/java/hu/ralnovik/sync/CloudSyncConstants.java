/*
 * Fixed sync values: two server addresses, three upload transaction names and six table names.
 */
package hu.ralnovik.sync;

public class CloudSyncConstants {

    // URL of the HTTP server
    public static final String DEV_URL = "http://192.168.0.27:3000/";
    public static final String BASE_URL = "https://api.farmsync.example:3001/";
    /**
     * Each transaction groups a parent table with its location or point table.
     */
    public static final String[] TRANSACTION_NAMES = {"Boundaries", "Jobs", "ReferenceLines"};
    public static final String[] TABLE_NAMES = {"Boundary", "Jobs", "ReferenceLines", "BoundaryLocations",
            "JobLocations", "ReferenceLinePoints"};
}
