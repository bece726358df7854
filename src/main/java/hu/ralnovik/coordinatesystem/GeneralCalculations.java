/*
 * Static geometry helpers for navigation on planar point lists: angle arithmetic, clipping paths
 * against polygons and circles, nearest-point and distance queries, collecting intersections,
 * reordering and joining paths, and extending curves. Most methods treat a List<Point2D> as a
 * polyline whose consecutive entries form segments, and treat a polygon as a list of vertices.
 * Several build on one another. calculateInnerSections inserts polygon crossings through
 * putIntersectionPointsOnPath and putPointOnCurve and then keeps the runs that
 * isPointInsideOfPolygon accepts. calculateInnerCurves brackets inside points with
 * reorderListPoints, and getCenterOf3PointCircle relies on getPerpendicular and makeLineLonger.
 * Some methods reverse, extend or shrink the lists passed to them in place, so callers must pass
 * lists they are willing to have changed.
 */
package hu.ralnovik.coordinatesystem;

import android.location.Location;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.general.LineSegmentIntersection;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.CurveReducer;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.line.Line2D;

public class GeneralCalculations {
    /**
     * Tag passed to FileLog by getCurveSignedDistance and getDouble; it is public and not final,
     * so callers can change it.
     */
    public static String logTag = "GeneralCalculations";

    /**
     * Sums the values and divides by the count, for example [1, 2, 6] gives 3.0. An empty list
     * divides 0.0 by 0 and yields NaN, and a null element fails on unboxing.
     */
    public static Double avg(List<Double> listReport)
    {
        Double returnValue = 0.0;
        for(int i = 0; i < listReport.size(); i++)
        {
            returnValue += listReport.get(i);
        }

        return returnValue/listReport.size();
    }

    /**
     * Converts both angles to radians, lets calculateAngleDiffRadian find the shorter separation,
     * and converts back. For example 350 and 10 give 20, not 340.
     */
    public static double calculateAngleDiffDegree(double angle1Degree, double angle2Degree)
    {
        double angle1Radian = Math.toRadians(angle1Degree);
        double angle2Radian = Math.toRadians(angle2Degree);
        double returnValueRadian = calculateAngleDiffRadian(angle1Radian, angle2Radian);
        return Math.toDegrees(returnValueRadian);
    }

    /**
     * dir is +1 when angle1 is larger, so the candidate value subtracts one full turn in the same
     * direction as raw_diff. Whichever of the raw and shifted differences is smaller in magnitude
     * is kept. Example: 6.0 and 0.2 give raw 5.8 and shifted 5.8 - 6.283 = -0.483, so 0.483 is
     * returned. Equal angles give 0. Only one turn is removed, so inputs more than a full turn
     * apart are not fully reduced.
     */
    public static double calculateAngleDiffRadian(double angle1, double angle2)
    {
        int dir = angle1 > angle2 ? 1 : -1;

        double raw_diff = angle1 - angle2;
        double angle = -dir * Math.PI*2 + raw_diff;

        if (Math.abs(angle) < Math.abs(raw_diff))
            raw_diff = angle;

        return Math.abs(raw_diff);
    }

    /**
     * Finds the stretches of curve lying inside the polygon. Each polygon edge records at most one
     * crossing with the curve, the first curve segment found to hit it. Exactly two crossings give
     * one curve: the curve points inside the polygon, framed by the two crossings. Four or more
     * crossings are paired by shortest distance, and a pair is accepted when the midpoint between
     * its two crossings is inside the polygon. One, three or no crossings return null. Edges join
     * only consecutive listed vertices, so the closing edge is tested only if the polygon repeats
     * its first vertex at the end.
     */
    public static List<Curve2D> calculateInnerCurves(List<Point2D> polygon, Curve2D curve)
    {
        List<Point2D> intersectionPointList = new ArrayList<>();

        // Null on the first pass, so the first vertex only opens the first edge.
        Point2D previousPoint = null;
        for (Point2D nextPoint : polygon)
        {
            if (previousPoint != null)
            {
                Line2D line = new Line2D(previousPoint, nextPoint);
                // Stays null unless some curve segment crosses this edge; the break below keeps
                // only the first crossing found along the curve.
                LineSegmentIntersection.IntersectionPoint[] intersections = null;
                for(int i = 0; i < curve.getPoints().size() - 1; i++)
                {
                    LineSegmentIntersection.IntersectionPoint[] segmentIntersections = LineSegmentIntersection.lineSegmentLineSegmentIntersection(
                            new LineSegmentIntersection.IntersectionPoint(curve.getPoints().get(i).x(), curve.getPoints().get(i).y()),
                            new LineSegmentIntersection.IntersectionPoint(curve.getPoints().get(i + 1).x(), curve.getPoints().get(i + 1).y()),
                            new LineSegmentIntersection.IntersectionPoint(line.p1.x(), line.p1.y()),
                            new LineSegmentIntersection.IntersectionPoint(line.p2.x(), line.p2.y()));
                    // The helper's array is checked both for length and for a null first entry
                    // before it is used.
                    if (segmentIntersections.length >= 1 && segmentIntersections[0] != null)
                    {
                        intersections = segmentIntersections;
                        break;
                    }
                }
                if (intersections != null)
                {
                    Point2D intersectionPoint = new Point2D(intersections[0].x, intersections[0].y);
                    intersectionPointList.add(intersectionPoint);
                }
            }
            previousPoint = new Point2D(nextPoint.x(), nextPoint.y());
        }

        List<Curve2D> curveList = null;
        // Two crossings mean the curve enters and leaves the polygon once.
        if (intersectionPointList.size() == 2)
        {
            List<Point2D> correspondingPointList = new ArrayList<>();
            for(Point2D curvePoint : curve.getPoints())
            {
                // isPointInsideOfPolygon also accepts points lying exactly on an edge, so boundary
                // points are kept.
                if (isPointInsideOfPolygon(curvePoint, polygon))
                {
                    correspondingPointList.add(curvePoint);
                }
            }

            // reorderListPoints puts whichever crossing lies nearer the first inside point at the
            // front, so the result runs crossing, inside points, crossing.
            Curve2D returnCurve = reorderListPoints(new Line2D(intersectionPointList.get(0), intersectionPointList.get(1)), correspondingPointList);
            // A result of fewer than two points cannot form a curve, and null is returned in place
            // of a list.
            if (returnCurve.getPoints().size() < 2)
            {
                return null;
            }

            curveList = new ArrayList<>();
            curveList.add(returnCurve);
        }
        else if (intersectionPointList.size() >= 4)
        {
            // Every hit is paired with the later hit whose line gives the smallest length(). The last
            // hit has no later partner, so this list holds one entry fewer than the hits.
            List<Line2D> middleLineList = new ArrayList<>();
            for(int i = 0; i < intersectionPointList.size(); i++)
            {
                List<Pair<Line2D, Double>> tempLineList = new ArrayList<>();
                for(int j = i + 1; j < intersectionPointList.size(); j++)
                {
                    Line2D tempLine = new Line2D(intersectionPointList.get(i), intersectionPointList.get(j));

                    Pair<Line2D, Double> tempPair = new Pair<>(tempLine, tempLine.length());
                    tempLineList.add(tempPair);
                }

                if (tempLineList.size() > 0)
                {
                    Pair<Line2D, Double> minPair = tempLineList.get(0);
                    for(Pair<Line2D, Double> tempPair : tempLineList)
                    {
                        // Strict comparison, so among equally long candidates the earliest partner
                        // wins.
                        if (tempPair.second < minPair.second) minPair = tempPair;
                    }
                    middleLineList.add(new Line2D(minPair.first.p1.x(), minPair.first.p1.y(), minPair.first.p2.x(), minPair.first.p2.y()));
                }
            }

            for(Line2D middleLine : middleLineList)
            {
                // Midpoint of the paired crossings; its position decides whether this pair
                // encloses an inside stretch.
                Point2D centerPointOfMiddleLine = new Point2D((middleLine.p1.x() + middleLine.p2.x())/2, (middleLine.p1.y() + middleLine.p2.y())/2);
                // A horizontal probe 10000 units long toward +x from the midpoint is used for ray
                // casting. An odd number of edge crossings means the midpoint is inside the
                // polygon. For example, a midpoint inside a square hits only the right-hand edge,
                // which counts as 1.
                Line2D temporaryMiddleLineForCalc = new Line2D(centerPointOfMiddleLine, new Point2D(centerPointOfMiddleLine.x() + 10000, centerPointOfMiddleLine.y()));

                Point2D previousPointForLine = null;
                int intersectionCount = 0;
                for (Point2D nextPointForLine : polygon)
                {
                    if (previousPointForLine != null)
                    {
                        Line2D lineForFindingCrossPoint = new Line2D(previousPointForLine, nextPointForLine);
                        LineSegmentIntersection.IntersectionPoint[] intersectionPoints = LineSegmentIntersection.lineSegmentLineSegmentIntersection(
                                new LineSegmentIntersection.IntersectionPoint(lineForFindingCrossPoint.p1.x(), lineForFindingCrossPoint.p1.y()),
                                new LineSegmentIntersection.IntersectionPoint(lineForFindingCrossPoint.p2.x(), lineForFindingCrossPoint.p2.y()),
                                new LineSegmentIntersection.IntersectionPoint(temporaryMiddleLineForCalc.p1.x(),  temporaryMiddleLineForCalc.p1.y()),
                                new LineSegmentIntersection.IntersectionPoint(temporaryMiddleLineForCalc.p2.x(), temporaryMiddleLineForCalc.p2.y()));
                        if (intersectionPoints != null && intersectionPoints.length >= 1  && intersectionPoints[0] != null)
                        {
                            intersectionCount++;
                        }
                    }

                    previousPointForLine = new Point2D(nextPointForLine.x(),nextPointForLine.y());
                }

                // Only pairs whose midpoint lies inside produce a curve. Every accepted pair
                // receives the same full set of inside curve points, framed by that pair's two
                // crossings.
                if (intersectionCount % 2 == 1)
                {
                    List<Point2D> correspondingPointList = new ArrayList<>();
                    for(Point2D curvePoint : curve.getPoints())
                    {
                        if (isPointInsideOfPolygon(curvePoint, polygon))
                        {
                            correspondingPointList.add(curvePoint);
                        }
                    }

                    Curve2D returnCurve = null;
                    returnCurve = reorderListPoints(new Line2D(middleLine.p1, middleLine.p2), correspondingPointList);
                    if (returnCurve == null || returnCurve.getPoints().size() < 2)
                    {
                        continue;
                    }

                    // The list is created lazily, so if no pair qualifies the method returns null,
                    // as the other failing cases do.
                    if (curveList == null) curveList = new ArrayList<>();
                    curveList.add(returnCurve);
                }
            }
        }
        else return null;

        return curveList;
    }

