/*
 * Reads a boundary and its obstacles from the database by uuid, converts their WGS locations to
 * meter points through MeterCoordinateSystemCalculator, serializes each curve as CURVE-COORDS
 * markup and passes it to S3GlobalDefinitions to draw edges and filled areas. Boundary and
 * obstacle outlines are simplified by CurveReducer with tolerance 0.25, while safety curves keep
 * every point. drawBoundary must run before drawObstacles or loadObstacles, because obstacles are
 * looked up by the boundary id that drawBoundary stores. Obstacle and safety curve lists grow with
 * every build call, and the static obstacleCount numbers drawn names across all loader instances.
 */
package hu.ralnovik.boundary;

import android.content.Context;
import android.location.Location;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.navigation.CurveReducer;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.conic.Circle2D;

import unnamed.GpsFix;

public class BoundaryLoader {
	public String uuid; // uuid of boundary to load
	/**
	 * Replaced, not appended to, on each convertAndReduce, so it only ever holds the last
	 * converted boundary.
	 */
	public List<Point2D> boundaryPoints = new ArrayList<Point2D>();
	/**
	 * Entry i is the curve made by the i-th addObstacleCurve call; nothing here clears the list,
	 * so repeated drawObstacles calls keep appending.
	 */
	public List<List<Point2D>> obstacleCurves = new ArrayList<List<Point2D>>();
	public List<List<Point2D>> safetyCurves = new ArrayList<List<Point2D>>();
	/**
	 * Static, so shared by every loader; incremented once per non-null obstacle and used as the
	 * suffix that keeps drawn object names distinct.
	 */
	public static int obstacleCount = 0;
	public List<ObstacleItem> obstacles;
	/**
	 * Null until drawBoundary runs, and stays null if no boundary has this uuid.
	 */
	public GpsFix boundary;
	
	public BoundaryLoader(String uuid) {
		this.uuid = uuid;
		
		FileLog.i("BoundaryLoader", "uuid: " + uuid);
	}
	
	/**
	 * Every boundary object drawn in this class is named with this prefix, so calling this first
	 * keeps redraws from stacking.
	 */
	public static void deleteExistingBoundary() {
		S3GlobalDefinitions.onDeleteNamedObjects(
				"BOUNDARY_");
	}
	
	/**
	 * Covers the edge, area, safety and point objects drawObstacles creates, since all their names
	 * start with OBSTACLE_.
	 */
	public static void deleteExistingObstacle() {
		S3GlobalDefinitions.onDeleteNamedObjects(
				"OBSTACLE_");
	}

	/**
	 * Converts each location in order, then reduces; an empty input gives an empty list to reduce,
	 * and the result is also stored in boundaryPoints.
	 */
	public List<Point2D> convertAndReduce(List<Location> locations) {
		
		boundaryPoints = new ArrayList<Point2D>();
		for (Location location : locations) {
			// Convert WGS to meter
			Point2D meterPoint = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(location.getLatitude(), location.getLongitude());
			
			// Add Point to results
			boundaryPoints.add(meterPoint);
		}
		
		// Reduce the curve
		boundaryPoints = CurveReducer.reduce(boundaryPoints, 0.25);
		return boundaryPoints;
	}
	
	/**
	 * curveCount must equal obstacleCurves.size() on entry, because the new list is appended at
	 * the end but then addressed by curveCount; any other value reads a different curve or throws.
	 */
	public List<Point2D> addObstacleCurve(List<Location> locations, int curveCount) {
		
		obstacleCurves.add(new ArrayList<Point2D>());
		for (Location location : locations) {
			// Convert WGS to meter
			Point2D meterPoint = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(location.getLatitude(), location.getLongitude());
			
			// Add Point to results
			obstacleCurves.get(curveCount).add(meterPoint);
		}
		
		// Reduce the curve
		obstacleCurves.set(curveCount, CurveReducer.reduce(obstacleCurves.get(curveCount), 0.25));
		return obstacleCurves.get(curveCount);
	}
	
