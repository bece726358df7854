/*
 * Tests the guidance handlers against a 100 m square field with 6 m working widths: headland
 * rings, whole-width parallel lines, clipping to the boundary and the obstacle alarm tone. A
 * Recorder is attached as the navigation listener and keeps what the calculators report. Lines are
 * worked out on other threads, so the tests poll with settle, or wait on pending futures, before
 * asserting. Settings and played tones are reset before each test so no test sees another's state.
 */
package hu.ralnovik.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import math.geom2d.Point2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.ABSurroundingGuidanceHandler;
import unnamed.CurveLine;
import unnamed.GeofenceAlarmTask;
import unnamed.NavigationListener;
import unnamed.ParcelablePoint;

/** The headland, parallel-line and boundary-alarm rules the guidance modes rest on. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceRulesTest {

    /**
     * A 100 m square with corners at the origin and at (100, 100), used as the field boundary and
     * as a clipping polygon.
     */
    private static final List<Point2D> FIELD = Arrays.asList(
            new Point2D(0, 0), new Point2D(100, 0), new Point2D(100, 100), new Point2D(0, 100));

    /** The last line and distance reported for each line id, and the lines reported as new. */
    private static class Recorder implements NavigationListener {
        /**
         * A concurrent map and volatile fields, because callbacks arrive on calculation threads
         * while the test thread reads them.
         */
        final Map<Integer, List<Point2D>> newLines = new ConcurrentHashMap<>();
        volatile Integer lineId;
        volatile double distance;

        @Override
        public void onNewNavigationCurve(String functionName, List<Point2D> points, CurveLine curveLine, Integer id) {
            // A later curve with the same id replaces the earlier one, so the map holds the newest
            // points per id.
            newLines.put(id, points);
        }

        @Override
        public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer id, CurveLine currentLine) {
            // Distance is written before the id, so settle cannot see a new id paired with a stale
            // distance from the same callback.
            this.distance = distance;
            this.lineId = id;
        }

        @Override
        public void onNewHelperCurve(String functionName, List<Point2D> points, int pointType, Integer id, boolean innerLine) {
        }

        @Override
        public void onInnerHeadlandClosestLine(int id) {
        }

        @Override
        public void onLineDeletionRequested(boolean helpers, boolean straightLines, boolean curves) {
        }

        @Override
        public void onGuidanceReset() {
        }
    }

    @Before
    public void setUp() {
        // Dropping the singleton makes the next getInstance build fresh settings, so values set in
        // one test do not leak into the next.
        UserSettingsSingleton.instance = null;
        // Clears tones recorded by earlier tests, because the alarm test asserts on the first
        // played tone.
        ShadowToneGenerator.reset();
    }

    /** Calls update until the recorder reports a line, since the lines are worked out on other threads. */
    private static void settle(Recorder recorder, Runnable update) throws InterruptedException {
        // Clearing first means only a report made after this call can end the wait.
        recorder.lineId = null;
        for (int i = 0; i < 3000; i++) {
            update.run();
            Thread.sleep(10);
            // At least four updates must run before returning, so the asserted line reflects
            // repeated updates at the new position. The loop gives up after about 30 seconds.
            if (i > 2 && recorder.lineId != null) {
                return;
            }
        }
        throw new AssertionError("no line reported");
    }

    private static double minY(List<Point2D> points) {
        // An empty list returns Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (Point2D p : points) {
            min = Math.min(min, p.y());
        }
        return min;
    }

    @Test
    public void headlandRingsLieHalfAWidthAndThenWholeWidthsInsideTheField() throws Exception {
        Recorder recorder = new Recorder();
        // Width 6 with two headland rings, reported as ids 100000 and 100001.
        final ABSurroundingGuidanceHandler handler = new ABSurroundingGuidanceHandler(6, 2);
        handler.setListener(recorder);
        handler.setBoundary(FIELD);
        handler.refresh();
        handler.setNavigationState(NavigationState.NAVIGATION_STARTED);

        // The first ring lies half a width (3 m) inside the bottom edge and the second a whole
        // width further, at 9 m. At y = 10 the position is 10 - 9 = 1 m inside the second ring.
        settle(recorder, () -> handler.updatePosition(new ParcelablePoint(50, 10)));
        assertEquals(3.0, minY(recorder.newLines.get(100000)), 0.01);
        assertEquals(9.0, minY(recorder.newLines.get(100001)), 0.01);
        // 1 m inside the second ring; the innermost ring bounds the inner lines.
        assertEquals(100001, (int) recorder.lineId);
        assertEquals(1.0, recorder.distance, 0.01);
        // The inner calculator's boundary is the innermost ring's own point list.
        assertEquals(recorder.newLines.get(100001), handler.innerCalculator.boundary);

        // Deep inside, the innermost ring is kept; outside the field, the first one.
        settle(recorder, () -> handler.updatePosition(new ParcelablePoint(50, 40)));
        assertEquals(100001, (int) recorder.lineId);
        settle(recorder, () -> handler.updatePosition(new ParcelablePoint(50, -2)));
        assertEquals(100000, (int) recorder.lineId);
        // Outside the field the first ring is taken. The distance is -2 - 3 = -5, negative because
        // the position lies outside the ring.
        assertEquals(-5.0, recorder.distance, 0.01);

        // A ring chosen while stepping manually is kept wherever the position is.
        handler.selectLine(100001);
        handler.setManualStepping(true);
        settle(recorder, () -> handler.updatePosition(new ParcelablePoint(50, 2)));
        assertEquals(100001, (int) recorder.lineId);
        // Manual stepping keeps ring 100001 even at y = 2, which would otherwise select the first
        // ring. The distance is 2 - 9 = -7.
        assertEquals(-7.0, recorder.distance, 0.01);
    }

    @Test
    public void headlandRingsOfAReplacedBoundaryAreNotTaken() throws Exception {
        Recorder recorder = new Recorder();
        ABSurroundingGuidanceHandler handler = new ABSurroundingGuidanceHandler(6, 2);
        handler.setListener(recorder);
        handler.setNavigationState(NavigationState.NAVIGATION_STARTED);
        handler.setBoundary(FIELD);
        handler.refresh();
        // Waiting on every pending ring result makes sure the first field's rings are complete
        // before the boundary is replaced.
        for (Future<?> ring : handler.headlandCalculator.pendingResults) {
            ring.get();
        }
        // Before any position took the first field's rings, the field moves 500 m north.
        handler.setBoundary(Arrays.asList(
                new Point2D(0, 500), new Point2D(100, 500), new Point2D(100, 600), new Point2D(0, 600)));
        handler.refresh();
        for (Future<?> ring : handler.headlandCalculator.pendingResults) {
            ring.get();
        }
        handler.updatePosition(new ParcelablePoint(50, 510));
        // 503 is the new bottom edge at 500 plus half a width, so the first ring came from the
        // replaced boundary, not the old one.
        assertEquals(503.0, minY(recorder.newLines.get(100000)), 0.01);
    }

    @Test
    public void roundCurveLineSelectionWaitsForTheFirstCurve() {
        // A 2 m field has no room for a ring 3 m inside, so no curve is ever made.
        NavigationRoundCurveWithSurroundingGuidanceHandler handler = new NavigationRoundCurveWithSurroundingGuidanceHandler(6,
                Arrays.asList(new Point2D(0, 0), new Point2D(2, 0), new Point2D(2, 2), new Point2D(0, 2)), 1);
        handler.setListener(new Recorder());
        handler.refresh();
        handler.selectLine(1);
        // With no curve to select, the selection is not applied and forcedId stays 0.
        assertEquals(0, handler.forcedId);
    }

    @Test
    public void innerLinesAreWholeWidthsApartAndClippedToTheBoundary() throws Exception {
        // The reference runs along +x at y = 50, so its right side is toward smaller y.
        Curve2D reference = new Curve2D(Arrays.asList(new Point2D(20, 50), new Point2D(30, 50)));

        final Recorder open = new Recorder();
        final InnerCalculator lines = new InnerCalculator(open, 6, false);
        lines.setCurve(reference);
        // 7 m right of the reference line gives line 1, 6 m to the right.
        settle(open, () -> lines.updatePosition(new Point2D(500, 43)));
        assertEquals(1, (int) open.lineId);
        assertEquals(1.0, open.distance, 1e-6);
        settle(open, () -> lines.updatePosition(new Point2D(-300, 58)));
        assertEquals(-1, (int) open.lineId);
        // At y = 58 the position is 8 m left. Line -1 at y = 56 is nearest, and the distance is
        // -2, the sign marking the left side.
        assertEquals(-2.0, open.distance, 1e-6);

        final Recorder clipped = new Recorder();
        final InnerCalculator fieldLines = new InnerCalculator(clipped, 6, true);
        fieldLines.setCurve(reference);
        fieldLines.setPolygon(FIELD);
        fieldLines.setBoundary(FIELD);
        settle(clipped, () -> fieldLines.updatePosition(new Point2D(50, 43)));
        assertEquals(1, (int) clipped.lineId);
        for (Point2D p : clipped.newLines.get(1)) {
            assertTrue(p.toString(), p.x() > -0.01 && p.x() < 100.01);
            assertEquals(44.0, p.y(), 1e-6);
        }
        // Outside the field nothing is guided.
        clipped.lineId = null;
        // Five updates at x = 150 leave lineId null, so no line is reported for a position outside
        // the field.
        for (int i = 0; i < 5; i++) {
            fieldLines.updatePosition(new Point2D(150, 43));
            Thread.sleep(10);
        }
        assertEquals(null, clipped.lineId);
    }

    @Test
    public void parallelLinesLieOnTheRightForPositiveWidths() {
        // Two points: the line itself, moved.
        List<Point2D> two = PolygonAndCurveClipper.getParallelCurve(
                Arrays.asList(new Point2D(0, 0), new Point2D(10, 0)), 2, true, 0.15);
        // A two-point input is just shifted 2 m to its right, from y = 0 to y = -2.
        assertEquals(Arrays.asList(new Point2D(0, -2), new Point2D(10, -2)), two);

        // An L-shaped path: the parallel runs its whole length 2 m to its right, from its start.
        List<Point2D> path = Arrays.asList(new Point2D(0, 0), new Point2D(20, 0), new Point2D(20, 20), new Point2D(20, 40));
        List<Point2D> right = PolygonAndCurveClipper.getParallelCurve(path, 2, true, 0.15);
        assertEquals(new Point2D(0, -2), right.get(0));
        // The offset starts at (0, -2), below the first leg, and ends at (22, 40), right of the
        // last leg.
        assertEquals(new Point2D(22, 40), right.get(right.size() - 1));
        for (Point2D p : right) {
            // Every point is exactly 2 m from the path and lies beyond x = 20 or below y = 0, the
            // right side of both legs.
            assertEquals(p.toString(), 2.0, GeneralCalculations.getClosestDistanceOfSection(p, path), 0.01);
            assertTrue(p.toString(), p.x() > 20 || p.y() < 0);
        }

        // A closed ring stays closed, and a negative width shrinks it.
        List<Point2D> ring = new ArrayList<>(FIELD);
        ring.add(FIELD.get(0));
        // The ring is closed by repeating its first corner. A width of -10 moves each edge 10 m
        // inward, giving corners at 10 and 90.
        List<Point2D> inner = PolygonAndCurveClipper.getParallelPolygon(ring, -10, true, 0.15);
        // Four corners plus the repeated first one.
        assertEquals(5, inner.size());
        assertEquals(inner.get(0), inner.get(4));
        assertTrue(inner.toString(), inner.containsAll(Arrays.asList(
                new Point2D(10, 10), new Point2D(90, 10), new Point2D(90, 90), new Point2D(10, 90))));
    }

    private static void waitForTone() throws InterruptedException {
        // Polls for up to about 30 seconds and stops as soon as a tone is recorded.
        for (int i = 0; i < 3000 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void obstacleAlarmSoundsInsideAnObstacle() throws Exception {
        // The tone type for obstacle alarms comes from the settings, so the played tone can be
        // matched against TONE_PROP_ACK.
        UserSettingsSingleton.getInstance().setAlarmObstacleSoundId(ToneGenerator.TONE_PROP_ACK);
        List<List<Point2D>> obstacles = new ArrayList<>();
        obstacles.add(Arrays.asList(new Point2D(40, 40), new Point2D(60, 40), new Point2D(60, 60), new Point2D(40, 60)));
        GeofenceAlarmTask task = new GeofenceAlarmTask(obstacles);

        task.setPosition(new Point2D(30, 50));
        task.run();
        // A fixed 200 ms wait, since the test must show that no tone comes at all.
        Thread.sleep(200);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // (45, 50) lies inside the 40 to 60 square, so this run plays the obstacle tone.
        task.setPosition(new Point2D(45, 50));
        task.run();
        waitForTone();
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
