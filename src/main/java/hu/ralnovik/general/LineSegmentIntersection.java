package hu.ralnovik.general;

/**
 * Intersection of two line segments. The result is empty when they do not meet, holds one point
 * when they cross or touch, and holds the two ends of the shared part when they overlap on one
 * line.
 */
public class LineSegmentIntersection {

    /**
     * Tolerance for the segment parameters and for distances, in the units of the coordinates.
     */
    public static final double EPS = 1e-9;

    public static class IntersectionPoint {
        public double x;
        public double y;

        public IntersectionPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static IntersectionPoint[] lineSegmentLineSegmentIntersection(IntersectionPoint p1, IntersectionPoint p2,
                                                                         IntersectionPoint p3, IntersectionPoint p4) {
        double d1x = p2.x - p1.x, d1y = p2.y - p1.y;
        double d2x = p4.x - p3.x, d2y = p4.y - p3.y;
        double len1 = Math.hypot(d1x, d1y);
        double len2 = Math.hypot(d2x, d2y);

        // A segment that is a single point meets the other one only if it lies on it.
        if (len1 < EPS && len2 < EPS) {
            return Math.hypot(p3.x - p1.x, p3.y - p1.y) < EPS ? new IntersectionPoint[]{point(p1)} : new IntersectionPoint[0];
        }
        if (len1 < EPS) {
            return isOnSegment(p1, p3, p4) ? new IntersectionPoint[]{point(p1)} : new IntersectionPoint[0];
        }
        if (len2 < EPS) {
            return isOnSegment(p3, p1, p2) ? new IntersectionPoint[]{point(p3)} : new IntersectionPoint[0];
        }

        double qx = p3.x - p1.x, qy = p3.y - p1.y;
        double denom = cross(d1x, d1y, d2x, d2y);

        if (Math.abs(denom) <= EPS * len1 * len2) {
            // Parallel: they meet only when p3 lies on the line of the first segment.
            if (Math.abs(cross(qx, qy, d1x, d1y)) / len1 > EPS) {
                return new IntersectionPoint[0];
            }

            // Positions of p3 and p4 along the first segment, where p1 is 0 and p2 is 1.
            double sq = len1 * len1;
            double t0 = (qx * d1x + qy * d1y) / sq;
            double t1 = t0 + (d2x * d1x + d2y * d1y) / sq;
            double lo = Math.max(0, Math.min(t0, t1));
            double hi = Math.min(1, Math.max(t0, t1));

            if (lo > hi + EPS / len1) {
                return new IntersectionPoint[0];
            }
            if ((hi - lo) * len1 < EPS) {
                return new IntersectionPoint[]{at(p1, d1x, d1y, lo)};
            }
            return new IntersectionPoint[]{at(p1, d1x, d1y, lo), at(p1, d1x, d1y, hi)};
        }

        double t = cross(qx, qy, d2x, d2y) / denom;
        double u = cross(qx, qy, d1x, d1y) / denom;

        if (t < -EPS || t > 1 + EPS || u < -EPS || u > 1 + EPS) {
            return new IntersectionPoint[0];
        }

        return new IntersectionPoint[]{at(p1, d1x, d1y, t)};
    }

    public static double cross(double ax, double ay, double bx, double by) {
        return ax * by - ay * bx;
    }

    public static IntersectionPoint point(IntersectionPoint p) {
        return new IntersectionPoint(p.x, p.y);
    }

    public static IntersectionPoint at(IntersectionPoint start, double dx, double dy, double t) {
        return new IntersectionPoint(start.x + t * dx, start.y + t * dy);
    }

    /**
     * Whether p lies on the segment a-b, within EPS.
     */
    public static boolean isOnSegment(IntersectionPoint p, IntersectionPoint a, IntersectionPoint b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double len = Math.hypot(dx, dy);
        double px = p.x - a.x, py = p.y - a.y;
        if (Math.abs(cross(px, py, dx, dy)) / len > EPS) return false;
        double t = (px * dx + py * dy) / (len * len);
        return t >= -EPS / len && t <= 1 + EPS / len;
    }
}
