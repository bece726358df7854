package unnamed;

import math.geom2d.Point2D;

/**
 * Dead-reckoning track of the sensor simulator, on the meter grid (x north, y east). Each
 * accumulate call is one step: the speed value moves the point by a tenth of it in metres along
 * the heading, and the steering value turns the heading by half a degree per unit.
 */
public class DisplacementTracker {
    public double x = 0;
    public double y = 0;
    public double heading = 0;
    public int direction = 1;

    /**
     * 1 moves forward along the heading, -1 backward.
     */
    public void applyDirection(int direction) {
        this.direction = direction;
    }

    public void accumulate(int speed, int steering) {
        heading += steering * 0.5;
        double step = direction * speed / 10.0;
        x += step * Math.cos(Math.toRadians(heading));
        y += step * Math.sin(Math.toRadians(heading));
    }

    public Point2D getPoint() {
        return new Point2D(x, y);
    }
}