    /**
     * Runs the point-list overload on the curve's points and wraps each resulting section in its
     * own Curve2D, keeping their order. No sections give an empty list, not null.
     */
    public static List<Curve2D> calculateInnerSections(List<Point2D> polygon, Curve2D curve)
    {
        List<List<Point2D>> returnPointList = calculateInnerSections(polygon, curve.getPoints());
        List<Curve2D> returnCurveList = new ArrayList<>();
        for(int i = 0; i < returnPointList.size(); i++)
        {
            Curve2D tempCurve = new Curve2D();
            List<Point2D> tempPoints = returnPointList.get(i);
            for(int j = 0; j < tempPoints.size(); j++)
            {
                tempCurve.addPoint(tempPoints.get(j));
            }
            returnCurveList.add(tempCurve);
        }
        return returnCurveList;
    }

    /**
     * Splits the path into runs of points inside the polygon. Each polygon crossing is first
     * inserted into the path as a vertex. Consecutive pairs are then walked: pairs with both ends
     * outside are skipped, and a pair with one end inside contributes only that end. A run ends
     * when the next pair does not start at the last point added. Example with a prepared path
     * a(out), b(in), c(in), d(out), e(in), f(in): the walk yields [b, c] and then [e, f].
     */
    public static List<List<Point2D>> calculateInnerSections(List<Point2D> polygon, List<Point2D> input)
    {
        List<Point2D> usedPointList = new ArrayList<>();
        List<List<Point2D>> sections = new ArrayList<>();
        List<Point2D> section = new ArrayList<>();
        Point2D lastAddedPoint = null;

        // Each crossing becomes a path vertex with a midpoint on either side, so the boundary
        // points themselves can be tested and kept.
        List<Point2D> inputWithIntersectionPoints = putIntersectionPointsOnPath(polygon, input);
        for(int i = 0; i < inputWithIntersectionPoints.size() - 1; i++)
        {
            Point2D in1 = inputWithIntersectionPoints.get(i);
            Point2D in2 = inputWithIntersectionPoints.get(i+1);

            // A gap between the last kept point and the start of this pair marks the end of the
            // current run.
            if (lastAddedPoint != null && (in1.x() != lastAddedPoint.x() || in1.y() != lastAddedPoint.y()))
            {
                // A run of a single point is not closed here, so later points are appended to that
                // same list.
                if (section.size() > 1)
                {
                    sections.add(section);
                    section = new ArrayList<>();
                }
            }

            boolean inside1 = false;
            boolean inside2 = false;
            if (isPointInsideOfPolygon(in1, polygon))
            {
                inside1 = true;
            }
            if (isPointInsideOfPolygon(in2, polygon))
            {
                inside2 = true;
            }

            // Both ends outside: nothing is added and lastAddedPoint stays as it was, so the next
            // inside pair starts a new run.
            if (!inside1 && !inside2)
            {
                continue;
            }
            else if (inside1 && inside2)
            {
            }
            else if (!inside1 && inside2)
            {
                // Only the inside end counts; in1 is set to it so that the adding step below
                // handles both one-sided cases the same way.
                in1 = in2;
                in2 = null;
            }
            else if (inside1 && !inside2)
            {
                in2 = null;
            }

            // contains() compares with Point2D.equals, so a point the path revisits is added only
            // once across all runs.
            if (in1 != null && !usedPointList.contains(in1))
            {
                usedPointList.add(in1);
                section.add(in1);
                lastAddedPoint = in1;
            }

            if (in2 != null && !usedPointList.contains(in2))
            {
                usedPointList.add(in2);
                section.add(in2);
                lastAddedPoint = in2;
            }
        }
        // Closes the last open run, which no later gap can end.
        if (section.size() > 1)
            sections.add(section);

        return sections;
    }

    /**
     * Wraps the helper: a point is returned only when it reports exactly one intersection, and any
     * other count gives null.
     */
    public static Point2D calculateIntersectionPoint(Point2D l1p1, Point2D l1p2, Point2D l2p1, Point2D l2p2)
    {
        LineSegmentIntersection.IntersectionPoint[] ips = LineSegmentIntersection.lineSegmentLineSegmentIntersection(new LineSegmentIntersection.IntersectionPoint(l1p1.x(), l1p1.y()), new LineSegmentIntersection.IntersectionPoint(l1p2.x(), l1p2.y()), new LineSegmentIntersection.IntersectionPoint(l2p1.x(), l2p1.y()), new LineSegmentIntersection.IntersectionPoint(l2p2.x(), l2p2.y()));
        if (ips.length == 1)
        {
            return new Point2D(ips[0].x, ips[0].y);
        }
        else
            return null;
    }

    /**
     * The perpendicular to targetLine through targetPoint, intersected with targetLine, gives the
     * foot of the perpendicular from the point.
     */
    public static Point2D calculateNearestPointOnLine(Line2D targetLine, Point2D targetPoint)
    {
        Point2D closestPointOnLine = targetLine.perpendicular(targetPoint).intersection(targetLine);
        return closestPointOnLine;
    }

    /**
     * Tests segment p1-p2 against every polygon edge, including the closing edge from the last
     * vertex back to the first. Results come in edge order with equal points dropped. If the
     * polygon already repeats its first vertex, the closing edge has zero length.
     */
    public static List<Point2D> calculatePolygonIntersection(Point2D p1, Point2D p2, List<Point2D> pointsOfPolygon)
    {
        List<Point2D> retList = new ArrayList<>();
        for(int i = 0; i < pointsOfPolygon.size() - 1; i++)
        {
            Point2D refPoint1 = pointsOfPolygon.get(i);
            Point2D refPoint2 = pointsOfPolygon.get(i + 1);

            Point2D intersectionPoint = calculateIntersectionPoint(p1, p2, refPoint1, refPoint2);
            if (intersectionPoint != null && !retList.contains(intersectionPoint))
            {
                retList.add(intersectionPoint);
            }
        }

        Point2D refPoint1 = pointsOfPolygon.get(pointsOfPolygon.size() - 1);
        Point2D refPoint2 = pointsOfPolygon.get(0);

        Point2D intersectionPoint = calculateIntersectionPoint(p1, p2, refPoint1, refPoint2);
        if (intersectionPoint != null)
        {
            if (!retList.contains(intersectionPoint)) retList.add(intersectionPoint);
        }

        return retList;
    }

    /**
     * Steps from (getX2(), getY2()) by the vector from inputLine.p1 to inputLine.p2. A stepped point is kept
     * only when it is at least newLocationDistance from the last kept point.
     */
    public static List<Point2D> calculateSectionInDirection(Line2D inputLine, int recordCount, double newLocationDistance)
    {
        List<Point2D> tempCurveLineForRebuilding = new ArrayList<>();
        Vector2D refLineVector2D = new Vector2D(inputLine.p1, inputLine.p2);
        Point2D lastItemInTempList = new Point2D(inputLine.getX2(), inputLine.getY2());
        tempCurveLineForRebuilding.add(new Point2D(inputLine.p2.x(), inputLine.p2.y()));
        Point2D temporaryNewApproximatedPoint;
        // With a zero step vector no candidate could ever move far enough from the last kept
        // point, and the loop would never finish, so only p2 is returned. Example of the normal
        // case: line (0,0)-(1,0), recordCount 3, distance 1.5. (2,0) is rejected at distance 1,
        // then (3,0), (5,0) and (7,0) are kept, giving (1,0), (3,0), (5,0), (7,0).
        if (refLineVector2D.x() == 0 && refLineVector2D.y() == 0 && newLocationDistance > 0) return tempCurveLineForRebuilding;
        for (int i = 0; i < recordCount; i++) {
            temporaryNewApproximatedPoint = new Point2D(lastItemInTempList.x() + refLineVector2D.x(), lastItemInTempList.y() + refLineVector2D.y());
            // Spacing is measured from the last kept point, not from the last stepped point.
            double distanceFromLastItem = tempCurveLineForRebuilding.get(tempCurveLineForRebuilding.size() - 1).distance(temporaryNewApproximatedPoint);
            if (distanceFromLastItem >= newLocationDistance)
            {
                tempCurveLineForRebuilding.add(new Point2D(temporaryNewApproximatedPoint.x(), temporaryNewApproximatedPoint.y()));
            }
            else
            {
                // A rejected step does not count toward recordCount. The result therefore holds
                // the end point p2 plus recordCount spaced points.
                i--;
            }
            // The stepping position advances even after a rejection, so each try moves one more
            // vector further out.
            lastItemInTempList = new Point2D(temporaryNewApproximatedPoint.x(), temporaryNewApproximatedPoint.y());
        }

        return tempCurveLineForRebuilding;
    }

    /**
     * All distinct segment-pair crossings of two polylines, in line1 order. Either list empty
     * gives an empty list. If either has a single point, the result is that point only when the
     * two first points are equal, and empty otherwise.
     */
    public static List<Point2D> calculateSectionIntersections(List<Point2D> line1, List<Point2D> line2) {
        List<Point2D> returnValue = new ArrayList<>();

        if (line1.size() == 0 || line2.size() == 0) return returnValue;

        if (line1.size() == 1 || line2.size() == 1)
        {
            if (line1.get(0).equals(line2.get(0)))
                returnValue.add(line1.get(0));
            else
                return returnValue;
        }

        else
        for(int i = 0; i < line1.size() - 1; i++)
        {
            Point2D r1p1 = line1.get(i);
            Point2D r1p2 = line1.get(i + 1);

            for(int j = 0; j < line2.size() - 1; j++)
            {
                Point2D r2p1 = line2.get(j);
                Point2D r2p2 = line2.get(j + 1);

                Point2D intersectionPoint = calculateIntersectionPoint(r1p1, r1p2, r2p1, r2p2);
                if (intersectionPoint != null && !returnValue.contains(intersectionPoint))
                {
                    returnValue.add(intersectionPoint);
                }
            }
        }
        return returnValue;
    }

