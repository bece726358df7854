/*
 * Keeps an in-memory list of nozzle records mirrored from the database, and seeds the database
 * with a built-in set of nozzle definitions. The constructor loads the stored records, then
 * inserts each default whose code is not stored yet. Each add, update and delete opens the
 * database, writes, releases it, and then applies the same change to the list. Records are
 * identified by their getShapeType value, and nextId assigns new ones as one more than the largest
 * in the list. getInstance lazily creates one shared instance, but the public constructor can
 * still build separate ones.
 */
package hu.ralnovik.machinespecific.sprayer.nozzle;

import android.content.Context;

import hu.ralnovik.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import unnamed.ShapeRecord;

/**
 * Handles ISO and other nozzles
 * 
 * 
 */
public class IsoNozzleHandler {

	/**
	 * getNozzles hands out this list itself, so changes made by callers show up here.
	 */
	public List<ShapeRecord> nozzles = new ArrayList<>();
	public Context context;

	public static IsoNozzleHandler instance;

	/**
	 * Lazy creation without synchronization; once the instance exists, the context argument is
	 * ignored.
	 */
	public static IsoNozzleHandler getInstance(Context context) {
		if (instance == null) {
			instance = new IsoNozzleHandler(context);
		}
		return instance;
	}
	public IsoNozzleHandler(Context ctx) {
		context = ctx;
     	// Every database access is bracketed by openDatabase and releaseDatabase on the shared
     	// DatabaseHandler.
     	DatabaseHandler.getInstance(context).openDatabase();
       	List<ShapeRecord> nozzleList = DatabaseHandler.getInstance(context).getNozzleItems();
       	DatabaseHandler.getInstance(context).releaseDatabase();

       	// Codes are collected so that defaults are matched by code, not by id.
       	List<String> nozzleCodes = new ArrayList<>(nozzleList.size());

    	for (ShapeRecord shapeRecord : nozzleList) {
    		nozzleCodes.add(shapeRecord.getCode());
    		nozzles.add(shapeRecord);
    	}
    	// Have we got all the default shapes in the database? If not, add now
    	List<ShapeRecord> defaultList = createDefaultNozzles();
    	for (ShapeRecord shapeRecord : defaultList) {
    		// A missing default goes through addNozzle, which overwrites its shape type with
    		// nextId.
    		if (!nozzleCodes.contains(shapeRecord.getCode())) {
    			// No such item yet
    			addNozzle(shapeRecord);
    		}
    	}
	}

	/**
	 * The id is assigned before the insert and before the list add, so nextId sees the current
	 * list; for existing ids 0, 2 and 7 the new record gets 8.
	 */
	public void addNozzle(ShapeRecord shapeRecord) {
    	shapeRecord.setShapeType(nextId());
       	DatabaseHandler.getInstance(context).openDatabase();
       	DatabaseHandler.getInstance(context).insertNozzleItem(shapeRecord);
       	DatabaseHandler.getInstance(context).releaseDatabase();
		nozzles.add(shapeRecord);
	}

