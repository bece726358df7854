/*
 * Builds a reference polyline that runs at a set offset beside given polylines inside a frame
 * polygon, and draws helper geometry as named navigation lines. calculateReferenceLine drives the
 * pipeline: cutSelfIntersectionsApart splits each input at its own crossings, calcClosestParallels
 * offsets each piece toward a given point, calculateInnerSessionSections clips the offsets to the
 * frame, getSkeletonedSections splits them at endpoints and mutual crossings, getClosestPoint
 * picks a start endpoint, and makeRefLineByPoints walks from there along the split sections. Every
 * method is static and there are no fields. The only state shared between calls is the named
 * display objects ("PCBPclosest", "PCBPsection") that the drawing methods delete and redraw.
 */
package hu.ralnovik.navigation;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.coordinatesystem.GeneralCalculations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.line.Line2D;
import math.geom2d.polygon.LinearRing2D;

import unnamed.Pair2;

/**
 * Several methods change the lists they are given: makeRefLineByPoints reverses skeleton sections
 * in place, so callers should not rely on the order of a section after passing it in.
 */
public class SmartGuidanceHelper {

    /**
     * Returns one offset per input polyline, in input order. Each is whichever side (+R or -R)
     * passes nearer to closestPoint. maxdistToCutParallel is passed straight to the offset
     * routines, and calculateReferenceLine supplies its radius argument for it. Every polyline
     * must hold at least one point, since get(0) is read.
     */
    public static List<List<Point2D>> calcClosestParallels(List<List<Point2D>> polylines, Point2D closestPoint, double R,
                                                           double maxdistToCutParallel) {

        List<List<Point2D>> polylines_parallelized = new ArrayList<>();
        for (List<Point2D> polyline : polylines) {

            List<Point2D> out_parallel_1, out_parallel_2;

            // A polyline counts as closed when its first and last points are equal, and it is then
            // offset as a polygon instead of an open curve.
            if (polyline.get(0).equals( polyline.get(polyline.size()-1) )) {
                out_parallel_1 = PolygonAndCurveClipper.getParallelPolygon(polyline, R, true, maxdistToCutParallel);
                out_parallel_2 = PolygonAndCurveClipper.getParallelPolygon(polyline, -R, true, maxdistToCutParallel);
                // Repeating the first offset vertex at the end keeps the result closed like its
                // input, so the segment loops in the clipping methods, which only pair
                // neighbouring indices, also visit the closing edge.
                out_parallel_1.add(out_parallel_1.get(0));
                out_parallel_2.add(out_parallel_2.get(0));
            }
            else {
                out_parallel_1 = PolygonAndCurveClipper.getParallelCurve(polyline, R, true, maxdistToCutParallel);
                out_parallel_2 = PolygonAndCurveClipper.getParallelCurve(polyline, -R, true, maxdistToCutParallel);
            }

            Curve2D par_1 = new Curve2D();
            for (Point2D point : out_parallel_1)
                par_1.addPoint(point);
            Curve2D par_2 = new Curve2D();
            for (Point2D point : out_parallel_2)
                par_2.addPoint(point);


            // Ties go to the -R side. Example: closestPoint 3 units from the +R offset and 7 from
            // the -R offset keeps +R; at 5 and 5 the else branch keeps -R.
            double distOfSection1 = GeneralCalculations.getClosestDistanceOfSection(closestPoint, out_parallel_1);
            double distOfSection2 = GeneralCalculations.getClosestDistanceOfSection(closestPoint, out_parallel_2);
            if (distOfSection1 < distOfSection2) {
                polylines_parallelized.add(out_parallel_1);
            } else {
                polylines_parallelized.add(out_parallel_2);
            }
        }

        return polylines_parallelized;
    }

    /**
     * Despite the name, this is the plain mean of every point in the list, not just the last one;
     * for example (0,0), (2,0), (4,6) gives (2,2). An empty list returns null instead of dividing
     * by zero.
     */
    public static Point2D calculateAverageLastPoint(List<Point2D> ess) {

        if (ess.size() == 0)
            return null;

        Iterator<Point2D> iterator = ess.iterator();
        double averageX = 0;
        double averageY = 0;
        while (iterator.hasNext()) {
            Point2D ret = iterator.next();
            averageX += ret.x();
            averageY += ret.y();
        }

        averageX = averageX / ess.size();
        averageY = averageY / ess.size();

        return new Point2D(averageX, averageY);
    }

    /**
     * Collects where segment a-b meets each frame edge, in frame-edge order rather than in order
     * along a-b. A point equal to one already found, such as a crossing exactly on a vertex shared
     * by two edges, is kept only once, so a single crossing through a corner yields one point, not
     * two.
     */
    public static List<Point2D> calculateFrameIntersection(Point2D a, Point2D b, LinearRing2D frame) {

        List<Point2D> results = new ArrayList<Point2D>();
        // Copied into a list so edges can be addressed by index.
        List<Point2D> vertices = new ArrayList<Point2D>(frame.vertices());


        // Covers only the edges between neighbouring vertices; the edge back from the last vertex
        // to the first is handled after the loop.
        for (int i = 0; i < vertices.size() - 1; i ++) {
            Point2D ret = GeneralCalculations.calculateIntersectionPoint(a, b, vertices.get(i), vertices.get(i + 1));
            if (ret != null) {
                if (!results.contains(ret))
                    results.add(ret);
            }
        }

        // Closing edge of the ring, from the last vertex back to the first.
        Point2D ret = GeneralCalculations.calculateIntersectionPoint(a, b, vertices.get(vertices.size() - 1), vertices.get(0));
        if (ret != null) {
            if (!results.contains(ret))
                results.add(ret);
        }

        return results;
    }

