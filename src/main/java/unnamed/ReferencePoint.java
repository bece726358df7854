package unnamed;

import android.location.Location;

import hu.ralnovik.navigation.NavigationPointType;

import math.geom2d.Point2D;

/**
 * One point of a reference line: its location, its position in the meter coordinate system and
 * its role (A, B, C or inner point).
 */
public class ReferencePoint {
    public Location location;
    public Point2D point;
    public NavigationPointType type;
}
