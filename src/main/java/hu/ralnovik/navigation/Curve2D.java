package hu.ralnovik.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

/**
 * A polyline with its segments and a point list reduced once. It also holds an XML export that is
 * built only once.
 */
public class Curve2D
{
    public List<Line2D> segments = new ArrayList<>();
    public List<Point2D> points = new ArrayList<>();
    public Point2D firstPoint;
    public Point2D lastPoint;
    public StringBuilder xmlBuilder = new StringBuilder();
    public boolean reduced = false;
    public List<Point2D> reducedPoints = new ArrayList<>();
    public Line2D closestLine = null;
    public List<Point2D>originalPoints = new ArrayList<>();

    /**
     * Creates an empty curve
     */
    public Curve2D()
    {
        firstPoint = null;
        lastPoint = null;

        // The opening tag is written here, and buildXml appends the points and the closing tag.
        xmlBuilder.append("<CURVE-COORDS>");
    }

    /**
     * Constructor to make curve from point list
     * @param points Points of the curve
     */
    public Curve2D(List<Point2D> points)
    {
        firstPoint = null;
        lastPoint = null;

        xmlBuilder.append("<CURVE-COORDS>");

        for (int i = 0; i < points.size(); ++i)
        {
            addPoint(points.get(i));
        }
    }

    /**
     * Calculate parallel polygon or curve based on offset distance
     * @param original Curve to offset
     * @param distance Offset distance
     * @param polygon Whether the points form a polygon
     * @return The parallel curve
     */
    static public Curve2D calcParallel(Curve2D original, double distance, boolean polygon)
    {
        List<Point2D> points = original.getPoints();
        List<Point2D> results;

        if(polygon)
        {
            results = PolygonAndCurveClipper.getParallelPolygon(points, distance, true, 0.15);
        }
        else
        {
            results = PolygonAndCurveClipper.getParallelCurve(points, distance, true, 0.15);
        }

        Curve2D curve = new Curve2D();
        // A null result from the clipper gives an empty curve.
        if (results != null)
        {
            for (int i = 0; i < results.size(); ++i)
            {
                curve.addPoint(results.get(i));
            }
        }

        return curve;
    }

    /**
     * Clone object
     * @return A new curve with copies of the points
     */
    @Override
    public Curve2D clone()
    {
        Curve2D result = new Curve2D();

        // Only the points are copied. The segments are rebuilt through addPoint, while the
        // reduction state, originalPoints and XML start fresh.
        for (Point2D point : points)
        {
            result.addPoint(new Point2D(point.x(), point.y()));
        }

        return result;
    }

    /**
     * The closing tag marks the XML as finished. Later calls return the cached text and ignore
     * closed. With no points no closing tag is written, so a later call can still build.
     */
    public String buildXml(boolean closed)
    {
        String xml = xmlBuilder.toString();
        if(!xml.contains("</CURVE-COORDS>"))
        {
            if (points != null && points.size() > 0)
            {
                if(originalPoints == null || originalPoints.size() == 0)
                {
                    originalPoints.addAll(points);
                }

                int numOfPoints = 1;
                reducePoints();

                // Debug info for comparing the Douglas Peucker algorithm previous lengths with current
                String logOriginal = "Original points size: " + String.valueOf(originalPoints.size());
                String logReduced = "Reduced points size: " + String.valueOf(reducedPoints.size());
                String logReductionRate = "Reduction rate: " + String.valueOf((double)reducedPoints.size() / (double)originalPoints.size());

                // Exporting curve points as XML
                for (Point2D point : reducedPoints)
                {
                    // Point numbering n starts at 1.
                    xmlBuilder.append("<C n=\"" + numOfPoints + "\" x=\"" + String.format("%.3f", point.x()) + "\" z=\"" + String.format("%.3f", point.y()) + "\"/>\n");
                    numOfPoints++;
                }

                // Repeats the first original point at the end to close the ring.
                if(closed)
                {
                    xmlBuilder.append("<C n=\"" + numOfPoints + "\" x=\"" + String.format("%.3f", originalPoints.get(0).x()) + "\" z=\"" + String.format("%.3f", originalPoints.get(0).y()) + "\"/>\n");
                }
                xmlBuilder.append("</CURVE-COORDS>");
            }
        }

        String resultXml = xmlBuilder.toString();
        // Decimal separator has to be decimal point
        resultXml = resultXml.replace(',', '.');

        return resultXml;
    }

    public Line2D getClosestLine()
    {
        return closestLine;
    }

    public List<Line2D> getSegments()
    {
        // If segments is empty while there are at least two points, only the segment between the
        // first two points is added.
        if(segments != null && segments.size() == 0 && points.size() >= 2)
        {
            segments.add(new Line2D(points.get(0), points.get(1)));
        }

        return segments;
    }

    public List<Point2D> getPoints()
    {
        return points;
    }

    public List<Point2D> getReducedPoints()
    {
        return reducedPoints;
    }

    /**
     * Calculates the distance of the input point from the iterated segments of the curve and returns the shortest
     * distance
     *
     * @param point Point input is measured from to curve
     * @return The calculated shortest distance
     */
    public double distanceTo(Point2D point)
    {
        // Keeps the signedDistance() value with the smallest magnitude, with its sign, and records its segment
        // in closestLine. With fewer than two reduced points it returns 1000000 and leaves
        // closestLine unchanged.
        reducePoints();
        double shortestDist = 1000000;

        for (int j = 0; j < reducedPoints.size() - 1; j++)
        {
            Line2D seg = new Line2D(reducedPoints.get(j), reducedPoints.get(j + 1));
            double yDist = seg.signedDistance(point);
            if (Math.abs(yDist) < Math.abs(shortestDist))
            {
                closestLine = seg;
                shortestDist = yDist;
            }
        }

        return shortestDist;
    }

    public String getXml()
    {
        String returnValue = xmlBuilder.toString();
        // Decimal separator has to be decimal point
        return returnValue.replace(',', '.');
    }

    public void reducePoints()
    {
        // The reduction runs once. Points added afterwards do not update reducedPoints.
        if (!reduced && (reducedPoints == null || (reducedPoints != null && reducedPoints.size() == 0)))
        {
            if (points != null)
            {
                if(points.size() > 2)
                {
                    reducedPoints = CurveReducer.reduce(points, 0.2);
                }
                else
                {
                    reducedPoints = new ArrayList<>(points);
                }
                reduced = true;
            }
        }
    }

    /**
     * Add point to curve, and form a segment with the previous point if needed
     * @param point Point to add
     */
    public void addPoint(Point2D point)
    {
        // On the first call lastPoint is still null, so the first point is not added twice. points
        // keeps copies, but segments refer to the caller's object.
        if (firstPoint == null)
        {
            firstPoint = point;
            points.add(new Point2D(point.x(), point.y()));
        }

        if (lastPoint != null && point != null)
        {
            segments.add(new Line2D(lastPoint, point));
            points.add(new Point2D(point.x(), point.y()));
        }

        if (point != null)
        {
            lastPoint = new Point2D(point.x(), point.y());
        }
    }
}