	/**
	 * Same precondition on curveCount as addObstacleCurve, but with no reduction, so the result
	 * has exactly one meter point per input location.
	 */
	public List<Point2D> addSafetyCurve(List<Location> locations, int curveCount) {
		safetyCurves.add(new ArrayList<Point2D>());
		for (Location location : locations) {
			// Convert WGS to meter
			Point2D meterPoint = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(location.getLatitude(), location.getLongitude());
			
			// Add Point to results
			safetyCurves.get(curveCount).add(meterPoint);
		}
		
		return safetyCurves.get(curveCount);
	}

	
	/**
	 * Returns "" for null or empty input; otherwise one C element per reduced point, then point 0
	 * repeated twice to close the polygon. For three reduced points the indices are 0, 1, 2, then
	 * 3 and 4 both carrying point 0's coordinates.
	 */
	public String buildBoundaryCurveXml(List<Location> locations) {
		String curveStr = "";
		if (locations != null && locations.size() > 0) {
			StringBuilder boundaryStringBuilder = new StringBuilder();
			
			// Header
			boundaryStringBuilder.append("<CURVE-COORDS>");
			
			// Convert and reduce
			convertAndReduce(locations);
			
			// Add points one by one
			if (boundaryPoints.size() > 0) {
				for (int i = 0; i < boundaryPoints.size(); i++) {
					// The meter y value is written as the z attribute, each rounded to three
					// decimals.
					boundaryStringBuilder.append("<C n=\"" + i + "\" x=\"" + String.format("%.3f", boundaryPoints.get(i).x()) + "\" z=\"" + String.format("%.3f", boundaryPoints.get(i).y()) + "\"/>\n");
				}
				
				// Close curve coords
				boundaryStringBuilder.append("<C n=\"" + boundaryPoints.size() + "\" x=\"" + String.format("%.3f", boundaryPoints.get(0).x()) + "\" z=\"" + String.format("%.3f", boundaryPoints.get(0).y()) + "\"/>\n");
				boundaryStringBuilder.append("<C n=\"" + (boundaryPoints.size() + 1) + "\" x=\"" + String.format("%.3f", boundaryPoints.get(0).x()) + "\" z=\"" + String.format("%.3f", boundaryPoints.get(0).y()) + "\"/>\n");
			}
			
			// Footer
			boundaryStringBuilder.append("</CURVE-COORDS>");
			
			curveStr = boundaryStringBuilder.toString();
			// String.format uses the default locale, which can write a comma as the decimal
			// separator; the markup itself contains no commas, so this only turns decimals into
			// dot form.
			curveStr = curveStr.replace(',', '.');
		}
		return curveStr;
	}
	
	/**
	 * Same layout as buildBoundaryCurveXml, built from a reduced obstacle curve stored at index
	 * curveCount.
	 */
	public String buildObstacleCurveXml(List<Location> locations, int curveCount) {
		
		String obstacleStr = "";
		if (locations != null && locations.size() > 0 ) {
			StringBuilder obstacleStringBuilder = new StringBuilder();
			
			// Header
			obstacleStringBuilder.append("<CURVE-COORDS>");
			
			// Convert and reduce
			addObstacleCurve(locations, curveCount);
			
			// Add Points one by one
			if (obstacleCurves.get(curveCount).size() > 0) {
				for (int i = 0; i < obstacleCurves.get(curveCount).size(); i++) {
					obstacleStringBuilder.append("<C n=\"" + i + "\" x=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(i).x()) + "\" z=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(i).y()) + "\"/>\n");
				}
				
				// Close curve coords
				obstacleStringBuilder.append("<C n=\"" + obstacleCurves.get(curveCount).size() + "\" x=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(0).x()) + "\" z=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(0).y()) + "\"/>\n");
				obstacleStringBuilder.append("<C n=\"" + (obstacleCurves.get(curveCount).size() + 1) + "\" x=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(0).x()) + "\" z=\"" + String.format("%.3f", obstacleCurves.get(curveCount).get(0).y()) + "\"/>\n");
			}
			
			// Footer
			obstacleStringBuilder.append("</CURVE-COORDS>");
			
			obstacleStr = obstacleStringBuilder.toString();
			obstacleStr = obstacleStr.replace(',', '.');
		}
		
		return obstacleStr;
		
	}
	