    /**
     * Splits the point ring at the points equal to p1 and p2. The first marker starts the wasted
     * stretch, and the second marker ends it. Points before the first marker and after the second
     * are kept, ordered from the second marker around to the first. Example: A, B, P1, C, D, P2, E
     * gives wasted [P1, C, D, P2] and kept [P2, E, A, B, P1]. Both markers appear in both lists.
     * Inputs of fewer than five points return null, and if no marker is found the whole input is
     * kept.
     */
    public static List<List<Point2D>> clipCircleWith2Points(Point2D p1, Point2D p2, List<Point2D> input)
    {
        if (input.size() < 5) return null;

        List<Point2D> wastedSection = new ArrayList<>();
        List<Point2D> keepedSection = new ArrayList<>();
        List<Point2D> keepedSectionPoints1 = new ArrayList<>();
        List<Point2D> keepedSectionPoints2 = new ArrayList<>();

        boolean isPointBetweenPoints = false;
        boolean isPointRemoved = false;
        for(int i = 0; i < input.size(); i++)
        {
            Point2D inputPoint = input.get(i);
            if (inputPoint.equals(p1) || inputPoint.equals(p2))
            {
                wastedSection.add(inputPoint);
                if (isPointBetweenPoints)
                {
                    keepedSectionPoints2.add(inputPoint);
                    isPointBetweenPoints = false;
                    isPointRemoved = true;
                }
                else
                {
                    keepedSectionPoints1.add(inputPoint);
                    isPointBetweenPoints = true;
                }
            }
            else
            {
                if (isPointBetweenPoints) wastedSection.add(inputPoint);
                else
                if (isPointRemoved)
                    keepedSectionPoints2.add(inputPoint);
                else
                    keepedSectionPoints1.add(inputPoint);
            }
        }

        // Second part first, then the first part, so the kept section runs across the ring's wrap
        // point in order.
        keepedSection.addAll(keepedSectionPoints2);
        keepedSection.addAll(keepedSectionPoints1);
        if (wastedSection.size() != 0 && keepedSection.size() != 0)
        {

        }

        // Index 0 holds the wasted stretch and index 1 the kept one; getClosestCirclePart reads a
        // pair in this shape.
        List<List<Point2D>> returnCurveList = new ArrayList<>();
        returnCurveList.add(wastedSection);
        returnCurveList.add(keepedSection);

        return returnCurveList;
    }

    /**
     * The exact-match test comes first because equal infinities subtract to NaN, which would
     * otherwise fail the tolerance test. The tolerance comparison is strict.
     */
    public static boolean equals(double first, double second, double tolerance) {
        if(first == second)
            return true;
        return Math.abs(first - second) < tolerance;
    }

    /**
     * Drops every curve point that circlea.isInside accepts, with radius 2.0 around a, and then appends
     * a, so a is always the last point. Null or empty input, or a null a, returns inputCurve as
     * is.
     */
    public static Curve2D fixAbCurve(Curve2D inputCurve, Point2D a)
    {
        if (inputCurve == null || inputCurve.getPoints().isEmpty() || a == null) return inputCurve;
        Curve2D fixedCurve = new Curve2D();
        Circle2D circlea = new Circle2D(a, 2.0);
        for(int i = 0; i < inputCurve.getPoints().size(); i++)
        {
            Point2D tempPoint = inputCurve.getPoints().get(i);
            if (!circlea.isInside(tempPoint))
                fixedCurve.addPoint(tempPoint);
        }
        fixedCurve.addPoint(a);

        return fixedCurve;
    }

    /**
     * Locates the points nearest the range start and end. If the start is nearest the last point
     * and the end nearest the first, the input list itself is reversed in place and returned. If
     * the start index is lower, the input is returned unchanged. Otherwise a new list wraps
     * around: with size 6, start 4 and end 1, the result holds indices 4, 5, 0, 1. Equal indices
     * also wrap, so that point appears twice.
     */
    public static List<Point2D> fixPathSequence(List<Point2D> inputPoint2DS, Point2D startPointOfRange, Point2D endPointOfRange)
    {
        List<Point2D> fixedOrder = new ArrayList<>();

        int indexA = getClosestPointIndex(startPointOfRange, inputPoint2DS);
        int indexB = getClosestPointIndex(endPointOfRange, inputPoint2DS);
        if (indexA == inputPoint2DS.size() - 1 && indexB == 0)
        {
            Collections.reverse(inputPoint2DS);
            return inputPoint2DS;
        }
        else if (indexA < indexB)
        {
            return inputPoint2DS;
        }

        for(int i = indexA; i < inputPoint2DS.size(); i++)
        {
            fixedOrder.add(inputPoint2DS.get(i));
        }

        for(int i = 0; i <= indexB; i++)
        {
            fixedOrder.add(inputPoint2DS.get(i));
        }

        return fixedOrder;
    }

    /**
     * Averages compass angles. -1000.0 is returned for null or empty input. When the smallest
     * value lies in [0, 90] and the largest in [270, 360], the set is taken to straddle 0. Every
     * value is then shifted by +90 modulo 360 before averaging and shifted back afterwards.
     * Example [350, 10]: the shift gives 80 and 100, their average is 90, and shifting back gives
     * 0, where a plain average would give 180.
     */
    public static double getAngleAvg(List<Double> input)
    {
        if (input == null || input.size() == 0) return -1000.0;
        double min = Collections.min(input);
        double max = Collections.max(input);

        boolean isZeroCrossed = false;
        if ((min >= 0 && min <= 90) && (max >= 270 && max <= 360))
        {
            isZeroCrossed = true;
        }

        double totalAngle = 0;
        for(int i = 0; i < input.size(); i++)
        {
            double act_angle = input.get(i);

            if (isZeroCrossed)
            {
                act_angle += 90;
                act_angle = act_angle % 360;
            }

            totalAngle += act_angle;
        }

        double avgAngle = totalAngle / input.size();

        if (isZeroCrossed)
        {
            avgAngle -= 90;
            if (avgAngle < 0)
            {
                avgAngle = 360 + avgAngle;
            }
        }

        return avgAngle;
    }

    /**
     * Smallest separation of two angles in degrees. Example: 350 and 10 give 180 - |340 - 180| =
     * 20. The result lies in [0, 180] only while the raw difference stays within 360.
     */
    public static double getAngleDifference(double angle1, double angle2)
    {
        return 180 - Math.abs(Math.abs( angle1 - angle2) - 180);
    }

    public static double getAngleIn360(double value)
    {
        // Java's % keeps the sign of the dividend, so a negative remainder needs a full turn
        // added. For example -30 becomes 330 and 725 becomes 5.
        double value_compensation = value % 360;
        if (value_compensation < 0) value_compensation += 360;
        return value_compensation;
    }

    /**
     * Example: 350 + 20 wraps to 10.
     */
    public static double getAngleSumIn360(double a, double b)
    {
        return getAngleIn360(a + b);
    }

    /**
     * The centre of the circle through three points is where the perpendicular bisectors of two
     * chords meet. Example: (0,0), (2,0) and (0,2) give bisectors x = 1 and y = x, which meet at
     * (1,1). A null point, or bisectors with no single crossing (as with collinear points, whose
     * bisectors are parallel), return null.
     */
    public static Point2D getCenterOf3PointCircle(Point2D point1, Point2D point2, Point2D point3)
    {
        if (point1 == null || point2 == null || point3 == null) return null;

        Line2D helperLineA = new Line2D(point1, point2);
        Line2D helperLineB = new Line2D(point2, point3);

        // getPerpendicular lengthens the bisectors so that the segment-based intersection test can
        // still reach a centre far from the chords.
        helperLineA = getPerpendicular(helperLineA.p1, helperLineA.p2);
        helperLineB = getPerpendicular(helperLineB.p1, helperLineB.p2);

        Point2D intersectionPoint = calculateIntersectionPoint(helperLineA.p1, helperLineA.p2, helperLineB.p1, helperLineB.p2);
        if (intersectionPoint != null)
        {
            return intersectionPoint;
        }

        return null;
    }

    /**
     * Picks whichever of the two parts has a point closer to currentLocation; a tie goes to part
     * 0. Null is returned unless there are exactly two parts and both are non-empty. If no point
     * is nearer than the 99999 start value, part 1 is returned.
     */
    public static List<Point2D> getClosestCirclePart(Point2D currentLocation, List<List<Point2D>> circleClippedIntoTwoParts)
    {
        if (circleClippedIntoTwoParts.size() != 2)return null;
        List<Point2D> section1 = circleClippedIntoTwoParts.get(0);
        List<Point2D> section2 = circleClippedIntoTwoParts.get(1);
        if (section1.size() == 0) return null;
        if (section2.size() == 0) return null;

        double section1_shortestDistance = 99999.0;
        for(Point2D p2d : section1)
        {
            double p2d_currentlocation_distance = p2d.distance(currentLocation);
            if (p2d_currentlocation_distance < section1_shortestDistance)
            {
                section1_shortestDistance = p2d_currentlocation_distance;
            }
        }

        double section2_shortestDistance = 99999.0;
        for(Point2D p2d : section2)
        {
            double p2d_currentlocation_distance = p2d.distance(currentLocation);
            if (p2d_currentlocation_distance < section2_shortestDistance)
            {
                section2_shortestDistance = p2d_currentlocation_distance;
            }
        }

        double minimalDistance = section1_shortestDistance < section2_shortestDistance ? section1_shortestDistance : section2_shortestDistance;

        if (minimalDistance < 99999.0)
            return circleClippedIntoTwoParts.get(section2_shortestDistance < section1_shortestDistance ? 1 : 0);
        else
            return circleClippedIntoTwoParts.get(1);
    }

    /**
     * The absolute value of signedDistance() is taken for each segment. Fewer than two points return the 999999
     * start value.
     */
    public static double getClosestDistanceOfSection(Point2D point, List<Point2D> section)
    {
        double closestDistance = 999999;
        for(int i = 0; i < section.size() - 1; i++)
        {
            Line2D tempLine2D = new Line2D(section.get(i), section.get(i + 1));
            double distance = tempLine2D.signedDistance(point);
            distance = Math.abs(distance);
            if (distance < closestDistance) closestDistance = distance;
        }

        return closestDistance;
    }

    /**
     * Nearest vertex distance of the section, not nearest segment distance. An empty section
     * returns the 999999 start value.
     */
    public static double getClosestDistanceOfSectionPoints(Point2D point, List<Point2D> section)
    {
        double closestDistance = 999999;
        for(int i = 0; i < section.size(); i++)
        {
            double distance = section.get(i).distance(point);
            distance = Math.abs(distance);
            if (distance < closestDistance) closestDistance = distance;
        }

        return closestDistance;
    }

    /**
     * Smallest |signedDistance()| over every segment of every section. Sections with fewer than
     * two points add no segments, and with none at all the 999999 start value is returned.
     */
    public static double getClosestDistanceOfSections(Point2D point, List<List<Point2D>> sections)
    {
        double closestDistance = 999999;
        for(int j = 0; j < sections.size(); j++)
        {
            List<Point2D> section = sections.get(j);
            for(int i = 0; i < section.size() - 1; i++)
            {
                Line2D tempLine2D = new Line2D(section.get(i), section.get(i + 1));
                double distance = tempLine2D.signedDistance(point);
                distance = Math.abs(distance);
                if (distance < closestDistance) closestDistance = distance;
            }
        }

        return closestDistance;
    }

