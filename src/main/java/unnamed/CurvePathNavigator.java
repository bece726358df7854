/*
 * Feeds a navigation listener from a fixed test path instead of a supplied reference line. The
 * constructor picks and prepares the path, the first position update announces it, and later
 * updates report how far each position lies from it. The listener and state used here come from
 * the base controller.
 */
package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.navigation.TestPaths;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

public class CurvePathNavigator extends BaseNavigationController {

    public Curve2D curve;
    public boolean firstUpdatePending;

    public CurvePathNavigator(int testCurveIndex) {
        super();
        this.curve = new Curve2D();
        // Cleared only once the curve has been announced to a non-null listener, so if no listener
        // is set yet the announcement waits for a later update.
        firstUpdatePending = true;
        // Indices 0 to 12 replace the empty curve made above; any other index keeps that empty
        // Curve2D, which is still passed to buildXml.
        if(testCurveIndex == 0)
            curve = TestPaths.getStraightLine();
        if(testCurveIndex == 1)
            curve = TestPaths.getStraightLine2();
        if(testCurveIndex == 2)
            curve = TestPaths.getCircle20();
        if(testCurveIndex == 3)
            curve = TestPaths.getAndrewCurve();
        if(testCurveIndex == 4)
            curve = TestPaths.getRounded5();
        if(testCurveIndex == 5)
            curve = TestPaths.getRounded65();
        if(testCurveIndex == 6)
            curve = TestPaths.getRounded8();
        if(testCurveIndex == 7)
            curve = TestPaths.getRounded8();
        if(testCurveIndex == 8)
            curve = TestPaths.getRounded8();
        if(testCurveIndex == 9)
            curve = TestPaths.getRounded8();
        if(testCurveIndex == 10)
            curve = TestPaths.getDino();
        if(testCurveIndex == 11)
            curve = TestPaths.getOffsetPath();
        if(testCurveIndex == 12)
            curve = TestPaths.getNewWavePath();
        // The XML is built once here; updatePosition later sends the result of getXml without
        // rebuilding it.
        curve.buildXml(true);
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> newPath, Point2D startingPoint) {
        //empty implementation.
    }

    @Override
    public void updatePosition(ParcelablePoint tableData) {
        if(listener != null && firstUpdatePending){
            listener.onNewNavigationCurve(curve.getXml(), curve.getPoints(),new CurveLine(curve.getSegments().get(0)), 0);
            firstUpdatePending = false;
        }
        // Positions are forwarded only while the state is NAVIGATION_INFO_PROVIDING; in other
        // states only the one-time announcement above can happen.
        if (state == NavigationState.NAVIGATION_INFO_PROVIDING) {

            Point2D currentPoint = tableData.toPoint2D();
            sendPosition(currentPoint);
        }
    }

    public void sendPosition(Point2D currentPoint) {
        double distanceToCurve = curve.distanceTo(currentPoint);
        Line2D closestLine = curve.getClosestLine();
        if (listener != null) {
            listener.onNavigationLineUpdated(curve.getPoints(), currentPoint, distanceToCurve, 0, new CurveLine(closestLine));
        }
    }
}
