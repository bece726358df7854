/*
 * Holds a reference line loaded from the database by id and converts its point locations to meter
 * coordinates. setReferenceLineId must be called before loadReferenceLine, because with the
 * default id of -1 loading is skipped entirely. Loading opens the database, reads the containers
 * and releases the database. It then gives each point that has a location a meter point and calls
 * calculateHeading on each non-empty container. hasReferenceLine reports whether at least one
 * container was loaded.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;

import java.util.List;

public class ReferenceLinePointHandler {

    public long referenceLineId = -1L;
    public List<ReferenceLineContainer> referenceLine = null;

    public ReferenceLinePointHandler() {

    }

    public List<ReferenceLineContainer> getReferenceLine() {
        return referenceLine;
    }

    public boolean hasReferenceLine() {
        return this.referenceLine != null && this.referenceLine.size() > 0;
    }

    public void loadReferenceLine(Context context) {
        FileLog.i("ReferenceLinePointHandler", "loadReferenceLine called");
        if (referenceLineId != -1L) {
            DatabaseHandler dbhandler = DatabaseHandler.getInstance(context);
            dbhandler.openDatabase();
            this.referenceLine = dbhandler.getReferenceLineContainers(referenceLineId);
            FileLog.i("ReferenceLinePointHandler", "loaded line size:" + this.referenceLine.size());
            dbhandler.releaseDatabase();
            try {
                // Exceptions are caught around the whole conversion and only logged. After a
                // failure, later points and containers are left unconverted and their headings are
                // not recalculated.
                if (this.referenceLine != null && this.referenceLine.size() > 0) {
                    for (ReferenceLineContainer line : this.referenceLine) {
                        if (line != null && line.points.size() > 0) {
                            for (ReferencePoint rp : line.points) {

                                if (rp != null && rp.location != null) {
                                    // Points without a location keep their previous point.
                                    rp.point = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(rp.location.getLatitude(), rp.location.getLongitude());
                                    FileLog.i("ReferenceLinePointHandler", "Location (lt,ln): " + rp.location.getLatitude() + "," + rp.location.getLongitude() + ",\nMeterCoord (x,y): " + rp.point.x() + "," + rp.point.y() + ",\nPointType: " + rp.type);
                                }
                            }
                            // calculateHeading runs only after every point of this container has
                            // been processed.
                            line.calculateHeading();
                        }
                    }
                }
            } catch (Exception e) {
                FileLog.i("ReferenceLinePointHandler", "Exception duirng loading points, message:" + e.getMessage());
            }
        }
    }

    public void setReferenceLineId(long referenceLineId) {
        this.referenceLineId = referenceLineId;
    }



}