    /**
     * A single-point list returns that point without measuring it. Otherwise the nearest point
     * wins, ties keeping the earlier one. An empty list, or no point closer than 99999, gives
     * null.
     */
    public static Point2D getClosestPoint(Point2D p2dToSearchClosestPoint2D, List<Point2D> points)
    {
        if (points.size() == 1) return points.get(0);

        double closestDistance = 99999;
        Point2D retPoint = null;
        Integer idx = null;

        for(int i = 0; i < points.size(); i++)
        {
            double distance = points.get(i).distance(p2dToSearchClosestPoint2D);
            if (distance < closestDistance)
            {
                closestDistance = distance;
                idx = i;
            }
        }

        if (idx != null)
            retPoint = points.get(idx);

        return retPoint;
    }

    /**
     * Builds a line through the given point along line2D's direction turned a quarter turn, (x, y)
     * to (y, -x), lengthens it and intersects it with line2D. Example: line (0,0)-(10,0) and point
     * (3,4) give (3,0). longerLine also stretches line2D through makeLineLonger, so a point whose
     * foot lies beyond the ends, such as (15,4), can still be matched. Null is returned when the
     * helper reports no crossing.
     */
    public static Point2D getClosestPoint2OfLine2D(Point2D point2DToSearchClosestPoint2DOfLine2D, Line2D line2D, boolean longerLine)
    {
        Vector2D tempVectorFromLineToFindPerpendicular = line2D.direction();
        Vector2D tempPerpendicularVectorFromPointOnLine = new Vector2D(tempVectorFromLineToFindPerpendicular.y(),-tempVectorFromLineToFindPerpendicular.x());
        Line2D tempPerpendicularLineToFindLine = new Line2D(point2DToSearchClosestPoint2DOfLine2D, new Point2D(point2DToSearchClosestPoint2DOfLine2D.x() + tempPerpendicularVectorFromPointOnLine.x(), point2DToSearchClosestPoint2DOfLine2D.y() + tempPerpendicularVectorFromPointOnLine.y()));
        tempPerpendicularLineToFindLine = GeneralCalculations.makeLineLonger(tempPerpendicularLineToFindLine);

        Line2D lineToFindClosestPoint = longerLine ? GeneralCalculations.makeLineLonger(line2D) : line2D;
        LineSegmentIntersection.IntersectionPoint[] intersectionPoints = LineSegmentIntersection.lineSegmentLineSegmentIntersection(
                new LineSegmentIntersection.IntersectionPoint(lineToFindClosestPoint.p1.x(),lineToFindClosestPoint.p1.y()),
                new LineSegmentIntersection.IntersectionPoint(lineToFindClosestPoint.p2.x(),lineToFindClosestPoint.p2.y()),
                new LineSegmentIntersection.IntersectionPoint(tempPerpendicularLineToFindLine.p1.x(),tempPerpendicularLineToFindLine.p1.y()),
                new LineSegmentIntersection.IntersectionPoint(tempPerpendicularLineToFindLine.p2.x(),tempPerpendicularLineToFindLine.p2.y()));
        if (intersectionPoints != null && intersectionPoints.length >= 1  && intersectionPoints[0] != null)
        {
            Point2D refPoint = new Point2D(intersectionPoints[0].x, intersectionPoints[0].y);
            return refPoint;
        }
        else
            return null;
    }

    /**
     * Index of the nearest point, ties keeping the earlier one. A single-point list returns 0
     * directly, and an empty list also returns 0 because idx stays null.
     */
    public static int getClosestPointIndex(Point2D p2dToSearchClosestPoint2D, List<Point2D> points)
    {
        if (points.size() == 1) return 0;

        double closestDistance = 99999999;
        Integer idx = null;

        for(int i = 0; i < points.size(); i++)
        {
            double distance = points.get(i).distance(p2dToSearchClosestPoint2D);
            if (distance < closestDistance)
            {
                closestDistance = distance;
                idx = i;
            }
        }

        return idx != null ? idx : 0;
    }

    /**
     * Picks the segment with the smallest distance() and projects p onto it. Fewer than two points, or
     * nothing closer than 99999, give null.
     */
    public static Point2D getClosestPointOfPath(Point2D p, List<Point2D> path)
    {
        double closestDistance = 99999;
        Integer closestPointIndex = null;

        for(int j = 0; j < path.size() - 1; j++)
        {
            Point2D p1 = path.get(j);
            Point2D p2 = path.get(j + 1);

            Line2D line2D = new Line2D(p1, p2);
            double actDistance = line2D.distance(p);
            if (actDistance < closestDistance)
            {
                closestDistance = actDistance;
                closestPointIndex = j;
            }
        }

        if (closestPointIndex != null)
        {
            Line2D caclLine = new Line2D(path.get(closestPointIndex), path.get(closestPointIndex + 1));
            Point2D retPoint = calculateNearestPointOnLine(caclLine, p);
            return retPoint;
        }
        return null;
    }

    /**
     * Same projection as getClosestPointOfPath, but it also accepts null or empty input, returning
     * null, and ignores segments 9999 or more away. A single point forms no segment and also gives
     * null.
     */
    public static Point2D getClosestPointToPath(Point2D targetPoint, List<Point2D> pathPoint2Ds)
    {
        if (pathPoint2Ds == null || targetPoint == null || pathPoint2Ds.size() == 0) return null;

        double currentClosestDistance = 9999;
        Line2D currentClosestLine2D = null;

        for(int pathPoint2DsIndex = 0; pathPoint2DsIndex < pathPoint2Ds.size() - 1; pathPoint2DsIndex++)
        {
            Line2D currentLine2D = new Line2D(pathPoint2Ds.get(pathPoint2DsIndex), pathPoint2Ds.get(pathPoint2DsIndex + 1));
            double currentToPathDistance = currentLine2D.distance(targetPoint);

            if (currentToPathDistance < currentClosestDistance)
            {
                currentClosestDistance = currentToPathDistance;
                currentClosestLine2D = currentLine2D;
            }
        }

        if (currentClosestLine2D == null) return null;

        // Foot of the perpendicular from targetPoint onto the nearest segment, found by
        // intersecting the segment with its own perpendicular through the point.
        Point2D closestPointOnLine2D = currentClosestLine2D.perpendicular(targetPoint).intersection(currentClosestLine2D);

        return closestPointOnLine2D;
    }

    /**
     * The nearest curve vertex is found first. The value comes from whichever of its two
     * neighbouring segments gives the smaller |signedDistance()|.
     */
    public static double getCurveSignedDistance(Point2D startPoint2D, List<Point2D> tempNewCurve)
    {
        double signedDistance = 0;
        // No curve gives 0, unlike the 1E006 returned below when no segment can be formed.
        if (tempNewCurve == null || tempNewCurve.size() <= 0) return signedDistance;

        double distanceOfLine = tempNewCurve.get(0).distance(startPoint2D);
        int closestPointIndex = 0;
        for(int j=0; j < tempNewCurve.size(); j++)
        {
            Point2D currentPoint = tempNewCurve.get(j);
            double currentDistanceOfLine = currentPoint.distance(startPoint2D);
            if (currentDistanceOfLine< distanceOfLine)
            {
                distanceOfLine = currentDistanceOfLine;
                closestPointIndex = j;
            }
        }

        // The neighbours of the nearest vertex may fall outside the list (-1 or size), which the
        // checks below guard against. A one-point curve has neither neighbour.
        int closestPointIndex1 = closestPointIndex - 1;
        int closestPointIndex2 = closestPointIndex + 1;
        Line2D localLine2D1 = null;
        Line2D localLine2D2 = null;
        // returned when no neighbouring segment can be built
        signedDistance = 1E006;
        try
        {
            double signedDistanceFromlocalLine2D1 = 0;
            if (closestPointIndex1 >= 0)
            {
                localLine2D1 = new Line2D(tempNewCurve.get(closestPointIndex1), tempNewCurve.get(closestPointIndex));
                signedDistanceFromlocalLine2D1 = localLine2D1.signedDistance(startPoint2D);
            }

            double signedDistanceFromlocalLine2D2 = 0;
            if (closestPointIndex2 <= tempNewCurve.size() - 1)
            {
                localLine2D2 = new Line2D(tempNewCurve.get(closestPointIndex), tempNewCurve.get(closestPointIndex2));
                signedDistanceFromlocalLine2D2 = localLine2D2.signedDistance(startPoint2D);
            }

            // Both neighbouring segments exist, so the one the point is closer to supplies the
            // sign and value.
            if (closestPointIndex1 >= 0 && closestPointIndex2 <= tempNewCurve.size() - 1)
            {
                if (Math.abs(signedDistanceFromlocalLine2D1) < Math.abs(signedDistanceFromlocalLine2D2))
                {
                    Line2D tempSignedDistancePerpendicularLine = new Line2D(localLine2D1.getX1(), localLine2D1.getY1(), localLine2D1.getX2(), localLine2D1.getY2());
                    signedDistance = signedDistanceFromlocalLine2D1;
                }
                else
                {
                    Line2D tempSignedDistancePerpendicularLine = new Line2D(localLine2D2.getX1(), localLine2D2.getY1(), localLine2D2.getX2(), localLine2D2.getY2());
                    signedDistance = signedDistanceFromlocalLine2D2;
                }
            }
            else if (localLine2D1 != null && localLine2D2 == null)
            {
                Line2D tempSignedDistancePerpendicularLine = new Line2D(localLine2D1.getX1(), localLine2D1.getY1(), localLine2D1.getX2(), localLine2D1.getY2());
                signedDistance = signedDistanceFromlocalLine2D1;
            }
            else if (localLine2D1 == null && localLine2D2 != null)
            {
                Line2D tempSignedDistancePerpendicularLine = new Line2D(localLine2D2.getX1(), localLine2D2.getY1(), localLine2D2.getX2(), localLine2D2.getY2());
                signedDistance = signedDistanceFromlocalLine2D2;
            }

        } catch (java.lang.IndexOutOfBoundsException e) {
            // The exception is only logged, and whatever signedDistance holds at that point is
            // returned.
            FileLog.i(logTag, "getSignedDistance calc, IndexOutOfBoundsException: " + e.getMessage());
        }

        return signedDistance;
    }

