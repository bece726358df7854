// Stand-in for the openawt library (org.openawt.geom.Point2D), which no registry serves.
// Written from the project's callers: only the members they use.
package org.openawt.geom;

public abstract class Point2D {
}
