/*
 * Offsets curves and polygons with Clipper round-join offsetting. getParallelPolygon scales
 * coordinates by 1000 to long integers, offsets the closed path by the width, takes the first
 * result path, scales it back and re-closes it if the input was closed. getParallelCurve turns an
 * open curve into a closed polygon, offsets that polygon through getParallelPolygon and then keeps
 * only the points away from the added construction points. It closes the curve either through the
 * intersection of its two extended ends or, when there is none, with a large box built on the
 * chord between the extended ends. Its result is oriented so that it starts near the input's first
 * point.
 */
package hu.ralnovik.navigation;

import de.lighti.clipper.Clipper;
import de.lighti.clipper.ClipperOffset;
import de.lighti.clipper.Path;
import de.lighti.clipper.Paths;
import de.lighti.clipper.Point;

import hu.ralnovik.coordinatesystem.GeneralCalculations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.line.Line2D;

/**
 * Helper class with polygon and curve clipping helper methods
 */
 
public class PolygonAndCurveClipper {

     /**
      * The width sets both the offset distance and, through its sign, the side. Inputs that reduce
      * to fewer than two points give an empty list.
      */
     public static List<Point2D> getParallelCurve(List<Point2D> curve, double width, boolean reduce, double allowedDeviationSquareMeters) {

         List<Point2D> converted = new ArrayList<Point2D>();

        List<Point2D> inputSection = new ArrayList<Point2D>();

         boolean closed = curve.get(0).equals(curve.get(curve.size() - 1));

        if(reduce) {
            // Reduction runs before offsetting, so the offset follows the simplified curve, not
            // every input point.
            inputSection = new ArrayList<Point2D>(CurveReducer.reduce(curve, allowedDeviationSquareMeters));
        }
        else
            inputSection = new ArrayList<Point2D>(curve);

        if(inputSection.size() < 2) 
            return converted;
        else if(inputSection.size() == 2) {

            // Two points need no Clipper call: the result is just the segment shifted sideways by
            // the width.
            Line2D line = new Line2D(inputSection.get(0), inputSection.get(1)).parallel(width);
            converted.add(line.p1);
            converted.add(line.p2);
            String str = "two point parallel and original vectors angle: " +
                    Math.toDegrees(Angle2D.angle(line.direction().normalize(),
                            new Vector2D(inputSection.get(0), inputSection.get(1))));
            return converted;
        }

         Point2D firstPoint = inputSection.get(0);
         Point2D secondPoint = inputSection.get(1);

         // The vector points from the second point back to the first, so scaling it extends the
         // curve beyond its start. With width 2 the extension is 12 units.
         Vector2D firstVec = new Vector2D(secondPoint,firstPoint);
         firstVec = firstVec.normalize();



         double precision = 6.;

         firstVec = firstVec.times(Math.abs(width*precision));

         Point2D currentFirstPointForPoly = firstPoint.translate(firstVec.x(),firstVec.y());


         Point2D lastPoint = inputSection.get(inputSection.size() - 1);
         Point2D preLastPoint = inputSection.get(inputSection.size() - 2);

         // The vector points from the next-to-last point to the last one, extending the curve
         // beyond its end by the same 6 times |width|.
         Vector2D lastVec = new Vector2D(preLastPoint,lastPoint);
         lastVec = lastVec.normalize();

        lastVec = lastVec.times(Math.abs(width*precision));

        Point2D currentLastPointForPoly = lastPoint.translate(lastVec.x(),lastVec.y());

        // The intersection is taken of the two extension segments through the curve's start and
        // end; a null result selects the box construction below.
        Point2D interSectionPoint = GeneralCalculations.calculateIntersectionPoint(
                currentFirstPointForPoly, firstPoint,currentLastPointForPoly, lastPoint
        );

        List<Point2D> polyList = new ArrayList<Point2D>(); // ordinary polygon

        if(interSectionPoint != null) {

             // The intersection point opens and closes the ring, so the curve plus two straight
             // legs form a closed polygon for Clipper.
             polyList.add(interSectionPoint);
             polyList.addAll(inputSection);
             polyList.add(interSectionPoint);
             List<Point2D> offsetCurve = PolygonAndCurveClipper.getParallelPolygon(polyList,width,false, allowedDeviationSquareMeters);   
             if(reduce) {
                return CurveReducer.reduce(offsetCurve, allowedDeviationSquareMeters);
             }
             return offsetCurve;
          }
        else {
             polyList.add(currentFirstPointForPoly);
             polyList.addAll(inputSection);
             polyList.add(currentLastPointForPoly);

            Line2D currentLineLonger = GeneralCalculations.makeLineLonger ( new Line2D ( polyList.get(0) , polyList.get(polyList.size()-1) ) );

            // The chord is shifted sideways by its own length, giving the far side of a box that
            // encloses the curve.
            Line2D parallelLineLonger = currentLineLonger.parallel(-currentLineLonger.length());

            if(currentLineLonger.toString().contains("NaN")) {
            }

            // making four "virtual points" from the longer lines' respective points
            polyList.add(currentLineLonger.p2);
            polyList.add(parallelLineLonger.p2);
            polyList.add(parallelLineLonger.p1);
            polyList.add(currentLineLonger.p1);

            // After the offset, the box corners and the extended ends produce points that are not
            // part of the parallel curve; the filter below removes them.
            polyList = PolygonAndCurveClipper.getParallelPolygon(polyList,width,false, allowedDeviationSquareMeters); // calling "getParallelpolygon" again ..
            int size = polyList.size();

            List<Point2D> startOfList =  GeneralCalculations.reorderPointList(polyList, parallelLineLonger.p2); // reordering points to start at the parallel line's end point

            // dropping the points lying around the virtual points and the extended curve ends
            Circle2D virtual1 = new Circle2D(currentLineLonger.p1, 2400d);
            Circle2D virtual2 = new Circle2D(currentLineLonger.p2, 2400d);
            Circle2D virtual3 = new Circle2D(parallelLineLonger.p1, 2400d);
            Circle2D virtual4 = new Circle2D(parallelLineLonger.p2, 2400d);
            double radius = width*3;
            Circle2D first = new Circle2D(currentFirstPointForPoly, radius);
            Circle2D last = new Circle2D(currentLastPointForPoly, radius);

            for (Point2D currentFeaturePoint : startOfList) {
                if (!virtual1.isInside(currentFeaturePoint)
                    && !virtual2.isInside(currentFeaturePoint)
                    && !virtual3.isInside(currentFeaturePoint)
                    && !virtual4.isInside(currentFeaturePoint)
                    && !first.isInside(currentFeaturePoint)
                    && !last.isInside(currentFeaturePoint)
                    ){
                converted.add(currentFeaturePoint);
            }
        }
        }

        if(reduce) {
            converted = CurveReducer.reduce(converted, allowedDeviationSquareMeters);
        }

         // A reduction can leave fewer than two points; an empty list is returned in that case.
         if(converted == null || converted.size() < 2)
             return new ArrayList<Point2D>();

        // For example, if the first result point is 8 units from the input's start and the last is
        // 1 unit away, the list is reversed.
        if(converted.get(0).distance(curve.get(0)) > converted.get(converted.size() - 1).distance(curve.get(0)))  // descending order if closer point is not incl at start of list
            Collections.reverse(converted);

         return converted;
     }

