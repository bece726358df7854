package hu.ralnovik.navigation;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Shape2D;
import math.geom2d.line.Line2D;

public class CurveReducer
{
    /**
     * Keeps the end points. It splits at the interior point with the largest distance() value against the
     * first-to-last chord when that value exceeds epsilon. The result holds the input's point
     * objects.
     */
    public static ArrayList<Point2D> reduce(List<Point2D> pointList, double epsilon)
    {
        if (epsilon < 0d)
        {
            throw new IllegalArgumentException("Epsilon cannot be less then 0.");
        }
        else if (pointList != null)
        {
            int size = pointList.size();
            // Null or empty input gives null. A single point comes back twice, as [p, p].
            if (size > 0)
            {
                double dmax = 0d;
                int index = 0;
                // A closed ring has no chord; its points are measured from the shared end point.
                boolean closed = pointList.get(0).distance(pointList.get(size - 1)) < Shape2D.ACCURACY;
                for (int i = 1; i < size - 1; i++)
                {
                    double distance = closed ? pointList.get(0).distance(pointList.get(i))
                            : new Line2D(pointList.get(0), pointList.get(size - 1)).distance(pointList.get(i));
                    if (distance > dmax)
                    {
                        index = i;
                        dmax = distance;
                    }
                }

                if (dmax > epsilon)
                {
                    // The split point ends the first half and starts the second half.
                    ArrayList<Point2D> firstSegment = reduce(pointList.subList(0, index + 1), epsilon);
                    ArrayList<Point2D> secondSegment = reduce(pointList.subList(index, pointList.size()), epsilon);
                    ArrayList<Point2D> result = new ArrayList<Point2D>();
                    result.addAll(firstSegment);
                    // Drops the shared split point so it appears only once.
                    result.addAll(secondSegment.subList(1, secondSegment.size()));
                    return result;
                }
                else
                {
                    ArrayList<Point2D> result = new ArrayList<Point2D>();
                    result.add(pointList.get(0));
                    result.add(pointList.get(size - 1));
                    return result;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Removes segments that intersect with other segments of polygon or curve.
     * The function works so: 1. Segments are labeled with original order.
     * 2. Iterate over segments beginning from 0.
     * 3. Start position of intersection of segments become the new end position of the segment, unless the current segment
     * has already been modified.
     * 4. Remember the intersecting segments, the segments between them are dropped.
     * 5. Create new list of points out of segment end points.
     *
     * @param curve Points of the curve
     * @return Points of curve where self intersections are gone
     */
    public static List<Point2D> removeSelfIntersections(List<Point2D> curve)
    {
        // Null is returned as is. Fewer than two points give an empty list, not the input.
        if(curve != null)
        {
            List<Line2D> segments = new ArrayList<>();
            List<Line2D> updatedSegments = new ArrayList<>();
            List<Point2D> updatedCurvePoints = new ArrayList<>();

            // Segment iteration
            for(int i = 0; i < curve.size() - 1; ++i)
            {
                segments.add(new Line2D(curve.get(i), curve.get(i + 1)));
            }

            // In a closed curve the first and the last segment are neighbours as well.
            boolean closed = curve.size() > 1 && curve.get(0).distance(curve.get(curve.size() - 1)) < Shape2D.ACCURACY;
            Line2D updated1 = null;
            Point2D pointOfIntersection = null;
            for(int i = 0; i < segments.size(); ++i)
            {
                Line2D segment = segments.get(i);

                // Was current this one of our earlier detected same segments? Then we should replace it start point with the one we have found earlier.
                // Because both intersecting segments should have the same intersecting point.
                if(updated1 != null)
                {
                    // Segments between the two intersecting segments are dropped
                    if(!segment.equals(updated1))
                    {
                        continue;
                    }
                    segment.p1 = pointOfIntersection; // The intersection point is the start of the intersecting segment
                    updated1 = null;
                    pointOfIntersection = null;
                }

                // Check for intersection with other segments
                for(int j = i + 2; j < segments.size() - (i == 0 && closed ? 1 : 0); ++j) // +2 because we don't need to check for intersection with neighbour segment
                {
                    if(Line2D.intersects(segment, segments.get(j)))
                    {
                        Line2D intersecting = segments.get(j);
                        Point2D tmpPt = segment.intersection(segments.get(j));

                        // Among several crossings, keeps the one with the smallest distance() from
                        // segment.p1. A tie takes the later one.
                        if(pointOfIntersection == null || segment.p1.distance(tmpPt) <= segment.p1.distance(pointOfIntersection))
                        {
                            updated1 = intersecting;
                            pointOfIntersection = tmpPt;
                        }
                    }
                }

                if(pointOfIntersection != null)
                {
                    segment.p2 = pointOfIntersection; // This is quite obviously the end position
                }
                updatedSegments.add(segment);
            }

            // Reassembling the updated curve from the segment list
            for(int i = 0; i < updatedSegments.size(); ++i)
            {
                if(i == updatedSegments.size() - 1)
                {
                    updatedCurvePoints.add(updatedSegments.get(i).p1);
                    updatedCurvePoints.add(updatedSegments.get(i).p2);
                }
                else
                {
                    updatedCurvePoints.add(updatedSegments.get(i).p1);
                }
            }
            return updatedCurvePoints;
        }

        return curve;
    }
}
