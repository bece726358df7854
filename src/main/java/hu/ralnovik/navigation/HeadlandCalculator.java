/*
 * Builds closed parallel rings (headlands) around a field curve on a thread pool and, on each
 * position update, picks the ring the vehicle is on and reports it to the listener. setCurve
 * closes the curve and startCalculations submits one HeadlandTask per ring, or only ring 0 in
 * single mode. updatePosition harvests finished futures under lock into the headlands map and the
 * offset maps, announces each new ring, and then hands the position to the shared PositionUpdater
 * on the executor. PositionUpdater derives the ring index from the distance to ring 0, submits
 * missing rings in single mode, and sends the ring, or its offset copy, with line id index +
 * 100000.
 */
package hu.ralnovik.navigation;

import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.line.Line2D;

import unnamed.ABSurroundingGuidanceHandler;
import unnamed.CurveLine;
import unnamed.CurveSegment2;
import unnamed.TreeNodeLinks;

public class HeadlandCalculator {
    public static final String TAG = "HeadlandCalculator";
    /**
     * Signed center offset. updateOffsetSign sets its sign, and PositionUpdater subtracts it from
     * the distance to ring 0 and uses the sign to choose the inner or outer offset copy.
     */
    public double currentOffset;
    /**
     * Keyed by ring index. A null value marks a ring that has been submitted but not yet
     * harvested, and containsKey checks on it prevent a second submission of the same index.
     */
    public HashMap<Integer, CurveSegment2> headlands;
    public HashMap<Integer, CurveSegment2> outerOffsets;
    public HashMap<Integer, CurveSegment2> innerOffsets;
    public ABSurroundingGuidanceHandler listener;
    public double width;
    public int count;

    public Curve2D curve;
    public Point2D position;
    public PositionUpdater positionUpdater;

    public boolean useRawDistance = false;

    /**
     * -100000 is the "none" sentinel for both indexes.
     */
    public int frozenIndex = -100000;
    public int currentIndex = -100000;

    public boolean frozen = false;

    // headland count below 1: headlands are calculated on demand
    public final boolean singleMode;

    /**
     * Highest ring index submitted in single mode; PositionUpdater's submission loop starts from
     * it.
     */
    public int submittedCount = -1;

    public ExecutorService executor;
    /**
     * Guards pendingResults and submissions, which come both from the caller thread and from
     * PositionUpdater on a pool thread.
     */
    public final Object lock = new Object();
    public List<Future<TreeNodeLinks>> pendingResults = new ArrayList<>();
    public final double offsetDistance;
    public final boolean hasOffset;

    public HeadlandCalculator(ABSurroundingGuidanceHandler listener, double headlandWidth, int headlandCount) {
        this.listener = listener;
        this.width = headlandWidth;
        this.count = headlandCount;

        offsetDistance = UserSettingsSingleton.getInstance().getCenterOffset();
        currentOffset = currentOffset = UserSettingsSingleton.getInstance().getCenterOffset();
        // An offset within 0.001 of zero counts as none, so no offset copies are built or used.
        hasOffset = !GeneralCalculations.equals(offsetDistance, 0d, 0.001);

        if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) {
            useRawDistance = UserSettingsSingleton.getInstance().getAutosteeringConfig().enableImplementLink;
        }

