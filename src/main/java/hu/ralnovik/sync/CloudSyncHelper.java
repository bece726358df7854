/*
 * Reads and writes the local sync timestamp kept in the DBInfo table through the shared
 * DatabaseHandler. Each method pairs openDatabase with releaseDatabase in a finally block, so the
 * handle is returned even when the query or write fails.
 */
package hu.ralnovik.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;

public class CloudSyncHelper {

    public static long getLocalDBTime() {
        DatabaseHandler handler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
        SQLiteDatabase database = handler.openDatabase();

        Cursor resultSet = database.rawQuery("SELECT Time from DBInfo", null);
        try {
            // Only the first row's Time is read, and an empty table falls through to the 0
            // returned below.
            if (resultSet != null && resultSet.moveToNext()) {
                return resultSet.getLong(0);
            }
        } finally {
            resultSet.close();
            handler.releaseDatabase();
        }
        return 0;
    }

    public static void updateLocalDBTime(Long lastModificationInSync) {

        // Any failure is printed and swallowed, so callers get no signal that the timestamp was
        // not stored.
        try {
            SQLiteDatabase database = DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("Time", lastModificationInSync);
            contentValues.put("Id", 0); //set Id to 0, because we need every time only the last modification
            contentValues.put("DevId", DatabaseHandler.getInstance(BaseApplication.getAppContext()).getDevId());
            database.replace("DBInfo", null, contentValues);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }
}
