/*
 * Moves BoundaryLocations rows, the latitude and longitude points tied to a boundary through
 * BoundaryTableId, between the local database and the sync layer via the shared DatabaseHandler.
 * Reads stream rows in groupSize batches to a DAOEvent callback. They return either every row
 * changed since a timestamp or all points of the requested boundaries. putBoundaryLocations
 * replaces each incoming boundary's whole point set and stamps the new rows with the device id.
 * The since-queries exclude that id, so received points are not read back out.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.sync.dtos.BoundaryLocationsDTO;

import java.util.ArrayList;
import java.util.List;

public class BoundaryLocationsDAO {

    public Context context;
    public BoundaryLocationsDAO(Context ctx) {
        this.context = ctx;
    }

    /**
     * Placeholder built from zeros only.
     */
    public static BoundaryLocationsDTO getDummy() {
        return new BoundaryLocationsDTO(0l, 0d, 0d, 0l, 0l);
    }

    /**
     * Same null-aware binders as in BoundaryDAO: a null boxed value is bound as SQL NULL.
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

    //get all BoundaryLocations rows modified after lastModification, excluding rows whose LastModification equals devId
    public void getAllBoundaryLocationsSince(long lastModification, long devId, int groupSize, DAOEvent event) throws CloudSyncException {
        List<BoundaryLocationsDTO> itemDTO = new ArrayList<>();
        DatabaseHandler handler= DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        String whereCause = "LastModification > " + String.valueOf(lastModification) + " AND LastModification != " + String.valueOf(devId);

        Cursor resultSet = database.query("BoundaryLocations", new String[]{"Id", "BoundaryTableId", "LastModification", "Latitude", "Longitude"}, whereCause, null, null, null, null, null);
        try {
            int itemCount = resultSet.getCount();
            int loadedItems = 0;
            while (resultSet.moveToNext()) {
                BoundaryLocationsDTO tmp = new BoundaryLocationsDTO();
                tmp.id = resultSet.getString(0);
                tmp.boundaryTableId = resultSet.getString(1);
                tmp.lastModification = resultSet.getLong(2);
                tmp.latitude = resultSet.getDouble(3);
                tmp.longitude = resultSet.getDouble(4);

                itemDTO.add(tmp);

                loadedItems++;
                // Batches every groupSize rows plus the final row. With 7 rows and groupSize 3,
                // the callback gets 3 at about 0.43, 3 at about 0.86 and 1 at 1.0. No rows means
                // no callback.
                if ((loadedItems % groupSize) == 0 || resultSet.isLast()) {
                    double progress = (double) loadedItems / (double) itemCount;

                    event.onEvent(itemDTO, progress);
                    // A fresh list each time, so the callback may keep what it received.
                    itemDTO = new ArrayList<BoundaryLocationsDTO>();
                }
            }
        } finally {
            resultSet.close();
            handler.releaseDatabase();
        }
    }


    //get the BoundaryLocations rows of each requested boundary, in groups of groupSize
    public void getRequestedBoundaryLocationsByBoundaryIDs(List<Long> requestedBoundaryIds, int groupSize, DAOEvent event) throws CloudSyncException {
        List<BoundaryLocationsDTO> itemDTO = new ArrayList<>();
        DatabaseHandler handler= DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        Cursor resultSet=null;
        try {
            // Each id runs its own query, so an empty id list delivers nothing and a boundary with
            // no points produces no callback.
            for( Long rbid : requestedBoundaryIds) {
                String whereCause = "BoundaryTableId = " + rbid ;

                resultSet = database.query("BoundaryLocations", new String[]{"Id", "BoundaryTableId", "LastModification", "Latitude", "Longitude"}, whereCause, null, null, null, null, null);

                // itemCount and loadedItems restart per boundary, so progress reaches 1.0 once per
                // boundary and a batch never mixes points of two boundaries.
                int itemCount = resultSet.getCount();
                int loadedItems = 0;
                while (resultSet.moveToNext()) {
                    BoundaryLocationsDTO tmp = new BoundaryLocationsDTO();
                    tmp.id = resultSet.getString(0);
                    tmp.boundaryTableId = resultSet.getString(1);
                    tmp.lastModification = resultSet.getLong(2);
                    tmp.latitude = resultSet.getDouble(3);
                    tmp.longitude = resultSet.getDouble(4);

                    itemDTO.add(tmp);

                    loadedItems++;
                    if ((loadedItems % groupSize) == 0 || resultSet.isLast()) {
                        double progress = (double) loadedItems / (double) itemCount;

                        event.onEvent(itemDTO, progress);
                        itemDTO = new ArrayList<BoundaryLocationsDTO>();
                    }
                }

                    // Closed before the next query reuses the variable; the finally block closes
                    // only a cursor still open after an exception.
                    resultSet.close();


            }
        } finally {
            if (resultSet != null && !resultSet.isClosed())
                resultSet.close();
            handler.releaseDatabase();
        }
    }



    //count the BoundaryLocations rows modified after lastModification, excluding rows whose LastModification equals devId
    public long getCount(long lastModification, long devId) {
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();

        // No IsDeleted filter applies, so this counts exactly the rows
        // getAllBoundaryLocationsSince reads, unlike BoundaryDAO.getCount.
        Cursor resultSet = database.rawQuery("select COUNT(*) from BoundaryLocations WHERE LastModification > " + String.valueOf(lastModification) + " AND LastModification != " + String.valueOf(devId), null);
        long count = 0;
        while (resultSet.moveToNext()) {
            count = resultSet.getLong(0);
        }
        resultSet.close();
        handler.releaseDatabase();

        return count;
    }


    /**
     * Runs in one transaction, so the deletes and inserts commit together, or all roll back if a
     * statement throws. Item LastModification values are ignored in favour of devId. Returns how
     * many inserts changed a row; deletions are only logged.
     */
    public long putBoundaryLocations(BoundaryLocationsDTO[] items, long devId) {
        DatabaseHandler handler = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = handler.openDatabase();
        long affectedRows = 0;

        database.beginTransaction();
        try {
            SQLiteStatement sqlDeleteBoundaryLocations = database.compileStatement("DELETE FROM BoundaryLocations WHERE BoundaryTableId = ?");

            SQLiteStatement sqlInsertStatement = database.compileStatement("insert into BoundaryLocations (Id,BoundaryTableId,LastModification,Latitude,Longitude) select ?,?,?,?,? ");
            List<String> modifiedBoundaries = new ArrayList<String>();
            int rowsDeleted=0;
            for (BoundaryLocationsDTO item : items) {
                // The first item of each boundary wipes that boundary's stored points, and later
                // items of the same boundary skip the delete. Items for boundaries A, A, B give
                // two deletes and three inserts, so the incoming set replaces the old one instead
                // of merging. Boundaries absent from items keep their points.
                if( !modifiedBoundaries.contains(item.boundaryTableId))
                {
                    sqlDeleteBoundaryLocations.clearBindings();
                    bindString(sqlDeleteBoundaryLocations, 1, item.boundaryTableId);
                    rowsDeleted+=sqlDeleteBoundaryLocations.executeUpdateDelete();
                    modifiedBoundaries.add(item.boundaryTableId);
                }
                sqlInsertStatement.clearBindings();

                bindString(sqlInsertStatement, 1, item.id);
                bindString(sqlInsertStatement, 2, item.boundaryTableId);
                bindLong(sqlInsertStatement, 3, devId);
                bindDouble(sqlInsertStatement, 4, item.latitude);
                bindDouble(sqlInsertStatement, 5, item.longitude);

                long response = sqlInsertStatement.executeUpdateDelete();

                if (response != 0)
                    affectedRows++;
            }
            // The list is non-empty exactly when items was, since every item's boundary is added
            // on first sight.
            if (!modifiedBoundaries.isEmpty()) {
                FileLog.d("BoundaryLocDAO", "putBoundaryLocations - update - remove - affectedRows: " + rowsDeleted + ", removed boundaries: " + modifiedBoundaries.size());
                FileLog.d("BoundaryLocDAO", "putBoundaryLocations - update - insert - affectedRows: " + affectedRows);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            handler.releaseDatabase();
        }

        return affectedRows;
    }
}