    /**
     * Parses a number that may use a decimal comma: only the first comma becomes a period, so
     * "3,5" gives 3.5. Null or "" gives 0.0. A parse failure, such as "1,234,5" turning into
     * "1.234,5", is logged and also gives 0.0.
     */
    public static Double getDouble(String strToDouble)
    {
        Double doubleValue = 0d;
        try
        {
            String tempStrToDouble = strToDouble;
            if (strToDouble != null  && !strToDouble.equals("")) {
                if (strToDouble != null) {
                    if (strToDouble.contains(",")) {
                        tempStrToDouble = strToDouble.replaceFirst(",", ".");
                    }
                }
                doubleValue = Double.parseDouble(tempStrToDouble);
            }
        }
        catch (NumberFormatException e)
        {
            FileLog.e(logTag, "String-Double cast exception. String was: " + strToDouble);
            e.printStackTrace();
        }
        return doubleValue;
    }

    /**
     * Strict comparison from 0, so an empty list, or one whose points all coincide with mainPoint,
     * gives null. Ties keep the earlier point.
     */
    public static Point2D getFarthestPoint(Point2D mainPoint, List<Point2D> points) {
        double farthestDistance = 0;
        Integer farthestPointIndex = null;

        for(int i=0; i < points.size(); i++)
        {
            Point2D currentPoint = points.get(i);
            double currentDistanceOfLine = currentPoint.distance(mainPoint);
            if (currentDistanceOfLine > farthestDistance)
            {
                farthestDistance = currentDistanceOfLine;
                farthestPointIndex = i;
            }
        }

        return farthestPointIndex != null ? points.get(farthestPointIndex) : null;
    }

    /**
     * Four passes find the westmost, southmost, eastmost and northmost locations. Two corners
     * built from them feed a LatLngBounds, whose centre is returned. Example: (10, 20) and (12,
     * 24) give the corners (12, 24) and (10, 20), whose centre is (11, 22). An empty list fails on
     * get(0).
     */
    public static LatLng getGeometricMeanOfLocations(List<Location> locations) {
        Location leftMost = locations.get(0);
        for (int i=1; i<locations.size(); i++) {
            if (locations.get(i).getLongitude() < leftMost.getLongitude()) {
                leftMost = locations.get(i);
            }
        }
        Location bottomMost = locations.get(0);
        for (int i=1; i<locations.size(); i++) {
            if (locations.get(i).getLatitude() < bottomMost.getLatitude()) {
                bottomMost = locations.get(i);
            }
        }
        Location rightMost = locations.get(0);
        for (int i=1; i<locations.size(); i++) {
            if (locations.get(i).getLongitude() > rightMost.getLongitude()) {
                rightMost = locations.get(i);
            }
        }
        Location topMost = locations.get(0);
        for (int i=1; i<locations.size(); i++) {
            if (locations.get(i).getLatitude() > topMost.getLatitude()) {
                topMost = locations.get(i);
            }
        }

        LatLng top = new LatLng(topMost.getLatitude(), rightMost.getLongitude());
        LatLng bottom = new LatLng(bottomMost.getLatitude(), leftMost.getLongitude());

        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        latLngBuilder.include(top);
        latLngBuilder.include(bottom);
        LatLngBounds bounds = latLngBuilder.build();
        return bounds.getCenter();
    }

    public static List<Point2D> getInsideSection(List<Point2D> correctedSections, Circle2D currentLocationCircleChange)
    {
        // The circle is approximated by a 30-vertex polyline, which is then clipped against
        // correctedSections, used here as the polygon.
        List<Point2D> currentLocationCirclePointList2D =  new ArrayList<Point2D>(currentLocationCircleChange.asPolyline(30).vertices());
        List<List<Point2D>> correctedInnerSections = GeneralCalculations.calculateInnerSections(correctedSections,currentLocationCirclePointList2D);
        // Only the first inside run is returned. With no inside run, get(0) on the empty list
        // throws IndexOutOfBoundsException.
        List<Point2D> insideSection = correctedInnerSections.get(0);
        return insideSection;
    }

    /**
     * Returns the first crossing found, walking the curve segments in order; later crossings are
     * never reported. No crossing gives null.
     */
    public static Point2D getIntersection(Point2D Line1StratPoint, Point2D Line1EndPoint, List<Point2D> columnAdjustedCurveP2Ds)
    {
        Line2D lineFromCurrentPoint2DToPreviousPoint2D = new Line2D(Line1StratPoint, Line1EndPoint);
        for(int i=0; i < columnAdjustedCurveP2Ds.size() - 1; i++)
        {
            Point2D p1 = columnAdjustedCurveP2Ds.get(i);
            Point2D p2 = columnAdjustedCurveP2Ds.get(i+1);

            Line2D actCurveSegment = new Line2D(p1, p2);
            Point2D intersectionPlineToCurvePoint2D = actCurveSegment.intersection(lineFromCurrentPoint2DToPreviousPoint2D);
            if (intersectionPlineToCurvePoint2D != null)
            {
                return intersectionPlineToCurvePoint2D;
            }
            else
                continue;
        }
        return null;
    }

    /**
     * Plain intersection() of the two lines built from the point pairs; its null result passes
     * straight to the caller.
     */
    public static Point2D getIntersection(Point2D l1p1, Point2D l1p2, Point2D l2p1, Point2D l2p2)
    {
        Line2D line1 = new Line2D(l1p1, l1p2);
        Line2D line2 = new Line2D(l2p1, l2p2);
        return line1.intersection(line2);
    }

    /**
     * Every crossing of each line1 segment with each line2 segment, in line1 order, with no
     * duplicate filtering, unlike calculateSectionIntersections.
     */
    public static List<Point2D> getIntersections(List<Point2D> line1, List<Point2D> line2) {
        List<Point2D> returnValue = new ArrayList<>();
        for(int i = 0; i < line1.size() - 1; i++)
        {
            Point2D line1p1 = new Point2D(line1.get(i));
            Point2D line1p2 = new Point2D(line1.get(i + 1));

            Line2D perpendicularToRowLine = new Line2D(line1p1, line1p2);
            for(int j = 0; j < line2.size() - 1; j++)
            {
                Point2D line2p1 = new Point2D(line2.get(j));
                Point2D line2p2 = new Point2D(line2.get(j + 1));

                Line2D curveLineSegment = new Line2D(line2p1, line2p2);
                Point2D intersectionPlineToCurvePoint2D = perpendicularToRowLine.intersection(curveLineSegment);
                if (intersectionPlineToCurvePoint2D != null)
                {
                    returnValue.add(intersectionPlineToCurvePoint2D);
                }
            }
        }

        return returnValue;
    }

    /**
     * Not true intersections: collects line2 vertices lying closer than tolerance to any line1
     * segment. A vertex near two segments is added once per segment, and a one-point line2 is
     * still tested.
     */
    public static List<Point2D> getIntersections(List<Point2D> line1, List<Point2D> line2, double tolerance) {
        List<Point2D> returnValue = new ArrayList<>();
        for(int i = 0; i < line1.size() - 1; i++)
        {
            Point2D line1p1 = new Point2D(line1.get(i));
            Point2D line1p2 = new Point2D(line1.get(i + 1));

            Line2D perpendicularToRowLine = new Line2D(line1p1, line1p2);
            for(int j = 0; j < line2.size(); j++)
            {
                Point2D line2p1 = new Point2D(line2.get(j));
                if (perpendicularToRowLine.distance(line2p1) < tolerance)
                {
                    returnValue.add(line2p1);
                }
            }
        }

        return returnValue;
    }

    /**
     * Crossings of each line1 segment with the single line2, with equal points dropped.
     */
    public static List<Point2D> getIntersections(List<Point2D> line1, Line2D line2) {
        List<Point2D> returnValue = new ArrayList<>();
        for(int i = 0; i < line1.size() - 1; i++)
        {
            Point2D line1p1 = new Point2D(line1.get(i));
            Point2D line1p2 = new Point2D(line1.get(i + 1));

            Line2D perpendicularToRowLine = new Line2D(line1p1, line1p2);
            Point2D intersectionPlineToCurvePoint2D = perpendicularToRowLine.intersection(line2);
            if (intersectionPlineToCurvePoint2D != null && !returnValue.contains(intersectionPlineToCurvePoint2D))
            {
                returnValue.add(intersectionPlineToCurvePoint2D);
            }
        }

        return returnValue;
    }

    /**
     * One line tested against each polyline segment, in path order, without duplicate filtering.
     */
    public static List<Point2D> getIntersections(Point2D referencePoint1, Point2D referencePoint2, List<Point2D> line2) {
        Line2D perpendicularToRowLine = new Line2D(referencePoint1, referencePoint2);
        List<Point2D> returnValue = new ArrayList<>();

        for(int j = 0; j < line2.size() - 1; j++)
        {
            Point2D line2p1 = line2.get(j);
            Point2D line2p2 = line2.get(j + 1);

            Line2D curveLineSegment = new Line2D(line2p1, line2p2);
            Point2D intersectionPlineToCurvePoint2D = perpendicularToRowLine.intersection(curveLineSegment);
            if (intersectionPlineToCurvePoint2D != null)
            {
                returnValue.add(intersectionPlineToCurvePoint2D);
            }
        }
        return returnValue;
    }

    /**
     * Angle from the +x axis vector (1,0) to the line's direction p1 to p2, computed by
     * Angle2D.angle in radians and returned in degrees; a line pointing along +x gives 0. A null
     * line or null end point returns -1.
     */
    public static double getLineHeading(Line2D pLine2D) {

        final Point2D tempA = pLine2D != null ? pLine2D.p1 : null;
        final Point2D tempB = pLine2D != null ? pLine2D.p2 : null;

        final boolean returnGoodDirection = (pLine2D != null && tempA != null && tempB != null);
        if (!returnGoodDirection) return -1;

        Point2D referenceOrigo = new Point2D(0,0);
        Point2D referenceEast = new Point2D(1,0);
        Vector2D vectorNorth = new Vector2D(referenceOrigo, referenceEast);
        Vector2D vectorProposed = new Vector2D(tempA, tempB);
        Double angle = Angle2D.angle(vectorNorth, vectorProposed);
        double angleInDegree = Math.toDegrees(angle);

        return angleInDegree;
    }

    /**
     * Average of the end points, for example (0,0)-(4,2) gives (2,1). A null line or null end
     * point ends in the caught NullPointerException and returns null.
     */
    public static Point2D getLineMiddlePoint(Line2D result)
    {
        try
        {
            return new Point2D((result.p1.x() + result.p2.x())/2.0, (result.p1.y() + result.p2.y())/2.0);
        }
        catch (NullPointerException e)
        {
            return null;
        }
    }

