/*
 * Draws a field-navigation view on a Google Map: field boundaries, obstacles with their safety
 * zones, the recorded track, a tractor marker, reference points, pivot circles and coloured field
 * sections. The add, load, set and apply methods mostly fill list fields and the camera bounds.
 * refreshMap then clears the map and redraws every enabled layer from those lists, so each redraw
 * is a full rebuild. GPS fixes pass through addLocation, addTrackPoint and appendTrackPoint, which
 * split the track into segments by drawing style. The pixels-per-meter scale, recomputed from the
 * visible region when the zoom changes, sets the size of the tractor icon, wide track lines and
 * reference markers.
 */
package hu.ralnovik.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.general.BitmapHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.shapeloader.ShapeLoader;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import math.geom2d.conic.Circle2D;

import unnamed.FieldSection;
import unnamed.GpsFix;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;
import unnamed.TrackPoint;
import unnamed.TrackSegment;

/**
 * Also acts as its own map-ready callback, because onCreateView passes this instance to
 * getMapAsync.
 */
public class MapNavigationFragment extends SupportMapFragment implements OnMapReadyCallback
{
    /**
     * Drawing style of a track segment, stored as its int value in lastLineState and in each
     * segment's state. drawTrackLines draws only NARROW and WIDE, so NONE segments leave a visible
     * gap in the track.
     */
    public enum LineState {
        NONE(0),
        NARROW(1),
        WIDE(2),
        WIDE_SEGMENT(3)
        ;

        public int value;

        private LineState(int value) {
            this.value = value;
        }
    };

    /**
     * Null until onMapReady runs. The draw methods call it directly, so they must not run before
     * the map is ready.
     */
    public GoogleMap map;
    /**
     * Boundary, obstacle and safety outlines, one LatLng list per shape. These lists are only
     * filled here and are drawn on the next refreshMap.
     */
    public List<List<LatLng>> boundaryPaths;
    public List<List<LatLng>> obstaclePaths;
    public List<List<LatLng>> safetyPaths;
    /**
     * Track split into runs. In each segment the points, timestamps and indices lists grow
     * together, one entry per stored fix, so the same position refers to the same fix in all
     * three.
     */
    public List<TrackSegment<Integer, List<LatLng>, List<Long>, Double, List<Integer>, Integer>> trackSegments;

    /**
     * Field sections drawn by drawPolygons on every refreshMap, whatever the layer flags say.
     */
    public List<FieldSection> polygons;
    /**
     * Camera target that refreshMap fits to. It is rebuilt from boundsBuilder whenever a track
     * point is stored or a fitting add method runs.
     */
    public LatLngBounds bounds;
    public LatLngBounds.Builder boundsBuilder;
    public LatLng lastPoint = null;
    /**
     * Screen pixels per ground meter. It stays at 10 until updateScaleFactor measures the visible
     * region.
     */
    public double scale = 10.;
    /**
     * -1 means unset. The first addTrackPoint after resetState latches the width, and
     * drawTrackLines uses it for every wide segment.
     */
    public double trackWidthMeters = -1;
    public LatLng pointA = null;
    public LatLng pointB = null;
    public LatLng pointC = null;
    public LatLng pointD = null;
    public double obstacleRadius = 0;
    /**
     * Style of the newest segment. appendTrackPoint compares it with the next style to decide
     * whether to open a new segment.
     */
    public int lastLineState = LineState.NONE.value;

    public boolean moveCameraEnabled = true;
    public boolean drawBoundariesEnabled = true;
    public boolean drawObstaclesEnabled = true;
    public boolean drawSafetyEnabled = true;
    public boolean drawTrackEnabled = true;
    public boolean drawTractorEnabled = true;
    public boolean drawReferenceEnabled = true;

    public List<LatLng> referencePoints = null;
    /**
     * True in the A+ navigation modes, where drawReferenceMarkers leaves out the B marker.
     */
    public boolean isModeAPlus = false;
    /**
     * Last reference polyline drawn. When both the reference line and the pivot circle are drawn,
     * only the pivot circle's polyline is held here for clearNavigationPoints to remove.
     */
    public Polyline trackLine = null;
    public List<LatLng> pivotCircle = null;
    /**
     * Reference markers added by drawReferenceMarkers; clearNavigationPoints removes each one from
     * the map.
     */
    public List<Marker> markers = new ArrayList<>();
    List<LatLng> rotatePoints = new ArrayList<>();
    /**
     * Time of the previous fix, in the same units as the timestamps passed in, used for the 30000
     * gap test in isNearLastLocation.
     */
    public long lastTimestamp = 0;
    public Location lastLocation = null;

    public MapNavigationFragment()
    {
    }