	public void updateNozzle(ShapeRecord shapeRecord) {
       	DatabaseHandler.getInstance(context).openDatabase();
       	DatabaseHandler.getInstance(context).updateNozzleItem(shapeRecord);
       	DatabaseHandler.getInstance(context).releaseDatabase();

    	// Update internal list as well
    	int n=-1;
    	// Replaces the first list entry with the same shape type; if none matches, only the
    	// database row changes.
    	for (int i=0;i<nozzles.size();i++) {
    		if (shapeRecord.getShapeType() == nozzles.get(i).getShapeType()) {
    			n=i;
    			break;
    		}
    	}
    	if (n>-1) {
    		nozzles.set(n, shapeRecord);
    	}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ShapeRecord> getNozzles() {
    	return nozzles;
    }

	/**
	 * Builds new ShapeRecord objects on every call, so the constructor's inserts do not share
	 * instances with later callers.
	 */
	public final List<ShapeRecord> createDefaultNozzles() {
    	// Default nozzles: code, color and
    	// capacity as a function of pressure

		List<ShapeRecord> fullList = new ArrayList<>();
		fullList.add(new ShapeRecord(0, "ISO-01", "#f79528", new double[][]{
					{1,0.23},
					{1.5,0.28},
					{2,0.32},
					{3,0.39},
					{4,0.45},
					{5,0.5},
					{6,0.55},
					{7,0.6}
			}));

		fullList.add(new ShapeRecord(1, "ISO-015", "#338000", new double[][]{
					{1,0.34},
					{1.5,0.42},
					{2,0.48},
					{3,0.59},
					{4,0.68},
					{5,0.76},
					{6,0.83},
					{7,0.9}
			}));

		fullList.add(new ShapeRecord(2, "ISO-02", "#fddf12", new double[][]{
					{1,0.46},
					{1.5,0.56},
					{2,0.65},
					{3,0.79},
					{4,0.91},
					{5,1.02},
					{6,1.12},
					{7,1.21}
			}));

		fullList.add(new ShapeRecord(3, "ISO-025", "#a17ab4", new double[][]{
					{1,0.57},
					{1.5,0.7},
					{2,0.81},
					{3,0.99},
					{4,1.14},
					{5,1.28},
					{6,1.4},
					{7,1.51}
			}));

		fullList.add(new ShapeRecord(4, "ISO-03", "#1064a7", new double[][]{
					{1,0.68},
					{1.5,0.83},
					{2,0.96},
					{3,1.18},
					{4,1.36},
					{5,1.52},
					{6,1.67},
					{7,1.8}
			}));

		fullList.add(new ShapeRecord(5, "ISO-04", "#d8123c", new double[][]{
					{1,0.91},
					{1.5,1.12},
					{2,1.29},
					{3,1.58},
					{4,1.82},
					{5,2.04},
					{6,2.23},
					{7,2.41}
			}));

		fullList.add(new ShapeRecord(6, "ISO-05", "#80430e", new double[][]{
					{1,1.14},
					{1.5,1.39},
					{2,1.61},
					{3,1.97},
					{4,2.27},
					{5,2.54},
					{6,2.79},
					{7,3.01}
			}));

		fullList.add(new ShapeRecord(7, "ISO-06", "#9c9a9b", new double[][]{
					{1,1.37},
					{1.5,1.68},
					{2,1.94},
					{3,2.37},
					{4,2.74},
					{5,3.06},
					{6,3.35},
					{7,3.62}
			}));

		fullList.add(new ShapeRecord(8, "ISO-08", "#ffffff", new double[][]{
					{1,1.82},
					{1.5,2.23},
					{2,2.58},
					{3,3.16},
					{4,3.65},
					{5,4.08},
					{6,4.47},
					{7,4.83}
			}));

		fullList.add(new ShapeRecord(9, "ISO-10", "#75baff", new double[][]{
					{1,2.28},
					{1.5,2.79},
					{2,3.23},
					{3,3.95},
					{4,4.56},
					{5,5.1},
					{6,5.59},
					{7,6.03}
			}));

		fullList.add(new ShapeRecord(10, "ISO-15", "#17ae65", new double[][]{
					{1,3.42},
					{1.5,4.19},
					{2,4.83},
					{3,5.92},
					{4,6.84},
					{5,7.64},
					{6,8.37},
					{7,9.04}
			}));

		fullList.add(new ShapeRecord(11, "ISO-20", "#000000", new double[][]{
					{1,4.56},
					{1.5,5.58},
					{2,6.44},
					{3,7.89},
					{4,9.11},
					{5,10.19},
					{6,11.16},
					{7,12.05}
			}));

		fullList.add(new ShapeRecord(12, "VR-X2.0", "#00aeef", new double[][]{
					{1,1.78},
					{1.5,2.17},
					{2,2.58},
					{3,3.45},
					{4,4.41},
					{5,5.44},
					{6,6.55},
					{7,7.75}
			}));

		fullList.add(new ShapeRecord(13, "VR-X1.0", "#d7143f", new double[][]{
					{1,0.62},
					{1.5,0.8},
					{2,1},
					{3,1.46},
					{4,2},
					{5,2.61},
					{6,3.31},
					{7,4.08}
			}));
    	return fullList;
    }


	/**
	 * idx is a shape type, not a list position; returns null when no record has it.
	 */
	public ShapeRecord getNozzle(int idx) {
    	for(ShapeRecord record: nozzles) {
    		if (record.getShapeType() == idx) {
    			return record;
    		}
    	}
    	return null;
    }

    /**
     * Find next unused ID
     * @return unused ID
     */
    public final int nextId() {
    	// The result is the maximum plus one, or 0 for an empty list, and ids freed by deletions
    	// are not reused; for ids 0, 3 and 1 it returns 4.
    	int i = 0;
        for (ShapeRecord record: nozzles) {
            if (i <= record.getShapeType()) {
                i = record.getShapeType() + 1;
            }
        }
        return i;
    }
    
	public void deleteNozzle(int id) {

	   	// The database row is deleted first; the list is updated only if a record with this id is
	   	// present.
	   	DatabaseHandler.getInstance(context).openDatabase();
       	DatabaseHandler.getInstance(context).deleteNozzleItem(id);
       	DatabaseHandler.getInstance(context).releaseDatabase();
       	
		int n = -1;
    	for (int i=0;i<nozzles.size();i++) {
    		if (id == nozzles.get(i).getShapeType()) {
    			n=i;
    			break;
    		}
    	}
    	if (n>-1) {
    		nozzles.remove(n);
    	}
    }
}
