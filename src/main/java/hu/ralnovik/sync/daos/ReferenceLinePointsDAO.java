/*
 * Reads and writes the SQLite ReferenceLinePoints table for sync, and maps each row to a
 * ReferenceLinePointsDTO by column position. Rows changed after a timestamp, or all rows of given
 * line IDs, are streamed in batches to a DAOEvent handler. getCount counts the timestamp-selected
 * rows using the same filter. putReferenceLinePoints writes incoming DTOs in one transaction,
 * stamps each with a given modification time and skips any row whose stored copy is at least as
 * new.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.dtos.ReferenceLinePointsDTO;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLinePointsDAO {

    //region Public fields

    public Context context;

    //endregion

    //region Constructor
    public ReferenceLinePointsDAO(Context context){
        this.context=context;
    }

    //endregion

    //region Public methods

    public static ReferenceLinePointsDTO getDummy(){
        // Returns a new DTO with empty strings and zero numbers.
        return new ReferenceLinePointsDTO("",0.0,0.0,0L,"",0L);
    }

    /**
     * A null Double would throw when unboxed, so null is bound as SQL NULL instead. bindLong and
     * bindString below follow the same rule.
     */
    public void bindDouble(SQLiteStatement stmt, int pos, Double value){
        if (value != null) {
            stmt.bindDouble(pos, (double) value);
        } else {
            stmt.bindNull(pos);
        }
    }

    public void bindLong(SQLiteStatement stmt, int pos, Long value){
        if (value != null) {
            stmt.bindLong(pos, (long) value);
        } else {
            stmt.bindNull(pos);
        }
    }

    public void bindString(SQLiteStatement stmt, int pos, String value){
        if (value != null) {
            stmt.bindString(pos, value);
        } else {
            stmt.bindNull(pos);
        }
    }

    /**
     * Streams rows whose LastModification is above jobReferenceLinePointsUpdate and not equal to
     * entityServerID to daoEvent, in lists of at most beforePushBatchSize, with progress = rows
     * sent / total. beforePushBatchSize must be positive, because zero makes the modulo throw
     * ArithmeticException.
     */
    public void getAllReferenceLinePointsSince(long jobReferenceLinePointsUpdate, long entityServerID, int beforePushBatchSize, DAOEvent daoEvent) throws CloudSyncException {

        //Select data from database
        List<ReferenceLinePointsDTO> items = new ArrayList<>();
        DatabaseHandler instance = DatabaseHandler.getInstance(this.context);
        SQLiteDatabase database = instance.openDatabase();
        // getCount uses the same filter, so change both together.
        String whereClause = "LastModification > " + String.valueOf(jobReferenceLinePointsUpdate) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.query(
                "ReferenceLinePoints", new String[]{
                        "Id",
                        "LastModification",
                        "Latitude",
                        "Longitude",
                        "LineId",
                        "PointType",
                },
                whereClause,
                null, null, null, null, null);
        int itemCounter = 0;
        try {
            int count = cursor.getCount();

            //Loop the selected data
            while (cursor.moveToNext()) {

                //Convert selected database records to DTOs
                ReferenceLinePointsDTO item = new ReferenceLinePointsDTO();
                // Indexes 0–5 follow the column array order above.
                item.id=cursor.getString(0);
                item.lastModification=cursor.getLong(1);
                item.latitude=cursor.getDouble(2);
                item.longitude=cursor.getDouble(3);
                item.lineId=cursor.getString(4);
                item.pointType=cursor.getLong(5);
                items.add(item);

                //Count process item
                itemCounter++;

                //Send data for processing if loop are finished or the batch size is reached
                if (itemCounter % beforePushBatchSize == 0 || cursor.isLast()){
                    // Example with 7 rows and a batch size of 3: calls happen at 3 (0.43), 6
                    // (0.86) and 7 (isLast, 1.0).
                    daoEvent.onEvent(items, (double)itemCounter / (double)count);
                    items = new ArrayList<>();
                }
            }
        }
        finally {
            // Runs even when onEvent throws CloudSyncException, so the cursor is closed and the
            // database released.
            cursor.close();
            instance.releaseDatabase();
        }
    }

    /**
     * COUNT(*) yields one row, so count is set once, to the number of rows the streaming method
     * would send.
     */
    public long getCount(long jobReferenceLinePointsUpdate, long entityServerID){
        long count = 0;
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        String whereClause = "select COUNT(*) from ReferenceLinePoints WHERE LastModification > " + String.valueOf(jobReferenceLinePointsUpdate) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.rawQuery(whereClause,null);

        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        instance.releaseDatabase();
        return  count;
    }

    /**
     * Queries each line ID separately and streams its points in batches. Counter and total reset
     * per line, so progress goes from 0 to 1 for each line, and a line with no points sends
     * nothing.
     */
    public void getRequestedReferenceLinePointsByLineIDs(List<Long> lineIds, int beforePushBatchSize, DAOEvent daoEvent) throws CloudSyncException {

        List<ReferenceLinePointsDTO> items = new ArrayList<>();

        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(this.context);
        SQLiteDatabase database = instance.openDatabase();
        int itemCounter = 0;
        Cursor cursor = null;
        try {
            for (Long lineID:lineIds) {
                String whereClause = "LineId = " + lineID;
                cursor = database.query(
                        "ReferenceLinePoints", new String[]{
                                "Id",
                                "LastModification",
                                "Latitude",
                                "Longitude",
                                "LineId",
                                "PointType",
                        },
                        whereClause,
                        null, null, null, null, null);

                int count = cursor.getCount();
                // Resetting here keeps progress and batch boundaries local to the current line.
                itemCounter = 0;

                //Loop the selected data
                items = new ArrayList<>();
                while (cursor.moveToNext()) {

                    //Convert selected database records to DTOs
                    ReferenceLinePointsDTO item = new ReferenceLinePointsDTO();
                    item.id = cursor.getString(0);
                    item.lastModification = cursor.getLong(1);
                    item.latitude = cursor.getDouble(2);
                    item.longitude = cursor.getDouble(3);
                    item.lineId = cursor.getString(4);
                    item.pointType = cursor.getLong(5);
                    items.add(item);

                    //Count process item
                    itemCounter++;

                    //Send data for processing if loop are finished or the batch size is reached
                    if (itemCounter % beforePushBatchSize == 0 || cursor.isLast()) {
                        daoEvent.onEvent(items, (double) itemCounter / (double) count);
                        items = new ArrayList<>();
                    }
                }
                // Closes each line's cursor before the next query replaces the variable.
                cursor.close();
            }
        }
        finally {
            // Only a cursor left open by an exception can still be open here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            instance.releaseDatabase();
        }
    }

    /**
     * Writes all DTOs in one transaction and returns the number of rows actually written. An
     * exception skips setTransactionSuccessful, so the whole call is rolled back and the exception
     * propagates.
     */
    public long putReferenceLinePoints(ReferenceLinePointsDTO[] data, long modification_time) {
    long counter = 0;
    DatabaseHandler db_handler = DatabaseHandler.getInstance(this.context);
    SQLiteDatabase db = db_handler.openDatabase();
    SQLiteStatement stmt = null;
    db.beginTransaction();
    try {
        // The insert or replace runs only if no stored row with the same Id has LastModification
        // >= modification_time. For example, with a stored value of 300, a modification_time of
        // 300 skips the item and 301 replaces it.
        String sql = "insert or replace into ReferenceLinePoints (Id,LastModification,Latitude,Longitude,LineId,PointType) select ?,?,?,?,?,?  where not exists (select Id from ReferenceLinePoints where Id = ? and LastModification >= ?)";
        stmt = db.compileStatement(sql);
        for (ReferenceLinePointsDTO item : data) {
            stmt.clearBindings();
            bindString(stmt, 1, item.id);//Id
            // The stored LastModification is modification_time, not the DTO's value.
            bindLong(stmt, 2, modification_time);//LastModification
            bindDouble(stmt, 3, item.latitude);//Latitude
            bindDouble(stmt, 4, item.longitude);//Longitude
            bindString(stmt, 5, item.lineId);//LineId
            bindLong(stmt, 6, item.pointType);//PointType
            // Parameters 7 and 8 feed the NOT EXISTS guard.
            bindString(stmt, 7, item.id);
            bindLong(stmt, 8, modification_time);

            // Items the guard skipped return 0 and are not counted.
            if (stmt.executeUpdateDelete() != 0) {
                counter++;
            }
        }
        db.setTransactionSuccessful();
    } finally {
        if (stmt != null) {
            stmt.close();
        }
        db.endTransaction();
        db_handler.releaseDatabase();
    }
    return counter;
}

    //endregion
}
