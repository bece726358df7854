package unnamed;

import hu.ralnovik.navigation.ClosestLineSelectionMode;
import hu.ralnovik.navigation.NavigationState;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

/**
 * Base of every guidance handler. NavigationService gives it positions, the reference line, the
 * boundary and the navigation state, and the handler reports lines and distances to the listener.
 * Only the position and the reference line must be handled; the other calls just store their value
 * unless a handler needs more.
 */
public abstract class BaseNavigationController {
    public NavigationListener listener;
    public NavigationState state;
    /**
     * Line spacing; the pivot handlers use it as the distance between circles.
     */
    public double width;
    /**
     * Line chosen by selectLine, used while manual stepping is on.
     */
    public int forcedId;
    /**
     * Manual stepping: the line does not follow the position.
     */
    public boolean paused;
    public Boolean directionPositive;
    public Vector2D direction;
    public ClosestLineSelectionMode closestLineSelectionMode = ClosestLineSelectionMode.InnerLine;

    public abstract void updatePosition(ParcelablePoint position);

    public abstract void setReferenceLine(List<ReferencePoint> points, Point2D position);

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void removeListener(NavigationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setNavigationState(NavigationState state) {
        this.state = state;
    }

    public void setBoundary(List<Point2D> points) {
    }

    public void refresh() {
    }

    public void reset() {
    }

    public void selectLine(int lineId) {
        forcedId = lineId;
    }

    public void setManualStepping(boolean manual) {
        paused = manual;
    }

    public void applyLineCorrection(double correction) {
    }

    public void setDirection(Boolean positive, Vector2D direction) {
        this.directionPositive = positive;
        this.direction = direction;
    }

    public void setClosestLineSelectionMode(ClosestLineSelectionMode mode) {
        closestLineSelectionMode = mode;
    }

    public ClosestLineSelectionMode getClosestLineSelectionMode() {
        return closestLineSelectionMode;
    }
}
