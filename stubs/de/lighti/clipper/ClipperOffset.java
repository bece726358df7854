// Stand-in for the de.lighti.clipper library (ClipperOffset), written from the app's callers only.
// The geometry work is done by JTS (org.locationtech.jts).
package de.lighti.clipper;

import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Grows (positive delta) or shrinks (negative delta) the area enclosed by closed paths.
 */
public class ClipperOffset {

    /** Largest distance, in path units, between a round join's arc and its chords. */
    private static final double ARC_TOLERANCE = 1.0;

    private final GeometryFactory factory = new GeometryFactory();
    private final List<Path> paths = new ArrayList<>();
    private int joinStyle = BufferParameters.JOIN_ROUND;

    /** Adds closed paths (CLOSED_POLYGON, the only end type); the last join type given is used. */
    public void addPaths(Paths paths, Clipper.JoinType joinType, Clipper.EndType endType) {
        this.paths.addAll(paths);
        this.joinStyle = joinType.bufferJoinStyle;
    }

    /**
     * Replaces the content of result with the outlines of the offset area: each outer outline
     * counter-clockwise followed by its holes clockwise, the largest area first. Points are
     * rounded to integers.
     */
    public void execute(Paths result, double delta) {
        result.clear();
        Geometry area = factory.createPolygon();
        for (Path path : paths) {
            // A ring needs at least three points; smaller paths enclose nothing.
            if (path.size() < 3) {
                continue;
            }
            Coordinate[] ring = new Coordinate[path.size() + 1];
            for (int j = 0; j < path.size(); j++) {
                ring[j] = new Coordinate(path.get(j).getX(), path.get(j).getY());
            }
            ring[path.size()] = ring[0];
            // A self-crossing outline is made valid, keeping every part it encloses.
            Geometry polygon = GeometryFixer.fix(factory.createPolygon(ring));
            area = area.union(polygon);
        }

        BufferParameters parameters = new BufferParameters();
        parameters.setJoinStyle(joinStyle);
        parameters.setQuadrantSegments(quadrantSegments(delta));
        // Clipper offsets every input vertex, so the input is not thinned out first.
        parameters.setSimplifyFactor(0);
        Geometry offset = BufferOp.bufferOp(area, delta, parameters);

        List<Polygon> polygons = new ArrayList<>();
        for (int i = 0; i < offset.getNumGeometries(); i++) {
            if (offset.getGeometryN(i) instanceof Polygon && !offset.getGeometryN(i).isEmpty()) {
                polygons.add((Polygon) offset.getGeometryN(i));
            }
        }
        polygons.sort(Comparator.comparingDouble(Polygon::getArea).reversed());
        for (Polygon polygon : polygons) {
            result.add(toPath(addStraightRunPoints(polygon.getExteriorRing().getCoordinates(), delta), true));
            for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                result.add(toPath(addStraightRunPoints(polygon.getInteriorRingN(h).getCoordinates(), delta), false));
            }
        }
    }

    /** Segments per quarter circle so that a round join of radius |delta| keeps ARC_TOLERANCE. */
    private static int quadrantSegments(double delta) {
        double radius = Math.abs(delta);
        if (radius <= ARC_TOLERANCE) {
            return 1;
        }
        double step = 2 * Math.acos(1 - ARC_TOLERANCE / radius);
        return (int) Math.ceil((Math.PI / 2) / step);
    }

    /**
     * Clipper also gives an offset point for an input vertex the path runs straight on through; the
     * buffer leaves those out, so each one that lies on the outline is put back into it.
     */
    private Coordinate[] addStraightRunPoints(Coordinate[] ring, double delta) {
        List<Coordinate> outline = new ArrayList<>(Arrays.asList(ring));
        for (Path path : paths) {
            int n = path.size();
            for (int j = 0; j < n && n >= 3; j++) {
                Coordinate previous = coordinate(path.get((j + n - 1) % n));
                Coordinate vertex = coordinate(path.get(j));
                Coordinate next = coordinate(path.get((j + 1) % n));
                boolean straightOn = Orientation.index(previous, vertex, next) == Orientation.COLLINEAR
                        && (vertex.x - previous.x) * (next.x - vertex.x) + (vertex.y - previous.y) * (next.y - vertex.y) > 0;
                if (straightOn) {
                    double length = previous.distance(vertex);
                    double nx = (vertex.y - previous.y) / length * delta;
                    double ny = -(vertex.x - previous.x) / length * delta;
                    insertOnOutline(outline, new Coordinate(vertex.x + nx, vertex.y + ny));
                    insertOnOutline(outline, new Coordinate(vertex.x - nx, vertex.y - ny));
                }
            }
        }
        return outline.toArray(new Coordinate[0]);
    }

    /** Inserts the point into the outline segment it lies on, unless it is a vertex already. */
    private static void insertOnOutline(List<Coordinate> outline, Coordinate point) {
        for (Coordinate c : outline) {
            if (c.distance(point) < 0.5) {
                return;
            }
        }
        for (int i = 0; i + 1 < outline.size(); i++) {
            if (Distance.pointToSegment(point, outline.get(i), outline.get(i + 1)) < 0.5) {
                outline.add(i + 1, point);
                return;
            }
        }
    }

    private static Coordinate coordinate(Point.LongPoint point) {
        return new Coordinate(point.getX(), point.getY());
    }

    private static Path toPath(Coordinate[] coordinates, boolean counterClockwise) {
        boolean reverse = Orientation.isCCW(coordinates) != counterClockwise;
        // The ring repeats its first point at the end; a path does not.
        int n = coordinates.length - 1;
        Path path = new Path(n);
        for (int j = 0; j < n; j++) {
            Coordinate c = coordinates[reverse ? n - j : j];
            path.add(new Point.LongPoint(Math.round(c.x), Math.round(c.y)));
        }
        return path;
    }
}