    /**
     * Puts a scaled tractor icon at the newest track point, rotated to the heading from the point
     * before it. The icon size follows scale so the icon keeps a fixed ground size until the
     * minimum size applies.
     */
    public void drawTractor() {
        if (trackSegments != null && trackSegments.size() > 0) {
            try {
                // A last segment with fewer than two points makes get throw here; the outer catch
                // logs it and no tractor is drawn.
                float markerRotation = (float) SphericalUtil.computeHeading(
                        trackSegments.get(trackSegments.size()-1).points.get(trackSegments.get(trackSegments.size()-1).points.size()-2),
                        trackSegments.get(trackSegments.size()-1).points.get(trackSegments.get(trackSegments.size()-1).points.size()-1));

                // Example: at scale 10 the icon is 52 by 39 px; at scale 4 it would be 20.8 by
                // 15.6, so the height check below clamps it to 25 by 20.
                double width = scale * 5.2;
                double height = scale * 3.9;
                if (height < 20) {
                    height = 20;
                    width = 25;
                }
                if (width < 25) {
                    height = 20;
                    width = 25;
                }
                try {
                    // The drawable named tractor_model is looked up and decoded at the clamped
                    // pixel size each time the map is redrawn.
                    map.addMarker(new MarkerOptions()
                            .position(trackSegments.get(trackSegments.size()-1).points.get(trackSegments.get(trackSegments.size() - 1).points.size()-1))
                            .icon(BitmapDescriptorFactory.fromBitmap(loadScaledBitmap("tractor_model", (int)width, (int)height)))
                            .rotation(markerRotation));
                } catch (Exception ex) {
                    //no tractor drawing
                    FileLog.e("MapNavigationFragment", ex.getMessage());
                }
            } catch (Exception ex) {
                FileLog.e("MapNavigationFragment", "Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Obstacles with two or more points become filled polygons. A one-point obstacle becomes a
     * plain marker titled with its coordinates, and an empty one is skipped.
     */
    public final void drawObstacles()
    {
        if (obstaclePaths != null && obstaclePaths.size() > 0) {
            for (List<LatLng> obstacle : obstaclePaths) {
                if (obstacle.size() > 1) {
                    PolygonOptions lines = new PolygonOptions()
                            .addAll(obstacle)
                            .strokeWidth(3)
                            .zIndex(3)
                            .fillColor(getResources().getColor(R.color.obstacle_fill_color))
                            .strokeColor(getResources().getColor(R.color.obstacle_line_color));
                    map.addPolygon(lines);
                } else if (obstacle.size() == 1) {
                    addPointMarker(map, obstacle.get(0));
                }
            }
        }
    }

    /**
     * Any non-empty safety path is drawn as a filled polygon. refreshMap draws these before the
     * obstacles, and both use zIndex 3.
     */
    public final void drawSafetyAreas()
    {
        if (safetyPaths != null) {
            for (int i = 0; i < safetyPaths.size(); i++) {
                if (safetyPaths.get(i).size() > 0) {
                    PolygonOptions lines = new PolygonOptions()
                            .addAll(safetyPaths.get(i))
                            .strokeWidth(2)
                            .zIndex(3)
                            .fillColor(getResources().getColor(R.color.obstacle_safety_fill_color))
                            .strokeColor(getResources().getColor(R.color.obstacle_strokecolor));
                    map.addPolygon(lines);
                }
            }
        }
    }



    /**
     * Draws each segment by its state: WIDE at the scaled implement width, NARROW at a fixed 3 px,
     * and any other state not at all.
     */
    public final void drawTrackLines()
    {
        try {
            // Holds the fragment's monitor while it iterates trackSegments.
            synchronized (MapNavigationFragment.this) {
                for (TrackSegment<Integer, List<LatLng>, List<Long>, Double, List<Integer>, Integer> segment : trackSegments) {
                    if (segment.state == LineState.WIDE.value) {
                        // Example: a 3 m track width at scale 10 gives 3 * 10 / 0.948 ≈ 31.6,
                        // drawn as 31 px. At small zooms the result is raised to 3 px so the line
                        // stays visible.
                        double width = (trackWidthMeters * scale / 0.948);
                        if (width < 3) {
                            width = 3;
                        }
                        PolylineOptions lines = new PolylineOptions()
                                .addAll(segment.points)
                                .width((int) width)
                                .color(getResources().getColor(R.color.map_wide_track_line_color));
                        map.addPolyline(lines);
                    } else if (segment.state == LineState.NARROW.value) {
                        PolylineOptions lines = new PolylineOptions()
                                .addAll(segment.points)
                                .width(3)
                                .color(getResources().getColor(R.color.map_narrow_track_line_color));
                        map.addPolyline(lines);
                    }
                }
            }
        }

        catch ( Exception ex ) {
            // A failure ends the loop, so later segments are not drawn in this pass; the error is
            // logged.
            ex.printStackTrace();
            FileLog.e("MapNavigationFragment", "MapNavigationFragment CRASH. Exception: " + ex.getMessage());
        }
    }

    /**
     * Creates the map view, asks for the map asynchronously, resets all geometry lists, then loads
     * the current line's boundary if it has a name. The map itself is still unset at this point,
     * so the loaded boundary only waits in boundaryPaths.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        getMapAsync(this);
        // resetState must run before loadPathByName, because addBoundaryLocations appends to
        // boundaryPaths, which resetState allocates.
        resetState();
        if ( NavigationVariablesSingleton.getInstance().getCurrentLine() != null && NavigationVariablesSingleton.getInstance().getCurrentLine().getName() != null ) {
            loadPathByName(NavigationVariablesSingleton.getInstance().getCurrentLine().getName());
        }
        return ret;
    }

    /**
     * Draws every field section as an outline, coloured either from its name or by where its
     * length ranks among all the distinct lengths. Returns the last polygon added, or null when
     * there are no sections.
     */
    public Polygon drawPolygons() {
        if (polygons != null && polygons.size() > 0) {
            Polygon returnPolygon = null;
            // A TreeSet keeps each length once and in ascending order, which is the ordering
            // calculateColor ranks against. Two sections of equal length therefore share one rank.
            SortedSet<Double> distinctLengthList = new TreeSet<>();
            FileLog.d("TIME", "Start showpolygonpoylgon" + new Date().getTime());
            for (FieldSection polygon : polygons) {
                distinctLengthList.add(polygon.getLength());
            }

            FileLog.d("TIME", "Rates counted" + new Date().getTime());
            for (FieldSection polygon : polygons) {
                List<LatLng> latLngs = new ArrayList<>();
                for (TrackPoint point : polygon.getItems()) {
                    // A point's X is used as latitude and its Y as longitude.
                    latLngs.add(new LatLng(point.getX(), point.getY()));
                }
                int color;

                if ( polygon.getName() != null && !polygon.getName().isEmpty() ) {
                    // A non-empty name is passed to Color.parseColor as a colour string; nothing
                    // here catches the exception that parseColor throws for a name that is not a
                    // colour.
                    color = Color.parseColor(polygon.getName());
                } else {
                    color = Color.parseColor(ShapeLoader.calculateColor(polygon.getLength(), distinctLengthList).getHexColor());
                }

                // zIndex 1 keeps sections below the boundary, obstacle and safety layers, which
                // use 3. Only the stroke colour is set.
                PolygonOptions lines = new PolygonOptions()
                        .addAll(latLngs)
                        .zIndex(1)
                        .strokeColor(color);

                returnPolygon =  map.addPolygon(lines);
            }
            FileLog.d("TIME", "All added to map" + new Date().getTime());

            return returnPolygon;
        }
        return null;
    }

    /**
     * Adds A, B, C and D markers, then the reference polyline and the pivot circle. Icon size and
     * line width follow scale. Each call appends new markers without removing earlier ones from
     * the map; refreshMap's map.clear removes them.
     */
    public final void drawReferenceMarkers()
    {
        int STROKE_WIDTH = 5;
        try {
            //Reference markers use smaller icons when the map scale is small
            double minMarkerSize = scale * 6.;
            double maxMarkerSize = scale * 9.;
            // Both limits come to the same point, scale below 10/3. Example: scale 3 gives 27 and
            // 18, so small icons and 4 px lines; scale 4 gives 36 and 24, so large icons and 5 px
            // lines.
            boolean smallMarkers = maxMarkerSize < 30 || minMarkerSize < 20;
            if ( smallMarkers ) {
                STROKE_WIDTH = 4;
            }

            if ( pointA != null ) {
                if ( smallMarkers ) {
                    markers.add(map.addMarker(new MarkerOptions()
                            .position(pointA)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_a))
                    ));
                } else {
                    markers.add(map.addMarker(new MarkerOptions()
                                    .position(pointA)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_a_new))
                    ));
                }
            }

            if ( pointB != null && !isModeAPlus ) {
                if ( smallMarkers ) {
                    markers.add(map.addMarker(new MarkerOptions()
                            .position(pointB)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_b))
                    ));
                } else {
                    markers.add(map.addMarker(new MarkerOptions()
                                    .position(pointB)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_b_new))
                    ));
                }
            }

            if ( pointC != null ) {
                if ( smallMarkers ) {
                    markers.add(map.addMarker(new MarkerOptions()
                            .position(pointC)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_c))
                    ));
                } else {
                    markers.add(map.addMarker(new MarkerOptions()
                                    .position(pointC)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_c_new))
                    ));
                }
            }

            // D is drawn with the inactive A icon. clearNavigationPoints does not reset it, so it
            // stays until setPointD replaces it.
            if ( pointD != null ) {
                if ( smallMarkers ) {
                    markers.add(map.addMarker(new MarkerOptions()
                            .position(pointD)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_a_inactive))
                    ));
                } else {
                    markers.add(map.addMarker(new MarkerOptions()
                                    .position(pointD)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.reference_a_inactive_new))
                    ));
                }
            }

            //Polyline based on the reference points list
            if ( pointC == null && referencePoints != null && referencePoints.size() > 0 ) {
                PolylineOptions lines = new PolylineOptions()
                        .addAll(referencePoints)
                        .width(STROKE_WIDTH)
                        .color(Color.RED);
                trackLine = map.addPolyline(lines);
            }
            // The pivot circle is drawn whenever it exists, even when pointC is set. It replaces
            // trackLine, so only the circle remains held for removal.
            if ( pivotCircle != null && pivotCircle.size() > 0 ) {
                PolylineOptions lines = new PolylineOptions()
                        .addAll(pivotCircle)
                        .width(STROKE_WIDTH)
                        .color(Color.RED);
                trackLine = map.addPolyline(lines);
            }
        }
        catch ( Exception e) {
            FileLog.e("MapNavigationFragment", e.getMessage());
        }
    }

    /**
     * Full redraw. The camera moves first so any scale update sees the new view. The map is then
     * cleared, and the enabled layers are drawn bottom to top: boundaries, safety areas,
     * obstacles, track, tractor, reference markers, then field sections, which have no flag.
     */
    public void refreshMap() {
        if (moveCameraEnabled && bounds != null && map != null) {
            try {
                // 75 px of padding keeps the outermost geometry off the screen edges.
                // newLatLngBounds throws if the map view has not been laid out yet; that case is
                // only logged, and drawing goes on.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 75));
            } catch (Exception ex) {
                FileLog.e("MapNavigationFragment", ex.getMessage());
                FileLog.i("MapNavigationFragment", "northeast" + bounds.northeast.toString());
                FileLog.i("MapNavigationFragment", "southwest" + bounds.southwest.toString());
            }
        }

        if ( needsScaleUpdate ) {
            // Runs before the layers are drawn, so icon and line sizes use the current zoom.
            updateScaleFactor();
            needsScaleUpdate = true;
        }

        if (map != null) {
            // Clears every marker, polygon and polyline, including reference markers, so the next
            // steps rebuild them from the lists.
            map.clear();
        }

        if (drawBoundariesEnabled) {
            drawBoundaries();
        }
        if (drawSafetyEnabled) {
            drawSafetyAreas();
        }
        if (drawObstaclesEnabled) {
            drawObstacles();
        }
        if (drawTrackEnabled) {
            drawTrackLines();
        }
        if (drawTractorEnabled) {
            drawTractor();
        }
        if (drawReferenceEnabled) {
            drawReferenceMarkers();
        }

        drawPolygons();
    }

    /**
     * Leaves drawObstaclesEnabled and drawSafetyEnabled unchanged; setAllLayerVisibility sets
     * those too.
     */
    public void setLayerVisibility(boolean moveCameraEnabled, boolean drawBoundariesEnabled, boolean drawTrackEnabled, boolean drawTractorEnabled, boolean drawReferenceEnabled ) {
        this.moveCameraEnabled = moveCameraEnabled;
        this.drawBoundariesEnabled = drawBoundariesEnabled;
        this.drawTrackEnabled = drawTrackEnabled;
        this.drawTractorEnabled = drawTractorEnabled;
        this.drawReferenceEnabled = drawReferenceEnabled;
    }

    /**
     * Note the argument order: obstacles comes before safeties here, while the field assignments
     * list them the other way round.
     */
    public void setAllLayerVisibility(boolean moveCameraEnabled, boolean drawBoundariesEnabled, boolean drawObstaclesEnabled, boolean drawObstacleSafetiesEnabled, boolean drawTrackEnabled, boolean drawTractorEnabled, boolean drawReferenceEnabled ) {
        this.moveCameraEnabled = moveCameraEnabled;
        this.drawBoundariesEnabled = drawBoundariesEnabled;
        this.drawSafetyEnabled = drawObstacleSafetiesEnabled;
        this.drawObstaclesEnabled = drawObstaclesEnabled;
        this.drawTrackEnabled = drawTrackEnabled;
        this.drawTractorEnabled = drawTractorEnabled;
        this.drawReferenceEnabled = drawReferenceEnabled;
    }

    /**
     * A null location is ignored. Otherwise the marker is drawn at once on top of the existing
     * map, without a full refresh.
     */
    public void setPointA(Location point ) {
        if ( point != null ) {
            pointA = new LatLng(point.getLatitude(), point.getLongitude());
            drawReferenceMarkers();
        }
    }

    public void setPointB(Location point ) {

        if ( point != null ) {
            pointB = new LatLng(point.getLatitude(), point.getLongitude());
            drawReferenceMarkers();
        }
    }

    public void setPointC(Location point ) {
        if ( point != null ) {
            pointC = new LatLng(point.getLatitude(), point.getLongitude());
            drawReferenceMarkers();
        }
    }

    /**
     * Uses the fix's own time, in milliseconds, as the timestamp, so isNearLastLocation's 30000
     * gap means 30 seconds.
     */
    public void addLocation(Location loc, double trackWidthMeters, boolean innerSegmentation, int bitsInt, int cutLength )
    {
        if ( loc != null ) {
            addTrackPoint(new LatLng(loc.getLatitude(), loc.getLongitude()), loc.getTime(), trackWidthMeters, innerSegmentation, bitsInt, cutLength);
        }
    }

    /**
     * Picks a style for the new point, then stores it. NONE follows a time gap with a jump, and
     * innerSegmentation chooses WIDE or NARROW from bitsInt and cutLength. Otherwise the line is
     * NARROW.
     */
    public void addTrackPoint(LatLng loc, long timestamp, double trackWidthMeters, boolean innerSegmentation, int bitsInt, int cutLength )
    {
        //Track width is only stored for the first point
        if ( this.trackWidthMeters == -1 )
            this.trackWidthMeters = trackWidthMeters;

        try {
            int nextLineState = LineState.NONE.value;

            //Break the line at invalid coords or sudden jumps
            if (!isNearLastLocation(loc, timestamp)) {
                nextLineState = LineState.NONE.value;
            } else if (innerSegmentation) {
                nextLineState = shouldUseWideLine(bitsInt, cutLength)
                        ? LineState.WIDE.value 
                        : LineState.NARROW.value;
            } else if ( !innerSegmentation ) {
                //Non segmented lines
                nextLineState = LineState.NARROW.value;
            }

            // An IndexOutOfBoundsException raised while linking or storing segments is caught
            // below, and that fix is dropped from the map.
            appendTrackPoint(nextLineState, loc, timestamp, trackWidthMeters, innerSegmentation, bitsInt, cutLength);
        } catch (IndexOutOfBoundsException ex) {
            FileLog.e("MapNavigationFragment", ex.getMessage());
        }
    }

    /**
     * Opens a new segment when the style changes or when isStraightLine reports that the last
     * three points fold back on themselves. It links the new segment to the previous one and then
     * stores the point with its timestamp and index.
     */
    public final void appendTrackPoint(int nextLineState, LatLng loc, long timestamp, double trackWidthMeters, boolean innerSegmentation, int bitsInt, int cutLength) {
        // Called for every point, so the three-point window in recentPoints advances even when no
        // new segment is opened.
        boolean smoothenEnabled = isStraightLine(loc);

        // Start a new segment when the line state changes or the track continues straight
        if (lastLineState != nextLineState || smoothenEnabled) {
            //Start new segment
            TrackSegment<Integer, List<LatLng>, List<Long>, Double, List<Integer>, Integer> trackSegment = new 
                    TrackSegment <>(nextLineState,
                    new ArrayList<LatLng>(),
                    new ArrayList<Long>(),
                    trackWidthMeters,
                    new ArrayList<Integer>(),
                    cutLength
            );
            trackSegments.add(trackSegment);

            lastLineState = nextLineState;

            // Connect the new segment with the previous one
            if ( trackSegments.size() >= 2 && loc != null && nextLineState != LineState.NONE.value ) {
                // In the fold-back case, the new segment starts from a copy of the previous
                // segment's last point, timestamp and index. If the previous segment is empty,
                // which happens when points arrived before the map was set, get(-1) throws and
                // addTrackPoint catches it.
                if ( smoothenEnabled ) {
                    trackSegments.get(trackSegments.size() - 1).points.add(trackSegments.get(trackSegments.size() - 2).points.get(trackSegments.get(trackSegments.size() - 2).points.size() - 1));
                    trackSegments.get(trackSegments.size() - 1).timestamps.add(trackSegments.get(trackSegments.size() - 2).timestamps.get(trackSegments.get(trackSegments.size() - 2).timestamps.size() - 1));
                    trackSegments.get(trackSegments.size() - 1).indices.add(trackSegments.get(trackSegments.size() - 2).indices.get(trackSegments.get(trackSegments.size() - 2).indices.size() - 1));
                } else {
                    // On a style change, the previous segment is extended to the new point, so the
                    // two runs meet there without a gap. A change to NONE skips this linking and
                    // leaves a gap.
                    trackSegments.get(trackSegments.size() - 2).points.add(loc);
                    trackSegments.get(trackSegments.size() - 2).timestamps.add(timestamp);
                    trackSegments.get(trackSegments.size() - 2).indices.add(bitsInt);
                }
            }
        }

        // Updated even when the point is not stored below, for example while the map is still
        // unset.
        lastTimestamp = timestamp;

        //Points are only stored when there is a segment, a map and a location
        if (trackSegments.size() >= 1 && map != null && loc != null) {
            trackSegments.get(trackSegments.size() - 1).points.add(loc);
            trackSegments.get(trackSegments.size() - 1).timestamps.add(timestamp);
            trackSegments.get(trackSegments.size() - 1).indices.add(bitsInt);

            // Every stored point grows the camera bounds, so refreshMap with moveCameraEnabled
            // keeps the whole track in view.
            boundsBuilder.include(loc);
            bounds = boundsBuilder.build();

            // lastPoint stays null until a point is stored; the camera listener redraws on zoom
            // only after that.
            lastPoint = loc;
        }
    }

    public void setPointD(Location point ) {
        if ( point != null ) {
            pointD = new LatLng(point.getLatitude(), point.getLongitude());
            drawReferenceMarkers();
        }
    }

    /**
     * Only stores the section; it appears on the next refreshMap.
     */
    public void addPolygon(FieldSection povr ) {
        polygons.add(povr);
    }

    /**
     * Drops all stored geometry and the track state. It does not touch reference points, markers,
     * bounds, scale, lastTimestamp, lastLocation or recentPoints, so the gap test and the
     * fold-back test carry on from earlier fixes.
     */
    public void resetState() {
        trackWidthMeters = -1;
        lastLineState = LineState.NONE.value;
        boundaryPaths = new ArrayList<>();
        obstaclePaths = new ArrayList<>();
        safetyPaths = new ArrayList<>();
        boundsBuilder = new LatLngBounds.Builder();
        lastPoint = null;
        trackSegments = new ArrayList<>();
        rotatePoints = new ArrayList<>();
        polygons = new ArrayList<>();
    }

    /**
     * Removes A, B, C, the reference polyline and every held marker from the map. pointD and
     * pivotCircle stay, so a later drawReferenceMarkers still shows them.
     */
    public void clearNavigationPoints() {

        if ( referencePoints != null && referencePoints.size() > 0 ) {
            referencePoints.clear();
        }
        pointA = null;
        pointB = null;
        pointC = null;
        if ( trackLine != null ) {
            trackLine.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
    }

    public void onRedrawHook()
    {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);

        map.setOnCameraChangeListener(createCameraListener());
    }

    /**
     * Sliding window of the last three track points, used by isStraightLine.
     */
    public List<LatLng> recentPoints = null;
    /**
     * Measures the angle at the middle of the last three points, between the legs to the first and
     * third points. It returns true only when that angle is below 20 degrees, meaning the track
     * turns back on itself. Latitude and longitude differences are treated as flat x and y, with
     * no meter conversion.
     */
    public final boolean isStraightLine(LatLng loc ) {
        if ( recentPoints == null ) {
            recentPoints = new ArrayList<>();
        }

        if ( loc != null ) {
            recentPoints.add(loc);
        }

        // Fewer than three points gives false. Once a fourth arrives the oldest is dropped, so the
        // window holds exactly three. A null location adds nothing but still re-tests the current
        // window.
        if ( recentPoints.size() < 3 ) {
            return false;
        } else if ( recentPoints.size() > 3 ) {
            recentPoints.remove(0);
        }

        math.geom2d.Point2D pointA = new math.geom2d.Point2D(
                recentPoints.get(0).latitude - recentPoints.get(1).latitude, recentPoints.get(0).longitude - recentPoints.get(1).longitude);
        math.geom2d.Point2D pointB = new math.geom2d.Point2D(
                recentPoints.get(2).latitude - recentPoints.get(1).latitude, recentPoints.get(2).longitude - recentPoints.get(1).longitude);

        // The value named dotProduct is the 2D cross product. atan2(cross, dot) gives the signed
        // angle between the legs, from -180 to 180 degrees. Example: points (0,0), (1,0), (2,0)
        // give legs (-1,0) and (1,0), cross 0 and dot -1, so 180 degrees and false. Points (0,0),
        // (1,0), (0,0.1) give about 5.7 degrees and true.
        double dotProduct = pointA.getX() * pointB.getY() - pointA.getY() * pointB.getX();
        double innerProduct = pointA.getX() * pointB.getX() + pointA.getY() * pointB.getY();
        return Math.abs(Math.toDegrees(Math.atan2(dotProduct, innerProduct))) < 20;
    }

    /**
     * A fix within 30000 of the previous timestamp always counts as near. After a longer gap it is
     * near only if it lies under 15 meters from the previous fix. The very first fix, compared
     * with lastTimestamp 0 and no lastLocation, is not near, so the track starts with a NONE
     * segment.
     */
    public final boolean isNearLastLocation(LatLng loc, long timestamp) {
        // A Location built with an empty provider name serves only for the distanceTo check.
        Location newLocation = new Location("");
        newLocation.setLatitude(loc.latitude);
        newLocation.setLongitude(loc.longitude);

        boolean isNear = true;
        if ( Math.abs(timestamp - lastTimestamp) > 30000 ) {
            if (lastLocation == null || loc == null || !(lastLocation.distanceTo(newLocation) < 15)) {
                isNear = false;
            }
        }

        // Stored on every call, so the next comparison is always against the latest fix, near or
        // not.
        lastLocation = newLocation;

        return isNear;
    }

    /**
     * Decides from bitsInt and cutLength whether a fix draws wide: any cutLength of zero or below
     * means wide. Otherwise wide means at least one 1 bit among the cutLength binary digits that
     * follow the leading digit of bitsInt.
     */
    public final boolean shouldUseWideLine(int bitsInt, int cutLength ) {
        if ( cutLength == -1 ) {
            return true;
        }
        if ( cutLength <= 0 ) {
            return true;
        }

        String binaryString = Integer.toBinaryString(bitsInt);
        // The lookahead (?!^) splits between every pair of characters, giving one digit per array
        // entry. Integer.toBinaryString has no leading zeros, so for positive values the first
        // digit is always 1, which is why j starts counting at 1.
        String[] bitArray = binaryString.split("(?!^)");

        int bitsCount = 0;
        // Example: bitsInt 10 is 1010; with cutLength 3, digits 0, 1 and 0 after the leading 1
        // give one set bit, so wide. bitsInt 8 is 1000, which gives none, so narrow. bitsInt 5 is
        // 101, shorter than cutLength 4, so it is never counted and comes out narrow.
        if ( bitArray.length >= cutLength ) {
            for (int j = 0; j < cutLength + 1 && j < bitArray.length; j++) {
                if (j > 0 && bitArray[j].equals("1")) {
                    bitsCount++;
                }
            }
        }
        return bitsCount > 0;
    }

    /**
     * Reads the boundary stored under this key and appends it to boundaryPaths. The database is
     * opened just for the query and released right after. Nothing is drawn until refreshMap.
     */
    public void loadPathByName(String localPathName) {
        if ( localPathName != null && !localPathName.equals("") ) {
            DatabaseHandler.getInstance(getContext()).openDatabase();
            GpsFix fix = DatabaseHandler.getInstance(getContext()).getBoundaryByUuid(localPathName);
            DatabaseHandler.getInstance(getContext()).releaseDatabase();

            if (fix != null) {
                addBoundaryLocations(fix.getLocations());
            }
        }
    }

    /**
     * Loads an obstacle's outline and its offset safety zone. The safety zone is added without
     * fitting the camera, so the bounds are not changed.
     */
    public void loadObstacle(long localObstacleId) {
        DatabaseHandler.getInstance(getContext()).openDatabase();
        ObstacleItem obstacle = DatabaseHandler.getInstance(getContext()).getObstacle(localObstacleId);
        DatabaseHandler.getInstance(getContext()).releaseDatabase();

        if (obstacle != null) {
            addObstacleLocations(obstacle.getPoints());
            obstacleRadius = obstacle.getOffsetDistance();
            addSafetyLocations(obstacle.getOffsetPoints(), obstacleRadius, false);
        }
    }
    /**
     * -1 until the first camera event, so that first event only records the zoom.
     */
    public double lastZoom = -1;
    /**
     * Read by refreshMap to decide whether to recompute scale before drawing.
     */
    public boolean needsScaleUpdate = false;
    /**
     * Redraws when the zoom changes, so sizes tied to scale follow the new zoom. Pans that keep
     * the same zoom are ignored.
     */
    public GoogleMap.OnCameraChangeListener createCameraListener() {
        GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                FileLog.d("MapNavigationFragment","Zoom: " + position.zoom);

                //Called on every camera change, redraw only when the zoom changed
                if (lastZoom != -1 && !GeneralCalculations.equals(position.zoom, lastZoom, 0.0000001)) {
                    updateScaleFactor();

                    if (lastPoint != null) {
                        map.clear();
                        // Camera fitting is turned off before the redraw, so refreshMap does not
                        // move the camera back to bounds and undo the user's zoom. The flag stays
                        // off until setLayerVisibility or setAllLayerVisibility turns it on again.
                        moveCameraEnabled = false;
                        refreshMap();
                    }
                }

                lastZoom = position.zoom;
            }
        };

        return listener;
    }

    /**
     * The title shows the coordinates as latitude : longitude.
     */
    public void addPointMarker(GoogleMap googleMap, LatLng point)
    {
        MarkerOptions marker = new MarkerOptions();
        marker.position(point);
        marker.title(point.latitude + " : " + point.longitude);
        googleMap.addMarker(marker);
    }

    // Calculate the pixel per meter scale of the visible map area
    public final void updateScaleFactor()
    {
        // Requires a created, measured view and a ready map. A view of zero width gives 0/0 below,
        // so scale becomes NaN.
        double viewHeight = getView().getMeasuredHeight();
        double viewWidth = getView().getMeasuredWidth();
        double viewDiagonal = Math.sqrt(Math.pow(viewHeight, 2) + Math.pow(viewWidth, 2));
        // The ratio of width to diagonal turns the ground distance between the opposite corners
        // into the ground width of the view. Example: a 1080 by 1920 px view has a diagonal of
        // about 2203 px, so the ratio is about 0.49. With the corners 500 m apart, the width
        // covers about 245 m, so scale ≈ 1080 / 245 ≈ 4.4 px per meter.
        double oversize = viewWidth/viewDiagonal;
        LatLngBounds viewLatLng = map.getProjection().getVisibleRegion().latLngBounds;

        Location lNorthEast = new Location("northeast");
        lNorthEast.setLatitude(viewLatLng.northeast.latitude);
        lNorthEast.setLongitude(viewLatLng.northeast.longitude);

        Location lSouthWest = new Location("southwest");
        lSouthWest.setLatitude(viewLatLng.southwest.latitude);
        lSouthWest.setLongitude(viewLatLng.southwest.longitude);

        scale = viewWidth / (lSouthWest.distanceTo(lNorthEast) * oversize);
    }

    /**
     * Finds a drawable by its resource name at runtime and decodes it down to about the given
     * size. It returns null for non-positive sizes, and getIdentifier gives 0 when no drawable has
     * that name.
     */
    public Bitmap loadScaledBitmap(String imageName, int width, int height)
    {
        int SuitImageKey;
        Bitmap RawImage;
        if ( width <= 0 || height <= 0 ) {
            return null;
        }

        SuitImageKey = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        RawImage = BitmapHandler.decodeSampledBitmapFromResource(getResources(), SuitImageKey, width, height);

        return RawImage;
    }

    /**
     * Draws each non-empty boundary path as a filled field polygon. null and empty paths are
     * skipped.
     */
    public final void drawBoundaries()
    {
        if (boundaryPaths != null && !boundaryPaths.isEmpty()) {
            for (List<LatLng> boundaryPath : boundaryPaths) {
                if (boundaryPath != null && !boundaryPath.isEmpty()) {
                    PolygonOptions lines = new PolygonOptions()
                            .addAll(boundaryPath)
                            .strokeWidth((float) -0.5)
                            .zIndex(3)
                            .fillColor(getResources().getColor(R.color.field_fill_color))
                            .strokeColor(getResources().getColor(R.color.field_line_color));
                    map.addPolygon(lines);
                }
            }
        }
    }

    /**
     * A null list adds nothing and logs 0. An empty list adds an empty path, which drawBoundaries
     * skips. Camera bounds are not changed.
     */
    public void addBoundaryLocations(List<Location> boundaryLocations)
    {
        List<LatLng> boundaryPoints = new ArrayList<>();
        if (boundaryLocations != null) {
            for (Location al : boundaryLocations) {
                boundaryPoints.add(new LatLng(al.getLatitude(), al.getLongitude()));
            }

            boundaryPaths.add(boundaryPoints);
        }

        FileLog.i("MapNavigationFragment", "boundaryLocations loaded :" + (boundaryLocations != null ? boundaryLocations.size() : 0));
    }

    /**
     * Unlike addBoundaryLocations, an empty list adds no path. With fitCamera set, every point
     * widens the bounds, and the camera goes there on the next refreshMap while moveCameraEnabled
     * is set.
     */
    public void addBoundaryLocationsAndFit(List<Location> boundaryLocations, Boolean fitCamera)
    {
        List<LatLng> boundaryPoints = new ArrayList<>();
        if (boundaryLocations != null && boundaryLocations.size() > 0) {
            for (Location al : boundaryLocations) {
                LatLng temp = new LatLng(al.getLatitude(), al.getLongitude());
                boundaryPoints.add(temp);
                if ( fitCamera ) {
                    boundsBuilder.include(temp);
                }
            }
            boundaryPaths.add(boundaryPoints);
            if ( fitCamera ) {
                bounds = boundsBuilder.build();
            }
        }

        FileLog.i("MapNavigationFragment", "boundaryLocations loaded :" + (boundaryLocations != null ? boundaryLocations.size() : 0));
    }

    /**
     * A one-point list becomes a single marker in drawObstacles rather than a polygon.
     */
    public void addObstacleLocations(List<Location> obstacleLocations)
    {
        List<LatLng> obstaclePoints = new ArrayList<>();
        if (obstacleLocations != null) {
            for (Location al : obstacleLocations) {
                obstaclePoints.add(new LatLng(al.getLatitude(), al.getLongitude()));
            }
            obstaclePaths.add(obstaclePoints);
        }

        FileLog.i("MapNavigationFragment", "obstacleLocations loaded :" + (obstacleLocations != null ? obstacleLocations.size() : 0));
    }

    /**
     * Empty lists are ignored. With fitCamera set, every point widens the camera bounds, just as
     * in addBoundaryLocationsAndFit.
     */
    public void addObstacleLocationsAndFit(List<Location> obstacleLocations, Boolean fitCamera)
    {
        List<LatLng> obstaclePoints = new ArrayList<>();
        if (obstacleLocations != null && obstacleLocations.size() > 0) {
            for (Location al : obstacleLocations) {
                LatLng temp = new LatLng(al.getLatitude(), al.getLongitude());
                obstaclePoints.add(temp);
                if ( fitCamera ) {
                    boundsBuilder.include(temp);
                }
            }
            obstaclePaths.add(obstaclePoints);
            if ( fitCamera ) {
                bounds = boundsBuilder.build();
            }
        }

        FileLog.i("MapNavigationFragment", "obstacleLocations loaded :" + (obstacleLocations != null ? obstacleLocations.size() : 0));
    }

    /**
     * Two or more points are used as the safety outline as given. A single point becomes a circle
     * of radius offsetDistance around it. null or empty input adds nothing.
     */
    public void addSafetyLocations(List<Location> safetyLocations, double offsetDistance, Boolean fitCamera)
    {
        List<LatLng> safetyPoints = new ArrayList<>();
        // Stored even when no safety path is added.
        this.obstacleRadius = offsetDistance;

        if (safetyLocations != null && safetyLocations.size() > 1) {
            //Obstacle polygons (item by item)
            for (Location obstaclePoint : safetyLocations) {
                LatLng temp = new LatLng(obstaclePoint.getLatitude(), obstaclePoint.getLongitude());
                safetyPoints.add(temp);
                if ( fitCamera ) {
                    boundsBuilder.include(temp);
                }
            }

            safetyPaths.add(safetyPoints);
            if (fitCamera) {
                bounds = boundsBuilder.build();
            }
        } else {
            //only single point, add safetyCircle
            if ( safetyLocations != null && safetyLocations.size() > 0) {
                // The circle is built in the shared meter coordinate system, so offsetDistance is
                // in meters. Its result depends on that singleton's current origin.
                math.geom2d.Point2D center = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(safetyLocations.get(0).getLatitude(), safetyLocations.get(0).getLongitude());
                Circle2D circle = new Circle2D(center, offsetDistance);

                // The geom2d library splits the circle into 30 pieces. Its vertices are then
                // turned back into geographic locations.
                Collection<math.geom2d.Point2D> polygonPoints = circle.asPolyline(30).vertices();
                math.geom2d.Point2D[] ArpPoi = polygonPoints.toArray(new math.geom2d.Point2D[polygonPoints.size()]);

                List<Location> safetyMeterValues = new ArrayList<>();

                for (int i = 0; i < ArpPoi.length; i++) {
                    safetyMeterValues.add(MeterCoordinateSystemCalculator.getInstance().pointToLocation(ArpPoi[i]));
                }

                for (Location obstaclePoint : safetyMeterValues) {
                    LatLng temp = new LatLng(obstaclePoint.getLatitude(), obstaclePoint.getLongitude());
                    safetyPoints.add(temp);
                    if ( fitCamera ) {
                        boundsBuilder.include(temp);
                    }
                }

                safetyPaths.add(safetyPoints);
                if (fitCamera) {
                    bounds = boundsBuilder.build();
                }
            }
        }

        FileLog.i("MapNavigationFragment", "obstacleSafetyLocations loaded :" + (safetyLocations != null ? safetyLocations.size() : 0));
    }

    /**
     * Replaces the reference polyline points and assigns A, B or C by point type; if a type
     * repeats, the later point wins. D, the pivot circle and the camera bounds are left as they
     * are.
     */
    public void setReferencePoints(ReferenceLineContainer lineList) {
        clearNavigationPoints();
        referencePoints = new ArrayList<>();

        for ( ReferencePoint point : lineList.points ) {
            LatLng temp = new LatLng(point.location.getLatitude(), point.location.getLongitude());
            referencePoints.add(temp);

            if ( point.type == NavigationPointType.NAVIGATION_REF_A_POINT ) {
                pointA = temp;
            }
            if ( point.type == NavigationPointType.NAVIGATION_REF_B_POINT ) {
                pointB = temp;
            }
            if ( point.type == NavigationPointType.NAVIGATION_REF_C_POINT ) {
                pointC = temp;
            }
        }
        drawReferenceMarkers();
    }

    /**
     * Applies a reference line. The A+ flag is set from the mode first. Without clearGeometries
     * only the points are swapped. Otherwise the bounds are rebuilt from the reference points and
     * any pivot circle alone, and the camera jumps to them.
     */
    public void applyNavigationData(ReferenceLineContainer referenceLinesContainer, boolean clearGeometries) {
        if (referenceLinesContainer.navigationMode.getValue() == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue() ||
                referenceLinesContainer.navigationMode.getValue() == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue()) {
            isModeAPlus = true;
        } else {
            isModeAPlus = false;
        }

        if ( !clearGeometries ) {
            setReferencePoints(referenceLinesContainer);
            return;
        }

        clearNavigationPoints();
        referencePoints = new ArrayList<>();
        // The new builder drops any earlier track or boundary extents, so the camera fits only the
        // reference geometry.
        boundsBuilder = new LatLngBounds.Builder();

        math.geom2d.Point2D centerPoint = null;
        math.geom2d.Point2D pA = null;
        math.geom2d.Point2D pB = null;
        math.geom2d.Point2D pC = null;
        for ( ReferencePoint point : referenceLinesContainer.points ) {
            LatLng temp = new LatLng(point.location.getLatitude(), point.location.getLongitude());
            referencePoints.add(temp);
            if ( point.type == NavigationPointType.NAVIGATION_REF_A_POINT ) {
                pointA = temp;
                pA = point.point;
            }
            if ( point.type == NavigationPointType.NAVIGATION_REF_B_POINT ) {
                pointB = temp;
                pB = point.point;
            }
            if ( point.type == NavigationPointType.NAVIGATION_REF_C_POINT ) {
                pointC = temp;
                pC = point.point;
            }
            boundsBuilder.include(temp);
        }

        pivotCircle = null;
        if ( referenceLinesContainer.navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3 ||
                referenceLinesContainer.navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT ) {

            Double squareSize = null;
            //Create a pivot on screen based on ReferenceLineContainer and userOptions alternatively
            if ( referenceLinesContainer.navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3 ) {
                // PIVOT3 uses the circle through A, B and C in meter coordinates, with the
                // distance from A to the centre as its radius. PIVOT uses A as the centre and the
                // vehicle width as the radius.
                if ( pointA != null && pA != null && pB != null && pC != null ) {
                    centerPoint = GeneralCalculations.getCenterOf3PointCircle(pA, pB, pC);
                    squareSize = pA.distance(centerPoint);
                }
            } else {
                if ( pA != null ) {
                    squareSize = UserSettingsSingleton.getInstance().getVehicleWidth();
                    centerPoint = pA;
                }
            }

            if ( centerPoint != null && squareSize != null ) {
                Circle2D pivotCircle = Circle2D.create(centerPoint, squareSize);
                List<math.geom2d.Point2D> polygonPoints = new ArrayList<>(pivotCircle.asPolyline(40).vertices());

                //Add first point to end, so the polygon is closed
                polygonPoints.add(polygonPoints.get(0));

                this.pivotCircle = new ArrayList<>();

                //Point2D to Location
                if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null) {
                    MeterCoordinateSystemCalculator.getInstance().setNewLocation(pA, true);
                }

                for (math.geom2d.Point2D poi : polygonPoints) {
                    Location loc = MeterCoordinateSystemCalculator.getInstance().pointToLocation( poi );
                    LatLng temp = new LatLng( loc.getLatitude(), loc.getLongitude() );
                    this.pivotCircle.add( temp );
                    boundsBuilder.include(temp);
                }
            }
        }


        drawReferenceMarkers();

        // With no reference points and no circle, nothing was included, and build throws.
        bounds = boundsBuilder.build();
        try {
            // If moving with 250 px of padding throws, the move is tried again with 10 px of
            // padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));
        } catch ( Exception ex ) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds , 10));
        }
    }
}