	/**
	 * Same layout again, but from the unreduced safety curve; the closing indices use
	 * locations.size(), which equals the curve size because addSafetyCurve keeps one point per
	 * location.
	 */
	public String buildSafetyCurveXml(List<Location> locations, int curveCount) {
		
		String obstacleStr = "";
		if (locations != null && locations.size() > 0 ) {
			StringBuilder obstacleStringBuilder = new StringBuilder();
			
			// Header
			obstacleStringBuilder.append("<CURVE-COORDS>");
			
			// Convert without reducing
			addSafetyCurve(locations, curveCount);
			
			// Add Points one by one
			if (safetyCurves.get(curveCount).size() > 0) {
				for (int i = 0; i < safetyCurves.get(curveCount).size(); i++) {
					obstacleStringBuilder.append("<C n=\"" + i + "\" x=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(i).x()) + "\" z=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(i).y()) + "\"/>\n");
				}
				
				// Close curve coords
				obstacleStringBuilder.append("<C n=\"" + locations.size() + "\" x=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(0).x()) + "\" z=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(0).y()) + "\"/>\n");
				obstacleStringBuilder.append("<C n=\"" + (locations.size() + 1) + "\" x=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(0).x()) + "\" z=\"" + String.format("%.3f", safetyCurves.get(curveCount).get(0).y()) + "\"/>\n");
			}
			
			// Footer
			obstacleStringBuilder.append("</CURVE-COORDS>");
			
			obstacleStr = obstacleStringBuilder.toString();
			obstacleStr = obstacleStr.replace(',', '.');
		}
		
		return obstacleStr;
		
	}

	public GpsFix getBoundary() {
		return boundary;
	}
	
	public List<Point2D> getBoundaryPoints() {
		return boundaryPoints;
	}
	
	public List<List<Point2D>> getSafetyCurves() {
		return safetyCurves;
	}

	/**
	 * Clears earlier boundary and obstacle drawings, reads the boundary into the field, then draws
	 * an edge and a filled area from the same markup.
	 */
	public void drawBoundary(Context context) {
		deleteExistingBoundary();
		deleteExistingObstacle();

		// Read boundary from database
		DatabaseHandler.getInstance(context).openDatabase();
		boundary = DatabaseHandler.getInstance(context).getBoundaryByUuid(uuid);
		DatabaseHandler.getInstance(context).releaseDatabase();
		
		if (boundary != null) {
			FileLog.i("BoundaryLoader", "boundary uuid: " + boundary.getName() + ", id: " + boundary.getId());
			
			// Build XML
			String sCrvCoords = buildBoundaryCurveXml(boundary.getLocations());
			FileLog.d("Polygon", sCrvCoords);
			
			// The markup is "" when the boundary has no locations, in which case nothing is drawn.
			if (!sCrvCoords.equals("")) {
				// Show polygon
				S3GlobalDefinitions.onDrawCurve2(
						"BOUNDARY_EDGE",
						sCrvCoords,
						0.45,
						0.3,
						15,
						0,
						S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT,
						S3GlobalDefinitions.ENABLE);
				
				
				S3GlobalDefinitions.onDrawArea(
						"BOUNDARY_AREA",
						sCrvCoords,
						-0.5,
						-1L,
						0.42,
						226,
						204,
						127,
						131,
						S3GlobalDefinitions.ENABLE);
			}
		} 
		else {
			FileLog.w("BoundaryLoader", "boudary is null");
		}
	}
	

	
	/**
	 * Reads into a local variable, so the boundary field is left unchanged, though boundaryPoints
	 * is overwritten; returns null when no boundary has this uuid.
	 */
	public List<Point2D> loadBoundaryPoints() {
		DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
		// Read boundary from database
		GpsFix boundary = DatabaseHandler.getInstance(BaseApplication.getAppContext()).getBoundaryByUuid(uuid);
		DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
		
		if (boundary != null) {
			// Convert and reduce
			return convertAndReduce(boundary.getLocations());
		}
		return  null;
	}
	
