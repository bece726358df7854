/*
 * Reads and writes rows of the SQLite JobLocations table for sync, and maps each row to a
 * JobLocationsDTO by column position. Outgoing rows are either streamed in batches to a DAOEvent
 * handler or returned as one page. The streamed rows are selected either by a change timestamp or
 * by job IDs. getCount applies the same timestamp filter as the streaming query. putJobLocations
 * writes incoming DTOs, stamps them with a given modification time and skips any row whose stored
 * copy is at least as new.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.dtos.JobLocationsDTO;

import java.util.ArrayList;
import java.util.List;

public class JobLocationsDAO {

    //region Public fields

    public Context context;

    //endregion

    //region Constructor
    public JobLocationsDAO(Context context){
     this.context=context;
    }

    //endregion

    //region Public methods

    public static JobLocationsDTO getDummy(){
        // Returns a new all-zero DTO on each call and does not touch the database.
        return new JobLocationsDTO(0L,0,0.0, 0L, 0L, 0.0,0L, 0,0);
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
     * Streams every row whose LastModification is above joblocationsLastUpdate and not equal to
     * entityServerID to daoEvent, in lists of at most beforePushBatchSize. beforePushBatchSize
     * must be positive, because zero makes the modulo below throw ArithmeticException. If onEvent
     * throws CloudSyncException, the loop stops and the finally block still closes the cursor and
     * releases the database.
     */
    public void getAllJobLocationsSince(long joblocationsLastUpdate, long entityServerID, int beforePushBatchSize, DAOEvent daoEvent) throws CloudSyncException {

        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        // getCount uses this exact filter text, so change both together to keep the counts
        // matching.
        String whereClause = "LastModification > " + String.valueOf(joblocationsLastUpdate) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.query(
                "JobLocations",
                new String[]{
                        "Id",
                        "IsLineOn",
                        "JobId",
                        "LastModification",
                        "Latitude",
                        "Longitude",
                        "SectionNumber",
                        "Sections",
                        "TimeStamp",
                },
                whereClause,
                null,null,null,null,null);
        int itemCounter = 0;
        try {

            List<JobLocationsDTO> items = new ArrayList<>();
            // This is the progress denominator. An empty result never enters the loop, so no
            // division happens and no callback is made.
            int count = cursor.getCount();

            //Loop the selected data
            while (cursor.moveToNext()) {

            //Convert selected database records to DTOs
                JobLocationsDTO item = new JobLocationsDTO();
                // Cursor indexes 0–8 follow the column array above, so reordering one side
                // requires changing the other.
                item.id= cursor.getString(0);
                item.isLineOn= cursor.getInt(1);
                item.jobId= cursor.getString(2);
                item.lastModification= cursor.getLong(3);
                item.latitude= cursor.getDouble(4);
                item.longitude= cursor.getDouble(5);
                item.sectionNumber= cursor.getInt(6);
                item.sections= cursor.getInt(7);
                item.timeStamp= cursor.getLong(8);
                items.add(item);

            //Count process item
                itemCounter++;

            //Send data for processing if loop are finished or the batch size is reached
                if (itemCounter % beforePushBatchSize == 0 || cursor.isLast()){
                    // Example with 250 rows and a batch size of 100: calls happen at 100 (0.4),
                    // 200 (0.8) and 250 (isLast, 1.0). When the last row falls on a batch
                    // boundary, only one call is made.
                    daoEvent.onEvent(items, (double)itemCounter / (double)count);
                    // A new list is created instead of clearing the old one, so the list already
                    // passed to the handler is not changed afterwards.
                    items = new ArrayList<>();
                }
            }
        }
        finally {
            cursor.close();
            instance.releaseDatabase();
        }
    }

    /**
     * Returns one page of rows with LastModification above joblocationsLastUpdate. Unlike the
     * streaming overload, it does not exclude entityServerID.
     */
    public List<JobLocationsDTO> getAllJobLocationsSince(long joblocationsLastUpdate, long pageSize, long offset){
        List<JobLocationsDTO> data=new ArrayList<>();
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();

        // The subquery skips offset matching rowids and then takes pageSize of them. For example,
        // pageSize 50 and offset 100 select the 101st to 150th matches.
        String whereClause = "rowid in (select rowid from JobLocations WHERE LastModification > " + String.valueOf(joblocationsLastUpdate) + " limit " + pageSize + " offset " + offset + ")";
        Cursor cursor = database.query(
                "JobLocations",
                new String[]{
                        "Id",
                        "IsLineOn",
                        "JobId",
                        "LastModification",
                        "Latitude",
                        "Longitude",
                        "SectionNumber",
                        "Sections",
                        "TimeStamp",
                },
                whereClause,
                null,null,null,null,null);
        try {

                //Loop the selected data
            while (cursor.moveToNext()) {

                //Convert selected database records to DTOs
                JobLocationsDTO item = new JobLocationsDTO();
                item.id= cursor.getString(0);
                item.isLineOn= cursor.getInt(1);
                item.jobId= cursor.getString(2);
                item.lastModification= cursor.getLong(3);
                item.latitude= cursor.getDouble(4);
                item.longitude= cursor.getDouble(5);
                item.sectionNumber= cursor.getInt(6);
                item.sections= cursor.getInt(7);
                item.timeStamp= cursor.getLong(8);
                data.add(item);
            }
        }
        finally {
            cursor.close();
            instance.releaseDatabase();
        }

        return data;

    }

    /**
     * COUNT(*) yields a single row, so count is assigned once. It keeps its 0 default only if no
     * row is returned.
     */
    public long getCount(long joblocationsLastUpdate, long entityServerID){
        long count = 0;
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        String whereClause = "select COUNT(*) from JobLocations WHERE LastModification > " + String.valueOf(joblocationsLastUpdate) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.rawQuery(whereClause,null);

        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        instance.releaseDatabase();
        return  count;
    }

    /**
     * Queries each job ID in turn and streams that job's rows in batches, the same way as the
     * timestamp query. itemCounter and count reset for each job, so progress runs from 0 to 1
     * separately per job. A job with no rows sends nothing.
     */
    public void getRequestedJobLocationsByJobIDs(List<Long> jobIDs, int beforePushBatchSize, DAOEvent daoEvent) throws CloudSyncException {
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        int itemCounter = 0;
        // Declared outside the loop so that finally can close whichever cursor an exception left
        // open.
        Cursor cursor = null;


        try {
            List<JobLocationsDTO> items;

            for (Long jobID: jobIDs) {

                String whereClause = "JobId = " + jobID;
                cursor = database.query(
                        "JobLocations", new String[]{
                                "Id",
                                "IsLineOn",
                                "JobId",
                                "LastModification",
                                "Latitude",
                                "Longitude",
                                "SectionNumber",
                                "Sections",
                                "TimeStamp",
                        },
                        whereClause,
                        null, null, null, null, null);

                int count = cursor.getCount();
                itemCounter = 0;

                //Loop the selected data
                items = new ArrayList<>();
                while (cursor.moveToNext()) {

                    //Convert selected database records to DTOs
                    JobLocationsDTO item = new JobLocationsDTO();
                    item.id = cursor.getString(0);
                    item.isLineOn = cursor.getInt(1);
                    item.jobId = cursor.getString(2);
                    item.lastModification = cursor.getLong(3);
                    item.latitude = cursor.getDouble(4);
                    item.longitude = cursor.getDouble(5);
                    item.sectionNumber = cursor.getInt(6);
                    item.sections = cursor.getInt(7);
                    item.timeStamp = cursor.getLong(8);
                    items.add(item);

                    //Count process item
                    itemCounter++;

                    //Send data for processing if loop are finished or the batch size is reached
                    if (itemCounter % beforePushBatchSize == 0 || cursor.isLast()) {
                        daoEvent.onEvent(items, (double) itemCounter / (double) count);
                        items = new ArrayList<>();
                    }
                }
                // Closes each job's cursor before the next query replaces it.
                cursor.close();

            }
            }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            instance.releaseDatabase();
        }
    }

    /**
     * Writes all DTOs in one transaction and returns how many rows were actually written.
     * isLineOn, sectionNumber and sections are unboxed, so a null in any of them throws
     * NullPointerException. In that case setTransactionSuccessful is never reached, and every row
     * written in this call is rolled back.
     */
    public long putJobLocations(JobLocationsDTO[] data, long modification_time) {
        long counter = 0;
        DatabaseHandler db_handler = DatabaseHandler.getInstance(this.context);
        SQLiteDatabase db = db_handler.openDatabase();
        db.beginTransaction();
        try {
            // A row is inserted or replaced only if no stored row with the same Id has
            // LastModification >= modification_time. For example, with a stored value of 500, a
            // modification_time of 400 skips the item and 600 replaces it.
            String sql = "insert or replace into JobLocations (Id,IsLineOn,JobId,LastModification,Latitude,Longitude,SectionNumber,Sections,TimeStamp) select ?,?,?,?,?,?,?,?,?  where not exists (select Id from JobLocations where Id = ? and LastModification >= ?)";
            SQLiteStatement stmt = db.compileStatement(sql);
            for (JobLocationsDTO item : data) {
                stmt.clearBindings();
                bindString(stmt, 1, item.id);//Id
                bindLong(stmt, 2, (long) item.isLineOn.intValue());//IsLineOn
                bindString(stmt, 3, item.jobId);//JobId
                // The stored LastModification is modification_time, not the DTO's own
                // lastModification.
                bindLong(stmt, 4, modification_time);//LastModification
                bindDouble(stmt, 5, item.latitude);//Latitude
                bindDouble(stmt, 6, item.longitude);//Longitude
                bindLong(stmt, 7, (long) item.sectionNumber.intValue());//SectionNumber
                bindLong(stmt, 8, (long) item.sections.intValue());//Sections
                bindLong(stmt, 9, item.timeStamp);//TimeStamp
                // Parameters 10 and 11 feed the NOT EXISTS guard and must match the Id and time
                // bound above.
                bindString(stmt, 10, item.id);
                bindLong(stmt, 11, modification_time);

                // The call returns 0 when the guard filtered the row out, so counter counts only
                // written rows.
                if (stmt.executeUpdateDelete() != 0) {
                    counter++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db_handler.releaseDatabase();
        }
        return counter;
    }


}