    /**
     * "Longest" means most points, not greatest geometric length. Ties keep the earliest path, and
     * an empty outer list fails on get(0).
     */
    public static List<Point2D> getLongestPath(List<List<Point2D>> paths) {
        int indexOfLongestPath = 0;
        int sizefOfLongestPointList = paths.get(0).size();
        for(int i = 1; i < paths.size(); i++)
        {
            int sizefOfThisPointList = paths.get(i).size();
            if (paths.get(i).size() > sizefOfLongestPointList)
            {
                sizefOfLongestPointList = sizefOfThisPointList;
                indexOfLongestPath = i;
            }
        }
        return paths.get(indexOfLongestPath);
    }

    /**
     * Integer division happens before Math.round, so 5 points give index 2 and 4 points also give
     * index 2. Lists of one or two points return the first point.
     */
    public static Point2D getMidPointOfPath(List<Point2D> points)
    {
        if (points.size() == 0) return null;
        int midIndex = points.size() < 3 ? 0 : Math.round(points.size() / 2);
        return points.get(midIndex);
    }

    /**
     * Line through the midpoint of a and b whose direction is direction() turned a quarter turn, since (x,
     * y) becomes (y, -x). It is lengthened so that segment intersection tests against it reach far
     * enough.
     */
    public static Line2D getPerpendicular(Point2D a, Point2D b)
    {
        Line2D lineFromABPoint2D = new Line2D(a, b);
        Point2D middlePoint = new Point2D((a.x() + b.x())/2, (a.y() + b.y())/2);
        Vector2D normalVectorFromLine2D = lineFromABPoint2D.direction();
        Point2D perpendicularLinePoint2D = new Point2D(middlePoint.x() + normalVectorFromLine2D.y(), middlePoint.y() - normalVectorFromLine2D.x());
        Line2D returnPerpendicularLine = new Line2D(middlePoint, perpendicularLinePoint2D);
        returnPerpendicularLine = makeLineLonger(returnPerpendicularLine);
        return returnPerpendicularLine;
    }

    /**
     * Determine the signed area of a polygon.
     *
     * @param polygon A list of Points that are an outline of a polygon.
     * @return the signed area of the polygon
     */
    public static double getSignedAreaOfPolygon(List<Point2D> polygon) {
        double sum = 0.0;
        Point2D p1, p2;

        // Starting from the last vertex makes the first term the closing edge, so the shoelace sum
        // covers the whole outline. Example: (0,0), (1,0), (1,1), (0,1) sums to 2, giving area +1.
        // The same square listed in reverse gives -1.
        p1 = polygon.get(polygon.size() - 1);
        for (Point2D aPolygon : polygon) {
            p2 = aPolygon;
            sum += p1.x() * p2.y() - p1.y() * p2.x();
            p1 = p2;
        }
        return sum / 2.0;
    }

    /**
     * Return whether or not the polygon is clockwise.
     *
     * @param polygon A list of Points that are the outline of a polygon.
     * @return true or false
     */
    public static boolean getPolygonOrientation(List<Point2D> polygon) {
        return getSignedAreaOfPolygon(polygon) < 0;
    }

    public static Curve2D getReducedCurve(Curve2D curve, String refactorLogTag)
    {
        // Null or empty curves give null. Otherwise CurveReducer.reduce is called with 0.25 and
        // the result is copied into a new Curve2D, logging the point counts before and after.
        if (curve == null || curve.getPoints().size() <= 0) return null;
        Log.i(refactorLogTag, "Extended curve size:" + curve.getPoints().size());

        List<Point2D> curvePoint2DS = CurveReducer.reduce(curve.getPoints(), 0.25);

        Curve2D reductedCurve = new Curve2D();
        for(Point2D point2D : curvePoint2DS)
        {
            reductedCurve.addPoint(point2D);
        }

        Log.i(refactorLogTag, "Reduced curve size:" + reductedCurve.getPoints().size());
        return reductedCurve;
    }

    /**
     * "Shortest" means fewest points. Ties keep the earliest path, and an empty outer list fails
     * on get(0).
     */
    public static List<Point2D> getShortestPath(List<List<Point2D>> paths) {

        int indexOfShortestPath = 0;
        int sizefOfShorestPointList = paths.get(0).size();
        for(int i = 1; i < paths.size(); i++)
        {
            int sizefOfThisPointList = paths.get(i).size();
            if (paths.get(i).size() < sizefOfShorestPointList)
            {
                sizefOfShorestPointList = sizefOfThisPointList;
                indexOfShortestPath = i;
            }
        }
        return paths.get(indexOfShortestPath);
    }

    /**
     * The magnitude matches getAngleDifference. If it equals |angle1 - angle2| within 0.001, no
     * wrap occurred and the sign follows angle1 - angle2; otherwise it follows angle2 - angle1.
     * Examples: (30, 10) gives +20, (10, 350) gives +20 and (350, 10) gives -20. A null argument
     * gives 0.
     */
    public static double getSignedAngleDifference(Double angle1, Double angle2) {
        if (angle1 == null || angle2 == null) return 0;
        double angleDiff = 180 - Math.abs(Math.abs( angle1 - angle2) - 180);
        Double diff1 = angle1 - angle2;
        Double diff2 = angle2 - angle1;
        angleDiff *= Math.signum(!equals(angleDiff, Math.abs(diff1), 0.001) ? diff1 : diff2);
        return angleDiff;
    }

    /**
     * Letters are stripped and the major, minor and patch parts are compared in that order, the
     * first differing part deciding. Fewer than three numeric parts, or any parse error, give false.
     */
    public static boolean isNewerVersion(String currentVersion, String availableVersion) {
        boolean returnValidation = false;
        try
        {
            String cleanedCurrentVersionNumber = currentVersion.replaceAll("[a-zA-Z]", "");
            String[] cleanedCurrentVersionNumberParts = cleanedCurrentVersionNumber.split("\\.");

            String cleanedAvailableVersionNumber = availableVersion.replaceAll("[a-zA-Z]", "");
            String[] cleanedAvailableVersionNumberParts = cleanedAvailableVersionNumber.split("\\.");

            int currentVersionNumber = 0;
            int availableVersionNumber = 0;
            // Once a pair of parts differs, the stored numbers stop changing, although later parts
            // are still parsed. Example: "2.10.0" against "2.9.5" stops at 10 versus 9 and returns
            // false.
            for (int i = 0; i < 3; i++)
            {
                int currentPart = Integer.parseInt(cleanedCurrentVersionNumberParts[i]);
                int availablePart = Integer.parseInt(cleanedAvailableVersionNumberParts[i]);
                if (currentVersionNumber == availableVersionNumber)
                {
                    currentVersionNumber = currentPart;
                    availableVersionNumber = availablePart;
                }
            }

            if (currentVersionNumber < availableVersionNumber)
                returnValidation = true;
            else
                returnValidation = false;
        }
        catch (Exception e)
        {
            String errorMessage = "Version compare error: " + e.getMessage();
            e.printStackTrace();
        }
        return returnValidation;
    }

    public static boolean isPointInsideOfCircle(Point2D point, Point2D circleCenter, double circleRadius)
    {
        // A null point or centre gives false; otherwise Circle2D.isInside decides.
        if (circleCenter == null || point == null) return false;
        Circle2D circle = new Circle2D(circleCenter, circleRadius);
        return circle.isInside(point);
    }

    /**
     * Ray casting with a vertical probe 100000 units upward from the point. The list is copied and
     * closed if its first and last points differ, so the caller's list is not extended. An odd
     * count of crossed edges means inside, and a point exactly on an edge is also accepted.
     * Example: (5,5) in the square (0,0)-(10,10) crosses only the top edge, so the count is 1 and
     * the point is inside. A null or empty polygon gives false.
     */
    public static boolean isPointInsideOfPolygon(Point2D point, List<Point2D> polygon)
    {
        if (polygon == null) return false;
        List<Point2D> refPoints = new ArrayList<>(polygon);
        if (refPoints.size() > 0 && !refPoints.get(0).equals(refPoints.get(refPoints.size() - 1)))
        {
            refPoints.add(refPoints.get(0));
        }
        Point2D prevP = null;
        int pointCount = 0;
        boolean onPath = false;
        for(Point2D nextp : refPoints)
        {
            if (prevP != null)
            {
                Line2D lineInPolygon = new Line2D(prevP, nextp);

                LineSegmentIntersection.IntersectionPoint[] segmentIntersections = LineSegmentIntersection.lineSegmentLineSegmentIntersection(
                        new LineSegmentIntersection.IntersectionPoint(point.x(),point.y()),
                        new LineSegmentIntersection.IntersectionPoint(point.x(),point.y() + 100000),
                        new LineSegmentIntersection.IntersectionPoint(lineInPolygon.p1.x(), lineInPolygon.p1.y()),
                        new LineSegmentIntersection.IntersectionPoint(lineInPolygon.p2.x(), lineInPolygon.p2.y()));
                    // A crossing within 1E-4 of the edge's end vertex is skipped, so a vertex
                    // shared by two edges is counted only once, through the edge it starts.
                    if (segmentIntersections.length % 2 == 1)
                        if (!GeneralCalculations.equals(segmentIntersections[0].x, nextp.x(), 1E-4) || !GeneralCalculations.equals(segmentIntersections[0].y, nextp.y(), 1E-4))
                            pointCount++;

                    // Only an exact 0 marks the point as on the outline, which makes the result
                    // true even when the crossing count is even.
                    if (lineInPolygon.distance(point) == 0) onPath = true;
            }

            prevP = new Point2D(nextp.x(), nextp.y());
        }

        return pointCount % 2 == 1 ? true : onPath;
    }

    public static boolean isPointOnCurve(Point2D currentLocation, List<Point2D> mainCurve) {
        // A single-point curve matches only an equal point. Otherwise only an exact 0 from distance()
        // counts as on the curve.
        if (mainCurve.size() == 0) return false;
        if (mainCurve.size() == 1) return mainCurve.get(0).equals(currentLocation);
        for(int i = 0; i < mainCurve.size() - 1; i++)
        {
            Point2D currentCurvePoint1 = mainCurve.get(i);
            Point2D currentCurvePoint2 = mainCurve.get(i + 1);
            Line2D currentLine2D = new Line2D(currentCurvePoint1, currentCurvePoint2);
            double distanceFromCurvePoint1 = currentLine2D.distance(currentLocation);
            if (distanceFromCurvePoint1 == 0) return true;
        }

        return false;
    }

