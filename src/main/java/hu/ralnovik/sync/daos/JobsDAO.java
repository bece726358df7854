/*
 * Reads and writes the SQLite Jobs table for sync, and maps each row to a JobsDTO by column
 * position. getAllJobsSince streams rows changed after a timestamp to a DAOEvent handler in
 * batches, and getCount counts those same rows. getCheckSyncJobDTOs reports how many JobLocations
 * rows each non-deleted job has. putJobs writes incoming DTOs in one transaction, stamps them with
 * a given time and skips rows already stored with a time at least as new.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.dtos.CheckSyncJobDTO;
import hu.ralnovik.sync.dtos.JobsDTO;

import java.util.ArrayList;
import java.util.List;

public class JobsDAO {

    //region Public fields

    public Context context;

    //endregion

    //region Constructor
    public JobsDAO(Context context){
        this.context=context;
    }

    //endregion

    //region Public methods

    public static JobsDTO getDummy(){
        // Returns a new JobsDTO with empty strings and zero numbers in every constructor slot.
        return new JobsDTO("","","", "",
                "","","","", 0.0,
                0.0, 0L, 0L,0L, 0.0,
                0.0, 0L, 0L, "", 0L,
                "","");
    }

    /**
     * A null Double would throw when unboxed, so null is bound as SQL NULL instead. bindLong and
     * bindString below do the same.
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
     * Sends rows whose LastModification is above jobLastUpdate and not equal to entityServerID to
     * daoEvent, in lists of up to beforePushBatchSize, with progress = rows sent / total. For
     * example, 45 rows with a batch size of 20 trigger calls at 20 (0.44), 40 (0.89) and 45 (1.0).
     * A batch size of zero throws ArithmeticException, and an empty result makes no call.
     */
    public void getAllJobsSince(long jobLastUpdate, long entityServerID, int beforePushBatchSize, DAOEvent daoEvent) throws CloudSyncException {
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(this.context);
        SQLiteDatabase database = instance.openDatabase();
        List<JobsDTO> items = new ArrayList<>();
        // getCount repeats this filter, so keep the two identical.
        String whereClause = "LastModification > " + String.valueOf(jobLastUpdate) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.query(
                "Jobs", new String[]{
                        "Address",
                        "AvarageSpeed",
                        "BoundaryUuid",
                        "CenterOffset",
                        "CultivatedArea",
                        "Date",
                        "Description",
                        "DurationInMin",
                        "Extras",
                        "Id",
                        "InitialLatitude",
                        "InitialLongitude",
                        "IsDeleted",
                        "LastModification",
                        "OrderedBy",
                        "Overlap",
                        "Path",
                        "Type",
                        "Uuid",
                        "VehicleWidth",
                        "Worker",
                },
                whereClause,
                null, null, null, null, null);
        int itemCounter = 0;
        try {
            int count = cursor.getCount();

            //Loop the selected data
            while (cursor.moveToNext()) {

                //Convert selected database records to DTOs
                JobsDTO item = new JobsDTO();
                // Indexes 0–20 must follow the column array order above.
                item.address= cursor.getString(0);
                item.avarageSpeed= cursor.getDouble(1);
                item.boundaryUuid= cursor.getString(2);
                item.centerOffset= cursor.getLong(3);
                item.cultivatedArea= cursor.getLong(4);
                item.date= cursor.getString(5);
                item.description= cursor.getString(6);
                item.durationInMin= cursor.getLong(7);
                item.extras= cursor.getString(8);
                item.id= cursor.getString(9);
                item.initialLatitude= cursor.getDouble(10);
                item.initialLongitude= cursor.getDouble(11);
                item.isDeleted= cursor.getString(12);
                item.lastModification= cursor.getLong(13);
                item.orderedBy= cursor.getString(14);
                item.overlap= cursor.getLong(15);
                item.path= cursor.getDouble(16);
                item.type= cursor.getString(17);
                item.uuid= cursor.getString(18);
                item.vehicleWidth= cursor.getLong(19);
                item.worker= cursor.getString(20);
                items.add(item);

                //Count process item
                itemCounter++;

                //Send data for processing if loop are finished or the batch size is reached
                if (itemCounter % beforePushBatchSize == 0 || cursor.isLast()){
                    daoEvent.onEvent(items, (double)itemCounter / (double)count);
                    // The list already handed to the handler is not reused.
                    items = new ArrayList<>();
                }
            }
        }
        finally {
            // Runs even when onEvent throws, which keeps every openDatabase call paired with
            // releaseDatabase.
            cursor.close();
            instance.releaseDatabase();
        }
    }

    /**
     * Returns one entry per job with IsDeleted = 0 that has at least one JobLocations row, holding
     * the job Id and its number of location rows. The inner join leaves out jobs that have no
     * locations.
     */
    public List<CheckSyncJobDTO> getCheckSyncJobDTOs(){
        List<CheckSyncJobDTO> item=new ArrayList<>();
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT id , COUNT(id) AS 'count' FROM(SELECT Jobs.Id FROM Jobs INNER JOIN JobLocations ON Jobs.Id = JobLocations.JobId AND Jobs.IsDeleted = 0) AS T GROUP BY id;", null);
            while (cursor.moveToNext()){
                CheckSyncJobDTO itemdto = new CheckSyncJobDTO();
                itemdto.count = cursor.getLong(1);
                // The Id is read as an integer and stored as its decimal string.
                itemdto.id = String.valueOf(cursor.getLong(0));
                item.add(itemdto);
            }
            cursor.close();
        }finally {
            instance.releaseDatabase();
        }
        return item;
    }

    /**
     * Returns the number of rows getAllJobsSince would stream for the same arguments. COUNT(*)
     * yields one row, so the loop assigns count once.
     */
    public long getCount(long jobUpdateTime, long entityServerID){
        long count = 0;
        //Select data from database
        DatabaseHandler instance = DatabaseHandler.getInstance(context);
        SQLiteDatabase database = instance.openDatabase();
        String whereClause = "select COUNT(*) from Jobs WHERE LastModification > " + String.valueOf(jobUpdateTime) + " AND LastModification != " + String.valueOf(entityServerID);
        Cursor cursor = database.rawQuery(whereClause,null);

        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        instance.releaseDatabase();
        return  count;
    }

    /**
     * Returns how many rows were written. Any exception is caught and printed, and counter becomes
     * 0. Because setTransactionSuccessful was then not reached, every row from this call is rolled
     * back, so 0 means either that no row was new enough or that the call failed.
     */
    public long putJobs(JobsDTO[] data, long modification_time) {
        long counter = 0;
        DatabaseHandler db_handler = DatabaseHandler.getInstance(this.context);
        SQLiteDatabase db = db_handler.openDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            // A row is written only if no stored row with the same Id has LastModification >=
            // modification_time. For example, with a stored value of 700, a modification_time of
            // 650 skips the item and 800 replaces it.
            String sql = "insert or replace into Jobs (Address,AvarageSpeed,BoundaryUuid,CenterOffset,CultivatedArea,Date,Description,DurationInMin,Extras,Id,InitialLatitude,InitialLongitude,IsDeleted,LastModification,OrderedBy,Overlap,Path,Type,Uuid,VehicleWidth,Worker) select ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?  where not exists (select Id from Jobs where Id = ? and LastModification >= ?)";
            stmt = db.compileStatement(sql);
            for (JobsDTO item : data) {
                stmt.clearBindings();
                bindString(stmt, 1, item.address);//Address
                bindDouble(stmt, 2, item.avarageSpeed);//AvarageSpeed
                bindString(stmt, 3, item.boundaryUuid);//BoundaryUuid
                bindLong(stmt, 4, item.centerOffset);//CenterOffset
                bindLong(stmt, 5, item.cultivatedArea);//CultivatedArea
                bindString(stmt, 6, item.date);//Date
                bindString(stmt, 7, item.description);//Description
                bindLong(stmt, 8, item.durationInMin);//DurationInMin
                bindString(stmt, 9, item.extras);//Extras
                bindString(stmt, 10, item.id);//Id
                bindDouble(stmt, 11, item.initialLatitude);//InitialLatitude
                bindDouble(stmt, 12, item.initialLongitude);//InitialLongitude
                bindString(stmt, 13, item.isDeleted);//IsDeleted
                // The stored LastModification comes from modification_time, not from the DTO.
                bindLong(stmt, 14, modification_time);//LastModification
                bindString(stmt, 15, item.orderedBy);//OrderedBy
                bindLong(stmt, 16, item.overlap);//Overlap
                bindDouble(stmt, 17, item.path);//Path
                bindString(stmt, 18, item.type);//Type
                bindString(stmt, 19, item.uuid);//Uuid
                bindLong(stmt, 20, item.vehicleWidth);//VehicleWidth
                bindString(stmt, 21, item.worker);//Worker
                // Parameters 22 and 23 feed the NOT EXISTS guard.
                bindString(stmt, 22, item.id);
                bindLong(stmt, 23, modification_time);

                // A return of 0 means the guard skipped this item.
                if (stmt.executeUpdateDelete() != 0) {
                    counter++;
                }
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            counter = 0;
        }finally {
            // The statement is closed whether or not the loop failed.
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