    /**
     * Runs the same frame clipping as calculateInnerSessionSections on every polyline and returns
     * all resulting sections in one flat list. Emitted-point tracking and the open section are
     * reset for each polyline, so a point may reappear in sections that come from different
     * polylines.
     */
    public static List<List<Point2D>> calculateInnerSessionGroupSections(List<List<Point2D>> polylines, LinearRing2D frame) {

        List<List<Point2D>> allresults = new ArrayList<>();
        for (int polnum = 0; polnum < polylines.size(); polnum ++) {
            List<Point2D> polyline = polylines.get(polnum);

            // Every point emitted for this polyline, so the point shared by two neighbouring
            // segments (end of one, start of the next) is added once, and any later return to an
            // already emitted point is skipped.
            List<Point2D> foundInts = new ArrayList<Point2D>();
            List<Point2D> results = new ArrayList<Point2D>();
            // Last point added to the open section; null until the first point is emitted.
            Point2D endPointOfLastSection = null;

            for (int i = 0; i < polyline.size() - 1; i++) {

                Point2D a = polyline.get(i);
                Point2D b = polyline.get(i + 1);

                if (endPointOfLastSection != null) {
                    // Closes the open section when the segment's start differs from the last
                    // emitted point in both x and y. Example: after emitting (5,2), a segment
                    // starting at (6,8) opens a new section, while one starting at (5,8) stays in
                    // the same section.
                    if (a.x() != endPointOfLastSection.x() && a.y() !=  endPointOfLastSection.y() && results.size() > 0) {
                        allresults.add(results);
                        results = new ArrayList<Point2D>();
                    }
                }

                // Both ends outside: the segment can still cut across the frame. Two crossings
                // replace both ends, one crossing keeps only a, and none drops the segment.
                if (!isPointInsideFrame(frame, a) && !isPointInsideFrame(frame, b)) {

                    List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                    if (foundPoints.size() == 2) {
                        a = foundPoints.get(0);
                        b = foundPoints.get(1);
                    } else if (foundPoints.size() == 1) {
                        a = foundPoints.get(0);
                        b = null;
                    } else {
                        a = null;
                        b = null;
                    }

                } else if (!isPointInsideFrame(frame, a) && isPointInsideFrame(frame, b)) {
                    // Entering the frame: the crossing replaces the outside start and b, which is
                    // inside, is kept. With two crossings only the first one found is used.
                    List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                    if (foundPoints.size() == 2) {
                        a = foundPoints.get(0);
                    } else if (foundPoints.size() == 1) {
                        a = foundPoints.get(0);
                    } else {
                        a = null;
                    }

                } else if (isPointInsideFrame(frame, a) && isPointInsideFrame(frame, b)) {
                    // both points inside the frame: keep them as they are
                } else if (isPointInsideFrame(frame, a) && !isPointInsideFrame(frame, b)) {
                    // Leaving the frame: a single crossing replaces the inside start, which was
                    // normally emitted already as the previous segment's end. If that crossing was
                    // already emitted, both ends are cleared so nothing is added. Two crossings
                    // replace both ends.
                    List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                    if (foundPoints.size() == 2) {
                        a = foundPoints.get(0);
                        b = foundPoints.get(1);
                    } else if (foundPoints.size() == 1 && !foundInts.contains(foundPoints.get(0))) {
                        a = foundPoints.get(0);
                        b = null;
                    } else {
                        a = null;
                        b = null;
                    }

                } else {
                    a = null;
                    b = null;
                }


                // a is emitted before b so points keep their order along the polyline; the
                // foundInts check drops points already emitted.
                if (a != null && !foundInts.contains(a)) {
                    foundInts.add(a);
                    results.add(a);
                    endPointOfLastSection = a;
                }

                if (b != null && !foundInts.contains(b)) {
                    foundInts.add(b);
                    results.add(b);
                    endPointOfLastSection = b;
                }
            }

            // Flushes the last open section, which the split test above only closes when a later
            // segment begins.
            if (results.size() > 0) {
                allresults.add(results);
            }
        }

        return allresults;
    }


