/*
 * Holds a reference line's points and metadata and derives values from them. convertPoints
 * projects each point's Location into meter coordinates through the shared
 * MeterCoordinateSystemCalculator, then calls calculateHeading. For the AB modes, calculateHeading
 * turns the vector from the first A point to the last B point into degrees. updateNavigationMode
 * either takes a mode by index or infers one from the points and stores it.
 */
package unnamed;

import android.location.Location;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;

public class ReferenceLineContainer {

	public List<Long> lineIds;
	public List<ReferencePoint> points = new ArrayList<>();

	public String name = "";
	public long databaseId = -1;
	public NavigationMode navigationMode;
	public Long currentId;
	public Long startId;
	public Long endId;
	public double length = 0;
	public int spacing = 1;
	/**
	 * -1.0 means not yet calculated, and calculateHeading only works while it holds exactly that
	 * value. It must stay non-null, because equals is called on it outside the try block.
	 */
	public Double heading = -1.0;

	public void convertPoints() {
		try {
			if (points.size() > 0) {
				// The first point seeds the shared origin only if none is set yet; an existing
				// origin is reused.
				if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null) {
					MeterCoordinateSystemCalculator.getInstance().updateFromLocation(points.get(0).location);
				}
				for (ReferencePoint point : points) {
					if (point != null && point.location != null) {
						point.point = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(
								point.location.getLatitude(), point.location.getLongitude());
						FileLog.i("ReferenceLineContainer", "Location (lt,ln): "+point.location.getLatitude() + "," + point.location.getLongitude()+",\nMeterCoord (x,y): "+
								point.point.x() + "," + point.point.y() + ",\nPointType: " + point.type);
					}
				}
				// Must follow the loop, because findPointA and findPointB return point,
				// which is null before conversion.
				calculateHeading();
			}
		} catch(Exception e) {
			// A thrown exception leaves points before the failing one with their new coordinates
			// and skips the heading.
			FileLog.i("ReferenceLineContainer", "Exception duirng loading points, message:" + e.getMessage());
		}
	}

	public void calculateHeading() {
		if(!heading.equals(-1.0)) return;

		try {
			if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_STRAIGHT ||
					navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING ||
					navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING) {
				Point2D a = findPointA();
				Point2D b = findPointB();
				if (a != null && b != null) {
					// horizontalVector runs from (0, 0) to (1, 0), so a line with A = (5, 5) and B
					// = (15, 5) gets heading 0.
					Point2D yAxis = new Point2D(0, 0);
					Point2D xAxis = new Point2D(1, 0);
					Vector2D abVector = new Vector2D(a, b);
					Vector2D horizontalVector = new Vector2D(yAxis, xAxis);
					double angle = Angle2D.angle(horizontalVector, abVector);
					String logMessage = "HEADANGLE Heading angle: " + Math.toDegrees(angle);
					heading = Math.toDegrees(angle);
				} else {
					// Without both points the heading stays -1.0, so a later call retries.
					String logMessage = "HEADANGLE calculateHeading - A or B point is null. (Nav mode: " + navigationMode.name()+")";
				}
			} else {
				heading = -1.0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the converted point of the first A point in list order, or null if there is none.
	 */
	public Point2D findPointA() {
		if (points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				ReferencePoint actualPoint = points.get(i);
				if (actualPoint.type == NavigationPointType.NAVIGATION_REF_A_POINT) {
					return actualPoint.point;
				}
			}
		}
		return null;
	}

	/**
	 * Scans from the end, so it returns the last B point.
	 */
	public Point2D findPointB() {
		if (points.size() > 0) {
			for (int i = points.size() - 1; i >= 0; i--) {
				ReferencePoint actualPoint = points.get(i);
				if (actualPoint.type == NavigationPointType.NAVIGATION_REF_B_POINT) {
					return actualPoint.point;
				}
			}
		}
		return null;
	}

	public List<Long> getLineIds() {
		return lineIds;
	}

	/**
	 * endId wins only when non-null and at least 1: endId 0 or null returns startId.
	 */
	public Long getActiveId() {
		return endId != null && endId >= 1 ? endId : startId;
	}

	public Double getHeading() {
		return heading;
	}

	public Long getCurrentId() {
		return currentId;
	}

	public Long getStartId() {
		return startId;
	}

	public long getDatabaseId() {
		return databaseId;
	}

	public String getName() {
		return name;
	}

	public NavigationMode getNavigationMode() {
		return navigationMode;
	}

	public double getLength() {
		return length;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setEndId(Long endId) {
		this.endId = endId;
	}

	public void setLineIds(List<Long> lineIds) {
		this.lineIds = lineIds;
	}

	public void setHeading(Double headAngle) {
		this.heading = headAngle;
	}

	public void setCurrentId(Long currentId) {
		this.currentId = currentId;
	}

	public void setStartId(Long startId) {
		this.startId = startId;
	}

	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/**
	 * The index must be non-null and within NavigationMode.values(), or unboxing or the array
	 * access throws.
	 */
	public void setNavigationModeIndex(Integer navigationModeIndex) {
		this.navigationMode = NavigationMode.values()[navigationModeIndex];
	}

	public void updateNavigationMode(Integer navigationModeIndex, boolean hasSurroundingLine) {
		// Must be non-null for this comparison; -1 asks for a mode inferred from the points.
		if (navigationModeIndex != -1) {
			navigationMode = NavigationMode.values()[navigationModeIndex];
		} else {
			// Over two points give AB_CURVE, or AB_ROUND with a surrounding line and ends under 15
			// metres apart, e.g. five points with ends 10 m apart.
			if(points.size() > 2) {
				if (hasSurroundingLine) {
					if(Math.abs(points.get(0).location.distanceTo(points.get(points.size() - 1).location)) < 15) {
						navigationMode = NavigationMode.NAVIGATION_MODE_AB_ROUND;
					} else {
						navigationMode = NavigationMode.NAVIGATION_MODE_AB_CURVE;
					}
				} else {
					navigationMode = NavigationMode.NAVIGATION_MODE_AB_CURVE;
				}
			} else if(points.size() == 2) {
				navigationMode = hasSurroundingLine ? NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING : NavigationMode.NAVIGATION_MODE_AB_STRAIGHT;
			} else {
				navigationMode = NavigationMode.NAVIGATION_MODE_FREELINE;
			}

			// Only an inferred mode is stored; an explicit index is not written to the database.
			DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
			DatabaseHandler.getInstance(BaseApplication.getAppContext()).updateNavigationMode(databaseId, navigationMode.getValue());
			DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
		}
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
