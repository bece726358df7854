/*
 * Stores jobs, recorded job locations, boundaries, obstacles, reference lines, shapes and nozzle
 * items in one SQLite database through a single shared helper, and rebuilds the item objects from
 * its rows. Callers hold the handle open with open or openDatabase and end with releaseDatabase or
 * close; a use counter closes the connection when the last user releases it, and the constructor
 * leaves it closed. Most row ids come from nextSequenceId, which prefixes a per-table counter in
 * SequenceNumbers with the device id cached in devId, so getDevId or setDevId has to run before
 * the first insert or ids get no device prefix. Jobs, boundaries and obstacles are soft-deleted
 * through IsDeleted, while their points and connection rows are removed outright.
 */
package hu.ralnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Pair;

import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.ShapeRecord;
import unnamed.LocationItem;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;
import unnamed.Annotation2;
import unnamed.TrackPoint;
import unnamed.FieldSection;

/**
 * Handles the job, boundary, obstacle, reference line and shape database calls.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Shared instance created lazily by getInstance; once set, it is returned for every later call
	 * whatever Context is passed.
	 */
	public static DatabaseHandler instance;
	/**
	 * Public and static, so its value is whatever was last assigned to it anywhere; it starts as
	 * true and isVRAFunctionLicenced just returns it.
	 */
	public static boolean vraFunctionLicenced = true;

	/**
	 * The handle every method here uses. openDatabase replaces it when the use count reaches 1 or
	 * it has been closed, and releaseDatabase closes it when the count drops to 0, so a method
	 * called while no use is held runs against a closed handle.
	 */
	public SQLiteDatabase database;
	/**
	 * Number of uses opened and not yet released; openDatabase raises it, releaseDatabase and
	 * close lower it, and forceClose resets it to 0.
	 */
	public int openCount = 0;
	/**
	 * The device id used in the high digits of every sequence id. It stays 0 until getDevId or
	 * setDevId runs.
	 */
	public int devId;

	public DatabaseHandler(Context context) {
		// Registers the database name and schema version 28 with SQLiteOpenHelper, which runs
		// onCreate or onUpgrade when getWritableDatabase first opens the file.
		super(context, "JobDatabase", null, 28);
		// The count starts at 0 so that the openDatabase call below takes it to 1 and opens a
		// writable handle.
		openCount = 0;
		database = openDatabase();

		FileLog.i("DatabaseHandler", "Existing Database version is: " + database.getVersion());
		FileLog.i("DatabaseHandler", "Version of newest Database is: 28");
		// database is upgrading ...
		int version = database.getVersion();
		// A stored version below 28 reruns onCreate through upgradeDatabase; since every CREATE
		// statement there uses IF NOT EXISTS, only tables not yet present are added and existing
		// rows stay.
		if(version < 28){
			upgradeDatabase();
			FileLog.i("DatabaseHandler", "Database is upgrading...");
		}

		// vacuum database
		if(version == 21 && !UserSettingsSingleton.getInstance().isDatabaseVacuumed()){
			// VACUUM runs only for a version 21 file and only while the user settings flag is
			// false; setting the flag afterwards makes later starts skip it even if the version is
			// still 21.
			database.execSQL("VACUUM");
			FileLog.i("DatabaseHandler", "Database has been vacuumed...");
			UserSettingsSingleton.getInstance().setDatabaseVacuumed(true);
		}

		// Brings the use count from 1 back to 0, which closes the handle, so the helper leaves
		// construction with the connection closed and callers must open it before any query.
		releaseDatabase();
	}

	public static  DatabaseHandler getInstance(Context context) {
		// Creates the helper on the first call only; later calls ignore their context and return
		// the same object, with its current open count.
		if (instance == null) {
			instance = new DatabaseHandler(context);
		}
		return instance;
	}

	public static  boolean isVRAFunctionLicenced() {
		return vraFunctionLicenced;
	}

	/**********************************************
	 *
	 * ************ Storing Jobs *****************
	 * SAVING / UPDATING / DELETING Jobs AND locations
	 *
	 ***********************************************/

	/*
	 *	ObstacleItem methods
	 */
	public long insertObstacle(ObstacleItem obstacle) {
		// Inserts the obstacle row, its boundary connections, its outline points and its offset
		// points in one transaction, so an exception rolls back all of them together with the
		// counter increments made by nextSequenceId. Returns the new row id, which equals the
		// sequence id put into Id because Id is the INTEGER PRIMARY KEY, or -1 when the obstacle
		// row was not inserted.
		long result;

		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("Name", obstacle.getName());
			values.put("SafetyDistance", obstacle.getOffsetDistance());
			values.put("Type", obstacle.getType());
			values.put("IsDeleted", obstacle.isDeleted() );
			// Width and height are kept in the InitialLongitude and InitialLatitude columns;
			// getObstacles, getObstaclesForBoundary and getObstacle read them back with setWidth
			// and setHeight.
			values.put("InitialLongitude", obstacle.getWidth());
			values.put("InitialLatitude", obstacle.getHeight());
			values.put("LastModification", Calendar.getInstance().getTimeInMillis());
			values.put("Id", nextSequenceId("Obstacle"));

			result = database.insert("Obstacle", null, values);
			FileLog.i("DatabaseHandler", "New obstacle inserted, id: " + obstacle.getUuid());
			// Children are written only when the parent insert worked; on -1 the transaction still
			// commits, leaving no obstacle row and no children.
			if(result != -1) {
				long obstacleId = result;
				// One timestamp is taken for all points, so every outline and safety point of this
				// obstacle gets the same LastModification.
				Long timeStamp = Calendar.getInstance().getTimeInMillis();
				// A null id list skips the connections; each id is stored as a BoundaryId next to
				// the new obstacle id, the pairing getBoundaryIdsForObstacle reads.
				if(obstacle.getJobIds() != null) {
					for (Long boundaryId : obstacle.getJobIds()) {
						values = new ContentValues();
						values.put("BoundaryId", boundaryId);
						values.put("ObstacleId", obstacleId);
						long resultId = database.insert("BoundaryObstacleConnection", null, values);
						FileLog.i("DatabaseHandler", "New obstacle-boundary connection inserted, id: "
								+ resultId + " uuid: " + obstacle.getUuid());
					}
				}
				// getPoints and getOffsetPoints are iterated without a null check, so both lists
				// must be present, though either may be empty.
				for(Location item : obstacle.getPoints()) {
					values = new ContentValues();
					values.put("ObstacleId", obstacleId);
					values.put("Longitude", item.getLongitude());
					values.put("Latitude", item.getLatitude());
					values.put("LastModification", timeStamp);
					values.put("Id", nextSequenceId("ObstacleLocations"));
					long resultId = database.insert("ObstacleLocations", null, values);
					FileLog.i("DatabaseHandler", "New obstacle location inserted, id: "
							+ resultId + " uuid: " + obstacle.getUuid());
				}
				for(Location item : obstacle.getOffsetPoints()) {
					values = new ContentValues();
					values.put("ObstacleId", obstacleId);
					values.put("Longitude", item.getLongitude());
					values.put("Latitude", item.getLatitude());
					values.put("LastModification", timeStamp);
					values.put("Id", nextSequenceId("ObstacleSafetyLocations"));
					long resultId = database.insert("ObstacleSafetyLocations", null, values);
					FileLog.i("DatabaseHandler", "New obstacle safety location inserted, id: "
							+ resultId + " uuid: " + obstacle.getUuid());

				}
			}
			// Marks the transaction to commit at endTransaction; if any step above throws, this
			// line is skipped and endTransaction rolls everything back.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}

	public void updateJobDate(JobItem object) {
		// Writes the job's name into the Date column, the same column saveJob fills from getName
		// and the readers load with setName. The quoted id still matches the INTEGER Id column
		// through SQLite's type conversion. LastModification is left unchanged.
		ContentValues updatedValues = new ContentValues();
		String whereClause = "Id= '" + object.getId()+"'";
		updatedValues.put("Date", object.getName());
		database.update("Jobs", updatedValues, whereClause, null);
		FileLog.i("DatabaseHandler", "Job Date updated: " + object.getName());
	}

	public void updateJobInitialLocation(JobItem object) {
		// Sets the job's start coordinates and stamps LastModification with the current clock;
		// nothing is returned, so an unknown id changes no row without any sign.
		ContentValues updatedValues = new ContentValues();
		String whereClause = "Id= '" + object.getId()+"'";

		updatedValues.put("InitialLongitude", object.getLongitude());
		updatedValues.put("InitialLatitude", object.getLatitude());
		updatedValues.put("LastModification",Calendar.getInstance().getTimeInMillis());
		database.update("Jobs", updatedValues, whereClause, null);
		FileLog.i("DatabaseHandler", "Job init location info is update: " + object.getLongitude() + ", " + object.getLatitude());
	}

	public long saveJob(JobItem object) {
		// Looks the job up by its Uuid (getCode) first; an existing row's id is returned as it is
		// and none of its columns are updated, so saving the same job twice keeps one row.
		long retvalId = getJobIdByUuid(object.getCode());
		if(retvalId == -1) {
			long result = -1;
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				// Accessor and column names differ here: getName goes to Date, getPartNumber to
				// Type and getNote to Worker, and getFilteredJobs and getJob read them back
				// through setName, setPartNumber and setNote.
				values.put("Date", object.getName());
				values.put("Address", object.getAddress());
				values.put("OrderedBy", object.getOrderNumber());
				values.put("Type", object.getPartNumber());
				values.put("Description", object.getOperation());
				values.put("Worker", object.getNote());
				values.put("CenterOffset", object.getCenterOffset());
				values.put("VehicleWidth", object.getDepth());
				values.put("Overlap", object.getWidth());
				values.put("InitialLongitude", object.getLongitude());
				values.put("InitialLatitude", object.getLatitude());
				values.put("IsDeleted", object.isDeleted());
				values.put("AvarageSpeed", object.getHeading());
				values.put("CultivatedArea", object.getCultivatedArea());
				values.put("CultivatedAreaOverLap", object.getCultivatedAreaOverlap());
				values.put("Path", object.getWeight());
				// getDurationSeconds goes into the DurationInMin column, and updateDuration writes
				// seconds there too; the readers load it with setDurationSeconds.
				values.put("DurationInMin", object.getDurationSeconds());
				// LastModification comes from the job object rather than the clock, unlike the
				// single-field updates below.
				values.put("LastModification", object.getLastModification());
				values.put("Uuid", object.getCode());
				values.put("BoundaryUuid", object.getBoundaryUuid());
				// The returned rowid equals this sequence id because Id is the INTEGER PRIMARY
				// KEY; insert gives -1 if the row could not be stored.
				values.put("Id", nextSequenceId("Jobs"));
				values.put("Extras", object.getComment());
				values.put("LinkedReferenceLineIds", object.getRemark());
				result = database.insert("Jobs", null, values);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			return result;
		}
		return retvalId;
	}

	public long saveBoundary(GpsFix object) {
		// Deduplicates by Uuid, which the boundary object carries in its name; a boundary already
		// stored under that uuid returns its id and nothing is written. A new boundary and all its
		// points go in one transaction.
		long boundaryId = getBoundaryIdByUuid(object.getName());
		if(boundaryId == -1) {
			database.beginTransaction();
			long result = -1;
			try {
				ContentValues values = new ContentValues();
				values.put("Address", object.getAddress());
				values.put("Comment", object.getProvider());
				// The fix fields are reused: latitude holds the area, accuracy the path and
				// altitude the initial latitude; getBoundaries, getBoundary and the join readers
				// set them back with the same pairing.
				values.put("Area", object.getLatitude());
				values.put("Path", object.getAccuracy());
				values.put("IsDeleted", object.isDeleted() );
				values.put("InitialLatitude", object.getAltitude());
				values.put("InitialLongitude", object.getLongitude());
				values.put("Uuid", object.getName()); // getName() is the uuid of the boundary
				values.put("LastModification", Calendar.getInstance().getTimeInMillis());
				values.put("Id", nextSequenceId("Boundary"));
				result = database.insert("Boundary", null, values);

				if(result != -1) {
					boundaryId = result;
					// insert boundary locations
					Long timeStamp = Calendar.getInstance().getTimeInMillis();
					// Each point gets its own id from the BoundaryLocations counter and points at
					// its parent through BoundaryTableId, the column getBoundaryLocations filters
					// on.
					for (Location item : object.getLocations()) {
						values = new ContentValues();
						values.put("BoundaryTableId", boundaryId);
						values.put("Latitude", item.getLatitude());
						values.put("Longitude", item.getLongitude());
						values.put("LastModification", timeStamp);
						values.put("Id", nextSequenceId("BoundaryLocations"));
						long resultId = database.insert("BoundaryLocations", null, values);
						FileLog.i("DatabaseHandler", "New boundary point inserted, id: " + resultId);
					}
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

			return result;
		}
		return boundaryId;
	}

	public void updateShapeName(long shapeInfoId, String shapeName) {
		// Renames a shape by its ShapeInfo row id; ShapeInfo has no LastModification column, so
		// only the name changes.
		ContentValues updatedValues = new ContentValues();
		String whereClause = "Id= " + shapeInfoId;
		updatedValues.put("Name", shapeName);
		database.update("ShapeInfo", updatedValues, whereClause, null);
	}

	public long updateJobBoundaryUuid(long jobId, String uuid) {
		// Links a job to a boundary by uuid and returns the number of rows changed, 0 when no job
		// has that id. An empty uuid, as deleteBoundary writes, makes hasBoundary report false.
		ContentValues values = new ContentValues();
		String whereClause = "Id= '" + jobId+"'";
		values.put("BoundaryUuid", uuid);
		values.put("LastModification", Calendar.getInstance().getTimeInMillis());
		return database.update("Jobs", values, whereClause, null);
	}

	// updates the obstacle and replaces its locations (without boundary connections)
	public long saveObstacle(ObstacleItem object) {
		// Rewrites an existing obstacle: old outline and safety points are deleted and the current
		// lists reinserted with fresh sequence ids, then name, safety distance and type are
		// updated, all in one transaction. Returns the count of obstacle rows updated, 0 for an
		// unknown id, in which case the point changes still commit. Width, height, IsDeleted and
		// boundary connections stay as stored.
		long result;

		database.beginTransaction();
		try {
			// One timestamp for every reinserted point; the obstacle row itself gets a separate
			// time from new Date below.
			Long timeStamp = Calendar.getInstance().getTimeInMillis();
			// replace locations
			String whereClause = "ObstacleId=" + object.getId();
			// Deleting before inserting stops the point list from growing on each save; the delete
			// is undone too if a later insert throws.
			database.delete("ObstacleLocations", whereClause, null);
			FileLog.i("DatabaseHandler", "Old obstacle location deleted, obstacle id: "
					+ object.getId() + " uuid: " + object.getUuid());
			for(int i=0; i < object.getPoints().size(); i++) {
				long resultId;
				ContentValues values = new ContentValues();
				values.put("ObstacleId", object.getId());
				values.put("Longitude", object.getPoints().get(i).getLongitude());
				values.put("Latitude", object.getPoints().get(i).getLatitude());
				values.put("LastModification", timeStamp);
				values.put("Id", nextSequenceId("ObstacleLocations"));

				resultId = database.insert("ObstacleLocations", null, values);
				FileLog.i("DatabaseHandler", "New obstacle location inserted, id: "
						+ resultId + " uuid: " + object.getUuid());
			}
			// replace safety locations
			whereClause = "ObstacleId=" + object.getId();
			database.delete("ObstacleSafetyLocations", whereClause, null);
			FileLog.i("DatabaseHandler", "Old obstacle safety location deleted, id: "
					+ object.getId() + " uuid: " + object.getUuid());
			for(int i=0; i < object.getOffsetPoints().size(); i++) {
				long resultId;
				ContentValues values = new ContentValues();
				values.put("ObstacleId", object.getId());
				values.put("Longitude", object.getOffsetPoints().get(i).getLongitude());
				values.put("Latitude", object.getOffsetPoints().get(i).getLatitude());
				values.put("LastModification", timeStamp);
				values.put("Id", nextSequenceId("ObstacleSafetyLocations"));

				resultId = database.insert("ObstacleSafetyLocations", null, values);
				FileLog.i("DatabaseHandler", "New obstacle safety location inserted, id: "
						+ resultId + " uuid: " + object.getUuid());
			}

			// update obstacle object
			whereClause = "Id=" + object.getId();
			Long now = new Date().getTime();
			ContentValues newfx = new ContentValues();
			newfx.put("Name", object.getName());
			newfx.put("SafetyDistance", object.getOffsetDistance());
			newfx.put("Type", object.getType());
			newfx.put("LastModification", now);
			result = database.update("Obstacle", newfx, whereClause, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}

	// updates the values of the connected boundaries for an obstacle
	public void updateObstacleBoundaries(ObstacleItem object, List<Long> addedBoundaryIds,
										 List<Long> removedBoundaryIds) {
		// add to new boundaries the obstacle
		for(Long boundaryId : addedBoundaryIds) {
			// Runs without a transaction, so each insert and delete commits on its own. The
			// connection table has no key, so adding a boundary id that is already connected
			// stores a second row, which getBoundaryIdsForObstacle then returns twice.
			ContentValues values = new ContentValues();
			values.put("BoundaryId", boundaryId);
			values.put("ObstacleId", object.getId());
			FileLog.i("DatabaseHandler", "New obstacle-boundary connection inserted, id: "
					+ database.insert("BoundaryObstacleConnection", null, values));
		}
		// remove old boundaries from obstacle
		for(Long boundaryId : removedBoundaryIds) {
			// Removing deletes every row of the pair, repeated ones included; an id in both lists
			// is added first and then removed, so it ends up unconnected.
			String whereClause = "BoundaryId = " + boundaryId +
					" AND ObstacleId = " + object.getId();
			database.delete("BoundaryObstacleConnection", whereClause, null);
			FileLog.i("DatabaseHandler", "obstacle-boundary connection deleted, boundaryId: "
					+ boundaryId + ", obstacleId: " + object.getId());
		}
	}

	// updates the values of the connected boundaries for a reference line
	public void updateReferenceLineBoundaries(ReferenceLineContainer object, List<Long> addedBoundaryIds,
											  List<Long> removedBoundaryIds) {
		// add the reference line to new boundaries
		for(Long boundaryId : addedBoundaryIds) {
			// Same add-then-remove order as updateObstacleBoundaries, keyed by the reference
			// line's database id; an id in both lists ends up unconnected.
			ContentValues values = new ContentValues();
			values.put("BoundaryId", boundaryId);
			values.put("LineId", object.getDatabaseId());
			FileLog.i("DatabaseHandler", "New referenceLine-boundary connection inserted, id: "
					+ database.insert("BoundaryReferenceLineConnection", null, values));
		}
		// remove old boundaries from reference line
		for(Long boundaryId : removedBoundaryIds) {
			String whereClause = "BoundaryId = " + boundaryId +
					" AND LineId = " + object.getDatabaseId();
			database.delete("BoundaryReferenceLineConnection", whereClause, null);
			FileLog.i("DatabaseHandler", "referenceLine-boundary connection deleted, referenceLineId: "
					+ boundaryId + ", referenceLineId: " + object.getDatabaseId());
		}
	}

	/**
	 * Removes every boundary connection of the obstacle but leaves the obstacle row and its
	 * points; deleteObstacle removes the same rows as part of its own cleanup.
	 */
	public void deleteObstacleBoundaryConnections(long obstacleId) {
		// remove obstacle from boundaries
		String whereClause2 = "ObstacleId = " + obstacleId;
		database.delete("BoundaryObstacleConnection", whereClause2, null);
		FileLog.i("DatabaseHandler", "obstacle-boundary connection deleted, obstacleId: "
				+ obstacleId);
	}

	public void insertSequence(String name) {
		// Adds a counter row whose Value takes the column default of 1. No check for an existing
		// row is made here; ensureSequence does that before calling it.
		ContentValues values = new ContentValues();
		values.put("Name", name);
		database.insert("SequenceNumbers", null, values);
	}

	// Inserts the sequence rows of the tables
	public void initSequenceNumbers() {
		// Each call adds rows even when rows with these names exist; where a name has several
		// rows, incrementSequence raises all of them by one.
		insertSequence("Boundary");
		insertSequence("BoundaryLocations");
		insertSequence("Jobs");
		insertSequence("JobLocations");
		insertSequence("ReferenceLines");
		insertSequence("ReferenceLinePoints");
		insertSequence("ReferenceLinePoints");
	}

	// Get the current sequenceValue for the requested table
	public int getSequenceValue(String key) {
		// Returns the counter's current value without changing it; ensureSequence first creates a
		// row for an unseen key, so a table's first value is 1. The fallback 1 is returned only if
		// no row can be read.
		ensureSequence(key);

		String query = "SELECT Value FROM SequenceNumbers WHERE Name = \"" + key + "\"";
		Cursor cursor = database.rawQuery(query, null);

		try {
			if( cursor!= null ) {
				if(cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			}
		} finally {
			cursor.close();
		}
		return 1;
	}

	public long updateJobInfo(long id, String address, String description, String worker, String type,
							  String code) {
		// The code argument is stored as BoundaryUuid, linking the job to a boundary as
		// updateJobBoundaryUuid does; returns the number of job rows changed.
		String whereClause = "Id=" + id;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("Address", address);
		updatedValues.put("Description", description);
		updatedValues.put("Worker", worker);
		updatedValues.put("Type", type);
		updatedValues.put("BoundaryUuid", code);
		updatedValues.put("LastModification", new Date().getTime());
		return database.update("Jobs", updatedValues, whereClause, null);
	}

	// Adds the reference line id to the linked reference line ids of the job
	public long addLinkedReferenceLine(long jobId, long lineId) {
		// Line ids live as a semicolon-separated list in LinkedReferenceLineIds, read through
		// getJob and getRemark, so the job must exist and not be soft-deleted, as getJob returns
		// null otherwise.
		String lineIds = getJob(jobId).getRemark();
		// Adds the id only when absent: with "3;7", adding 9 gives "3;7;9" and adding 7 keeps
		// "3;7". An empty list splits into one empty entry, so adding 5 gives "5" with no leading
		// separator.
		if (!Arrays.asList(lineIds.split(";")).contains(String.valueOf(lineId))) {
			if (!lineIds.isEmpty()) {
				lineIds = lineIds + ";";
			}
			lineIds = lineIds + String.valueOf(lineId);
		}
		String whereClause = "Id=" + jobId;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("LinkedReferenceLineIds", lineIds);
		// The update runs even when nothing was added and leaves LastModification as it was; the
		// number of rows changed is returned.
		return database.update("Jobs", updatedValues, whereClause, null);
	}

	public long updateBoundaryInfo(long id, String address, String comment, String areaSize) {
		// Updates address and comment of the boundary and stamps LastModification with the current
		// time; returns the number of rows changed, 0 for an unknown id.
		ContentValues updatedValues = new ContentValues();
		String whereClause = "Id=" + id;
		Long now = new Date().getTime();
		updatedValues.put("Address", address);
		updatedValues.put("Comment", comment);
		updatedValues.put("LastModification", now);
		return database.update("Boundary", updatedValues, whereClause, null);
	}
	/**********************************************
	 *
	 * ************ Get All records *****************
	 * Load ALL records for a JOB / BOUNDARY
	 *
	 ***********************************************/

	public List<JobItem> getJobs(Context context) {
		// Loads only Id and Date for every job row, soft-deleted ones included, and puts Date into
		// each item's name.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<JobItem> data = new ArrayList<JobItem>();
		String[] columnsName = new String[] {"Id", "Date"};
		query.setTables("Jobs");

		Cursor cursor = query.query(database, columnsName,null,null,null, null,null);

		try {
			// An empty result leaves the list empty; otherwise the do-while visits each row once,
			// starting at the first.
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					JobItem object = new JobItem();
					object.setId(cursor.getLong(0));
					object.setName(cursor.getString(1));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	public List<GpsFix> getBoundaries(boolean allPoints) {
		// Returns non-deleted boundaries; with allPoints each one costs a further
		// getBoundaryLocations query, while false returns them without their points set here.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<GpsFix> data = new ArrayList<GpsFix>();
		String[] columnsName = new String[] {"Id", "Address", "Path",
				"Area", "InitialLatitude", "InitialLongitude", "Comment",
				"Uuid"};
		query.setTables("Boundary");

		// Select Query only the not deleted items.
		Cursor cursor = query.query(database, columnsName,"IsDeleted!=1",null,null, null,null);
		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					GpsFix object = new GpsFix();
					object.setId(cursor.getLong(0));
					object.setAddress(cursor.getString(1));
					// Column indexes follow the columnsName array: Path goes to accuracy, Area to
					// latitude and InitialLatitude to altitude, the mirror of saveBoundary.
					object.setAccuracy(cursor.getDouble(2));
					object.setLatitude(cursor.getDouble(3));
					object.setAltitude(cursor.getDouble(4));
					object.setLongitude(cursor.getDouble(5));
					object.setProvider(cursor.getString(6));
					object.setName(cursor.getString(7));
					if(allPoints) {
						object.setLocations(getBoundaryLocations(object.id));
					}
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/*
	 * Less Data method
	 */
	public List<Long> getJobIds() {
		// Ids of non-deleted jobs only, in the order SQLite returns them; cleanupJobLocations
		// walks this list.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<Long> data = new ArrayList<Long>();
		String[] columnsName = new String[] {"Id"};
		query.setTables("Jobs");

		// Select Query only the not deleted items.
		Cursor cursor = query.query(database, columnsName,"IsDeleted=0",null,null, null,null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					data.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	public List<ObstacleItem> getObstacles() {
		// Each non-deleted obstacle triggers three further queries, for its boundary ids, outline
		// points and safety points, so the cost grows with the number of obstacles.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<ObstacleItem> data = new ArrayList<ObstacleItem>();
		String[] columnsName = new String[] {"Id", "Name",
				"SafetyDistance", "Type",
				"InitialLongitude", "InitialLatitude"  };

		query.setTables("Obstacle");

		// Select Query only the not deleted items.
		Cursor cursor = query.query(database, columnsName,"IsDeleted!=1",null,null, null,null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					ObstacleItem object = new ObstacleItem();
					object.setId(cursor.getLong(0));
					object.setName(cursor.getString(1));
					object.setOffsetDistance(cursor.getDouble(2));
					object.setType(cursor.getString(3));
					object.setWidth(cursor.getDouble(4));
					object.setHeight(cursor.getDouble(5));
					object.setJobIds(getBoundaryIdsForObstacle(object.getId()));
					object.setPoints(getObstacleLocations(object.getId()));
					object.setOffsetPoints(getObstacleSafetyLocations(object.getId()));

					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/**
	 * Fetching all not deleted jobs from Database, filtered by boundary uuid if given.
	 */
	public List<JobItem> getFilteredJobs(double value, String boundaryCode) {
		// An empty boundaryCode returns every non-deleted job; otherwise the uuid is bound as a
		// parameter and only jobs linked to that boundary come back. Rows are sorted by the Date
		// column as text, which holds each job's name.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<JobItem> data = new ArrayList<JobItem>();
		String[] columnsName = new String[] {"Id", "Date", "Address",
				"OrderedBy", "Type", "Description",
				"Worker", "CenterOffset", "InitialLatitude",
				"InitialLongitude", "VehicleWidth", "AvarageSpeed",
				"CultivatedArea", "CultivatedAreaOverLap", "Path",
				"DurationInMin", "BoundaryUuid", "Uuid",
				"Extras", "LastModification", "LinkedReferenceLineIds" };

		String where = "IsDeleted=0";
		String[] whereArgs = null;
		// boundaryCode is dereferenced here, so callers pass an empty string rather than null to
		// skip the filter.
		if(!boundaryCode.equals("")) {
			where += " AND BoundaryUuid=?";
			whereArgs = new String[] { boundaryCode };
		}
		query.setTables("Jobs");

		// Select Query only the not deleted items.
		Cursor cursor = query.query(database, columnsName, where, whereArgs, null, null, "Date ASC");

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					JobItem object = new JobItem();
					// Indexes match this method's own column array, where Extras is 18 and
					// LastModification 19; getJob lists those two the other way round, so a change
					// to either array must be matched in its reader.
					object.setId(cursor.getLong(0));
					object.setName(cursor.getString(1));
					object.setAddress(cursor.getString(2));
					object.setOrderNumber(cursor.getString(3));
					object.setPartNumber(cursor.getString(4));
					object.setOperation(cursor.getString(5));
					object.setNote(cursor.getString(6));
					object.setCenterOffset(cursor.getDouble(7));
					object.setInitialLatitude(cursor.getDouble(8));
					object.setLongitude(cursor.getDouble(9));
					object.setDepth(cursor.getDouble(10));
					object.setSpeed(cursor.getDouble(11));
					object.setTolerance(cursor.getDouble(12));
					object.setTargetValue(cursor.getDouble(13));
					object.setWeight(cursor.getDouble(14));
					object.setDurationSeconds(cursor.getInt(15));
					object.setBoundaryUuid(cursor.getString(16));
					object.setCode(cursor.getString(17));
					object.setComment(cursor.getString(18));
					object.setLastModification(cursor.getLong(19));
					object.setRemark(cursor.getString(20));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/**
	 * Fetching all job locations.
	 */
	public List<LocationItem> getJobLocations(long jobId) {
		// Loads every recorded point of a job in SQLite's return order; Sections and SectionNumber
		// come back as type and status codes, the same pairing insertLocation and
		// insertJobLocations write.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		List<LocationItem> data = new ArrayList<LocationItem>();
		String[] columnsName = new String[] {"Id", "IsLineOn", "Latitude",
				"Longitude", "TimeStamp", "Sections", "SectionNumber" };

		String where = "JobId= '" + jobId+"'";
		query.setTables("JobLocations");

		Cursor cursor = query.query(database, columnsName,where,null,null, null,null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					LocationItem object = new LocationItem();
					object.setJobId(jobId);
					object.setId(cursor.getLong(0));
					object.setLineOn(cursor.getInt(1));
					object.setLatitude(cursor.getDouble(2));
					object.setLongitude(cursor.getDouble(3));
					object.setTimestamp(cursor.getLong(4));
					object.setTypeCode(cursor.getInt(5));
					object.setStatusCode(cursor.getInt(6));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/** Fetching all boundary locations */
	public List<Location> getBoundaryLocations(long id)
	{
		// Builds bare Location objects with only latitude and longitude set; the id is bound as a
		// parameter and matched against BoundaryTableId.
		List<Location> data = new ArrayList<Location>();
		final String selectQuery = "SELECT Latitude ,Longitude  FROM BoundaryLocations WHERE BoundaryTableId= ?";
		Cursor cursor = database.rawQuery(selectQuery,new String[] {Long.toString(id)});

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Location object = new Location("");
					object.setLatitude(cursor.getDouble(0));
					object.setLongitude(cursor.getDouble(1));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all obstacle locations */
	public List<Location> getObstacleLocations(long id)
	{
		// Same pattern as getBoundaryLocations, for the outline points written by insertObstacle
		// and saveObstacle.
		List<Location> data = new ArrayList<Location>();
		final String selectQuery = "SELECT Latitude ,Longitude  FROM ObstacleLocations WHERE ObstacleId= ?";
		Cursor cursor = database.rawQuery(selectQuery,new String[] {Long.toString(id)});

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Location object = new Location("");
					object.setLatitude(cursor.getDouble(0));
					object.setLongitude(cursor.getDouble(1));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/** Fetching all obstacle safety locations */
	public List<Location> getObstacleSafetyLocations(long id)
	{
		// Same as getObstacleLocations but for the offset points, which the obstacle object holds
		// as its offset point list.
		List<Location> data = new ArrayList<Location>();
		final String selectQuery = "SELECT Latitude ,Longitude  FROM ObstacleSafetyLocations WHERE ObstacleId= ?";
		Cursor cursor = database.rawQuery(selectQuery,new String[] {Long.toString(id)});

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Location object = new Location("");
					object.setLatitude(cursor.getDouble(0));
					object.setLongitude(cursor.getDouble(1));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/** Fetching all reference lines for boundary id */
	public List<ReferenceLineContainer> getReferenceLinesForBoundary(long boundaryId) {
		// query all values
		String selectQuery = "SELECT O.LineId, JobId, NavigationMode, Surroundings, PivotOffset, LastModification, Heading, Name, CreationDate FROM ReferenceLines AS O LEFT JOIN BoundaryReferenceLineConnection AS C ON O.LineId = C.LineId WHERE  C.BoundaryId = "
				+ boundaryId;
		// The WHERE condition on C.BoundaryId drops rows without a matching connection, so only
		// lines linked to this boundary are returned; a line linked twice to the same boundary
		// appears twice.
		Cursor cursor = database.rawQuery(selectQuery,null);
		List<ReferenceLineContainer> data = new ArrayList<ReferenceLineContainer>();

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					ReferenceLineContainer cont = new ReferenceLineContainer();
					// Column mapping shared with getAllReferenceLines and getReferenceLine:
					// Surroundings becomes the spacing, PivotOffset the length, LastModification
					// the start id and CreationDate the end id.
					Long dbId = cursor.getLong(0);
					Long jobId = cursor.getLong(1);
					int mode = cursor.getInt(2);
					int spacing = cursor.getInt(3);
					Float pivotOffSet = cursor.getFloat(4);
					Long timeStamp = cursor.getLong(5);
					String name = cursor.getString(7);
					Long date = cursor.getLong(8);
					Double heading;
					// A NULL Heading becomes -1 rather than whatever getDouble would return for
					// NULL.
					if(cursor.isNull(6)) {
						heading = -1d;
					} else {
						heading = cursor.getDouble(6);
					}

					cont.setDatabaseId(dbId);
					// Each line costs one more query for its boundary ids; points are not loaded
					// here.
					cont.setLineIds(getBoundaryIdsForReferenceLine(dbId));

					cont.setCurrentId(jobId);
					cont.setSpacing(spacing);
					cont.setLength(pivotOffSet);
					// Passes false as the second flag; getReferenceLineContainers calls
					// updateNavigationMode again with the result of hasBoundary.
					cont.updateNavigationMode(mode, false);
					cont.setStartId(timeStamp);
					cont.setHeading(heading);
					cont.setName(name);
					cont.setEndId(date);

					data.add(cont);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all reference lines, newest first */
	public List<ReferenceLineContainer> getAllReferenceLines() {
		// Lists every stored reference line, newest CreationDate first, without points. An
		// exception while reading is printed and the rows built before it are still returned.
		List<ReferenceLineContainer> data = new ArrayList<ReferenceLineContainer>();
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "LineId", "JobId", "NavigationMode",
				"Surroundings", "PivotOffset", "LastModification",
				"Heading", "Name", "CreationDate"
		};
		query.setTables("ReferenceLines");
		// An empty selection string adds no WHERE clause, so all rows are read.
		Cursor cursor = query.query(database, columns, "", null, null, null, "CreationDate DESC");

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Long dbId = cursor.getLong(0);
					Long jobId = cursor.getLong(1);
					int mode = cursor.getInt(2);
					int spacing = cursor.getInt(3);
					Float pivotOffSet = cursor.getFloat(4);
					Long timeStamp = cursor.getLong(5);
					String name = cursor.getString(7);
					Long date = cursor.getLong(8);
					Double heading;
					if(cursor.isNull(6)) {
						heading = -1d;
					} else {
						heading = cursor.getDouble(6);
					}

					ReferenceLineContainer cont = new ReferenceLineContainer();
					cont.setDatabaseId(dbId);
					cont.setLineIds(getBoundaryIdsForReferenceLine(dbId));

					cont.setCurrentId(jobId);
					cont.setSpacing(spacing);
					cont.setLength(pivotOffSet);
					cont.updateNavigationMode(mode, false);
					cont.setStartId(timeStamp);
					cont.setHeading(heading);
					cont.setName(name);
					cont.setEndId(date);

					data.add(cont);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			String message = "getAllReferenceLines exception: " + e.getMessage();
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all obstacles for boundary id */
	public ArrayList<ObstacleItem> getObstaclesForBoundary(long boundaryId) {
		// query all values
		String selectQuery = "SELECT Id, Name, SafetyDistance, Type, InitialLongitude, InitialLatitude FROM Obstacle AS O JOIN BoundaryObstacleConnection AS C ON O.Id = C.ObstacleId WHERE  C.BoundaryId = "
				+ boundaryId + " AND IsDeleted = 0";
		// Only non-deleted obstacles linked to the boundary are returned; each one found then
		// loads its boundary ids and both point lists, three queries per row.
		Cursor cursor = database.rawQuery(selectQuery,null);
		ArrayList<ObstacleItem> data = new ArrayList<ObstacleItem>();

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					ObstacleItem object = new ObstacleItem();
					object.setId(cursor.getLong(0));
					object.setName(cursor.getString(1));
					object.setOffsetDistance(cursor.getDouble(2));
					object.setType(cursor.getString(3));
					object.setWidth(cursor.getDouble(4));
					object.setHeight(cursor.getDouble(5));
					object.setJobIds(getBoundaryIdsForObstacle(object.getId()));
					object.setPoints(getObstacleLocations(object.getId()));
					object.setOffsetPoints(getObstacleSafetyLocations(object.getId()));
					data.add(object);

				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	/** Fetching all ids for obstacle */
	public List<Long> getBoundaryIdsForObstacle(long obstacleId) {
		// Returns the raw connection rows, so repeated connections give repeated ids; boundaries
		// soft-deleted by deleteBoundary do not appear, because that method removes their
		// connections.
		List<Long> data = new ArrayList<Long>();
		final String selectQuery = "SELECT BoundaryId FROM BoundaryObstacleConnection WHERE ObstacleId= ?";
		Cursor cursor = database.rawQuery(selectQuery,new String[] {Long.toString(obstacleId)});

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					data.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all ids for reference line */
	public List<Long> getBoundaryIdsForReferenceLine(long lineId) {
		// Boundary ids linked to a reference line, with the same repetition rule as
		// getBoundaryIdsForObstacle; the reference line readers store the result with setLineIds.
		List<Long> data = new ArrayList<Long>();
		final String selectQuery = "SELECT BoundaryId FROM BoundaryReferenceLineConnection WHERE LineId= ?";
		Cursor cursor = database.rawQuery(selectQuery,new String[] {Long.toString(lineId)});

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					data.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all not deleted boundaries connected to the obstacle */
	public List<GpsFix> getBoundariesForObstacle(long obstacleId) {
		// Joins Boundary with the obstacle's connections, keeps only non-deleted boundaries and
		// fills each with its points, one extra query per boundary.
		String selectQuery = "SELECT Id, Address, Path, Area, InitialLatitude, InitialLongitude, Comment, Uuid FROM Boundary AS B JOIN BoundaryObstacleConnection AS C ON B.Id=BoundaryId WHERE  C.ObstacleId = "
				+ obstacleId + " AND IsDeleted = 0";
		Cursor cursor = database.rawQuery(selectQuery, null);
		ArrayList<GpsFix> data = new ArrayList<GpsFix>();

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					GpsFix object = new GpsFix();
					object.setId(cursor.getLong(0));
					object.setAddress(cursor.getString(1));
					object.setAccuracy(cursor.getDouble(2));
					object.setLatitude(cursor.getDouble(3));
					object.setAltitude(cursor.getDouble(4));
					object.setLongitude(cursor.getDouble(5));
					object.setProvider(cursor.getString(6));
					object.setName(cursor.getString(7));
					object.setLocations(getBoundaryLocations(object.getId()));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/** Fetching all not deleted boundaries connected to the reference line */
	public List<GpsFix> getBoundariesForReferenceLine(long lineId) {
		// Same as getBoundariesForObstacle, with the connections taken from
		// BoundaryReferenceLineConnection by LineId.
		String selectQuery = "SELECT Id, Address, Path, Area, InitialLatitude, InitialLongitude, Comment, Uuid FROM Boundary AS B JOIN BoundaryReferenceLineConnection AS C ON B.Id=BoundaryId WHERE  C.LineId = "
				+ lineId + " AND IsDeleted = 0";
		Cursor cursor = database.rawQuery(selectQuery, null);
		ArrayList<GpsFix> data = new ArrayList<GpsFix>();

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					GpsFix object = new GpsFix();
					object.setId(cursor.getLong(0));
					object.setAddress(cursor.getString(1));
					object.setAccuracy(cursor.getDouble(2));
					object.setLatitude(cursor.getDouble(3));
					object.setAltitude(cursor.getDouble(4));
					object.setLongitude(cursor.getDouble(5));
					object.setProvider(cursor.getString(6));
					object.setName(cursor.getString(7));
					object.setLocations(getBoundaryLocations(object.getId()));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/**********************************************
	 *
	 * ************ Get Single Record *****************
	 *
	 ***********************************************/

	/**
	 * Fetching single job value
	 */
	public JobItem getJob(long jobId) {
		// Returns null when the id is unknown or the job is soft-deleted; otherwise the first row
		// fills the item.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columnsName = new String[] {"Id", "Date",
				"Address","OrderedBy",
				"Type","Description",
				"Worker","CenterOffset",
				"InitialLatitude","InitialLongitude",
				"VehicleWidth","AvarageSpeed",
				"CultivatedArea","CultivatedAreaOverLap",
				"Path","DurationInMin",
				"BoundaryUuid","Uuid", "LastModification",
				"Extras", "LinkedReferenceLineIds"};

		String where = "IsDeleted=0 and Id = " + jobId;
		query.setTables("Jobs");

		Cursor cursor = query.query(database, columnsName, where, null, null, null, null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				JobItem object = new JobItem();
				object.setId(cursor.getLong(0));
				object.setName(cursor.getString(1));
				object.setAddress(cursor.getString(2));
				object.setOrderNumber(cursor.getString(3));
				object.setPartNumber(cursor.getString(4));
				object.setOperation(cursor.getString(5));
				object.setNote(cursor.getString(6));
				object.setCenterOffset(cursor.getDouble(7));
				object.setInitialLatitude(cursor.getDouble(8));
				object.setLongitude(cursor.getDouble(9));
				object.setDepth(cursor.getDouble(10));
				object.setSpeed(cursor.getDouble(11));
				object.setTolerance(cursor.getDouble(12));
				object.setTargetValue(cursor.getDouble(13));
				object.setWeight(cursor.getDouble(14));
				object.setDurationSeconds(cursor.getInt(15));
				object.setBoundaryUuid(cursor.getString(16));
				object.setCode(cursor.getString(17));
				object.setLastModification(cursor.getLong(18));
				object.setComment(cursor.getString(19));
				object.setRemark(cursor.getString(20));
				return object;
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	public long getJobIdByUuid(String uuid) {

		// Returns -1 when no job has the uuid; if several do, the loop keeps the last row's id.
		// Soft-deleted jobs match too, so saveJob returns such a job's id instead of inserting.
		// String.valueOf turns a null uuid into the text "null".
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id" };
		String where = "Uuid=?";
		query.setTables("Jobs");
		long jobId = -1;

		Cursor cursor = query.query(database, columns, where,
				new String[] { String.valueOf(uuid) }, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					do {
						jobId = cursor.getLong(0);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		return jobId;
	}

	public long getBoundaryIdByUuid(String uuid) {

		// Same rules as getJobIdByUuid for boundaries; saveBoundary relies on the -1 result to
		// decide whether to insert, and a soft-deleted boundary with the uuid also counts as
		// found.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id" };
		String where = "Uuid=?";
		query.setTables("Boundary");
		long boundaryId = -1;

		Cursor cursor = query.query(database, columns, where,
				new String[] { String.valueOf(uuid) }, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					do {
						boundaryId = cursor.getLong(0);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		return boundaryId;
	}

	/**
	 * Fetching single boundary value
	 */
	public GpsFix getBoundary(long boundaryId) {
		// Reads a boundary by id whatever its IsDeleted flag and returns null for an unknown id.
		// Points are loaded after the cursor is closed; a soft-deleted boundary comes back with
		// none, since deleteBoundary removed them.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id", "Address",
				"Path", "Area",
				"InitialLatitude", "InitialLongitude",
				"Comment","Uuid"};
		String where = "Id='" + Long.toString(boundaryId)+"'";
		query.setTables("Boundary");
		GpsFix fix = null;

		Cursor cursor = query.query(database, columns, where,
				null, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					do {
						fix = new GpsFix();
						fix.setId(cursor.getLong(0));
						fix.setAddress(cursor.getString(1));
						fix.setAccuracy(cursor.getDouble(2));
						fix.setLatitude(cursor.getDouble(3));
						fix.setAltitude(cursor.getDouble(4));
						fix.setLongitude(cursor.getDouble(5));
						fix.setProvider(cursor.getString(6));
						fix.setName(cursor.getString(7));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		if(fix!=null) {
			fix.setLocations(getBoundaryLocations(boundaryId));
		}
		return fix;
	}

	/**
	 * Fetching single boundary value by uuid
	 */
	public GpsFix getBoundaryByUuid(String uuid) {
		// Like getBoundary but matched by the bound uuid; with duplicate uuids the last row wins,
		// and its id, not the argument, selects the points.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id", "Address",
				"Path", "Area",
				"InitialLatitude", "InitialLongitude",
				"Comment","Uuid"};
		String where = "Uuid=?";
		query.setTables("Boundary");
		GpsFix fix = null;

		Cursor cursor = query.query(database, columns, where,
				new String[] { String.valueOf(uuid) }, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					do {
						fix = new GpsFix();
						fix.setId(cursor.getLong(0));
						fix.setAddress(cursor.getString(1));
						fix.setAccuracy(cursor.getDouble(2));
						fix.setLatitude(cursor.getDouble(3));
						fix.setAltitude(cursor.getDouble(4));
						fix.setLongitude(cursor.getDouble(5));
						fix.setProvider(cursor.getString(6));
						fix.setName(cursor.getString(7));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		if(fix!=null) {
			fix.setLocations(getBoundaryLocations(fix.getId()));
		}
		return fix;
	}

	/**
	 * Get obstacle item with the given id.
	 */
	public ObstacleItem getObstacle(long id) {
		// Null for an unknown id; a soft-deleted obstacle is still returned, without points or
		// boundary ids, since deleteObstacle removed those rows.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id", "Name",
				"SafetyDistance", "Type",
				"InitialLongitude", "InitialLatitude"};
		String where = "Id='" + Long.toString(id)+"'";
		query.setTables("Obstacle");
		ObstacleItem object = null;

		Cursor cursor = query.query(database, columns, where,
				null, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					do {
						object = new ObstacleItem();
						object.setId(cursor.getLong(0));
						object.setName(cursor.getString(1));
						object.setOffsetDistance(cursor.getDouble(2));
						object.setType(cursor.getString(3));
						object.setWidth(cursor.getDouble(4));
						object.setHeight(cursor.getDouble(5));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		if(object!=null) {
			object.setPoints(getObstacleLocations(id));
			object.setOffsetPoints(getObstacleSafetyLocations(id));
			object.setJobIds(getBoundaryIdsForObstacle(object.getId()));
		}
		return object;
	}

	public ReferenceLineContainer getReferenceLine(long lineId, boolean loadPoints) {
		// Returns null when no line has the id. Only the first row is read; points are loaded only
		// when loadPoints is true, while convertPoints and calculateHeading run on every line
		// found, with or without them.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "LineId", "JobId", "NavigationMode",
				"Surroundings", "PivotOffset", "LastModification",
				"Heading", "Name", "CreationDate"
		};
		query.setTables("ReferenceLines");
		String whereClause= "LineId='" + lineId + "'";
		ReferenceLineContainer refLine = null;
		Cursor cursor = query.query(database, columns,
				whereClause, null, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					Long jobId = cursor.getLong(1);
					int mode = cursor.getInt(2);
					int spacing = cursor.getInt(3);
					float pivotToEndDistance = cursor.getFloat(4);
					Long termTime = cursor.getLong(5);
					Double heading = cursor.isNull(6) ? -1d : cursor.getDouble(6);
					String name = cursor.getString(7);
					Long creatationDate = cursor.getLong(8);
					// Prepare reference line object:
					refLine = new ReferenceLineContainer();
					// The database id comes from the argument, which equals the LineId matched by
					// the WHERE clause.
					refLine.setDatabaseId(lineId);
					refLine.setLineIds(getBoundaryIdsForReferenceLine(lineId));

					refLine.setCurrentId(jobId);
					refLine.setSpacing(spacing);
					refLine.setLength(pivotToEndDistance);
					refLine.updateNavigationMode(mode, false);
					refLine.setStartId(termTime);
					refLine.setHeading(heading);
					refLine.setName(name);
					refLine.setEndId(creatationDate);
				}
			}
		} finally {
			cursor.close();
		}
		// Load points
		if(refLine!=null && loadPoints) {
			refLine.points = getReferenceLinePoints(lineId);
		}
		if(refLine!=null) {
			refLine.convertPoints();
			refLine.calculateHeading();
		}
		return refLine;
	}

	/**********************************************
	 *
	 * ************ Inserting Records *****************
	 *
	 ***********************************************/

	/*
	 * Get navigation mode of the reference line with given id.
	 */
	public Integer getNavigationMode(long lineId) {

		// Returns the stored NavigationMode of the line, or -1 when no row matches;
		// getReferenceLineContainers passes the result to updateNavigationMode.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "NavigationMode" };
		String whereClause= "LineId= '" + lineId + "'";
		query.setTables("ReferenceLines");
		Integer navigationType = -1;

		Cursor cursor = query.query(database, columns, whereClause,
				null, null, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					do {
						navigationType = cursor.getInt(0);
						FileLog.i("DatabaseHandler", "Navigation mode: " + cursor.getInt(0));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		return navigationType;
	}

	/*
	 *	Insert location items into the JobLocations table, each in its own transaction
	 */
	public void insertJobLocations(long jobId, List<LocationItem> locationItems) {
		// Each point is committed in its own transaction, so a failure partway keeps the points
		// already written. TimeStamp and LastModification are the clock time at insert, not a time
		// from the item, and no altitude is stored.
		for (LocationItem item : locationItems) {
			long time = new Date().getTime();
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("JobId", jobId);
				values.put("Latitude", item.getLatitude());
				values.put("Longitude", item.getLongitude());
				values.put("IsLineOn", item.isLineOn());
				values.put("TimeStamp", time);
				values.put("LastModification", time);
				values.put("Sections", item.getTypeCode());
				values.put("SectionNumber", item.getStatusCode());
				values.put("Id", nextSequenceId("JobLocations"));
				database.insert("JobLocations", null, values);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/*
	 * Insert new location to the JobLocations table in DataBase.
	 */
	public long insertLocation(long jobId, Location location, boolean isLineOn, int typeCode, int statusCode) {
        // Returns the new row id, equal to the sequence id put into Id, or -1 when the insert
        // fails or an exception is caught and logged. Unlike insertJobLocations, it keeps the
        // location's own time and altitude.
        long ret = -1;

        try {
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("JobId", jobId);
				values.put("Latitude", location.getLatitude());
				values.put("Longitude", location.getLongitude());
				values.put("TimeStamp", location.getTime());
				// IsLineOn is stored as 1 or 0, the int that getJobLocations reads back with
				// setLineOn.
				values.put("IsLineOn", isLineOn ? 1 : 0);
				values.put("LastModification", location.getTime());
				values.put("Sections", typeCode);
				values.put("SectionNumber", statusCode);
				values.put("Altitude", location.getAltitude());
				values.put("Id", nextSequenceId("JobLocations"));
				ret = database.insert("JobLocations", null, values);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
        } catch (Exception e) {
        	e.printStackTrace();
        	FileLog.e("DatabaseHandler","insertLocation error: "+e.getMessage());
        }
		return ret;
	}

	/*
	 * Update duration value of the job with given id.
	 */
	public int updateDuration(long jobId, long durationSec) {
        // Writes the duration in seconds to the DurationInMin column and stamps LastModification.
        // Returns the rows changed, or -1 after logging an IllegalStateException such as one from
        // a closed handle; other exceptions propagate.
        try {
			ContentValues values = new ContentValues();
			String whereClause= "Id= '" + jobId+"'";

			values.put("DurationInMin", durationSec);
			values.put("LastModification",Calendar.getInstance().getTimeInMillis());
			int ret = database.update("Jobs",values,whereClause,null);
			return ret;
		} catch (IllegalStateException e) {
            FileLog.e("DatabaseHandler",e.getMessage());
        }
        return -1;
	}

	/*
	 * Update area size value of the job with given id.
	 */
	public int updateCultivatedArea(long jobId, double areaSize, double overLap) {
        // Stores area and overlap in one update; the job readers load them with setTolerance and
        // setTargetValue. Error handling as in updateDuration.
        try {
			ContentValues values = new ContentValues();
			String whereClause= "Id= '" + jobId+"'";

			values.put("CultivatedArea", areaSize);
			values.put("CultivatedAreaOverLap", overLap);
			values.put("LastModification",Calendar.getInstance().getTimeInMillis());
			int ret = database.update("Jobs",values,whereClause,null);
			return ret;
		} catch (IllegalStateException e) {
        	FileLog.e("DatabaseHandler",e.getMessage());
        }
        return -1;
	}

	/*
	 * Update path value of the job with given id.
	 */
	/*
	 * Marks the job as processed by stamping its last modification time.
	 */
	public int processLine(long jobId) {
		// Touches only LastModification, so the job counts as modified without any data change;
		// the id is bound as a parameter and the number of rows changed is returned.
		ContentValues values = new ContentValues();
		values.put("LastModification", Calendar.getInstance().getTimeInMillis());
		return database.update("Jobs", values, "Id = ?", new String[]{String.valueOf(jobId)});
	}

	public int updatePath(long jobId, double path) {
        // Writes the Path column that saveJob fills from getWeight and the readers load with
        // setWeight; same -1 rule as updateDuration.
        try {
			ContentValues values = new ContentValues();
			String whereClause= "Id= '" + jobId+"'";

			values.put("Path", path);
			values.put("LastModification",Calendar.getInstance().getTimeInMillis());
			int ret = database.update("Jobs",values,whereClause,null);
			return ret;
		} catch (IllegalStateException e) {
        	FileLog.e("DatabaseHandler",e.getMessage());
        }
		return -1;
	}

	/*
	 * Update avarage speed value of the job with given id.
	 */
	public int updateAverageSpeed(long jobId, double averageSpeed) {
        // AvarageSpeed, the column name as spelled in the schema, is read back with setSpeed; same
        // -1 rule as updateDuration.
        try {
			ContentValues values = new ContentValues();
			String whereClause= "Id= '" + jobId+"'";

			values.put("AvarageSpeed", averageSpeed);
			values.put("LastModification",Calendar.getInstance().getTimeInMillis());
			int ret = database.update("Jobs",values,whereClause,null);
			return ret;
		} catch (IllegalStateException e) {
        	FileLog.e("DatabaseHandler",e.getMessage());
        }
		return -1;
	}

	public long insertReferenceLine(ReferenceLineContainer object) {
		// Inserts the line, its boundary connections and its points in one transaction and returns
		// the new LineId, or -1 after an exception. On an exception setTransactionSuccessful is
		// skipped, so endTransaction in the outer finally rolls back every row and counter
		// increment.
		long newRowId = -1;
		try {
			try {
				database.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("JobId", object.getCurrentId());
				values.put("NavigationMode", object.navigationMode.getValue());
				// The start id is stored as LastModification and the active id as CreationDate;
				// every point row below gets the same start id as its LastModification.
				values.put("LastModification", object.getStartId());
				values.put("CreationDate", object.getActiveId());
				values.put("LineId", nextSequenceId("ReferenceLines"));
				values.put("PivotOffset", object.getLength());
				values.put("Surroundings", object.getSpacing());
				values.put("Heading", object.getHeading());
				values.put("Name", object.getName());
				newRowId = database.insert("ReferenceLines", null, values);
				FileLog.i("DatabaseHandler","Inserted lineId: " + newRowId);
				if(object.getLineIds()!= null) {
					for(Long boundaryId : object.getLineIds()) {
						// Create values:
						ContentValues values2 = new ContentValues();
						values2.put("BoundaryId", boundaryId);
						// The rowid from insert equals the LineId just assigned, since LineId is
						// the INTEGER PRIMARY KEY, so connections and points carry the value the
						// readers query by.
						values2.put("LineId", newRowId);
						long resultValue = database.insert(
								"BoundaryReferenceLineConnection", null, values2);
						FileLog.i("DatabaseHandler","New referenceline-boundary connection inserted, id: "
								+ resultValue);
					}
				}

				long resultId;
				// The point list is iterated without a null check; a null list throws, which the
				// catch turns into -1 with nothing stored.
				for (ReferencePoint item : object.points) {
					ContentValues insertPointValues = new ContentValues();
					insertPointValues.put("LineId", newRowId); // joins the point to the inserted item
					insertPointValues.put("Longitude", item.location.getLongitude());
					insertPointValues.put("Latitude", item.location.getLatitude());
					// PointType stores the enum's value, which getReferenceLinePoints matches back
					// to a NavigationPointType.
					insertPointValues.put("PointType", item.type.getValue());
					insertPointValues.put("LastModification", object.getStartId());
					insertPointValues.put("Id", nextSequenceId("ReferenceLinePoints"));
					resultId = database.insert("ReferenceLinePoints", null, insertPointValues);
					FileLog.i("DatabaseHandler","Inserted insertPointValues: "
							+ resultId + ", type" + item.type);
				}

				database.setTransactionSuccessful();

			} catch (Exception e) {
				FileLog.i("DatabaseHandler","insertNavigationReferenceLine exception: "+e.getMessage());
				newRowId = -1;
				e.printStackTrace();
			}
		} finally {
			database.endTransaction();
		}

		return newRowId;
	}

	/**
	 * Same as insertReferenceLine, except that the job, mode and both timestamps come from the
	 * arguments instead of the container.
	 */
	public long insertReferenceLineWithMode(Long jobId, ReferenceLineContainer object, int navigationMode, long timeStamp) {
		// Rollback and the -1 result follow insertReferenceLine; timeStamp also becomes each
		// point's LastModification.
		long newRowId = -1;
		try {
			try {
				database.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("JobId", jobId);
				values.put("NavigationMode", navigationMode);
				values.put("LastModification", timeStamp);
				values.put("CreationDate", timeStamp);
				values.put("LineId", nextSequenceId("ReferenceLines"));
				values.put("PivotOffset", object.getLength());
				values.put("Surroundings", object.getSpacing());
				values.put("Heading", object.getHeading());
				values.put("Name", object.getName());
				newRowId = database.insert("ReferenceLines", null, values);
				FileLog.i("DatabaseHandler","Inserted lineId: " + newRowId);
				if(object.getLineIds()!= null) {
					for(Long boundaryId : object.getLineIds()) {
						ContentValues values2 = new ContentValues();
						values2.put("BoundaryId", boundaryId);
						values2.put("LineId", newRowId);
						long resultValue = database.insert(
								"BoundaryReferenceLineConnection", null, values2);
						FileLog.i("DatabaseHandler","New referenceline-boundary connection inserted, id: "
								+ resultValue);
					}
				}

				long resultId;
				for (ReferencePoint item : object.points) {
					ContentValues insertPointValues = new ContentValues();
					insertPointValues.put("LineId", newRowId); // joins the point to the inserted item
					insertPointValues.put("Longitude", item.location.getLongitude());
					insertPointValues.put("Latitude", item.location.getLatitude());
					insertPointValues.put("PointType", item.type.getValue());
					insertPointValues.put("LastModification", timeStamp);
					insertPointValues.put("Id", nextSequenceId("ReferenceLinePoints"));
					resultId = database.insert("ReferenceLinePoints", null, insertPointValues);
					FileLog.i("DatabaseHandler","Inserted insertPointValues: "
							+ resultId + ", type" + item.type);
				}

				database.setTransactionSuccessful();

			} catch (Exception e) {
				FileLog.i("DatabaseHandler","insertNavigationReferenceLine exception: "+e.getMessage());
				newRowId = -1;
				e.printStackTrace();
			}
		} finally {
			database.endTransaction();
		}

		return newRowId;
	}

	public void updateNavigationMode(long jobId, int modeId) {

		// Matches on JobId, so every reference line of the job gets the new mode, not a single
		// line; LastModification is left unchanged.
		ContentValues values = new ContentValues();
		String whereClause= "JobId= '" + jobId+"'";

		values.put("NavigationMode", modeId);
		database.update("ReferenceLines",values,whereClause,null);
		FileLog.i("DatabaseHandler","Reference line mode info update, lineId: " + jobId + ", mode id: " + modeId);
	}

	public void updateReferenceLine(ReferenceLineContainer object) {
		// Overwrites the line's fields by its database id and stamps LastModification with the
		// current time; CreationDate, points and boundary connections stay as stored.
		Long timeStamp = Calendar.getInstance().getTimeInMillis();
		ContentValues values = new ContentValues();
		values.put("JobId", object.getCurrentId());
		values.put("NavigationMode", object.navigationMode.getValue());
		values.put("LastModification", timeStamp);
		values.put("PivotOffset", object.getLength());
		values.put("Surroundings", object.getSpacing());
		values.put("Heading", object.getHeading());
		values.put("Name", object.getName());
		String whereClause= "LineId = '" + object.getDatabaseId()+"'";
		database.update("ReferenceLines",values,whereClause,null);
		FileLog.i("DatabaseHandler","Reference line mode info update, lineId: " + object.getDatabaseId());
	}

	public long saveShapeInfo(Annotation2 shape) {
        // Stores a shape, its polygons and their points in one transaction; insertShapePolygon and
        // insertShapeLocation use the same handle, so their inserts join it and roll back with it.
        long result = -1;
		database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // A NULL Id lets SQLite assign the rowid, as shape tables do not use nextSequenceId;
            // the returned rowid becomes each polygon's ShapeInfoId.
            values.putNull("Id");
            values.put("Name", shape.getText());
            values.put("OriginalId", shape.getParentId());
            result = database.insert("ShapeInfo", null, values);
            // save shape polygons
            for (FieldSection shapePolygon : shape.getChildren()) {
                insertShapePolygon(shapePolygon, result);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
		return result;
	}

	public void insertShapeLocation( TrackPoint point, long polygonId) {
        ContentValues values = new ContentValues();
        // X is stored as latitude and Y as longitude; getFieldSections passes them back to
        // TrackPoint in the same order after the id.
        values.put("Latitude", point.getX());
        values.put("Longitude", point.getY());
        values.put("Altitude", point.getZ());
        values.put("ShapePolygonId", polygonId);
        database.insert("ShapeLocations", null, values);
	}

	public void insertShapePolygon(FieldSection shapePolygon, long shapeInfoId) {
        // Length goes to Rate, the name to Color and the id field to OriginalId, the columns
        // getFieldSections reads back into length, name and id; the new polygon's rowid then keys
        // each of its points.
        ContentValues values = new ContentValues();
        values.put("Rate", shapePolygon.getLength());
        values.put("ShapeInfoId", shapeInfoId);
        values.put("Color", shapePolygon.name);
        values.put("OriginalId", shapePolygon.id);
        long rowId = database.insert("ShapePolygons", null, values);
        for(TrackPoint item : shapePolygon.getItems()) {
            insertShapeLocation(item, rowId);
        }
	}

	/*
	 * Soft delete job with give id.
	 */
	public long deleteJob(long jobId) {
		// Removes the job's points for good but only flags the job row, so it drops out of every
		// IsDeleted=0 query while its reference lines stay. Returns the rows updated, 0 for an
		// unknown id.
		ContentValues values = new ContentValues();
		String whereClause = "";

		// Delete job locations:
		whereClause = "JobId=" + jobId;
		database.delete("JobLocations", whereClause, null);

		// UPDATE THE IS DELETED:
		whereClause = "Id=" + jobId;
		values.put("IsDeleted",1 );
		long result = database.update("Jobs", values, whereClause, null);

		return result;
	}

	/*
	 * Soft delete boundary with give id.
	 */

	public long deleteBoundary(long boundaryId, String uuid) {
		// Deletes the points and every obstacle and reference line connection of the boundary,
		// clears BoundaryUuid on all jobs linked by the given uuid, and flags the boundary row
		// last. The steps are separate statements without a transaction, so a failure midway
		// leaves the earlier ones applied.
		ContentValues values = new ContentValues();
		String whereClause = "";

		// Delete boundary locations:
		whereClause = "BoundaryTableId=" + boundaryId;
		database.delete("BoundaryLocations", whereClause, null);

		// update the is deleted flag:
		whereClause = "Id=" + boundaryId;
		values.put("IsDeleted",1 );
		// remove obstacle from boundaries
		String whereClause2= "BoundaryId = " + boundaryId ;
		database.delete("BoundaryObstacleConnection", whereClause2, null);
		FileLog.i("DatabaseHandler", "obstacle-boundary connection deleted, boundaryId: "
				+ boundaryId);

		// remove reflines from boundaries
		database.delete("BoundaryReferenceLineConnection", whereClause2, null);
		FileLog.i("DatabaseHandler", "obstacle-boundary connection deleted, boundaryId: "
				+ boundaryId);

		// Delete session-boundary coupling
		ContentValues bcUuid = new ContentValues();
		bcUuid.put("BoundaryUuid", "");
		String whereClause3 = "BoundaryUuid = ?";
		// Jobs are matched by the uuid argument, not by the id, so the caller passes the uuid of
		// the same boundary; the empty value makes hasBoundary return false for those jobs.
		database.update("Jobs", bcUuid, whereClause3, new String[] {uuid});
		FileLog.i("DatabaseHandler", "session-boundary connection deleted, boundaryUuid: "
				+ uuid);

		long result = database.update("Boundary", values, whereClause, null);

		return result;
	}

	public boolean deleteReferenceLine(long lineId) {
        // Hard-deletes the line, its boundary connections and its points without a transaction;
        // the result is true whether or not a line existed.
        String whereClause = "";
        // Delete reference line:
        whereClause = "LineId=" + lineId;
        database.delete("ReferenceLines", whereClause, null);
		deleteReferenceLineBoundaryConnections(lineId);
		// Delete reference line points:
		whereClause = "LineId=" + lineId;
		database.delete("ReferenceLinePoints", whereClause, null);
		return true;
	}

	public void deleteReferenceLineBoundaryConnections(long referenceLineId) {
		// remove referenceLine from boundaries
		String whereClause= "LineId = " + referenceLineId ;
		database.delete("BoundaryReferenceLineConnection", whereClause, null);
		FileLog.i("DatabaseHandler", "referenceLine-boundary connection deleted, referenceLineId: "
				+ referenceLineId);
	}

	/*
	 * Soft delete obstacle with give id.
	 */
	public void deleteObstacle(long obstacleId) {
		// Hard-deletes the obstacle's outline points, safety points and boundary connections, then
		// flags the obstacle row so the IsDeleted filters hide it.
		ContentValues values = new ContentValues();
		String whereClause = "";

		// Delete obstacle locations:
		whereClause = "ObstacleId = " + obstacleId;
		database.delete("ObstacleLocations", whereClause, null);

		// Delete obstacle safety locations:
		whereClause = "ObstacleId = " + obstacleId;
		database.delete("ObstacleSafetyLocations", whereClause, null);

		// Delete obstacle-boundary connection:
		whereClause = "ObstacleId = " + obstacleId;
		database.delete("BoundaryObstacleConnection", whereClause, null);

		// update the is deleted flag:
		whereClause = "Id=" + obstacleId;
		values.put("IsDeleted", 1);
		database.update("Obstacle", values, whereClause, null);
	}

	public int updateNozzleItem(ShapeRecord itemInput) {
		// Serialises the pairs the same way insertNozzleItem does and updates the row whose Id
		// equals the shape type; returns the rows changed, 0 when that id is absent.
		double[][] itemCapRelation = itemInput.getPoints();
		String itemsPressCapPairs = "";
		// Each pair becomes "first,second" and pairs are joined with ";" with no trailing
		// separator: {{2.0,1.0}} gives "2.0,1.0", and an empty array gives an empty string, which
		// getNozzleItems reads back as no pairs. Only the first two values of each inner array are
		// written.
		for(int i=0;i<itemCapRelation.length;i++) {
			itemsPressCapPairs += itemCapRelation[i][0]+","+itemCapRelation[i][1];
			if(i<itemCapRelation.length-1) {
				itemsPressCapPairs += ";";
			}
		}
		ContentValues values = new ContentValues();
		String whereClause = "Id=" + itemInput.getShapeType();
		values.put("Name", itemInput.getCode() );
		values.put("RGB", itemInput.getName());
		values.put("PressCapRelation", itemsPressCapPairs); // press-cap pairs as text (e.g. 1.2,0.8;1.5,0.9)
		return database.update("IsoNozzleItems", values, whereClause, null);
	}

	public long insertNozzleItem(ShapeRecord itemInput) {
		// The Id is given explicitly from getShapeType, so an id already in the table makes the
		// insert fail and return -1; Name takes getCode and RGB takes getName.
		double[][] itemCapRelation = itemInput.getPoints();
		String itemsPressCapPairs = "";
		for(int i=0;i<itemCapRelation.length;i++) {
			itemsPressCapPairs += itemCapRelation[i][0]+","+itemCapRelation[i][1];
			if(i<itemCapRelation.length-1) {
				itemsPressCapPairs += ";";
			}
		}
		ContentValues values = new ContentValues();
		values.put("Id", itemInput.getShapeType());
		values.put("Name", itemInput.getCode() );
		values.put("RGB", itemInput.getName());
		values.put("PressCapRelation", itemsPressCapPairs); // press-cap pairs as text (e.g. 1.2,0.8;1.5,0.9)
		return database.insert("IsoNozzleItems", null, values);
	}

	public int deleteNozzleItem(int nozzleItemId) {
		// Returns the number of rows deleted, 0 if no item had the id.
		String whereClause = "Id=" + nozzleItemId;
		return database.delete("IsoNozzleItems", whereClause, null);
	}

	public List<ShapeRecord> getNozzleItems() {
		// Reverses the text format of insertNozzleItem: "2.0,1.0;3.5,1.2" splits into two pairs of
		// doubles. A value that is not a number throws NumberFormatException out of this method.
		List<ShapeRecord> data = new ArrayList<>();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String[] columnsName = new String[] {"Id", "Name", "RGB", "PressCapRelation"};

		queryBuilder.setTables("IsoNozzleItems");

		Cursor cursor = queryBuilder.query(database, columnsName,null,null,null, null,null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					int id = cursor.getInt(0);
					String itemCode = cursor.getString(1);
					String itemName = cursor.getString(2);
					// parse item points data container
					String pairText = cursor.getString(3);
					String[] pairList = pairText.isEmpty() ? new String[0] : pairText.split(";");
					double[][] dPairList = new double[pairList.length][2];
					for(int i=0;i<pairList.length;i++) {
						dPairList[i][0] = Double.parseDouble(pairList[i].split(",")[0]);
						dPairList[i][1] = Double.parseDouble(pairList[i].split(",")[1]);
					}
					// The constructor takes id, code, name and pairs in the order insertNozzleItem
					// stores them.
					ShapeRecord object = new ShapeRecord(id, itemCode, itemName, dPairList);
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return data;
	}

	public void deleteShape(long shapeInfoId) {
		// Collects the ids of the shape's points through the polygon join before any delete, since
		// once the polygons are gone their points can no longer be found by ShapeInfoId.
		List<Long> locationIds = new ArrayList<>();

		String query = "SELECT ShapeLocations.Id from ShapePolygons inner join ShapeLocations on ShapeLocations.ShapePolygonId = ShapePolygons.Id where ShapeInfoId = ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(shapeInfoId) });

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					locationIds.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		// Points, then polygons, then the shape row are deleted in one transaction, so a failure
		// leaves the shape whole.
		database.beginTransaction();
		try {
			for(Long id : locationIds) {
				query = "Id = ?";
				database.delete("ShapeLocations", query, new String[] { String.valueOf(id) });
			}

			query = "ShapeInfoId = ?";
			database.delete("ShapePolygons", query, new String[] { String.valueOf(shapeInfoId) });

			query = "Id = ?";
			database.delete("ShapeInfo", query, new String[] { String.valueOf(shapeInfoId) });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Check boundary is loaded to the job or not
	 */

	public boolean hasBoundary(long jobId) {

		// True only for a non-deleted job whose BoundaryUuid is neither NULL nor empty; an unknown
		// id gives false.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "BoundaryUuid" };
		String where = "IsDeleted=0 and Id = " + jobId;
		query.setTables("Jobs");

		Cursor cursor = query.query(database, columns, where,
				null, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				if(cursor.getCount() > 0 && cursor.getString(0)!=null && !cursor.getString(0).equals("")) {
					return true;
				}
			}
		} finally {
			cursor.close();
		}
		return false;
	}

	/**
	 * Count the not deleted jobs.
	 */
	public int countJobs() {
		// COUNT yields one row, so the result is the number of non-deleted jobs and -1 appears
		// only if that row cannot be read.
		String selectQuery = "SELECT COUNT(Id) FROM Jobs WHERE IsDeleted = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "0" });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public int countBoundaries() {
		// Same rule as countJobs, for non-deleted boundaries.
		String selectQuery = "SELECT COUNT(Id) FROM Boundary WHERE IsDeleted = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "0" });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public int countObstacles() {
		// Same rule as countJobs, for non-deleted obstacles.
		String selectQuery = "SELECT COUNT(Id) FROM Obstacle WHERE IsDeleted = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { "0" });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public int countJobLocations(long id) {
		// Counts all point rows of a job; a job with no points gives 0, which cleanupJobLocations
		// treats as empty.
		String selectQuery = "SELECT COUNT(Id) FROM JobLocations WHERE JobId = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { Long.toString(id) });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public int countObstacleLocations(long id) {
		// Counts outline points only; safety points are held in ObstacleSafetyLocations.
		String selectQuery = "SELECT COUNT(Id) FROM ObstacleLocations WHERE ObstacleId = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { Long.toString(id) });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public int countBoundaryLocations(long id) {
		// Counts points by BoundaryTableId, the parent column of boundary points.
		String selectQuery = "SELECT COUNT(Id) FROM BoundaryLocations WHERE BoundaryTableId = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { Long.toString(id) });

		try {
			cursor.moveToFirst();
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				return -1;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public List<LocationItem> getJobLocationsPage(long id, int limit, int offset) {
		List<LocationItem> data = new ArrayList<LocationItem>();

		// A limit of 0 or less returns an empty list without querying. Limit and offset are
		// written into the SQL text; with limit 100 and offset 200 the page holds rows 201 to 300
		// in SQLite's return order, as no ORDER BY is given.
		if(limit>0) {
			String selectQuery = "SELECT Id ,IsLineOn ,Latitude ,Longitude ,TimeStamp ,Sections ,SectionNumber  FROM JobLocations WHERE JobId= ?"
									+ " LIMIT " + Integer.toString(limit) + " OFFSET " + Integer.toString(offset);
			Cursor cursor = database.rawQuery(selectQuery, new String[]{Long.toString(id)});

			try {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						LocationItem object = new LocationItem();
						// Unlike getJobLocations, the items' job id is not set here.
						object.setId(cursor.getLong(0));
						object.setLineOn(cursor.getInt(1));
						object.setLatitude(cursor.getDouble(2));
						object.setLongitude(cursor.getDouble(3));
						object.setTimestamp(cursor.getLong(4));
						object.setTypeCode(cursor.getInt(5));
						object.setStatusCode(cursor.getInt(6));
						data.add(object);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return data;
	}

	public void cleanupJobLocations() {
		// Soft-deletes every non-deleted job with no recorded points, treating a count of -1 like
		// 0; deleteJob's own point delete then finds nothing to remove.
		List<Long> jobListData = this.getJobIds();
		for(Long id : jobListData) {
			int tmpCount = this.countJobLocations(id);
			if(tmpCount<=0) {
				// Delete job object:
				this.deleteJob(id);
				FileLog.i("DatabaseHandler","cleanupJobLocations - Job deleted. id: "+id);
			}
		}
	}

	public HashMap<Long,String> getBoundaryAddressMap() {
		// Maps each non-deleted boundary id to its address; ids are unique keys, while addresses
		// may repeat.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		HashMap<Long,String> map = new HashMap<>();
		String[] columnsName = new String[] {"Id", "Address"};
		query.setTables("Boundary");

		// Select Query only the not deleted items.
		Cursor cursor = query.query(database, columnsName,"IsDeleted!=1",null,null, null,null);

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					long id = cursor.getLong(0);
					String address = cursor.getString(1);
					map.put(id,address);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return map;
	}

	public String getBoundaryAddressesForObstacle(long obstacleId) {
		// query all values
		String selectQuery = "SELECT Address FROM Boundary AS B JOIN BoundaryObstacleConnection AS C ON B.Id=BoundaryId WHERE  C.ObstacleId = "
				+ obstacleId + " AND IsDeleted = 0";
		// Joins the addresses of the obstacle's non-deleted boundaries with ", ": "North" and
		// "South" give "North, South". A NULL address is appended as the text "null" by string
		// concatenation.
		Cursor cursor = database.rawQuery(selectQuery,null);
		String addresses = "";

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					addresses += cursor.getString(0) + ", ";
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		// clear last 2 chars
		if(addresses.length() >= 2) {
			// Cuts the trailing ", " left by the last row; with no rows the string stays empty.
			addresses = addresses.substring(0, addresses.length() - 2);
		}

		return addresses;
	}

	public String getBoundaryAddressesForReferenceLine(long lineId) {
		// query all values
		String selectQuery = "SELECT Address FROM Boundary AS B JOIN BoundaryReferenceLineConnection AS C ON B.Id=BoundaryId WHERE  C.LineId = "
				+ lineId;
		// No IsDeleted filter here; boundaries flagged by deleteBoundary still drop out, because
		// that method removes their reference line connections first.
		Cursor cursor = database.rawQuery(selectQuery,null);
		String addresses = "";

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					addresses += cursor.getString(0) + ", ";
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		// clear last 2 chars
		if(addresses.length() >= 2) {
			addresses = addresses.substring(0, addresses.length() - 2);
		}

		return addresses;
	}

	// Get reference line ids for job
	public List<Long> getReferenceLineIds(long jobId) {
		// query parameters
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		// Returns the LineIds whose JobId equals the job, in SQLite's return order, logging each
		// one.
		List<Long> referenceLineIds = new ArrayList<>();
		String[] columns = new String[] {
				"LineId"
		};
		String whereClause = "JobId= '" + jobId + "'";
		// Execute query
		query.setTables("ReferenceLines");
		Cursor cursor = query.query(database, columns, whereClause,null,null, null,null,null);
		try{
			if(cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					// Get current id value.
					long tmpLongValue = cursor.getLong(0);
					referenceLineIds.add(tmpLongValue);
					FileLog.i("DatabaseHandler","Load lineId: " + tmpLongValue);
				} while (cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		return referenceLineIds;
	}

	// Load the reference lines of the job which have points
	public List<ReferenceLineContainer> getReferenceLineContainers(long jobId) {
		// Loads each line of the job with its points, reapplies the stored navigation mode with
		// the job's boundary state, and keeps only lines with a database id other than -1 and at
		// least one point. Each line costs several queries: the line, its boundary ids, its
		// points, its mode and hasBoundary.
		List<Long> lineIds = getReferenceLineIds(jobId);
		List<ReferenceLineContainer> data = new ArrayList<>();
		if (lineIds != null && lineIds.size() > 0) {
			for (Long lineId : lineIds) {
				ReferenceLineContainer refLine = getReferenceLine(lineId, true);
				refLine.updateNavigationMode(getNavigationMode(lineId), hasBoundary(jobId));
				FileLog.i("DatabaseHandler", "ReferenceLineContainer size: " + refLine.points.size());
				if (refLine.getDatabaseId() != -1L && refLine.points.size() > 0) {
					data.add(refLine);
				}
			}
		}
		return data;
	}

	public List<ReferencePoint> getReferenceLinePoints(long lineId) {
		// Loads a line's points, each as a Location with the provider name REFLINEPOINT and a
		// point type decoded from PointType.
		List<ReferencePoint> data = new ArrayList<>();
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String[] columns = new String[] { "Id", "Latitude", "Longitude", "PointType" };
		String whereClause = "LineId = '" + lineId + "'";
		query.setTables("ReferenceLinePoints");
		Cursor cursor = query.query(database, columns, whereClause, null, null, null, null, null);
		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					ReferencePoint point = new ReferencePoint();
					cursor.getLong(0);
					Location location = new Location("REFLINEPOINT");
					location.setLatitude(cursor.getDouble(1));
					location.setLongitude(cursor.getDouble(2));
					point.location = location;
					int pointType = cursor.getInt(3);
					// Point types are matched against the NavigationPointType values. An unknown
					// stored value leaves type unset.
					if (pointType == NavigationPointType.NAVIGATION_REF_A_POINT.getValue()) {
						point.type = NavigationPointType.NAVIGATION_REF_A_POINT;
					} else if (pointType == NavigationPointType.NAVIGATION_REF_B_POINT.getValue()) {
						point.type = NavigationPointType.NAVIGATION_REF_B_POINT;
					} else if (pointType == NavigationPointType.NAVIGATION_REF_INNER_POINT.getValue()) {
						point.type = NavigationPointType.NAVIGATION_REF_INNER_POINT;
					} else if (pointType == NavigationPointType.NAVIGATION_REF_C_POINT.getValue()) {
						point.type = NavigationPointType.NAVIGATION_REF_C_POINT;
					}
					FileLog.i("DatabaseHandler", "Loaded point type lineId: " + point.type);
					data.add(point);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/**********************************************
	 *
	 * ************ Set DB Values ********************
	 *
	 ***********************************************/
	public void ensureSequence(String key) {
		// Creates the counter row for the key only when no row with that name exists;
		// getSequenceValue calls it first, so each table's counter starts at 1 without any setup
		// step.
		String query = "SELECT Value FROM SequenceNumbers WHERE Name = \"" + key + "\"";
		Cursor cursor = database.rawQuery(query, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return;
				}
			}
			insertSequence(key);

		} finally {
			cursor.close();
		}
	}

	// Loads the device id stored in DBInfo
	public int getDevId() {
		// Reads the device id from the DBInfo row and caches it in devId for nextSequenceId.
		// Returns -1 when DBInfo is empty and then leaves the cached value unchanged.
		Cursor cursor = database.rawQuery("SELECT DevId FROM DBInfo LIMIT 1", null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					devId = cursor.getInt(0);
					return devId;
				}
			}
		} finally {
			cursor.close();
		}
		return -1;
	}

	public void setDevId(int id) {
		// Writes the device id under the fixed Id 0, so replace overwrites the one DBInfo row
		// instead of adding another; Time is not given and is left NULL. The cached devId is
		// updated as well.
		ContentValues values = new ContentValues();
		values.put("DevId", id);
		values.put("Id", 0);
		database.replace("DBInfo", null, values);
		devId = id;
	}

	/**
	 * Call getDevId or setDevId first, because the multiplier comes from the cached devId field
	 * and not from DBInfo.
	 */
	public long nextSequenceId(String key) {
		// Reads the counter, then increments it: with devId 3 and a counter at 7 the id is
		// 3*100000000000000+7 = 300000000000007, and the counter becomes 8. Inside a caller's
		// transaction a rollback also undoes the increment, so the same id is handed out again
		// next time.
		long id = devId*100000000000000L + getSequenceValue(key);
		incrementSequence(key);
		return id;
	}

	public void setSequenceValue(String key, long value) {
		// Sets the counter directly; if the name has no row yet, the UPDATE changes nothing and a
		// later ensureSequence still starts it at 1.
		String query = "UPDATE SequenceNumbers SET Value = " + value + " WHERE Name = \"" + key + "\"";
		database.execSQL(query);
	}

	// Sets the sequences after the current ids and moves the ids and their references into the device id range
	public void applyDeviceIdOffset() {
		// Moves the ids of six tables into the device range of devId and shifts the columns that
		// refer to them, all in one transaction. devId must already be set; with 0 the counters
		// are still realigned but no id moves.
		Pair[] tables = {Pair.create("Boundary", "Id"), Pair.create("BoundaryLocations", "Id"),
				Pair.create("Jobs", "Id"), Pair.create("JobLocations", "Id"), Pair.create("ReferenceLines", "LineId"),
				Pair.create("ReferenceLinePoints", "Id")};
		database.beginTransaction();
		try {
			// For each table the counter is set to the highest stored id plus one before the ids
			// move: with ids up to 5 and devId 2 the counter becomes 6, the rows end at
			// 200000000000005, and the next nextSequenceId gives 200000000000006.
			for (int i = 0; i < 6; i++) {
				Pair table = tables[i];
				String query = "SELECT MAX(" + table.second + ") FROM " + table.first;
				Cursor cursor = database.rawQuery(query, null);
				// An empty table yields a NULL maximum, so its counter keeps its value.
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					long maxId = cursor.getLong(0);
					setSequenceValue((String) table.first, maxId + 1L);
				}
				if (cursor != null) {
					cursor.close();
				}
				// With devId 2, an id of 5 becomes 200000000000005, in the same device range that
				// nextSequenceId uses.
				String update = "UPDATE " + table.first + " SET " + table.second + " = " + table.second + " + "
						+ devId * 100000000000000L;
				database.execSQL(update);
			}
			// The referring columns move by the same offset so that points, job locations and
			// connections still match their moved parents. Each run adds the offset again: a
			// second run with devId 2 moves 5 to 400000000000005.
			database.execSQL("UPDATE ReferenceLinePoints SET LineId = LineId + " + devId * 100000000000000L);
			database.execSQL("UPDATE ReferenceLines SET JobId = JobId + " + devId * 100000000000000L);
			database.execSQL("UPDATE JobLocations SET JobId = JobId + " + devId * 100000000000000L);
			database.execSQL("UPDATE BoundaryLocations SET BoundaryTableId = BoundaryTableId + " + devId * 100000000000000L);
			// The same offset, passed as a bound argument for the three connection-table updates.
			Object[] offset = {devId * 100000000000000L};
			database.execSQL("UPDATE BoundaryObstacleConnection SET BoundaryId = BoundaryId + ?", offset);
			database.execSQL("UPDATE BoundaryReferenceLineConnection SET BoundaryId = BoundaryId + ?", offset);
			database.execSQL("UPDATE BoundaryReferenceLineConnection SET LineId = LineId + ?", offset);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void incrementSequence(String key) {
		// Raises by one every row with this name; nextSequenceId calls it right after reading the
		// value.
		String query = "UPDATE SequenceNumbers SET Value = Value + 1 WHERE Name = \"" + key + "\"";
		database.execSQL(query);
	}

	public List<Annotation2> getShapes()
	{
		// Lists every shape with its name and source id but without polygons; getShapeInfo loads
		// those for a single shape.
		List<Annotation2> data = new ArrayList<Annotation2>();
		final String selectQuery = "SELECT Id, Name, OriginalId FROM ShapeInfo";
		Cursor cursor = database.rawQuery(selectQuery, null);

		try {

			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					Annotation2 object = new Annotation2(cursor.getLong(0));
					object.setText(cursor.getString(1));
					object.setParentId(cursor.getLong(2));
					data.add(object);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	public Annotation2 getShapeInfo(long id) {
		// Null for an unknown id. The polygons come from getFieldSections, keyed by the value
		// getTimestamp returns on the new object, before the parent id is set.
		Annotation2 result = null;
		final String selectQuery = "SELECT Id, Name, OriginalId FROM ShapeInfo WHERE Id = ? LIMIT 1";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

		try {

			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					result = new Annotation2(id);
					result.setText(cursor.getString(1));
					result.setChildren(getFieldSections(result.getTimestamp()));
					result.setParentId(cursor.getLong(2));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Get the polygons of the shape info with their locations.
	 */

	public List<FieldSection> getFieldSections(long id) {
		FileLog.d("TIME", "START getShapePolygons2 " + new Date());
		// Rebuilds polygons from a join of points and polygons by starting a new FieldSection each
		// time ShapePolygonId differs from the previous row, so a polygon's points must arrive
		// together to form one section. Rows for polygon ids 4, 4, 9 give a section 4 with two
		// points and a section 9 with one.
		List<FieldSection> result = new ArrayList<FieldSection>();
		long rememberId = -1;
		boolean isFirst = true;
		// This placeholder is filled from the first row's polygon columns and is never added when
		// the query returns no rows, so an empty shape gives an empty list.
		FieldSection current = new FieldSection(-1L, -1.0);
		current.items = new ArrayList<TrackPoint>();

		final String selectQuery = "SELECT ShapeLocations.Id, ShapeLocations.Latitude, ShapeLocations.Longitude, ShapeLocations.Altitude, ShapeLocations.ShapePolygonId , ShapePolygons.Rate, ShapePolygons.Color, ShapePolygons.OriginalId, ShapePolygons.AppliedRate,ShapePolygons.AppliedRateCounter FROM ShapeLocations INNER JOIN ShapePolygons ON ShapeLocations.ShapePolygonId = ShapePolygons.Id WHERE ShapeInfoId = ?;";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					// first run settings
					long currentId = cursor.getLong(4);
					// On the first row there is no previous polygon to close, so rememberId takes
					// the row's polygon id and the change check below does not fire.
					if (isFirst) {
						current.length = cursor.getDouble(5);
						current.name = cursor.getString(6);
						current.id = cursor.getLong(7);
						// applied rate values are read but not used
						cursor.getDouble(8);
						cursor.getInt(9);
						rememberId = currentId;
						isFirst = false;
					}
					// complete previous object
					if (currentId != rememberId) {
						// A changed polygon id closes the section being built and opens a new one
						// from this row's polygon columns, before this row's point is added to it.
						result.add(current);
						current = new FieldSection(currentId, cursor.getDouble(5));
						current.name = cursor.getString(6);
						current.id = cursor.getLong(7);
						cursor.getDouble(8);
						cursor.getInt(9);
					}
					// adding item to object
					TrackPoint track = new TrackPoint(
							cursor.getLong(0),
							cursor.getDouble(1),
							cursor.getDouble(2),
							cursor.getDouble(3)
					);
					current.items.add(track);
					// prepare for next
					if (cursor.isLast()) {
						// On the last row the open section is added here, because the loop ends
						// without another change check; moveToNext past the end returns false and
						// breaks out.
						result.add(current);
						if(!cursor.moveToNext()) {
							break;
						}
					}
					rememberId = currentId;
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		FileLog.d("TIME", "END getShapePolygons2 " + new Date());

		return result;
	}

	/**********************************************
	 *
	 * ************ Database Version Specific Functions *
	 *
	 ***********************************************/

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Ids come from nextSequenceId, except for the shape and nozzle tables. A SequenceNumbers
		// row starts at Value 1, so the first id of a table is 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS Jobs (Id INTEGER PRIMARY KEY, Date TEXT, Address TEXT, OrderedBy TEXT, Type TEXT, Description TEXT, Worker TEXT, CenterOffset REAL, VehicleWidth REAL, Overlap REAL, InitialLatitude REAL, InitialLongitude REAL, IsDeleted INTEGER, AvarageSpeed REAL, CultivatedArea REAL, CultivatedAreaOverLap REAL, Path REAL, DurationInMin INTEGER, LastModification INTEGER, Uuid TEXT, BoundaryUuid TEXT, Extras TEXT, LinkedReferenceLineIds TEXT)");
		// JobId links a point to Jobs.Id; Sections and SectionNumber hold each point's type and
		// status codes.
		db.execSQL("CREATE TABLE IF NOT EXISTS JobLocations (Id INTEGER PRIMARY KEY, JobId INTEGER, Latitude REAL, Longitude REAL, Altitude REAL, IsLineOn INTEGER, TimeStamp INTEGER, LastModification INTEGER, Sections INTEGER, SectionNumber INTEGER)");
		// Boundary rows are only flagged through IsDeleted on delete; their points in
		// BoundaryLocations are linked by BoundaryTableId.
		db.execSQL("CREATE TABLE IF NOT EXISTS Boundary (Id INTEGER PRIMARY KEY, Address TEXT, Comment TEXT, Area REAL, Path REAL, IsDeleted INTEGER, InitialLatitude REAL, InitialLongitude REAL, Uuid TEXT, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS BoundaryLocations (Id INTEGER PRIMARY KEY, BoundaryTableId INTEGER, Latitude REAL, Longitude REAL, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Obstacle (Id INTEGER PRIMARY KEY, Name TEXT, SafetyDistance REAL, Type TEXT, IsDeleted INTEGER, InitialLongitude REAL, InitialLatitude REAL, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ObstacleLocations (Id INTEGER PRIMARY KEY, ObstacleId INTEGER, Latitude REAL, Longitude REAL, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ObstacleSafetyLocations (Id INTEGER PRIMARY KEY, ObstacleId INTEGER, Latitude REAL, Longitude REAL, LastModification INTEGER)");
		// The connection tables hold only the two ids, because the joins read the other columns
		// unqualified.
		db.execSQL("CREATE TABLE IF NOT EXISTS BoundaryObstacleConnection (BoundaryId INTEGER, ObstacleId INTEGER)");
		// ReferenceLines is keyed by LineId, and the point and connection tables refer to it by
		// that name.
		db.execSQL("CREATE TABLE IF NOT EXISTS ReferenceLines (LineId INTEGER PRIMARY KEY, JobId INTEGER, BoundaryId INTEGER, NavigationMode INTEGER, Surroundings INTEGER, PivotOffset REAL, Heading REAL, Name TEXT, CreationDate INTEGER, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ReferenceLinePoints (Id INTEGER PRIMARY KEY, LineId INTEGER, Latitude REAL, Longitude REAL, PointType INTEGER, LastModification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS BoundaryReferenceLineConnection (BoundaryId INTEGER, LineId INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ShapeInfo (Id INTEGER PRIMARY KEY, Name TEXT, OriginalId INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ShapePolygons (Id INTEGER PRIMARY KEY, ShapeInfoId INTEGER, Rate REAL, Color TEXT, OriginalId INTEGER, AppliedRate REAL, AppliedRateCounter INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ShapeLocations (Id INTEGER PRIMARY KEY, ShapePolygonId INTEGER, Latitude REAL, Longitude REAL, Altitude REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS IsoNozzleItems (Id INTEGER PRIMARY KEY, Name TEXT, RGB TEXT, PressCapRelation TEXT)");
		// One counter row per table name; Value defaults to 1, the first sequence value
		// nextSequenceId hands out.
		db.execSQL("CREATE TABLE IF NOT EXISTS SequenceNumbers (Name TEXT, Value INTEGER DEFAULT 1)");
		// Holds a single row under Id 0, written by setDevId and read by getDevId.
		db.execSQL("CREATE TABLE IF NOT EXISTS DBInfo (Id INTEGER PRIMARY KEY, DevId INTEGER, Time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only tables that are missing are created; existing tables and rows are kept.
		onCreate(db);
	}

	public void upgradeDatabase() {
		// Reruns the CREATE TABLE IF NOT EXISTS statements on the held handle; the version number
		// stored in the file is not changed here.
		onCreate(database);
	}

	public SQLiteDatabase open() {
		// Counts as one more use, like openDatabase; each call must be matched by releaseDatabase
		// or close.
		return openDatabase();
	}

	/**
	 * Ends a use begun with open(), as releaseDatabase does, so that a screen's background read
	 * does not close the handle under another caller. closeDatabase closes the handle itself.
	 */
	@Override
	public synchronized void close() {
		releaseDatabase();
	}

	/**
	 * Increments the use count and opens a writable handle on the first use or when the held
	 * handle has been closed, for example by forceClose; otherwise returns the current handle.
	 * Synchronized with releaseDatabase and close, so count and handle change together.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Opening new database:
		if (++openCount == 1 || (database!=null && !database.isOpen())) {
			// Opening new database object.
			database = this.getWritableDatabase();
		}

		return database;
	}


	public void closeDatabase() {
		// Closes the helper's database through SQLiteOpenHelper without touching openCount, so a
		// later openDatabase reopens only when the count reaches 1 or it sees the handle closed.
		super.close();
	}

	public void forceClose() {
		// Ends all uses at once: the count returns to 0 and the handle closes, so the next
		// openDatabase opens a fresh one.
		openCount = 0;
		database.close();
	}
	// This call should be used when the database read has been finished
	public synchronized void releaseDatabase() {
		// decreasing the open count
		if (--openCount == 0) {
			// Close database object.
			database.close();
		}
	}

}
