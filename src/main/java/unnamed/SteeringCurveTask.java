/*
 * Computes and draws a steering path on a circle from a start point to an end point, bending it
 * near a boundary when needed. run samples the circle, inserts both points and splits it into two
 * arcs. It keeps the arc that getClosestCirclePart picks for a point 5 units ahead along the
 * heading. If the arc meets the end at a small angle to the anchor, or the center, end point and
 * anchor form an angle near 90°, that arc alone is drawn. Otherwise a secondary circle is fitted
 * near the boundary and joined to the primary arc. Any failed step returns; exceptions are
 * printed.
 */
package unnamed;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.PolygonAndCurveClipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.curve.AbstractContinuousCurve2D;

public class SteeringCurveTask implements Runnable {
    public Point2D startPoint;
    public Point2D endPoint;
    public Point2D center;
    public double radius;
    public Vector2D heading;
    public Point2D origin;
    public Point2D anchor;
    public List<Point2D> boundary;
    public double offsetDistance;
    public boolean drawEnabled;

    public SteeringCurveTask(Point2D startPoint, Point2D endPoint, Point2D center, double radius,
                             Vector2D heading, Point2D origin, Point2D anchor, List<Point2D> boundary, double offsetDistance, boolean drawEnabled) {
        this.center = center;
        this.radius = radius;
        this.heading = heading;
        this.origin = origin;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.anchor = anchor;
        this.boundary = boundary;
        // The stored offset is 1.7 times the argument, for example 2.0 becomes 3.4, and each later
        // use sees the scaled value.
        this.offsetDistance = offsetDistance * 1.7;
        this.drawEnabled = drawEnabled;
    }

    public void drawCircle(Point2D point, double radius, String id, int color) {
        // The drawing helpers do nothing when drawEnabled is false; drawSteeringCurve does not
        // check the flag.
        if(!drawEnabled)
            return;
        S3GlobalDefinitions.onDeleteNamedObjects(id);
        S3GlobalDefinitions.onDrawCircle(id, point.x(), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, point.y(), radius);
    }
    public void movePoint(Point2D point, String id, int color) {
        if(!drawEnabled)
            return;
        S3GlobalDefinitions.onSetNamedObjectPosition(id, point.x(), point.y(), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE);
    }

    public final void drawSteeringCurve(List<Point2D> curve) {
        Curve2D c = new Curve2D();
        for(Point2D point : curve) {
            c.addPoint(point);
        }
        String curveStr = c.buildXml(false);
        // The previous curve under the same name is deleted before the new one is drawn.
        S3GlobalDefinitions.onDeleteNamedObjects("STEERING_CURVE_F");
        S3GlobalDefinitions.onDrawCurve2("STEERING_CURVE_F", curveStr, 1, 0.3, 0x1E, 0, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT, S3GlobalDefinitions.ENABLE);
    }

