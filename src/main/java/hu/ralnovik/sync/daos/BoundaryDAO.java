/*
 * Moves Boundary rows between the local SQLite database and the sync layer through the shared
 * DatabaseHandler, opening it at the start of each method and releasing it at the end. Outgoing
 * rows are read in batches and handed to a DAOEvent callback. putBoundaries stores rows received
 * from sync with LastModification set to the device id. The since-queries exclude rows whose
 * LastModification equals that id, so received rows are not read back out. A separate query counts
 * the location rows of each non-deleted boundary.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.dtos.BoundaryDTO;
import hu.ralnovik.sync.dtos.CheckSyncBoundaryDTO;

import java.util.ArrayList;
import java.util.List;

public class BoundaryDAO {
    public Context context;

    public BoundaryDAO(Context ctx) {
        this.context = ctx;
    }

    /**
     * Placeholder built only from empty strings and zeros.
     */
    public static BoundaryDTO getDummy() {
        return new BoundaryDTO("", "", 0d, 0d, "", 0d, 0d, 0l, 0l, "");
    }

    /**
     * The bind helpers turn a null boxed value into SQL NULL, since the primitive SQLiteStatement
     * binders cannot take null.
     */
    public void bindDouble(SQLiteStatement statement, int position, Double value) {
        if (value != null)
            statement.bindDouble(position, value.doubleValue());
        else
            statement.bindNull(position);
    }
    public void bindLong(SQLiteStatement statement, int position, Long value) {
        if (value != null)
            statement.bindLong(position, value.longValue());
        else
            statement.bindNull(position);
    }
    public void bindString(SQLiteStatement statement, int position, String value) {
        if (value != null)
            statement.bindString(position, value);
        else
            statement.bindNull(position);
    }

    //get all Boundary rows modified after lastModification, excluding rows whose LastModification equals devId
    public void getAllBoundarySince(long lastModification, long devId, int groupSize, DAOEvent event) throws CloudSyncException {
        List<BoundaryDTO> itemDTO = new ArrayList<>();
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        // Rows stamped with devId by putBoundaries fail the second test. Deleted rows are still
        // included here, unlike in getCount.
        String whereCause = "LastModification > " + String.valueOf(lastModification) + " AND LastModification != " + String.valueOf(devId);

        Cursor resultSet = database.query("Boundary", new String[]{"Address", "Area", "Comment", "Id", "InitialLatitude", "InitialLongitude", "IsDeleted", "LastModification", "Path", "Uuid"}, whereCause, null, null, null, null, null);
        try {
            int itemCount = resultSet.getCount();
            int loadedItems = 0;
            while (resultSet.moveToNext()) {
                BoundaryDTO tmp = new BoundaryDTO();
                tmp.address = resultSet.getString(0);
                tmp.area = resultSet.getDouble(1);
                tmp.comment = resultSet.getString(2);
                tmp.id = resultSet.getString(3);
                tmp.initialLatitude = resultSet.getDouble(4);
                tmp.initialLongitude = resultSet.getDouble(5);
                tmp.isDeleted = resultSet.getLong(6);
                tmp.lastModification = resultSet.getLong(7);
                tmp.path = resultSet.getDouble(8);
                tmp.uuid = resultSet.getString(9);

                itemDTO.add(tmp);

                loadedItems++;
                // A batch is delivered every groupSize rows and at the last row. With 250 rows and
                // groupSize 100, the callback gets 100 items at progress 0.4, 100 at 0.8 and 50 at
                // 1.0. No rows means no callback, and a groupSize of 0 makes the modulo throw
                // ArithmeticException.
                if ((loadedItems % groupSize) == 0 || resultSet.isLast()) {
                    double progress = (double) loadedItems / (double) itemCount;

                    event.onEvent(itemDTO, progress);
                    // A new list is started rather than the old one cleared, so the callback may
                    // keep the list it received.
                    itemDTO = new ArrayList<BoundaryDTO>();
                }
            }
        } finally {
            // Also runs when the callback throws CloudSyncException, so the cursor and database
            // handle are returned.
            resultSet.close();
            handler.releaseDatabase();
        }
    }

    /**
     * Counts location rows per non-deleted boundary via the inner join, so a boundary with no
     * locations produces no entry. The Id is read as a long and returned as its decimal string.
     */
    public List<CheckSyncBoundaryDTO> getCheckSyncBoundaryDTOs() {
        ArrayList<CheckSyncBoundaryDTO> result =new ArrayList<CheckSyncBoundaryDTO>();
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        try {
            Cursor resultSet = database.rawQuery("SELECT id , COUNT(id) AS 'count' FROM(SELECT Boundary.Id FROM Boundary INNER JOIN BoundaryLocations ON Boundary.Id = BoundaryLocations.BoundaryTableId AND Boundary.IsDeleted = 0) AS T GROUP BY id;" , null);
            while (resultSet.moveToNext()) {
                CheckSyncBoundaryDTO boundary= new CheckSyncBoundaryDTO();
                boundary.count = resultSet.getLong(1);
                boundary.id= String.valueOf(resultSet.getLong(0));
                result.add(boundary);
            }
            resultSet.close();
        } finally {
            handler.releaseDatabase();
        }
        return result;
    }

    //count the not deleted Boundary rows modified after lastModification, excluding rows whose LastModification equals devId
    public long getCount(long lastModification, long devId) {
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        // Adds IsDeleted = 0 to the since-filter, so the count can be lower than the number of
        // rows getAllBoundarySince delivers.
        Cursor resultSet = database.rawQuery("select COUNT(*) from Boundary WHERE LastModification > " + String.valueOf(lastModification) + " AND LastModification != " + String.valueOf(devId) + " AND IsDeleted = 0", null);
        long count = 0;
        while (resultSet.moveToNext()) {
            count = resultSet.getLong(0);
        }
        resultSet.close();
        DatabaseHandler.getInstance(context).releaseDatabase();

        return count;
    }

    /**
     * Upserts every item in one transaction, so the writes commit together, or none do if a
     * statement throws. The stored LastModification is devId, not item.lastModification. Returns
     * how many items changed a row.
     */
    public long putBoundaries(BoundaryDTO[] items, long devId) {
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();
        long affectedRows = 0;

        database.beginTransaction();
        try {

            // The NOT EXISTS guard skips an item when the table already holds that Id with
            // LastModification of at least devId. With devId 5, an existing row stamped 7 keeps
            // its data while one stamped 3 is replaced.
            SQLiteStatement sqlStatement = database.compileStatement("insert or replace into Boundary (Address,Area,Comment,Id,InitialLatitude,InitialLongitude,IsDeleted,LastModification,Path,Uuid) select ?,?,?,?,?,?,?,?,?,?  where not exists (select Id from Boundary where Id = ? and LastModification >= ?)");

            for (BoundaryDTO item : items) {
                sqlStatement.clearBindings();

                bindString(sqlStatement, 1, item.address);
                bindDouble(sqlStatement, 2, item.area);
                bindString(sqlStatement, 3, item.comment);
                bindString(sqlStatement, 4, item.id);
                bindDouble(sqlStatement, 5, item.initialLatitude);
                bindDouble(sqlStatement, 6, item.initialLongitude);
                bindLong(sqlStatement, 7, item.isDeleted);
                bindLong(sqlStatement, 8, devId);
                bindDouble(sqlStatement, 9, item.path);
                bindString(sqlStatement, 10, item.uuid);
                // Parameters 11 and 12 feed the NOT EXISTS guard and must carry the same Id and
                // stamp bound at 4 and 8.
                bindString(sqlStatement, 11, item.id);
                bindLong(sqlStatement, 12, devId);

                long response = sqlStatement.executeUpdateDelete();

                if (response != 0)
                    affectedRows++;
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            handler.releaseDatabase();
        }

        return affectedRows;
    }


}
