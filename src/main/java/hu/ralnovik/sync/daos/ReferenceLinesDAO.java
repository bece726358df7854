/*
 * Maps ReferenceLines rows in the local SQLite database to and from ReferenceLinesDTO objects for
 * cloud sync. Each method gets the shared DatabaseHandler from the stored context, opens the
 * database, and releases it when done. getCount and getAllReferenceLineSince use the same filter,
 * so a count taken first matches the rows paged out later. putReferenceLines stamps every row it
 * writes with a source value that this filter's exclusion argument can then skip.
 * getCheckSyncReferenceLineDTOs counts points per line for check synchronization.
 */
package hu.ralnovik.sync.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.dtos.CheckSyncReferenceLineDTO;
import hu.ralnovik.sync.dtos.ReferenceLinesDTO;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLinesDAO
{
    public Context context;

    public ReferenceLinesDAO(Context context)
    {
        this.context = context;
    }

    /**
     * Binds a nullable Double, writing SQL NULL for null, because SQLiteStatement.bindDouble takes
     * a primitive and unboxing null would throw.
     */
    public void bindDouble(SQLiteStatement statement, int index, Double value)
    {
        if (value != null)
        {
            statement.bindDouble(index, value);
        }
        else
        {
            statement.bindNull(index);
        }
    }

    /**
     * Same null handling for Integer; the value is widened to a long because SQLiteStatement has
     * no int binder.
     */
    public void bindInt(SQLiteStatement statement, int index, Integer value)
    {
        if (value != null)
        {
            statement.bindLong(index, value);
        }
        else
        {
            statement.bindNull(index);
        }
    }

    public void bindLong(SQLiteStatement statement, int index, Long value)
    {
        if (value != null)
        {
            statement.bindLong(index, value);
        }
        else
        {
            statement.bindNull(index);
        }
    }

    /**
     * SQLiteStatement.bindString rejects null, so null is bound as SQL NULL instead.
     */
    public void bindString(SQLiteStatement statement, int index, String value)
    {
        if (value != null)
        {
            statement.bindString(index, value);
        }
        else
        {
            statement.bindNull(index);
        }
    }

    /**
     * Builds a placeholder line with zero numeric fields; the constructor turns the boundary id 0L
     * into the text "0".
     */
    public static ReferenceLinesDTO getDummy()
    {
        return new ReferenceLinesDTO("", "", 0L, 0L, 0L, 0.0, 0, 0.0, 0L, "");
    }

    /**
     * Counts rows with LastModification greater than after and not equal to fromSource, the same
     * filter getAllReferenceLineSince uses; returns 0 when the cursor yields no row.
     */
    public long getCount(long after, long fromSource)
    {
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.openDatabase();

        String query = "select COUNT(*) from ReferenceLines WHERE LastModification > " + String.valueOf(after) + " AND LastModification != " + String.valueOf(fromSource);
        Cursor c = db.rawQuery(query, null);

        long returnVal = 0;

        while (c.moveToNext())
        {
            returnVal = c.getLong(0);
        }

        c.close();
        dbHandler.releaseDatabase();

        return returnVal;
    }

    /**
     * Hands matching rows to daoEvent in pages of pageSize, together with the fraction delivered
     * so far. Example: 5 rows and pageSize 2 give callbacks after rows 2, 4 and 5, with progress
     * 0.4, 0.8 and 1.0. No callback happens when nothing matches. pageSize must be positive,
     * because zero makes the modulo throw.
     */
    public void getAllReferenceLineSince(long lastModifiedAfter, long except, int pageSize, DAOEvent daoEvent) throws CloudSyncException
    {
        List<ReferenceLinesDTO> tasks = new ArrayList<>();

        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.openDatabase();
        String whereClause = "LastModification > " + String.valueOf(lastModifiedAfter) + " AND LastModification != " + String.valueOf(except);

        // The column order here fixes the indexes read below, so both must change together.
        Cursor c = db.query("ReferenceLines", new String[]{ "JobId", "LastModification", "LineId", "NavigationMode", "BoundaryId", "PivotOffset", "Surroundings", "Heading", "CreationDate", "Name" }, whereClause, null, null, null, null, null);

        try
        {
            int count = c.getCount();
            int offset = 0;
            while (c.moveToNext())
            {
                ReferenceLinesDTO task = new ReferenceLinesDTO();

                task.jobId = c.getString(0);
                task.lastModification = c.getLong(1);
                task.lineId = c.getString(2);
                task.navigationMode = c.getLong(3);
                task.boundaryId = c.getString(4);
                task.pivotOffset = c.getDouble(5);
                task.surroundings = c.getInt(6);
                task.heading = c.getDouble(7);
                task.creationDate = c.getLong(8);
                task.name = c.getString(9);

                tasks.add(task);
                offset++;
                // isLast flushes a short final page so that no collected row is dropped.
                if (offset % pageSize == 0 || c.isLast())
                {
                    daoEvent.onEvent(tasks, offset / (double)count);
                    tasks = new ArrayList<>();
                }
            }
        }
        finally
        {
            // Runs even if daoEvent throws, so the database is still released.
            c.close();
            dbHandler.releaseDatabase();
        }
    }

    /**
     * Writes the lines in one transaction and returns how many of them changed the table; an empty
     * array returns 0. Each row is stamped with sourceLastModification, not the DTO's own
     * lastModification. A line is skipped when a stored row with the same LineId already has
     * LastModification at or above that stamp. For example, a stored row at 50 blocks a write
     * stamped 40 or 50 but not one stamped 60.
     */
    public long putReferenceLines(ReferenceLinesDTO[] referenceLines, long sourceLastModification)
    {
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.openDatabase();

        long affectedRows = 0l;

        db.beginTransaction();
        try
        {
            // The insert lists Name before CreationDate, so bindings 9 and 10 follow that order.
            SQLiteStatement stmt = db.compileStatement("insert or replace into ReferenceLines (JobId,LastModification,LineId,NavigationMode,BoundaryId,PivotOffset,Surroundings,Heading, Name,CreationDate) select ?,?,?,?,?,?,?,?,?,? " +
                    " where not exists (select LineId from ReferenceLines where LineId = ? and LastModification >= ?)");

            for (ReferenceLinesDTO referenceLine : referenceLines)
            {
                stmt.clearBindings();
                bindString(stmt, 1, referenceLine.jobId);
                bindLong(stmt, 2, sourceLastModification); //LastModification
                bindString(stmt, 3, referenceLine.lineId);
                bindLong(stmt, 4, referenceLine.navigationMode);
                bindString(stmt, 5, referenceLine.boundaryId);
                bindDouble(stmt, 6, referenceLine.pivotOffset);
                bindInt(stmt, 7, referenceLine.surroundings);
                bindDouble(stmt, 8, referenceLine.heading);
                bindString(stmt, 9, referenceLine.name);
                bindLong(stmt, 10, referenceLine.creationDate);
                bindString(stmt, 11, referenceLine.lineId); //LineId for 'where not exists'
                bindLong(stmt, 12, sourceLastModification); //LastModification for 'where not exists'
                // Zero means the where-not-exists guard skipped this line.
                int insRow = stmt.executeUpdateDelete(); //Makes a 'replace into' and returns the number of affected rows.

                if(insRow != 0)
                {
                    affectedRows++;
                }
            }

            stmt.close();

            // Without this call, endTransaction rolls back every write made in the loop.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
            dbHandler.releaseDatabase();
        }

        return affectedRows;
    }

    //Get data for check synchronization.
    public List<CheckSyncReferenceLineDTO> getCheckSyncReferenceLineDTOs()
    {
        // The inner join keeps only lines that have at least one ReferenceLinePoints row, so each
        // count is that line's number of points. LineId is read as an integer and turned back into
        // decimal text.
        List<CheckSyncReferenceLineDTO> returnVal = new ArrayList<>();

        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.openDatabase();

        String query = "SELECT LineId , COUNT(LineId) AS 'count' FROM(SELECT ReferenceLines.LineId FROM ReferenceLines INNER JOIN ReferenceLinePoints ON ReferenceLines.LineId = ReferenceLinePoints.LineId) AS T GROUP BY LineId;";

        try
        {
            Cursor c = db.rawQuery(query, null);

            while (c.moveToNext())
            {
                CheckSyncReferenceLineDTO references = new CheckSyncReferenceLineDTO();

                references.count = c.getLong(1);
                references.id = String.valueOf(c.getLong(0));

                returnVal.add(references);
            }
            c.close();
        }
        finally
        {
            dbHandler.releaseDatabase();
        }
        return returnVal;
    }
}