	/**
	 * Fills obstacles through loadObstacles, then for each non-null obstacle draws its outline and
	 * a safety zone built from its offset points: a polygon when there are two or more, a circle
	 * when there is exactly one, none when there are zero.
	 */
	public void drawObstacles(Context context) {
		// Read obstacles from database
		loadObstacles(context);
			
		if (obstacles != null) {
			String obstacleName = "";
			
			for (int i = 0; i < obstacles.size(); i++) {
				if (obstacles.get(i) != null) {
					obstacleCount = obstacleCount + 1;
					obstacleName = obstacles.get(i).getName();
					FileLog.i("BoundaryLoader", "ObstacleName: " + obstacleName);
					
					// Passing the current list size as the index meets addObstacleCurve's
					// precondition.
					String boundPolygon = buildObstacleCurveXml(obstacles.get(i).getPoints(), obstacleCurves.size());
					FileLog.d("ObstaclePolygon", boundPolygon);
					
					String safetyPolygon = "";
					if (obstacles.get(i).getOffsetPoints().size() > 1) {
						safetyPolygon = buildSafetyCurveXml(obstacles.get(i).getOffsetPoints(), safetyCurves.size());
						FileLog.d("ObstacleSafetyPolygon", safetyPolygon);
					}
					
					// Draw Polygon
					if (!boundPolygon.equals("") && obstacles.get(i).getPoints().size() > 1) { 
						String nameId = "nameId: " + obstacleCount;
						String curveName = "OBSTACLE_EDGE_" + obstacleCount;
						String validCurveName = "curveName: " + curveName;
						
						String areaName = "OBSTACLE_AREA_" + obstacleCount;
						String validAreaName = "areaName: " + areaName;
						
						// Draw Area
						S3GlobalDefinitions.onDrawArea(
								areaName,
								boundPolygon,
								-0.4000000059604645,
								-1L,
								0.56, 
								252, 
								44, 
								3, 
								131,
								S3GlobalDefinitions.ENABLE);
						
						// Draw Curve
						S3GlobalDefinitions.onDrawCurve2(
								curveName,
								boundPolygon,
								0.58,
								0.3, 
								58, 
								0, 
								S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT, 
								S3GlobalDefinitions.ENABLE);
					}
					
					// If only one point is added, draw a circle with the offset distance as radius
					if (obstacles.get(i).getOffsetPoints().size() == 1) {
						// A single offset point is taken as the center of a circle whose radius is
						// the obstacle's offset distance.
						Point2D obstacleCenter = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(obstacles.get(i).getOffsetPoints().get(0).getLatitude(), obstacles.get(i).getOffsetPoints().get(0).getLongitude());
						
						// Show obstacle point
						String controlPointName = "OBSTACLE_POINT_" + obstacleCount;
						S3GlobalDefinitions.onSetReferencePoint(4, obstacleCenter.x(), obstacleCenter.y(), -1.0, controlPointName);
						
						// Approximate circle shape with polygon
						final Circle2D circle = new Circle2D(obstacleCenter, obstacles.get(i).getOffsetDistance());
						// The circle is approximated by a polyline, asked for with 40 as its
						// argument, so it can go through the same polygon markup path.
						final Collection<Point2D> polygonPoints = circle.asPolyline(40).vertices();
						final Point2D[] coordsArray = polygonPoints.toArray(new Point2D[polygonPoints.size()]);

						// The meter vertices are turned back into locations because
						// buildSafetyCurveXml takes locations and converts them to meters again.
						List<Location> polygonLocations = new ArrayList<Location>();
						for (int polygonPointCounter = 0; polygonPointCounter < coordsArray.length; polygonPointCounter++) {
							polygonLocations.add(MeterCoordinateSystemCalculator.getInstance().pointToLocation(coordsArray[polygonPointCounter]));
						}
						
						// Build XML
						safetyPolygon = buildSafetyCurveXml(polygonLocations, safetyCurves.size());
						FileLog.d("ObstacleSafetyPolygon", safetyPolygon);
					}
					
					
					
					// Draw safety Polygon
					if (!safetyPolygon.equals("")) { 
						String nameId = "nameId: " + obstacleCount;
						String safetyCurveName = "OBSTACLE_SAFETY_EDGE_" + obstacleCount;
						String validSafetyCurveName = "safetyCurveName: " + safetyCurveName;
						
						String safetyAreaName = "OBSTACLE_SAFETY_AREA_" + obstacleCount;
						String validSafetyAreaName = "safetyAreaName: " + safetyAreaName;
						
						// Draw Area
						S3GlobalDefinitions.onDrawArea(
								safetyAreaName,
								safetyPolygon,
								-0.4000000059604645,
								-1L,
								0.52, 
								252, 
								144, 
								3, 
								131,
								S3GlobalDefinitions.ENABLE);
						
						// Draw Curve
						S3GlobalDefinitions.onDrawCurve2(
								safetyCurveName,
								safetyPolygon,
								0.54,
								0.3, 
								58, 
								0, 
								S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT, 
								S3GlobalDefinitions.ENABLE);
					}
					
				}
			}
		}
	}
	
	/**
	 * Reads boundary.getId(), so drawBoundary must already have found a boundary; with a null
	 * boundary this throws NullPointerException.
	 */
	public final void loadObstacles(Context context) {
		// Read Obstacles from database
		DatabaseHandler.getInstance(context).openDatabase();
		obstacles = DatabaseHandler.getInstance(context).getObstaclesForBoundary(boundary.getId());
		DatabaseHandler.getInstance(context).releaseDatabase();
	}
}