    /**
     * Joins two rows sharing firstRowLastPoint. Both lists may be reversed in place so that each
     * starts at its expected end. The first row is copied up to and including the shared point, or
     * entirely if that point is absent. The shared point is removed from the caller's second list
     * so it appears once. Example: first [A, B, C] and second [D, C] with ends A and C give [A, B,
     * C, D], and the second list is left as [D].
     */
    public static List<Point2D> joinCurves(Point2D firstRowFirstPoint, Point2D firstRowLastPoint, List<Point2D> firstRowPoint2DS, List<Point2D> secondRowPoint2DS)
    {
        if (!firstRowPoint2DS.get(0).equals(firstRowFirstPoint)) Collections.reverse(firstRowPoint2DS);
        List<Point2D> firstRowPoints = new ArrayList<>();
        boolean firstRowAdded = false;
        for(int i = 0; i < firstRowPoint2DS.size() && !firstRowAdded; i++)
        {
            Point2D tempPoint = firstRowPoint2DS.get(i);
            firstRowPoints.add(tempPoint);
            if (tempPoint.equals(firstRowLastPoint)) firstRowAdded = true;
        }

        if (!secondRowPoint2DS.get(0).equals(firstRowLastPoint)) Collections.reverse(secondRowPoint2DS);
        secondRowPoint2DS.remove(firstRowLastPoint);
        firstRowPoints.addAll(secondRowPoint2DS);

        return firstRowPoints;
    }

    /**
     * Each of the three lists is reversed in place when it does not begin at its expected start.
     * If any list then fails to run exactly between its expected end points, null is returned. The
     * middle list loses both shared end points in place, since the outer rows already hold them.
     * Example: [A, B], [B, X, C] and [C, D] give [A, B, X, C, D].
     */
    public static List<Point2D> joinSections(Point2D firstRowFirstPoint, Point2D firstRowLastPoint, Point2D secondRowFirstPoint, Point2D secondRowLastPoint, List<Point2D> firstRowPoint2DS, List<Point2D> middlePoint2DS, List<Point2D> lastRowPoint2DS)
    {
        if (!firstRowPoint2DS.get(0).equals(firstRowFirstPoint)) Collections.reverse(firstRowPoint2DS);
        if (!firstRowPoint2DS.get(0).equals(firstRowFirstPoint) ||
                !firstRowPoint2DS.get(firstRowPoint2DS.size() - 1).equals(firstRowLastPoint))
        {
            return null;
        }

        if (!middlePoint2DS.get(0).equals(firstRowLastPoint)) Collections.reverse(middlePoint2DS);
        if(!middlePoint2DS.get(0).equals(firstRowLastPoint) ||
                !middlePoint2DS.get(middlePoint2DS.size() - 1).equals(secondRowFirstPoint)
                )
        {
            return null;
        }

        if (!lastRowPoint2DS.get(0).equals(secondRowFirstPoint)) Collections.reverse(lastRowPoint2DS);
        if(!lastRowPoint2DS.get(0).equals(secondRowFirstPoint) ||
                !lastRowPoint2DS.get(lastRowPoint2DS.size() - 1).equals(secondRowLastPoint)
                )
        {
            return null;
        }

        List<Point2D> returnPoint2DS = new ArrayList<>();
        middlePoint2DS.remove(firstRowLastPoint);
        middlePoint2DS.remove(secondRowFirstPoint);

        returnPoint2DS.addAll(firstRowPoint2DS);
        returnPoint2DS.addAll(middlePoint2DS);
        returnPoint2DS.addAll(lastRowPoint2DS);

        return returnPoint2DS;
    }

    /**
     * Both sections may be reversed in place. They are concatenated without removing anything, so
     * if section1PointB equals section2PointA that point appears twice.
     */
    public static List<Point2D> joinSectionsBridge(Point2D section1PointA, Point2D section1PointB, Point2D section2PointA, Point2D section2PointB, List<Point2D> section1, List<Point2D> section2)
    {
        if (!section1.get(0).equals(section1PointA)) Collections.reverse(section1);
        if (!section2.get(0).equals(section2PointA)) Collections.reverse(section2);
        if (!section1.get(0).equals(section1PointA) || !section1.get(section1.size() - 1).equals(section1PointB) || !section2.get(0).equals(section2PointA) || !section2.get(section2.size() - 1).equals(section2PointB))
        {
            return null;
        }

        List<Point2D> returnPoint2DS = new ArrayList<>();
        returnPoint2DS.addAll(section1);
        returnPoint2DS.addAll(section2);
        return returnPoint2DS;
    }

    /**
     * Extends the curve straight back along its first segment and forward along its last segment.
     * The loop runs for i = 0 and 1, so each end adds its own vertex and one point
     * lengthMultiplier beyond it, along the unit direction. The i = 0 copy lies exactly on the
     * curve, and isPointOnCurve drops it. Example: (0,0), (2,0), (4,0) with multiplier 5 gives
     * (-5,0), (0,0), (2,0), (4,0), (9,0). At least two points are needed.
     */
    public static Curve2D makeCurveLonger(Curve2D inputCurve, double lengthMultiplier)
    {
        Curve2D extendedCurve = new Curve2D();
        List<Point2D> extensionCurve1 = new ArrayList<>();
        Vector2D startLineVector2D = new Vector2D(inputCurve.getPoints().get(1).x() - inputCurve.getPoints().get(0).x(), inputCurve.getPoints().get(1).y() - inputCurve.getPoints().get(0).y()).normalize();
        for(double i = 0; i < 2.0d; i++)
        {
            extensionCurve1.add(new Point2D(inputCurve.getPoints().get(0).x() - (startLineVector2D.x() * i * lengthMultiplier), inputCurve.getPoints().get(0).y() - (startLineVector2D.y() * i *  lengthMultiplier)));
        }

        List<Point2D> extensionCurve2 = new ArrayList<>();
        Vector2D endLineVector2D = new Vector2D(inputCurve.getPoints().get(inputCurve.getPoints().size() - 1).x() - inputCurve.getPoints().get(inputCurve.getPoints().size() - 2).x(), inputCurve.getPoints().get(inputCurve.getPoints().size() - 1).y() - inputCurve.getPoints().get(inputCurve.getPoints().size() - 2).y()).normalize();
        for(double i = 0; i < 2.0d; i++)
        {
            extensionCurve2.add(new Point2D(inputCurve.getPoints().get(inputCurve.getPoints().size() - 1).x() + (endLineVector2D.x() * i * lengthMultiplier), inputCurve.getPoints().get(inputCurve.getPoints().size() - 1).y() + (endLineVector2D.y() * i *  lengthMultiplier)));
        }

        // Reversed so that the farthest start extension comes first and the result runs in curve
        // order.
        Collections.reverse(extensionCurve1);
        for(Point2D point2D : extensionCurve1)
        {
            if (!isPointOnCurve(point2D, inputCurve.getPoints()))
            {
                extendedCurve.addPoint(point2D);
            }
        }

        for(Point2D point2D : inputCurve.getPoints())
        {
            extendedCurve.addPoint(point2D);
        }

        for(Point2D point2D : extensionCurve2)
        {
            if (!isPointOnCurve(point2D, inputCurve.getPoints()))
            {
                extendedCurve.addPoint(point2D);
            }
        }

        return extendedCurve;
    }

    /**
     * Same construction as the Curve2D overload, returning a new list; the input list is not
     * changed.
     */
    public static List<Point2D> makeCurveLonger(List<Point2D> inputCurve, double lengthMultiplier)
    {
        List<Point2D> extendedCurve = new ArrayList<>();
        List<Point2D> extensionCurve1 = new ArrayList<>();
        Vector2D startLineVector2D = new Vector2D(inputCurve.get(1).x() - inputCurve.get(0).x(), inputCurve.get(1).y() - inputCurve.get(0).y()).normalize();
        for(double i = 0; i < 2.0d; i++)
        {
            extensionCurve1.add(new Point2D(inputCurve.get(0).x() - (startLineVector2D.x() * i * lengthMultiplier), inputCurve.get(0).y() - (startLineVector2D.y() * i *  lengthMultiplier)));
        }

        List<Point2D> extensionCurve2 = new ArrayList<>();
        Vector2D endLineVector2D = new Vector2D(inputCurve.get(inputCurve.size() - 1).x() - inputCurve.get(inputCurve.size() - 2).x(), inputCurve.get(inputCurve.size() - 1).y() - inputCurve.get(inputCurve.size() - 2).y()).normalize();
        for(double i = 0; i < 2.0d; i++)
        {
            extensionCurve2.add(new Point2D(inputCurve.get(inputCurve.size() - 1).x() + (endLineVector2D.x() * i * lengthMultiplier), inputCurve.get(inputCurve.size() - 1).y() + (endLineVector2D.y() * i *  lengthMultiplier)));
        }

        Collections.reverse(extensionCurve1);
        for(Point2D point2D : extensionCurve1)
        {
            if (!isPointOnCurve(point2D, inputCurve))
            {
                extendedCurve.add(point2D);
            }
        }

        extendedCurve.addAll(inputCurve);
        for(Point2D point2D : extensionCurve2)
        {
            if (!isPointOnCurve(point2D, inputCurve))
            {
                extendedCurve.add(point2D);
            }
        }

        return extendedCurve;
    }

    /**
     * Pushes each end outward by extendingRatio times the vector p1 to p2. Below length 3000 the
     * ratio is 3000 / length, so each end moves 3000 units and the line grows by 6000; from 3000
     * up, the ratio is 2 and the length becomes five times as long. Example: (0,0)-(10,0) becomes
     * (-3000,0)-(3010,0). A zero-length line gives an infinite ratio and is returned unchanged.
     */
    public static Line2D makeLineLonger(Line2D inputLine)
    {
        double historyLineLength = inputLine.length();

        double extendingRatio = historyLineLength < 3000 ? (3000 / historyLineLength) : 2.0;
        if (Double.isNaN(extendingRatio) || Double.isInfinite(extendingRatio)) return inputLine;

        Vector2D helperRefVector1 = new Vector2D((inputLine.getX2() - inputLine.getX1()), (inputLine.getY2() - inputLine.getY1()));
        Point2D helperPoint1 = new Point2D((inputLine.p1.x() - helperRefVector1.x() * extendingRatio), inputLine.p1.y() - helperRefVector1.y() * extendingRatio);
        Point2D helperPoint2 = new Point2D((inputLine.p2.x() + helperRefVector1.x() * extendingRatio), inputLine.p2.y() + helperRefVector1.y() * extendingRatio);
        inputLine =  new Line2D(helperPoint1, helperPoint2);
        return inputLine;
    }