     public static List<Point2D> getParallelPolygon(List<Point2D> curve, double width, boolean reduce, double allowedDeviationSquareMeters) {

        // A width within 0.0001 of zero returns the input list itself rather than a copy.
        if(GeneralCalculations.equals(width, 0d, 0.0001))
            return curve;


        List<Point2D> current = new ArrayList<Point2D>(curve);

        // A repeated closing point is removed before the offset; the closed flag restores it at
        // the end.
        boolean closed = current.get(0).equals(current.get(current.size() - 1));

        if(closed)
            current.remove(current.size() - 1);

        List<Point2D> converted = new ArrayList<Point2D>();

         Path currentClipPath;
         Paths m_subj,m_result;


         currentClipPath = new Path(current.size());

        for (Point2D currentFeaturePoint : current){
            // Coordinates are scaled by 1000 and truncated to long, so 1.2345 becomes 1234, which
            // keeps a precision of 0.001 units.
            currentClipPath.add(new Point.LongPoint((long)(currentFeaturePoint.x()*1000),(long)(currentFeaturePoint.y()*1000)));
        }

         m_subj = new Paths(); // subject array with a single path

         m_subj.add(currentClipPath);

         m_result = new Paths();

         ClipperOffset c = new ClipperOffset();

         c.addPaths(m_subj,Clipper.JoinType.ROUND, Clipper.EndType.CLOSED_POLYGON);

         // The width is scaled to match. In Clipper a positive delta grows a closed polygon and a
         // negative one shrinks it.
         c.execute(m_result,width*1000);

        if(m_result.size() >= 1) {
            // Only the first result path is used; if the offset yields several paths, the others
            // are ignored.
            for (Point.LongPoint point : m_result.get(0)) {
                converted.add(new Point2D(point.getX() / 1000d, point.getY() / 1000d));
            }

            if(reduce)
                converted = CurveReducer.reduce(converted, allowedDeviationSquareMeters);
        }

        // The result is re-closed only when the input was closed and the offset returned at least
        // two points.
        if(converted != null && converted.size() >= 2 && closed && !converted.get(0).equals(converted.get(converted.size()-1)))
            converted.add(converted.get(0));


         return converted;
    }
}