    /**
     * Clips one polyline to the frame. It keeps runs of points inside the frame and puts boundary
     * crossings in place of ends that lie outside, starting a new section wherever clipping leaves
     * a gap. Example with a 0..10 square frame and polyline (-5,5),(5,5),(15,5): the first segment
     * enters with crossing (0,5) and emits (0,5),(5,5). The second segment leaves with the single
     * crossing (10,5) and emits it, so the result is [[(0,5),(5,5),(10,5)]].
     */
    public static List<List<Point2D>> calculateInnerSessionSections(List<Point2D> polyline, LinearRing2D frame) {

        // Points already emitted across the whole polyline; the same point is never added twice,
        // not even to a different section.
        List<Point2D> foundInts = new ArrayList<Point2D>();
        List<List<Point2D>> allResults = new ArrayList<List<Point2D>>();
        List<Point2D> results = new ArrayList<Point2D>();

        // Last point added; a segment whose start differs from it opens a new section.
        Point2D endPointOfLastSection = null;

        for (int i = 0; i < polyline.size() - 1; i++) {

            Point2D a = polyline.get(i);
            Point2D b = polyline.get(i + 1);

            if (endPointOfLastSection != null) {
                // A new section starts only when both x and y differ from the last emitted point
                // and the open section is not empty.
                if (a.x() != endPointOfLastSection.x() && a.y() !=  endPointOfLastSection.y() && results.size() > 0) {
                    allResults.add(results);
                    results = new ArrayList<Point2D>();
                }
            }

            // Both ends outside: use up to two crossings; with none the segment lies wholly
            // outside, or only touches the frame where no crossing is found, and is dropped.
            if (!isPointInsideFrame(frame, a) && !isPointInsideFrame(frame, b)) {

                List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                if (foundPoints.size() == 2) {
                    a = foundPoints.get(0);
                    b = foundPoints.get(1);
                } else if (foundPoints.size() == 1) {
                    a = foundPoints.get(0);
                    b = null;
                } else {
                    a = null;
                    b = null;
                }

            } else if (!isPointInsideFrame(frame, a) && isPointInsideFrame(frame, b)) {
                // Entering the frame: the crossing takes the place of the outside start, and the
                // inside end b stays.
                List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                if (foundPoints.size() == 2) {
                    a = foundPoints.get(0);
                } else if (foundPoints.size() == 1) {
                    a = foundPoints.get(0);
                } else {
                    a = null;
                }

            } else if (isPointInsideFrame(frame, a) && isPointInsideFrame(frame, b)) {
                // both points inside the frame: keep them as they are
            } else if (isPointInsideFrame(frame, a) && !isPointInsideFrame(frame, b)) {
                // Leaving the frame: the inside start was already emitted as the previous end, so
                // the crossing becomes the new point. A single crossing that was emitted before
                // clears both ends.
                List<Point2D> foundPoints = calculateFrameIntersection(a, b, frame);

                if (foundPoints.size() == 2) {
                    a = foundPoints.get(0);
                    b = foundPoints.get(1);
                } else if (foundPoints.size() == 1 && !foundInts.contains(foundPoints.get(0))) {
                    a = foundPoints.get(0);
                    b = null;
                } else {
                    a = null;
                    b = null;
                }

            } else {
                a = null;
                b = null;
            }


            // Emission order a then b keeps points in travel order; endPointOfLastSection follows
            // the last point actually added.
            if (a != null && !foundInts.contains(a)) {
                foundInts.add(a);
                results.add(a);
                endPointOfLastSection = a;
            }

            if (b != null && !foundInts.contains(b)) {
                foundInts.add(b);
                results.add(b);
                endPointOfLastSection = b;
            }
        }

        // The final section is added here because the loop only closes a section when the next
        // segment begins.
        if (results.size() > 0) {
            allResults.add(results);
        }

        return allResults;
    }

