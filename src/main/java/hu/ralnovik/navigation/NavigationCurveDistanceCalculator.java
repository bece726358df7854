/*
 * addCurve simplifies each curve and stores it with its id in a list guarded by lock, and the
 * first curve added becomes the starting candidate. Each startSearch call starts a new thread
 * running ClosestCurveTask from that first curve. The task keeps that curve if it still matches
 * and otherwise scans the list in insertion order for the first match. A curve matches by distance
 * within half the width or, with useTargetId set, by an id equal to targetId. The match is not
 * stored back, so every search starts again from the first curve added.
 */
package hu.ralnovik.navigation;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.CurveLine;
import unnamed.CurveSegment2;
import unnamed.NavigationListener;
import unnamed.ParcelablePoint;

/**
 * Holds candidate curves with ids and, on a background thread, finds the one the position lies on.
 * The result is reported through listener.onNavigationLineUpdated.
 */
public class NavigationCurveDistanceCalculator {
    /**
     * In distance mode a curve matches when |distance| <= width / 2. For example, a width of 6
     * matches within 3 on either side.
     */
    public double width = 0;
    public NavigationListener listener = null;
    public Thread thread;
    /**
     * Guards the curves list and the whole search, including the listener call.
     */
    public Object lock = new Object();
    /**
     * Set only by the first addCurve, outside the lock. While it is null, a search reports
     * nothing.
     */
    public CurveSegment2 firstCurve = null;
    public List<CurveSegment2> curves = new ArrayList<>();
    public String tag = "NCDC";
    public int targetId = 0;
    /**
     * When true, distance is ignored and only a segment whose id equals targetId is chosen.
     */
    public boolean useTargetId = false;

    public NavigationCurveDistanceCalculator(double width) {
        this.width = width;
    }

    /**
     * Ids are not checked for duplicates; with a repeated id, the scan picks the one added first.
     */
    public void addCurve(List<Point2D> points, int id) {
        Curve2D curve = new Curve2D();
        for( Point2D p : points) {
            curve.addPoint(p);
        }
        curve.reducePoints();
        CurveSegment2 segment = new CurveSegment2(id, curve);
        synchronized (lock) {
            this.curves.add(segment);
        }

        if (firstCurve == null){
            firstCurve = segment;
        }

    }

    /**
     * Each call starts a new thread, and stopSearch reaches only the last one. The position is
     * converted here, so it must be non-null.
     */
    public void startSearch(ParcelablePoint position) {
        thread = new Thread(new ClosestCurveTask(position.toPoint2D(),  this.firstCurve));
        thread.start();
    }

    /**
     * Only sends an interrupt. run has no interruption checks, so a task already running still
     * completes and may report.
     */
    public void stopSearch() {
        if(thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void setUseTargetId(boolean useTargetId) {
        this.useTargetId = useTargetId;
    }

    public void setTargetId(int id) {
        this.targetId = id;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public class ClosestCurveTask implements Runnable {
        public CurveSegment2 curve;
        public Point2D position;

        public ClosestCurveTask(Point2D position, CurveSegment2 curve) {
            this.position = position;
            this.curve = curve;
        }

        public void run() {
            double distance = 0.0;
            Line2D line = null;
            int id = 0;
            synchronized (lock) {

                // With no curve added there is nothing to compare, so the task ends without
                // reporting.
                if (this.curve != null) {
                    distance = this.curve.getCurve().distanceTo(this.position);
                    line = this.curve.getCurve().getClosestLine();
                    id = this.curve.getId();

                    // Example with width 6 in distance mode: a distance of -2.5 keeps the starting
                    // curve, while 3.5 starts the scan.
                    if (((Math.abs(distance) <= width / 2) && !useTargetId) || (useTargetId && id == targetId)) {
                        Log.i(tag, "Closest id: " + id + ", it is up to date");
                    } else {

                        for (CurveSegment2 segment : curves) {
                            if (useTargetId) {
                                if (segment.getId() == targetId) {
                                    this.curve = segment;
                                    distance = this.curve.getCurve().distanceTo(this.position);
                                    line = this.curve.getCurve().getClosestLine();
                                    id = targetId;
                                    Log.i(tag, "New closest!!!! id: " + id + "dist.: " + distance);
                                    break;
                                }
                            } else {
                                // In distance mode a segment also needs more than two points after
                                // reduction. The starting curve is not put through this test.
                                if (Math.abs(segment.getCurve().distanceTo(this.position)) <= width / 2 && segment.getCurve().getPoints().size() > 2) {

                                    this.curve = segment;
                                    distance = this.curve.getCurve().distanceTo(this.position);
                                    line = this.curve.getCurve().getClosestLine();
                                    id = this.curve.getId();
                                    Log.i(tag, "New closest!!!! id: " + id + "dist.: " + distance);
                                    break;
                                }
                            }
                        }
                    }

                    // If the scan found nothing, the starting curve's distance, line and id are
                    // still reported.
                    if ((line != null) && (listener != null)) {
                        Log.i(tag, "UPDATE New closest id: " + id + "dist.: " +  distance);
                        // Runs on the worker thread with the lock held, so addCurve from another
                        // thread waits until the listener returns.
                        listener.onNavigationLineUpdated(this.curve.getCurve().getPoints(), this.position, distance, id, new CurveLine(line));
                    }
                }


            }

        }

    }
}