        // A cached pool creates threads on demand, so ring tasks and position updates can run in
        // parallel.
        executor = Executors.newCachedThreadPool();
        positionUpdater = new PositionUpdater();
        singleMode = headlandCount < 1;

    }

    public int getCount() {
        return count;
    }

    // Called when the curve is set
    public final void startCalculations() {
        // Fresh maps replace the old ones, so late results from the previous curve find no null
        // placeholder and are discarded.
        headlands = new HashMap<>();
        outerOffsets = new HashMap<>();
        innerOffsets = new HashMap<>();

        synchronized (lock) {
            // Results of an earlier curve still pending are dropped, so they cannot fill the new
            // placeholders.
            pendingResults.clear();

            if (!singleMode) {
                for (int i = 0; i < count; i++) {

                    headlands.put(i, null);

                    Future<TreeNodeLinks> fut = executor.submit(new HeadlandTask(i));
                    pendingResults.add(fut);
                }
            } else {
                headlands.put(0, null);
                Future<TreeNodeLinks> fut = executor.submit(new HeadlandTask(0));
                pendingResults.add(fut);
                // Marks index 0 as submitted, so PositionUpdater's loop starts there and skips it
                // through the containsKey check.
                submittedCount = 0;
            }

        }
    }

    /**
     * Compares the crossing direction with the closest segment of the current ring.
     * getAngleSumIn360 is applied to the angle with 90, and the result chooses the sign: 120 keeps
     * +offsetDistance, while 250 gives -offsetDistance. Returns early while no ring is current or
     * it is not yet calculated.
     */
    public void updateOffsetSign(Vector2D crossingDirection) {

        if (currentIndex == -100000)
            return;

        if (headlands.size() == 0 || headlands.get(currentIndex) == null)
            return;

        Curve2D curve = headlands.get(currentIndex).getCurve();

        // The returned distance is unused. The call is made before getClosestLine so that the
        // closest segment is the one measured against the current position.
        curve.distanceTo(position);
        Line2D line2D = curve.getClosestLine();
        Vector2D dir = line2D.direction();

        if (dir == null || crossingDirection == null)
            return;

        double angleDeg;

        angleDeg = Math.toDegrees(Angle2D.angle(dir, crossingDirection));
        angleDeg = GeneralCalculations.getAngleSumIn360(angleDeg, 90);

        if (angleDeg >= 0 && angleDeg <= 180) {
            currentOffset = offsetDistance;
        } else {
            currentOffset = -offsetDistance;
        }

    }

    /**
     * An empty curve is ignored, which keeps the previous curve and its rings. Otherwise the curve
     * is closed by repeating its first point unless it already ends there, and every ring is
     * recalculated.
     */
    public void setCurve(Curve2D newCurve) {

        if (newCurve.getPoints().isEmpty())
            return;

        curve = newCurve;
        if (!curve.getPoints().get(0).equals(curve.getPoints().get(curve.getPoints().size() - 1)))
            curve.addPoint(curve.getPoints().get(0));

        startCalculations();
    }

    /**
     * Freezing captures the current ring only if no frozen index is set yet and a current ring
     * exists. Unfreezing clears the frozen index.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;

        if (!frozen)
            frozenIndex = -100000;

        if (frozen && frozenIndex == -100000 && currentIndex != -100000)
            frozenIndex = currentIndex;
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * Takes a listener line id and strips the 100000 shift, e.g. 100003 freezes ring 3.
     */
    public void setFrozenIndex(int newFrozen) {
        newFrozen = newFrozen - 100000;
        this.frozenIndex = newFrozen;
    }

    /**
     * The position is stored even when there is no curve yet, so updateOffsetSign can still use it
     * later.
     */
    public void updatePosition(Point2D newPos) {
        position = newPos;

        if (curve == null || curve.getPoints().isEmpty()) {
            return;
        }

        // The unlocked size check skips locking when nothing is pending. The iteration itself runs
        // under lock because PositionUpdater may add futures concurrently.
        if (pendingResults.size() > 0) {
            synchronized (lock) {
                Iterator<Future<TreeNodeLinks>> it = pendingResults.iterator();
                while (it.hasNext()) {
                    try {
                        Future<TreeNodeLinks> f = it.next();
                        // Only finished futures are read, so get does not block. Unfinished ones
                        // stay for a later update.
                        if (f.isDone()) {
                            TreeNodeLinks res = f.get();
                            if (res != null) {

                                CurveSegment2 headlandSegment = res.previousNode;
                                Curve2D headland = headlandSegment.getCurve();
                                CurveSegment2 outOffset = res.nextNode;
                                CurveSegment2 inOffset = res.headNode;

                                // Tasks report index + 100000, so subtracting restores the map
                                // key.
                                int headlandIndex = res.depth - 100000;

                                // Only a still-empty placeholder is filled, so a ring is announced
                                // at most once per curve.
                                if (headlands.containsKey(headlandIndex) && headlands.get(headlandIndex) == null) {
                                    headlands.put(headlandIndex, headlandSegment);

                                    String headlandXML = headland.buildXml(false);
                                    // The listener receives the ring's middle segment as its
                                    // representative line.
                                    CurveLine curveLine = new CurveLine(headland.getSegments().get(headland.getSegments().size() / 2));

                                    String prev = "headland-deb - updatePosition - line calculated - lineId: " + res.depth;

                                    if (singleMode) {
                                        // In single mode, count follows the highest ring harvested
                                        // so far, plus one.
                                        count = headlandIndex + 1;
                                    }

                                    listener.onNewNavigationCurve(headlandXML, headland.getPoints(), curveLine, res.depth);

                                    if (hasOffset) {
                                        try {
                                            outerOffsets.put(headlandIndex, outOffset);
                                            innerOffsets.put(headlandIndex, inOffset);
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }

                                    }

                                }

                            }

                            // Finished futures are removed even when their result was null or
                            // discarded.
                            it.remove();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // One Runnable is reused. Its run is synchronized, so runs execute one at a time, and each
        // run reads whatever position was set last when it starts.
        positionUpdater.setPosition(newPos);
        executor.execute(positionUpdater);
    }

    public class PositionUpdater implements Runnable {
        public Point2D position;

        public void setPosition(Point2D pos) {
            position = pos;
        }

        /**
         * Runs one at a time, on the position set when the run starts.
         */
        @Override
        public synchronized void run() {
            Point2D position = this.position;
            int headlandIndex;
            String tag = TAG;

            // The ring index is derived from ring 0, so nothing can be chosen until ring 0 exists.
            if (headlands.size() == 0 || headlands.get(0) == null || headlands.get(0).getCurve() == null)
                return;

            // Outside the field polygon the first ring is used, unless the selection is frozen.
            if (GeneralCalculations.isPointInsideOfPolygon(position, curve.getPoints()) || frozen) {
                double distanceToOriginal, distanceToHeadland;
                distanceToHeadland = headlands.get(0).getCurve().distanceTo(position);
                distanceToHeadland = Math.abs(distanceToHeadland - currentOffset);
                distanceToOriginal = curve.distanceTo(position);
                distanceToOriginal = Math.abs(distanceToOriginal);

                if (!frozen || frozenIndex == -100000) {
                    // Ring k lies k*width from ring 0. For example, with width 10 and an adjusted
                    // distance of 23: 2.3 rounds to ring 2.
                    headlandIndex = (int) Math.abs(Math.round(distanceToHeadland / width));
                    // Within one width of the field edge, ring 0 is forced. For example, with
                    // distance 4, offset 0 and width 10, 4 < 10 selects ring 0.
                    if ((distanceToOriginal + currentOffset) < width) {
                        if (headlandIndex != 0) {
                            headlandIndex = 0;
                        }
                    }
                } else {
                    headlandIndex = frozenIndex;
                }

                // With a fixed count the index is clamped, e.g. count 5 and index 7 give ring 4.
                // This keeps the index below the map size, so only single mode reaches the
                // submission branch.
                if (!singleMode && headlandIndex > count - 1) {
                    headlandIndex = count - 1;
                }

                // headlands up to the requested index are not calculated yet
                if (headlands.size() <= headlandIndex) {
                    int from = submittedCount;
                    // Submits every ring from submittedCount up to the requested one, then returns
                    // without reporting. A ring is reported on a later update, once it has been
                    // harvested.
                    for (int i = from; i <= headlandIndex; i++) {
                        synchronized (lock) {
                            if (!headlands.containsKey(i)) {
                                headlands.put(i, null);
                                Future<TreeNodeLinks> fut = executor.submit(new HeadlandTask(i));
                                pendingResults.add(fut);
                            }
                            submittedCount = i;
                        }
                    }
                    return;
                }
            } else {
                // outside the field and not frozen: first headland
                headlandIndex = 0;
            }

            // Read by updateOffsetSign and setFrozen on other calls.
            currentIndex = headlandIndex;
            // Same id scheme as HeadlandTask, so listener ids match those from onNewNavigationCurve.
            int lineId = headlandIndex + 100000;

            if (hasOffset) {

                int side;
                CurveSegment2 debugNode;

                // A negative offset follows the inner copy on side 0; otherwise the outer copy is
                // used on side 1.
                if (currentOffset < 0) {
                    side = 0;
                    debugNode = innerOffsets.get(currentIndex);
                } else {
                    side = 1;
                    debugNode = outerOffsets.get(currentIndex);
                }

                if (debugNode == null)
                    return;

                Curve2D debugCurve = debugNode.getCurve();
                String debugXML = debugCurve.buildXml(true);
                double dist = debugCurve.distanceTo(position);

                Line2D line2D = debugCurve.getClosestLine();
                if (line2D == null)
                    return;

                CurveLine curveLine = new CurveLine(line2D);

                if (!useRawDistance) {
                    dist = debugNode.getCurve().distanceTo(position);
                }

                // The helper curve is resent on every update, before the navigation line itself.
                listener.onNewHelperCurve(debugXML, debugCurve.getPoints(), side, lineId, true);
                listener.onNavigationLineUpdated(debugCurve.getPoints(), position, dist, lineId, curveLine);

            } else {

                // Without an offset, the ring itself is the navigation line.
                CurveSegment2 result = headlands.get(headlandIndex);
                if (result != null) {
                    double distance = result.getCurve().distanceTo(position);
                    List<Point2D> curvePoints = result.getCurve().getPoints();
                    CurveLine curveLine = new CurveLine(result.getCurve().getClosestLine());

                    listener.onNavigationLineUpdated(curvePoints, position, distance, lineId, curveLine);
                } else {
                    return;
                }

            }

            tag = TAG;
        }
    }

    /**
     * Computes one ring and, when an offset is set, its two offset copies. The results are
     * returned packed in a TreeNodeLinks.
     */
    public class HeadlandTask implements Callable<TreeNodeLinks> {

        public int index;

        public HeadlandTask(int idx) {
            index = idx;
        }

        public TreeNodeLinks call() {
            // With no curve yet the result is null; updatePosition removes it and leaves the
            // placeholder null.
            if (curve == null) return null;

            String tag = TAG;
            String prev = "headland-deb - NewHeadlandCalculationResult - " + index + " - started";
            Curve2D headland;
            int id = index + 100000;

            // Ring 0 is offset by -width/2 and ring i by -(width/2 + i*width). For example, width
            // 6 and index 2 give -15.
            if (index == 0) {
                headland = Curve2D.calcParallel(curve, -width / 2, true);

            } else {
                headland = Curve2D.calcParallel(curve, -(width / 2 + index * width), true);
            }

            // An empty parallel yields null, so the ring stays unannounced.
            if (headland.getPoints().size() == 0) return null;
            if (!headland.getPoints().get(0).equals(headland.getPoints().get(headland.getPoints().size() - 1))) {
                headland.addPoint(headland.getPoints().get(0));
            }

            String headlandXML = headland.buildXml(true);

            CurveSegment2 headlandSegment = new CurveSegment2(id, headland);

            Curve2D inManOffset;
            Curve2D ouManOffset;
            CurveSegment2 inOffset = null;
            CurveSegment2 outOffset = null;

            if (hasOffset) {
                // The copies sit at -|offset| and +|offset| from the ring. The outer copy's points
                // are reversed before its curve is built.
                inManOffset = Curve2D.calcParallel(headlandSegment.getCurve(), -Math.abs(offsetDistance), true);
                ouManOffset = Curve2D.calcParallel(headlandSegment.getCurve(), Math.abs(offsetDistance), true);

                List<Point2D> outOffsetPoints = ouManOffset.getPoints();
                Collections.reverse(outOffsetPoints);

                Curve2D inManualTest2D = new Curve2D(outOffsetPoints);

                String headlandXMLtest = headlandSegment.getCurve().buildXml(true);
                String curveXMLTest = inManOffset.buildXml(true);

                String curveXMLTest2 = inManualTest2D.buildXml(true);

                outOffset = new CurveSegment2(headlandSegment.getId(), inManualTest2D);
                inOffset = new CurveSegment2(headlandSegment.getId(), inManOffset);
            }

            // Packing order read back by updatePosition: previousNode is the ring, nextNode the
            // outer copy, headNode the inner copy, and depth the id.
            TreeNodeLinks res = new TreeNodeLinks(id, headlandSegment, outOffset, inOffset);

            tag = TAG;
            prev = "headland-deb - NewHeadlandCalculationResult - " + index + " - finished";
            return res;
        }
    }
}