    /**
     * Each value's count includes every value within tolerance of it, itself included. A higher
     * count resets the result to that value, and values tying the best count are added unless
     * already present by exact equality. Example: [1.0, 1.05, 3.0] with tolerance 0.1 gives [1.0,
     * 1.05]. Empty input gives an empty list.
     */
    public static ArrayList<Double> mode(List<Double> input, double tolerance) {

        ArrayList<Double> mode = new ArrayList<Double>();
        int max = 0;
        int iteTried = 0;
        for (int i=0; i < input.size(); i++) {
            int count = 0;
            for (int j = 0; j < input.size(); ++j) {
                if (equals(input.get(i), input.get(j), tolerance))
                    ++count;
            }
            if (count > max) {
                max  = count;
                iteTried = i;
                mode.clear();
                mode.add(input.get(iteTried));
            }
            if (count == max) {
                double aklElement = input.get(i);
                if (!mode.contains(aklElement))
                    mode.add(input.get(i));
            }
        }

        return mode;
    }

    public static String pointsListToStringForDesmos(List<Point2D> input)
    {
        if (input == null || input.size() == 0) return "";
        StringBuilder returnString = new StringBuilder();
        returnString.append("\n");
        for(Point2D point : input)
        {
            // Locale.US fixes the decimal separator to a period, giving one "x, y" line per point
            // with three decimals after a leading newline.
            returnString.append(String.format(Locale.US,"%.3f",point.x()) + ", " + String.format(Locale.US,"%.3f",point.y()) + "\n");
        }
        return returnString.toString();
    }

    public static double ptSegDist(double x1, double y1, double x2, double y2,
        double px, double py)
    {
        return Math.sqrt(ptSegDistSq(x1, y1, x2, y2, px, py));
    }

    // squared distance of point (px, py) from the segment (x1, y1)-(x2, y2)
    public static double ptSegDistSq(double x1, double y1, double x2, double y2, double px, double py) {
        double projectedLengthSq;
        // Shifts everything so the segment starts at the origin, with (x2, y2) as its direction
        // and (px, py) as the point's offset.
        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;
        // A non-positive dot product puts the point behind the start, so the whole offset to the
        // start is the distance. A zero-length segment also lands here.
        if (px * x2 + py * y2 <= 0) {
            projectedLengthSq = 0;
        } else {
            // The offset is now measured from the segment end, backwards. A non-positive dot
            // product means the point lies past the end, so the distance is to the end point.
            px = x2 - px;
            py = y2 - py;
            double dotProduct = px * x2 + py * y2;
            if (dotProduct <= 0) {
                projectedLengthSq = 0;
            } else {
                // Otherwise Pythagoras applies: squared projection = dot² / |segment|². Example:
                // segment (0,0)-(4,0) and point (2,3) give dot 8 and projection 64/16 = 4, so pd2
                // = 4 + 9 - 4 = 9, distance 3.
                projectedLengthSq = dotProduct * dotProduct / (x2 * x2 + y2 * y2);
            }
        }
        double pd2 = px * px + py * py - projectedLengthSq;
        // Rounding can push the subtraction slightly below zero, which would make ptSegDist take
        // the square root of a negative number.
        if (pd2 < 0) pd2 = 0;
        return pd2;
    }

    /**
     * Collects every crossing of each path segment with the polygon, closing edge included. Each
     * crossing is then inserted through putPointOnCurve with a midpoint on each side, and repeated
     * vertices are dropped. Each insertion rebuilds the whole path. With no crossings, the input
     * list itself is returned.
     */
    public static List<Point2D> putIntersectionPointsOnPath(List<Point2D> polygonForCalc, List<Point2D> pathPoint2DS)
    {
        List<Point2D> intersectionPoint2DS = new ArrayList<>();
        for(int i = 0; i < pathPoint2DS.size() - 1; i++)
        {
            intersectionPoint2DS.addAll(calculatePolygonIntersection(pathPoint2DS.get(i), pathPoint2DS.get(i + 1), polygonForCalc));
        }

        if (intersectionPoint2DS.size() > 0)
        {
            for(int i = 0; i < intersectionPoint2DS.size(); i++)
            {
                pathPoint2DS = putPointOnCurve(intersectionPoint2DS.get(i), pathPoint2DS, false, true);
            }
        }
        return pathPoint2DS;
    }

    public static List<Point2D> putPointOnClosedCurve(Point2D pointToPut, List<Point2D> oppositeCurve, boolean allowSamePoint, boolean addNewPointIfNeeded, double samePointTolerance)
    {
        // The first point is appended to the caller's list to close the ring, so that list grows
        // by one on every call.
        oppositeCurve.add(oppositeCurve.get(0));

        List<Point2D> retList = new ArrayList<>();
        for(int i = 0; i < oppositeCurve.size() - 1; i++)
        {
            Point2D p1 = oppositeCurve.get(i);
            Point2D p2 = oppositeCurve.get(i + 1);

            Line2D line2D = new Line2D(p1, p2);

            // Only the start of each segment is added, so the appended closing copy never reaches
            // the result.
            if (allowSamePoint || !retList.contains(p1))retList.add(p1);

            double distanceFromR = line2D.distance(pointToPut);
            Point2D m = Point2D.midPoint(p1, p2);
            double d = m.distance(p1);

            // Besides being within samePointTolerance of the segment, the point must lie inside
            // the circle that has the segment as its diameter. Points near the line but beyond
            // either end are rejected.
            if (distanceFromR < samePointTolerance && m.distance(pointToPut) <= d)
            {
                // The point is inserted at most once, at the first qualifying segment.
                if (!retList.contains(pointToPut))
                {
                    if (addNewPointIfNeeded) retList.add(new Point2D((p1.x() + pointToPut.x())/2.0, (p1.y() + pointToPut.y())/2.0));
                    retList.add(pointToPut);
                    if (addNewPointIfNeeded) retList.add(new Point2D((p2.x() + pointToPut.x())/2.0, (p2.y() + pointToPut.y())/2.0));
                }
            }
        }
        return retList;
    }

    /**
     * Inserts pointToPut into every segment where distance() is exactly 0, skipping the segment's end
     * points. Example with addNewPointIfNeeded: (0,0)-(4,0) and point (2,0) become (0,0), (1,0),
     * (2,0), (3,0), (4,0). Fewer than two input points return an empty list.
     */
    public static List<Point2D> putPointOnCurve(Point2D pointToPut, List<Point2D> oppositeCurve, boolean samePointAddedToEnd, boolean addNewPointIfNeeded)
    {
        List<Point2D> retList = new ArrayList<>();
        Point2D lastAddedPoint = null;
        for(int i = 0; i < oppositeCurve.size() - 1; i++)
        {
            Point2D p1 = oppositeCurve.get(i);
            Point2D p2 = oppositeCurve.get(i + 1);

            Line2D line2D = new Line2D(p1, p2);

            // Without samePointAddedToEnd, a vertex already in the result is not added again.
            if (samePointAddedToEnd || !retList.contains(p1)) retList.add(p1);

            double distanceFromR = line2D.distance(pointToPut);
            if (distanceFromR == 0 && !p1.equals(pointToPut) && !p2.equals(pointToPut))
            {
                if (addNewPointIfNeeded) retList.add(new Point2D((p1.x() + pointToPut.x())/2.0, (p1.y() + pointToPut.y())/2.0));
                retList.add(pointToPut);
                if (addNewPointIfNeeded) retList.add(new Point2D((p2.x() + pointToPut.x())/2.0, (p2.y() + pointToPut.y())/2.0));
            }

            // The loop adds only the start of each segment, so the final vertex is remembered and
            // appended after the loop.
            lastAddedPoint = p2;
        }

        if (lastAddedPoint != null && !retList.contains(lastAddedPoint))
        {
            retList.add(lastAddedPoint);
        }

        return retList;
    }

    /**
     * Each section is passed through putPointOnCurve once for every point, with midpoints added
     * and repeated vertices dropped. New lists are returned in section order. A section of fewer
     * than two points comes back empty as soon as any point is processed.
     */
    public static List<List<Point2D>> putPointsToSections(List<List<Point2D>> sections, List<Point2D> points)
    {
        List<List<Point2D>> retSection = new ArrayList<>();

        for(int i = 0 ; i < sections.size(); i++)
        {
            List<Point2D> section = sections.get(i);

            for(int pointsIndex = 0; pointsIndex < points.size(); pointsIndex++)
            {
                section = putPointOnCurve(points.get(pointsIndex), section,false, true );
            }
            retSection.add(section);
        }

        return retSection;
    }

    /**
     * The end of referenceLine that goes first is chosen by comparing the first and last points'
     * distance() to referenceLine.p1. The result always holds at least the two line end points.
     */
    public static Curve2D reorderListPoints(Line2D referenceLine, List<Point2D> points2ReorderInCurve)
    {
        Point2D startPointOfRange = null;
        Point2D endPointOfRange = null;
        // An empty list chooses p1 first. Example: points (1,0) and (9,0) with line (10,0)-(0,0):
        // the first point is 9 from p1 and the last is 1, so p2 goes first, giving (0,0), (1,0),
        // (9,0), (10,0).
        if (points2ReorderInCurve.size() <= 0 || points2ReorderInCurve.get(0).distance(referenceLine.p1) < points2ReorderInCurve.get(points2ReorderInCurve.size() - 1).distance(referenceLine.p1))
        {
            startPointOfRange = referenceLine.p1;
            endPointOfRange = referenceLine.p2;
        }
        else
        {
            startPointOfRange = referenceLine.p2;
            endPointOfRange = referenceLine.p1;
        }

        Curve2D reOrderedCurve = new Curve2D();
        reOrderedCurve.addPoint(startPointOfRange);
        for(Point2D point2D : points2ReorderInCurve)
        {
            reOrderedCurve.addPoint(point2D);
        }
        reOrderedCurve.addPoint((endPointOfRange));

        return reOrderedCurve;
    }

    /**
     * Rotates the list to begin at the point nearest startPointOfRange, in a new list: [A, B, C,
     * D] with C nearest gives [C, D, A, B]. An empty list gives an empty result.
     */
    public static List<Point2D> reorderPointList(List<Point2D> inputPoint2DS, Point2D startPointOfRange)
    {
        List<Point2D> fixedOrder = new ArrayList<>();

        int indexA = getClosestPointIndex(startPointOfRange, inputPoint2DS);

        for(int i = indexA; i < inputPoint2DS.size(); i++)
        {
            fixedOrder.add(inputPoint2DS.get(i));
        }

        for(int i = 0; i < indexA; i++)
        {
            fixedOrder.add(inputPoint2DS.get(i));
        }

        return fixedOrder;
    }
}