    /**
     * Returns an empty list in four cases: no start endpoint qualifies, the result is shorter than
     * 4 and more than 10 from closestPoint, the walk produces nothing, or any exception is thrown.
     * lineshift is the offset distance and also the target distance the walk keeps from the split
     * input pieces. guideLine makes getClosestPoint prefer endpoints whose connection from
     * closestPoint crosses it.
     */
    public static List<Point2D> calculateReferenceLine(List<List<Point2D>> polylines, Point2D closestPoint, double lineshift, LinearRing2D frame, Line2D guideLine, double radius) {
        try {
            long startTime = System.nanoTime();

            // Splitting first lets each offset be built on a piece without self-crossings. These
            // split pieces, not the offsets, are what later distance checks measure against.
            List<List<Point2D>> polylines_orig = cutSelfIntersectionsApart(polylines);

            // radius is passed through as the offset routines' cut distance.
            List<List<Point2D>> polylines_parallelized = calcClosestParallels(polylines_orig, closestPoint, lineshift, radius);

            List<List<Point2D>> polylines_parallelizedAndFrameClipped = new ArrayList<>();
            // Each offset can yield several clipped sections; they are all collected in one flat
            // list.
            for (int i = 0; i < polylines_parallelized.size(); i++) {
                // calculate inner sections
                List<List<Point2D>> siss = calculateInnerSessionSections(polylines_parallelized.get(i), frame);

                polylines_parallelizedAndFrameClipped.addAll(siss);
            }

            // Reference points are section endpoints plus mutual crossings; the walk in
            // makeRefLineByPoints checks for a change of section only at these points.
            Pair2<List<Point2D>, List<List<Point2D>>> lastPointsAndSections = getSkeletonedSections(polylines_parallelizedAndFrameClipped);

            List<Point2D> lastPoints = lastPointsAndSections.first;
            List<List<Point2D>> lastSections = lastPointsAndSections.second;

            // Candidate start points are the ends of the clipped sections, duplicates included.
            List<Point2D> eps = getSectionEndpoints(polylines_parallelizedAndFrameClipped);
            // A start must lie strictly between lineshift-1 and lineshift+1 from the split input;
            // with lineshift 5 that means between 4 and 6. The false flag skips drawing the chosen
            // connection.
            Point2D closestPointAll = getClosestPoint(eps, closestPoint, guideLine, polylines_orig, lineshift - 1.0, lineshift + 1.0, false);

            if (closestPointAll == null)
                return new ArrayList<>();

            List<Point2D> refLine = makeRefLineByPoints(lastPoints, lastSections, closestPointAll, polylines_orig, lineshift);

            if (getSectionLength(refLine) < 4 && GeneralCalculations.getClosestDistanceOfSection(closestPoint, refLine) > 10)
                return new ArrayList<>();


            String goString = "Ref Line Calc Time: " + (System.nanoTime() - startTime) / 1000 / 1000;

            return refLine;
        } catch (Exception e) {
            String err = "calculateReferenceLine error: " + e.getMessage();
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Passes when every bend between consecutive segments stays within toleranceDeg of straight,
     * where a straight continuation measures 180 degrees. Fewer than three points means no bend,
     * so it passes.
     */
    public static boolean checkPathAngles(List<Point2D> refLine, double toleranceDeg) {

        // Inclusive band. With toleranceDeg 10, angles from 170 to 190 pass.
        double lessThanLimit = 180.0 - toleranceDeg;
        double higherThanLimit = 180.0 + toleranceDeg;

        if (refLine.size() < 3)
            return true;

        for (int i = 0; i < refLine.size() - 2; i++) {

            Point2D a = refLine.get(i);
            Point2D b = refLine.get(i + 1);
            Point2D c = refLine.get(i + 2);

            double angleRad = Angle2D.angle(a, b, c);
            // Rounding to whole degrees happens before the test. Example with tolerance 10: 169.6
            // becomes 170 and passes, 169.4 becomes 169 and fails.
            double angleDeg = Math.round(Math.toDegrees(angleRad));

            if (angleDeg >= lessThanLimit && angleDeg <= higherThanLimit)
                continue;
            else {
                return false;
            }


        }

        return true;
    }

    /**
     * Splits orig at every vertex that equals a point in cutPoint. The cut vertex ends one piece
     * and also starts the next. Example: A,B,C,D,E cut at C gives [A,B,C],[C,D,E]. Cutting at E
     * leaves a trailing piece [E], and cutting at A gives a leading piece [A]. An empty orig gives
     * an empty result.
     */
    public static List<List<Point2D>> cutSectionWithPoint(List<Point2D> orig, List<Point2D> cutPoint) {

        List<List<Point2D>> out = new ArrayList<List<Point2D>>();
        List<Point2D> tmp_ess = new ArrayList<Point2D>();

        for (int i = 0; i < orig.size(); i++) {
            Point2D temp = orig.get(i);

            tmp_ess.add(temp);
            if (cutPoint.contains(temp)) {
                out.add(tmp_ess);
                tmp_ess = new ArrayList<Point2D>();
                tmp_ess.add(temp);
            }
        }

        if (tmp_ess.size() > 0) {
            out.add(tmp_ess);
        }


        return out;
    }

    /**
     * For each polyline, finds where non-adjacent segments cross, inserts those crossings as
     * vertices, and cuts the polyline there. A polyline with no crossings is passed on as the same
     * list object.
     */
    public static List<List<Point2D>> cutSelfIntersectionsApart(List<List<Point2D>> polylines) {

        List<List<Point2D>> filtered_polylines = new ArrayList<List<Point2D>>();
        for (int polylineIndex = 0; polylineIndex < polylines.size(); polylineIndex++) {
            List<Point2D> rawPolyline = polylines.get(polylineIndex);

            List<Point2D> selfintersects = new ArrayList<Point2D>();
            // The search below reads rawPolyline, so indices i and j stay on the original vertices
            // while crossings are inserted into polylineClean.
            List<Point2D> polylineClean = rawPolyline;

            for (int i = 0; i < rawPolyline.size() - 1; i++) {

                Point2D p1_start = rawPolyline.get(i);
                Point2D p1_end = rawPolyline.get(i + 1);

                // Starting at i+2 skips the segment itself and its direct neighbour, which share
                // an endpoint with it and would always report a meeting point.
                for (int j = i + 2; j < rawPolyline.size() -1; j++) {

                    Point2D p2_start = rawPolyline.get(j);
                    Point2D p2_end = rawPolyline.get(j + 1);

                    Point2D ret = GeneralCalculations.calculateIntersectionPoint(p1_start, p1_end, p2_start, p2_end);

                    if (ret != null) {
                        selfintersects.add(ret);

                        // Each insertion works on the result of the previous one, so every
                        // crossing found ends up in one polyline.
                        List<Point2D> cleanList = GeneralCalculations.putPointOnCurve(ret, polylineClean, true, false);
                        polylineClean = cleanList;

                    }

                }

            }

            // Only the inserted crossings serve as cut points, so pieces break exactly where the
            // line meets itself.
            if (selfintersects.size() > 0) {
                // cut the line at its self-intersection points
                List<List<Point2D>> filteredPolylines = cutSectionWithPoint(polylineClean, selfintersects);

                filtered_polylines.addAll(filteredPolylines);
            } else {
                filtered_polylines.add(polylineClean);
            }
        }

        return filtered_polylines;
    }

    /**
     * Only frames whose vertexNumber() is 5 or 6 are drawn; any other count draws nothing. The names end in
     * side tags, so each edge replaces its own object.
     */
    public static void drawFrame(LinearRing2D frame, String postText) {

        int vertices = frame.vertexNumber();

        if (vertices == 5) {


            // Draws edges 0-1, 1-2 and 2-3, plus 3-0 back to the start; vertex 4 is not read.
            List<Point2D> points = new ArrayList<Point2D>(frame.vertices());
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "R", "", 62, points.get(0).x(), points.get(0).y(), points.get(1).x(), points.get(1).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "T", "", 0, points.get(1).x(), points.get(1).y(), points.get(2).x(), points.get(2).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "L", "", 57, points.get(2).x(), points.get(2).y(), points.get(3).x(), points.get(3).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "B", "", 31, points.get(3).x(), points.get(3).y(), points.get(0).x(), points.get(0).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);

        } else if (vertices == 6) {

            // Draws the five edges 0-1 through 4-5 in order; no edge is drawn from vertex 5 back
            // to vertex 0.
            List<Point2D> points = new ArrayList<Point2D>(frame.vertices());
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "RB", "", 62, points.get(0).x(), points.get(0).y(), points.get(1).x(), points.get(1).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "R", "", 0, points.get(1).x(), points.get(1).y(), points.get(2).x(), points.get(2).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "T", "", 57, points.get(2).x(), points.get(2).y(), points.get(3).x(), points.get(3).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "L", "", 31, points.get(3).x(), points.get(3).y(), points.get(4).x(), points.get(4).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            S3GlobalDefinitions.onSetNavigationLine("PCBP" + postText + "LB", "", 62, points.get(4).x(), points.get(4).y(), points.get(5).x(), points.get(5).y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);

        }
    }

    /**
     * Every segment is drawn under the one name "PCBPsection", so clearBefore removes earlier
     * drawings first; without it, new segments pile up next to old ones. Sections with fewer than
     * two points draw nothing.
     */
    public static void drawSection(List<Point2D> section, boolean clearBefore) {
        if (clearBefore)
            S3GlobalDefinitions.onDeleteNamedObject("PCBPsection");

        for (int pos = 0; pos < section.size() - 1; pos++) {
            Point2D pSec1 = section.get(pos);
            Point2D pSec2 = section.get(pos + 1);
            S3GlobalDefinitions.onSetNavigationLine("PCBPsection", "", 39, pSec1.x(), pSec1.y(), pSec2.x(), pSec2.y(), 0.6, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
        }
    }

    /**
     * Draws every section without clearing, so they add to whatever is already drawn under
     * "PCBPsection".
     */
    public static void drawSections(List<List<Point2D>> sections) {

        for (int pos  = 0; pos < sections.size(); pos++) {
            List<Point2D> section = sections.get(pos);
            drawSection(section, false);
        }
    }

    /**
     * Linear scan for the nearest point; on a tie the earlier point is kept. An empty list returns
     * null.
     */
    public static Point2D getClosestPoint(List<Point2D> arcIntersect, Point2D worldPoint) {

        if (arcIntersect.size() == 0)
            return null;

        Point2D closest = arcIntersect.get(0);
        double distance = closest.distance(worldPoint);

        for (int i = 0; i < arcIntersect.size(); i++) {
            double iDist = arcIntersect.get(i).distance(worldPoint);

            if (iDist < distance) {
                closest = arcIntersect.get(i);
                distance = iDist;
            }
        }

        return closest;
    }

    /**
     * Prefers the nearest candidate whose connection from worldPoint crosses the toFollow segment
     * p1-p2. When toFollow is null or no connection crosses it, falls back to the nearest
     * candidate overall. Either way the chosen connection is redrawn as "PCBPclosest", with a
     * different style value for each case so the two can be told apart.
     */
    public static Point2D getClosestPoint(List<Point2D> arcIntersect, Point2D worldPoint, Line2D toFollow) {

        if (arcIntersect.size() == 0)
            return null;


        // Distance ceiling: crossing candidates 999999 or more away are never chosen.
        double distance = 999999;
        Point2D closest = null;
        if (toFollow != null) {

            for (int i = 0; i < arcIntersect.size(); i++) {
                Point2D intersect = GeneralCalculations.calculateIntersectionPoint(worldPoint, arcIntersect.get(i), toFollow.p1, toFollow.p2);

                if (intersect != null) {
                    double iDist = arcIntersect.get(i).distance(worldPoint);
                    if (iDist < distance) {
                        closest = arcIntersect.get(i);
                        distance = iDist;
                    }
                }
            }
        }

        if (closest != null) {
            S3GlobalDefinitions.onDeleteNamedObjects("PCBPclosest");
            S3GlobalDefinitions.onSetNavigationLine("PCBPclosest", "", 59, worldPoint.x(), worldPoint.y(), closest.x(), closest.y(), 0.6,
                    S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            return closest;
        } else {
            closest = arcIntersect.get(0);
            distance = closest.distance(worldPoint);

            for (int i = 0; i < arcIntersect.size(); i++) {
                double iDist = arcIntersect.get(i).distance(worldPoint);

                if (iDist < distance) {
                    closest = arcIntersect.get(i);
                    distance = iDist;
                }
            }

            S3GlobalDefinitions.onDeleteNamedObjects("PCBPclosest");
            S3GlobalDefinitions.onSetNavigationLine("PCBPclosest", "", 60, worldPoint.x(), worldPoint.y(), closest.x(), closest.y(), 0.6,
                    S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);

            return closest;
        }
    }

    /**
     * A candidate qualifies only if its distance to restrictedOn lies strictly between restRadius
     * and requestedRadius. Candidates whose connection crosses toFollow win over those that do
     * not, and must also be nearer to worldPoint than restRadius. Example with restRadius 4 and
     * requestedRadius 6: a candidate 5 from the polylines and 3 from worldPoint, crossing the
     * guide, is taken. The same candidate 5 from worldPoint is dropped outright, because a
     * crossing candidate is never tested in the non-crossing group. Returns null when toFollow is
     * null or nothing qualifies, unlike the overload above, which always falls back.
     */
    public static Point2D getClosestPoint(List<Point2D> arcIntersect, Point2D worldPoint, Line2D toFollow, List<List<Point2D>> restrictedOn,
                                          double restRadius, double requestedRadius, boolean drawPointLine) {

        if (arcIntersect.size() == 0)
            return null;


        Point2D closest = null; // connection crosses the line to follow
        Point2D closestN = null; // connection does not cross the line to follow
        if (toFollow != null) {

            // Both groups ignore candidates 9999 or more from worldPoint.
            double distance = 9999;
            double distanceN = 9999;
            for (int i = 0; i < arcIntersect.size(); i++) {

                double iDist = arcIntersect.get(i).distance(worldPoint);
                // Computed for every candidate because both groups apply the same band test.
                double distFromPolylines = GeneralCalculations.getClosestDistanceOfSections(arcIntersect.get(i), restrictedOn);

                Point2D intersect = GeneralCalculations.calculateIntersectionPoint(worldPoint, arcIntersect.get(i), toFollow.p1, toFollow.p2);
                if (intersect != null) {
                    if (distFromPolylines > restRadius && distFromPolylines < requestedRadius) {
                        if (iDist < distance && iDist < restRadius) {
                            closest = arcIntersect.get(i);
                            distance = iDist;
                        }
                    }
                } else {
                    if (distFromPolylines > restRadius && distFromPolylines < requestedRadius) {
                        if (iDist < distanceN) {
                            closestN = arcIntersect.get(i);
                            distanceN = iDist;
                        }
                    }
                }
            }
        }

        // Drawing is optional here so calculateReferenceLine can pick a start without touching the
        // display.
        if (closest != null) {

            if (drawPointLine) {
                S3GlobalDefinitions.onDeleteNamedObjects("PCBPclosest");
                S3GlobalDefinitions.onSetNavigationLine("PCBPclosest", "", 59, worldPoint.x(), worldPoint.y(), closest.x(), closest.y(), 0.6,
                        S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            }
            return closest;
        } else if (closestN != null) {

            if (drawPointLine) {
                S3GlobalDefinitions.onDeleteNamedObjects("PCBPclosest");
                S3GlobalDefinitions.onSetNavigationLine("PCBPclosest", "", 60, worldPoint.x(), worldPoint.y(), closestN.x(), closestN.y(), 0.6,
                        S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
            }
            return closestN;
        } else {
            return null;
        }
    }

    /**
     * Picks the polyline whose nearest vertex is closest to pointToCheck, measured at vertices,
     * not along segments. A single polyline is returned unchecked. If no vertex is within 1000,
     * index 0 is returned; on ties the earlier polyline wins. An empty list returns null.
     */
    public static List<Point2D> getClosestSection(List<List<Point2D>> polylinesAll, Point2D pointToCheck) {

        if (polylinesAll.size() == 0)
            return null;

        List<Point2D> closest = null;
        if (polylinesAll.size() == 1) {
            closest = polylinesAll.get(0);
        } else {

            double distance = 1000;
            int indexClosest = 0;

            for (int i = 0; i < polylinesAll.size(); i++) {

                for (Point2D einePo : polylinesAll.get(i)) {
                    if (einePo.distance(pointToCheck) < distance) {
                        distance = einePo.distance(pointToCheck);
                        indexClosest = i;
                    }
                }

            }

            closest = polylinesAll.get(indexClosest);
        }

        return closest;
    }

    /**
     * Gathers the end points of every polyline with at least two points, plus every crossing
     * between each pair, without duplicates. An empty list gives an empty result.
     */
    public static List<Point2D> getEndpointsAndIntersectionPoints(List<List<Point2D>> polylines) {

        List<Point2D> lastPoints = new ArrayList<Point2D>();

        // A single polyline has no partner, so the loop below does not run and its ends are added
        // here.
        if (polylines.size() == 1 && polylines.get(0).size() > 1) {
            lastPoints.add(polylines.get(0).get(0));
            lastPoints.add(polylines.get(0).get(polylines.get(0).size() - 1));
        }

        List<Point2D> secondSection = null;
        // The outer loop stops before the last polyline, so only polylines 0..n-2 add their ends
        // inside it.
        for (int i = 0; i < polylines.size() - 1; i++) {
            List<Point2D> firstSection = polylines.get(i);

            if (firstSection.size() >= 2) {
                if (!lastPoints.contains(firstSection.get(0)))
                    lastPoints.add(firstSection.get(0));

                if (!lastPoints.contains(firstSection.get(firstSection.size() - 1)))
                    lastPoints.add(firstSection.get(firstSection.size() - 1));
            }

            for (int j = i + 1; j < polylines.size(); j++) {
                secondSection = polylines.get(j);
                // Each unordered pair is tested once because j starts after i.
                List<Point2D> interSections = GeneralCalculations.calculateSectionIntersections(firstSection, secondSection);
                for (Point2D pa : interSections) {
                    if (!lastPoints.contains(pa))
                        lastPoints.add(pa);

                }
            }

        }

        // After the loops secondSection holds the last polyline, whose ends the outer loop never
        // added.
        if (secondSection != null && secondSection.size() >= 2) {

            if (!lastPoints.contains(secondSection.get(0)))
                lastPoints.add(secondSection.get(0));

            if (!lastPoints.contains(secondSection.get(secondSection.size() - 1)))
                lastPoints.add(secondSection.get(secondSection.size() - 1));
        }
        return lastPoints;
    }

    /**
     * Unlike getEndpointsAndIntersectionPoints, this keeps duplicates: ends shared by two sections
     * appear twice, and a closed section lists its start twice.
     */
    public static List<Point2D> getSectionEndpoints(List<List<Point2D>> polylines) {
        List<Point2D> lastPoints = new ArrayList<Point2D>();

        for (int i = 0; i < polylines.size(); i++) {
            List<Point2D> section = polylines.get(i);
            // first and last point of the section
            if (section.size() > 1) {
                lastPoints.add(section.get(0));
                lastPoints.add(section.get(section.size() - 1));
            }
        }

        return lastPoints;
    }

    /**
     * Sum of segment lengths; 0 for fewer than two points. Example: (0,0),(3,4),(3,10) gives 5 + 6
     * = 11.
     */
    public static double getSectionLength(List<Point2D> section) {

        double length = 0;
        for (int i = 0; i < section.size() - 1; i++) {
            length += section.get(i).distance(section.get(i + 1));
        }

        return length;
    }

    /**
     * Keeps input order. makeRefLineByPoints reads the count: one match means no junction at the
     * point, two or more means a choice of sections.
     */
    public static List<List<Point2D>> getSectionsContainingPoint(List<List<Point2D>> polylines, Point2D p) {
        List<List<Point2D>> foundSections = new ArrayList<List<Point2D>>();
        for (int i = 0; i < polylines.size(); i++) {
            if (GeneralCalculations.isPointOnCurve(p, polylines.get(i))) {
                foundSections.add(polylines.get(i));
            }
        }

        return foundSections;
    }

    /**
     * Returns the reference points together with the sections produced by putPointsToSections from
     * them; makeRefLineByPoints needs both and matches points by equality.
     */
    public static Pair2<List<Point2D>, List<List<Point2D>>> getSkeletonedSections(List<List<Point2D>> polylines) {

        List<Point2D> skeletonRefPoints = getEndpointsAndIntersectionPoints(polylines);
        List<List<Point2D>> skeletonedSections = GeneralCalculations.putPointsToSections(polylines, skeletonRefPoints);

        return new Pair2<List<Point2D>, List<List<Point2D>>>(skeletonRefPoints, skeletonedSections);
    }

    /**
     * Copies the frame's vertices on every call, and the clipping methods call this up to several
     * times per segment. Points on the boundary follow whatever isPointInsideOfPolygon decides.
     */
    public static boolean isPointInsideFrame(LinearRing2D frame, Point2D point) {

        return GeneralCalculations.isPointInsideOfPolygon(point, new ArrayList<Point2D>(frame.vertices()));
    }

    /**
     * Walks from a start point along the skeleton sections, collecting points, and may move to
     * another section at reference points. It stops once the index runs past the current section's
     * end or the next point comes nearer than targetRadius-1 to restrictedOn. The section being
     * walked is always traversed from low index to high, and reversing it in place is how the
     * direction is changed.
     */
    public static List<Point2D> makeRefLineByPoints(List<Point2D> lastPoints, List<List<Point2D>> skeletonedSections, Point2D lastPointOnSkeletonedRefLine,
                                                    List<List<Point2D>> restrictedOn, double targetRadius) {

        Point2D lastSectionPoint = lastPointOnSkeletonedRefLine;

        // find the last point's section and make this the first point of our refline
        List<Point2D> refline = new ArrayList<>();
        // Any missing input gives an empty line.
        if (lastPoints.size() == 0 || lastPointOnSkeletonedRefLine == null || skeletonedSections == null || skeletonedSections.size() == 0)
            return refline;

        List<Point2D> currentSection = null;
        // The first section containing the start point is taken, matching by equality.
        for (int i = 0; i < skeletonedSections.size() && currentSection == null; i++) {
            List<Point2D> secSAS = skeletonedSections.get(i);
            if (secSAS.contains(lastPointOnSkeletonedRefLine)) {
                currentSection = secSAS;
            }
        }

        if (currentSection == null)
            return refline;

        // The start must be an end of its section; if it is the last point the section is reversed
        // in place so the walk can run from index 0.
        if (!currentSection.get( 0 ).equals(lastPointOnSkeletonedRefLine)) {
            if (!currentSection.get( currentSection.size() - 1 ).equals(lastPointOnSkeletonedRefLine))
                return refline;
            else
                Collections.reverse(currentSection);
        }

        // When true, the next point is added without the junction check; every normal step sets it
        // to false again.
        boolean useCurrentSection = true;

        int i = 0;
        while (lastSectionPoint != null) {

            refline.add(lastSectionPoint);
            boolean canAdd = true;
            // At a reference point the walk continues on the current section only if the next
            // three points each lie within targetRadius ± 0.05 of restrictedOn. Example with
            // targetRadius 5: distances 4.98, 5.01, 5.03 continue; one at 5.06 forces a section
            // change. Fewer than three points remaining also forces a change.
            if (!useCurrentSection && lastPoints.contains(lastSectionPoint)) {
                if (currentSection.size() - i - 1 >= 3) {
                    Point2D p1Sec = currentSection.get(i + 1);
                    Point2D p2Sec = currentSection.get(i + 2);
                    Point2D p3Sec = currentSection.get(i + 3);
                    double p1Dis = GeneralCalculations.getClosestDistanceOfSections(p1Sec, restrictedOn);
                    double p2Dis = GeneralCalculations.getClosestDistanceOfSections(p2Sec, restrictedOn);
                    double p3Dis = GeneralCalculations.getClosestDistanceOfSections(p3Sec, restrictedOn);

                    double calcDistance = 0.05;
                    double rateLow = targetRadius - calcDistance;
                    double rateHigh = targetRadius + calcDistance;
                    canAdd &= (p2Dis > rateLow && p2Dis < rateHigh);
                    canAdd &= (p1Dis > rateLow && p1Dis < rateHigh);
                    canAdd &= (p3Dis > rateLow && p3Dis < rateHigh);
                } else {
                    canAdd = false;
                }
            }

            if (!canAdd) {
                // With exactly one section containing the point there is nothing to switch to, so
                // the walk just steps on.
                List<List<Point2D>> fSec = getSectionsContainingPoint(skeletonedSections, lastSectionPoint);
                if (fSec.size() == 1) {
                    i++;
                    useCurrentSection = false;
                } else if (fSec.size() != 0) {

                    // Takes the other of the first two matching sections; List.equals compares
                    // elements, so an equal copy also counts as current.
                    if (currentSection.equals( fSec.get( 0 ) ))
                        currentSection = fSec.get(1);
                    else
                        currentSection = fSec.get(0);

                    // i points just past the junction on the new section. If indexOf returns -1, i
                    // becomes 0 and the branch at prevIndex < 0 starts from the first point.
                    int lastPointIndex = currentSection.indexOf(lastSectionPoint);
                    i = lastPointIndex + 1;

                    int afterNextIndex = i + 1;
                    int prevIndex = i - 1;

                    // The junction is the new section's last point, so the section is reversed and
                    // the walk restarts at index 0.
                    if (currentSection.size() <= i) {

                        Collections.reverse(currentSection);
                        i = 0;

                        useCurrentSection = true;

                    } else {

                        // prevIndex is the junction's own index, so dxDisPrev measures the
                        // junction, dxDis the next point and d1Dis the point after that. The votes
                        // favour the direction in which distance from restrictedOn grows.
                        if (prevIndex >= 0) {

                            Double d1Dis, d2Dis;
                            if (afterNextIndex >= 0 && afterNextIndex < currentSection.size()) {
                                d1Dis = GeneralCalculations.getClosestDistanceOfSections(currentSection.get(afterNextIndex), restrictedOn);
                            } else
                                d1Dis = null;

                            if (i >= 0 && i < currentSection.size()) {
                                d2Dis = GeneralCalculations.getClosestDistanceOfSections(currentSection.get(i), restrictedOn);
                            } else
                                d2Dis = null;

                            double dxDis = GeneralCalculations.getClosestDistanceOfSections(currentSection.get(i), restrictedOn);
                            double dxDisPrev = GeneralCalculations.getClosestDistanceOfSections(currentSection.get(prevIndex), restrictedOn);

                            // Example: junction 5.0, next 5.2, after-next 5.4: every comparison
                            // that votes favours next, so the direction stays. With next 4.8 and
                            // after-next 4.6 every vote goes to prev, so the section is reversed.
                            // With all three at 5.0 only the first comparison votes (next, because
                            // it uses >=), so the direction stays.
                            int voteNext = 0; // thats the decision variable
                            int votePrev = 0;

                            // first check which of the two neighbouring points is farther from the restricted polylines
                            if (dxDis >= dxDisPrev)
                                voteNext++;
                            else
                                votePrev++;

                            if (d1Dis != null) {
                                if (d1Dis > dxDisPrev)
                                    voteNext++;
                                else if (d1Dis < dxDisPrev)
                                    votePrev++;
                            }

                            if (d2Dis != null) {
                                if (dxDis > d2Dis)
                                    voteNext++;
                                else if (dxDis < d2Dis)
                                    votePrev++;
                            }

                            if (d2Dis != null && d1Dis != null) {
                                if (d1Dis > d2Dis)
                                    voteNext++;
                                else if (d1Dis < d2Dis)
                                    votePrev++;
                            }


                            // Ties or a prev majority reverse the section, and the walk continues
                            // from the junction in the opposite direction.
                            if (voteNext <= votePrev) {
                                Collections.reverse(currentSection);
                                int lastPointIndex2 = currentSection.indexOf(lastSectionPoint);
                                i = lastPointIndex2 + 1;
                            }
                            useCurrentSection = true;

                        } else {
                            useCurrentSection = true;
                            i = 0;
                        }

                    }
                }
            } else {
                // Normal step along the current section.
                i++;
                useCurrentSection = false;
            }


            // Fetches the next point. Closer than targetRadius-1 to restrictedOn, or past the end,
            // ends the loop before the point is added; with targetRadius 5, a point 3.9 away is
            // not included.
            if (currentSection.size() - 1 >= i) {
                lastSectionPoint = currentSection.get(i);

                // stop once the point gets too close to the restricted polylines
                double currentSecPointDistance = GeneralCalculations.getClosestDistanceOfSections(lastSectionPoint, restrictedOn);

                if (GeneralCalculations.getClosestDistanceOfSections(lastSectionPoint, restrictedOn) < targetRadius - 1) {

                    String forbald = "makeRefLine, closest distance of section " + currentSecPointDistance;
                    lastSectionPoint = null;
                }
            } else {
                lastSectionPoint = null;
            }
        }


        return refline;
    }
}