    @Override
    public void run() {
        try {
            //ha center NaN
            if(center.toString().contains("NaN") || Double.isNaN(radius))
                return;
            AbstractContinuousCurve2D c = new Circle2D(center, radius);
            List<Point2D> poly = new ArrayList<Point2D>(c.asPolyline(100).vertices());
            // The end point is inserted into the list that already holds the start point, both
            // with tolerance 0.15.
            List<Point2D> has_f_poly = new ArrayList<Point2D>(GeneralCalculations.putPointOnClosedCurve(startPoint, poly, false, false, 0.15));
            List<Point2D> has_fg_poly = new ArrayList<Point2D>(GeneralCalculations.putPointOnClosedCurve(endPoint, has_f_poly, false, false, 0.15));
            if(has_fg_poly.size() != 102)
                return;
            // A null result means the circle could not be split at the two points, and the run
            // ends without drawing.
            List<List<Point2D>> curves = GeneralCalculations.clipCircleWith2Points(startPoint, endPoint, has_fg_poly);
            if(curves == null) {
                startPoint.toString();
                endPoint.toString();
                return;
            }

            // The reference point lies 5 units from the start along the normalized heading; for
            // example, heading (0, 2) from (10, 10) gives (10, 15).
            Point2D intersection_point = startPoint.translate(heading.normalize().times(5).x(), heading.normalize().times(5).y());
            movePoint(intersection_point, "headingPoint", 57);
            List<Point2D> primary_curve = GeneralCalculations.getClosestCirclePart(intersection_point, curves);
            if(primary_curve == null) {
                origin.toString();
                curves.toString();
                return;
            }
            if(primary_curve.size() == 0)
                return;
            String send = "showSteeringCurve I. - Primary curve length: " + primary_curve.size();
            // Puts the end point first when it sits at the arc's other end, so get(1) below is the
            // vertex next to the end point.
            if(!primary_curve.get(0).equals(endPoint)) {
                Collections.reverse(primary_curve);
            }
            // An arc of a single point makes get(1) throw, which the outer catch prints.
            double abcAngle = Angle2D.angle(anchor, endPoint, primary_curve.get(1));
            double abcAngleDegrees = Math.toDegrees(abcAngle);

            double cabAngleDegrees = Math.toDegrees(Angle2D.angle(center, endPoint, anchor));

            // Use only one curve
            if((abcAngleDegrees <= 13) || (abcAngleDegrees >= 347) || (cabAngleDegrees < 92 && cabAngleDegrees > 88)) {
                drawSteeringCurve(primary_curve);
                return;

            }

            // Circle around the end point with three times the anchor distance
            double radius2 = anchor.distance(endPoint) * 3;
            Circle2D c2 = new Circle2D(endPoint, radius2);

            List<Point2D> boundary_points_inside = new ArrayList<Point2D>();
            try {
                // A failure is printed and leaves the list empty, which falls back to drawing the
                // single arc.
                boundary_points_inside = GeneralCalculations.getInsideSection(boundary, c2);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            if(boundary_points_inside.size() == 0) {
                drawSteeringCurve(primary_curve);
                return;
            }
            // Curves parallel to the boundary section, one on each side
            List<Point2D> cural = PolygonAndCurveClipper.getParallelCurve(boundary_points_inside, offsetDistance, false, 0.05);
            List<Point2D> curbl = PolygonAndCurveClipper.getParallelCurve(boundary_points_inside, offsetDistance * -1, false, 0.05);
            Point2D join_point = primary_curve.get(1);
            movePoint(join_point, "SCJoinPoint", 12);
            Point2D closest_intersection_point = GeneralCalculations.getClosestPointOfPath(join_point, cural);
            Point2D closest_intersection_point_2 = GeneralCalculations.getClosestPointOfPath(join_point, curbl);
            // 9999 marks a missing closest point. Ties, or a missing first point, select curbl; if
            // both are missing, the run ends.
            double distance1 = ((closest_intersection_point != null) ? closest_intersection_point.distance(join_point) : 9999);
            double distance2 = ((closest_intersection_point_2 != null) ? closest_intersection_point_2.distance(join_point) : 9999);
            List<Point2D> farender_curve = cural;
            if (!(distance1 < distance2)) {
                farender_curve = curbl;
            }
            if(distance1 == 9999 && distance2 == 9999)
                return;

            // A circle of radius offsetDistance centered on this enlarged circle touches the main
            // circle from outside, since its center is radius + offset from the main center.
            AbstractContinuousCurve2D circle4Offset = new Circle2D(center, radius + offsetDistance);
            List<Point2D> circle4OffsetPoints = new ArrayList<Point2D>(circle4Offset.asPolyline(100).vertices());
            List<Point2D> offset_intersection_points = GeneralCalculations.getIntersections(boundary_points_inside, circle4OffsetPoints);
            if(offset_intersection_points.size() == 0)
                return;
            List<Point2D> farender_curve_offset_intersections = GeneralCalculations.getIntersections(farender_curve, circle4OffsetPoints);
            Point2D closest_point = null;
            // With several crossings, the one nearest the end point is used; a single crossing is
            // taken as it is, and none ends the run.
            if(farender_curve_offset_intersections.size() > 1) {
                closest_point = GeneralCalculations.getClosestPoint(endPoint, farender_curve_offset_intersections);
                if(closest_point == null)
                    return;
            }
            else {
                if(farender_curve_offset_intersections.size() != 1)
                    return;
                closest_point = farender_curve_offset_intersections.get(0);
            }

            drawCircle(closest_point, offsetDistance, "circleSCSecondary", 31);

            // The two circles touch on the line through center and closest_point, so the join is
            // looked up where that line crosses the primary arc.
            Point2D primary_circle_end_point = GeneralCalculations.getIntersection(center, closest_point, primary_curve);
            if(primary_circle_end_point == null)
                return;
            AbstractContinuousCurve2D curseccircle = new Circle2D(closest_point, offsetDistance);
            List<Point2D> secondaryCirclePoints = new ArrayList<Point2D>(curseccircle.asPolyline(100).vertices());

            List<Point2D> intersections_point = GeneralCalculations.getIntersections(boundary_points_inside, secondaryCirclePoints, 0.05);

            if(intersections_point.size() < 1)
                return;

            // The first crossing of the secondary circle with the boundary section, found with
            // tolerance 0.05, becomes the secondary arc's far end.
            Point2D boundary_circle_end_point = intersections_point.get(0);

            movePoint(primary_circle_end_point, "SCJoinPoint", 12);
            movePoint(boundary_circle_end_point, "SCEndPoint", 12);

            // Locate the secondary curve between the 2 joint points.
            List<Point2D> first_part = GeneralCalculations.putPointOnClosedCurve(primary_circle_end_point, primary_curve, false, false, 0.05);

            // Both joint points are inserted into the sampled secondary circle, with tolerances
            // 0.05 and then 0.06; if either is missing afterwards, the run ends.
            List<Point2D> end_point_inserted = GeneralCalculations.putPointOnClosedCurve(primary_circle_end_point, secondaryCirclePoints, false, false, 0.05);
            List<Point2D> secondary_curve = GeneralCalculations.putPointOnClosedCurve(boundary_circle_end_point, end_point_inserted, false, false, 0.06);

            if(!(secondary_curve.contains(boundary_circle_end_point) && secondary_curve.contains(primary_circle_end_point))) {
                return;
            }


            List<List<Point2D>> curves2 = GeneralCalculations.clipCircleWith2Points(primary_circle_end_point, boundary_circle_end_point, secondary_curve);
            if(curves2 == null) {
                return;
            }
            // Of the two arcs between the joints, the one getClosestCirclePart picks for the end
            // point is kept.
            secondary_curve = GeneralCalculations.getClosestCirclePart(endPoint, curves2);
            String send2 = "ShowSteeringCurve II. - Secondary curve length: " + secondary_curve.size();
            // Receives the start point, the join, the primary arc with the join inserted and the
            // secondary arc, and the result is drawn as one curve.
            List<Point2D> curve_to_display = GeneralCalculations.joinCurves(startPoint, primary_circle_end_point, first_part, secondary_curve);

            drawSteeringCurve(curve_to_display);
            return;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
