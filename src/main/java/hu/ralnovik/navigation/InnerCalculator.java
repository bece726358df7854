/*
 * Computes parallel guidance lines at multiples of spacing from a reference curve, one index at a
 * time on a thread pool, and reports the line nearest the vehicle on each position update.
 * updatePosition first moves finished InnerSectionTask results into the section maps, then derives
 * the index from the signed distance to the curve (or uses the frozen index). It reports that
 * line, or queues it if missing, and queues its two neighbours. In polygon mode each line is
 * clipped to the boundary into several pieces, and the piece closest to the position is used.
 * Changing the curve, offset or boundary asks the listener to delete lines and resets the maps.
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

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.ChangeSet;
import unnamed.CurveLine;
import unnamed.CurveSegment2;
import unnamed.NavigationListener;

public class InnerCalculator {
    /**
     * Index to the line's pieces. A null value marks an index that has been submitted but not yet
     * harvested.
     */
    public HashMap<Integer, List<CurveSegment2>> sections;
    /**
     * The outer and inner maps are filled only when hasOverlap is set. Inner takes the +|overlap|
     * copies and outer the -|overlap| copies.
     */
    public HashMap<Integer, List<CurveSegment2>> outerSections;
    public HashMap<Integer, List<CurveSegment2>> innerSections;
    public NavigationListener listener;
    public Point2D position;
    public double spacing;
    public Curve2D curve;
    public ExecutorService executor;
    public List<Point2D> boundary;
    /**
     * Starts at the center offset. setPositiveSide negates it, which shifts toIndex and flips the
     * side choice.
     */
    public double originOffset;

    /**
     * When set, the reported distance is measured to the main line while the offset line is drawn.
     */
    public boolean flipSide = false;
    public boolean positiveSide = true;

    public boolean restrictToPolygon;

    public boolean frozen = false;
    public int frozenIndex = -100000;
    public int lastIndex = -100000;

    public final double overlapDistance;
    public List<Future<ChangeSet>> pendingTasks = new ArrayList<>();
    public List<Point2D> polygon;

    public final boolean hasOverlap;

    public InnerCalculator(NavigationListener listener, double spacing, boolean isPolygonMode) {
        this.listener = listener;
        this.spacing = spacing;
        this.restrictToPolygon = isPolygonMode;

        overlapDistance = UserSettingsSingleton.getInstance().getCenterOffset();
        originOffset = UserSettingsSingleton.getInstance().getCenterOffset();
        hasOverlap = !GeneralCalculations.equals(originOffset, 0d, 0.001);

        if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) {
            flipSide = UserSettingsSingleton.getInstance().getAutosteeringConfig().enableImplementLink;
        }

        executor = Executors.newCachedThreadPool();
        initMaps();
    }

    /**
     * Example: an offset of 7.4, originOffset 1 and spacing 3 give 6.4 / 3 = 2.13, which rounds to
     * index 2. An offset of -4.6 gives -5.6 / 3 = -1.87, which rounds to -2.
     */
    public final int toIndex(double offset) {
        return (int) Math.round((offset - originOffset) / spacing);
    }

    /**
     * Manual lookups use the inner map when originOffset > 0 and the outer map otherwise. With
     * several pieces, the one with the smallest |distance| under 1000 wins; if none is that close,
     * the first piece is returned.
     */
    public final CurveSegment2 findSection(int id, boolean manual) {
        HashMap<Integer, List<CurveSegment2>> targetMap;

        if (manual)
            targetMap = originOffset > 0 ? innerSections : outerSections;
        else
            targetMap = sections;

        List<CurveSegment2> items = targetMap.get(id);
        if (items == null || items.isEmpty()) return null;

        if (items.size() == 1) return items.get(0);

        double smallest = 1000;
        int idx = 0;
        for (int i = 0; i < items.size(); i++) {
            double val = items.get(i).getCurve().distanceTo(position);
            if (Math.abs(val) < smallest) {
                smallest = Math.abs(val);
                idx = i;
            }
        }

        return items.get(idx);
    }

    /**
     * Clearing pendingTasks means old tasks are never harvested into the new maps. No lock is used
     * because tasks never touch these collections.
     */
    public final void initMaps() {
        sections = new HashMap<>();
        outerSections = new HashMap<>();
        innerSections = new HashMap<>();
        pendingTasks.clear();
    }

    /**
     * The listener's lines are deleted first, and then the stored curve itself is shifted by
     * offset.
     */
    public void setOffset(double offset) {

        listener.onLineDeletionRequested(true, true, true);
        initMaps();
        if (curve != null) {
            curve = Curve2D.calcParallel(curve, offset, false);
        }
    }

    public void setPositiveSide(Boolean value) {
        if (value == null)
            return;

        // The sign flips only on a real change, so repeating the same value does not toggle it
        // back.
        if (positiveSide != value) {
            positiveSide = value;
            originOffset = -originOffset;
        }
    }

    public void setPolygon(List<Point2D> newValue) {
        polygon = new ArrayList<>(newValue);
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;

        if (!frozen) {
            frozenIndex = -100000;
        }

        if (frozen && frozenIndex == -100000 && lastIndex != -100000) {
            frozenIndex = lastIndex;
        }
    }

    /**
     * Takes the section index directly, as used for the sections keys.
     */
    public void setFrozenIndex(int newFrozen) {
        this.frozenIndex = newFrozen;
    }

    /**
     * Setting the first boundary keeps existing lines; replacing a boundary clears them.
     */
    public void setBoundary(List<Point2D> inBoundary) {
        if (boundary != null) {
            listener.onLineDeletionRequested(true, false, true);
            initMaps();
        }

        boundary = inBoundary;
    }

    public void setCurve(Curve2D pCurve) {
        if (pCurve == null) {
            return;
        }

        if (curve != null) {
            listener.onLineDeletionRequested(true, true, true);
            initMaps();
        }
        // The stored curve is lengthened by makeCurveLonger with 3000, and every task offsets this
        // longer curve.
        curve = GeneralCalculations.makeCurveLonger(pCurve, 3000);
    }

    public void updatePosition(Point2D newPos) {
        position = newPos;
        if (curve == null) {
            return;
        }

        // In polygon mode nothing happens, not even harvesting, until polygon and boundary are set
        // and the position is inside.
        if (restrictToPolygon) {
            if (polygon == null || boundary == null)
                return;

            boolean inside = GeneralCalculations.isPointInsideOfPolygon(newPos, polygon);
            if (!inside)
                return;
        }

        if (pendingTasks.size() > 0) {
            Iterator<Future<ChangeSet>> it = pendingTasks.iterator();
            while (it.hasNext()) {
                Future<ChangeSet> f = it.next();
                if (f.isDone()) {
                    try {
                        ChangeSet res = f.get();
                        // revision carries the section index the task was built for.
                        int index = res.revision;
                        // keletkeztek metszetek abban a szegmensben, ahol eddig nem volt
                        if (sections.containsKey(index) && sections.get(index) == null) {
                            sections.put(index, res.pendingAdds);

                            for (int i = 0; i < res.pendingAdds.size(); i++) {
                                CurveSegment2 segment = res.pendingAdds.get(i);
                                String xml = segment.getCurve().buildXml(false);
                                // The representative line is the middle segment of the reference
                                // curve, not of the piece.
                                CurveLine tmpLine = new CurveLine(curve.getSegments().get(curve.getSegments().size() / 2));
                                listener.onNewNavigationCurve(xml, segment.getCurve().getPoints(), tmpLine, index);
                            }

                            if (hasOverlap) {
                                innerSections.put(index, res.pendingRemoves);
                                outerSections.put(index, res.pendingUpdates);
                            }
                        }

                        it.remove();
                    } catch (Exception e) {
                        // A failed task is dropped, and every entry with a null value is removed,
                        // so all still-pending indexes can be submitted again. When their older
                        // tasks finish, they find no placeholder and are ignored.
                        it.remove();
                        sections.values().removeAll(Collections.singleton(null));
                        e.printStackTrace();
                    }
                }
            }
        }

        int segId;

        if (frozen && frozenIndex != -100000) {
            segId = frozenIndex;
        } else {
            // The signed distance to the reference curve selects the index, so lines on either
            // side get indexes of opposite sign.
            segId = toIndex(curve.distanceTo(position));
        }

        int segIdPrev = segId - 1;
        int segIdNext = segId + 1;

        CurveSegment2 curValue = findSection(segId, false);

        // Ha nincs számítva a metszet, akkor ezt fogja küldeni
        if (curValue == null) {
            // Submitted only once; later updates see the null placeholder and wait for the result.
            try {
                if (!sections.containsKey(segId)) {
                    sections.put(segId, null);
                    Future<ChangeSet> fut = executor.submit(new InnerSectionTask(segId));
                    pendingTasks.add(fut);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lastIndex = segId;
            // Freezing before any line had been found captures the first line found.
            if (frozen && frozenIndex == -100000) frozenIndex = segId;
            if (hasOverlap) {

                // Side 0 matches findSection's use of the inner map when originOffset > 0.
                int side = originOffset > 0 ? 0 : 1;

                CurveSegment2 debugNode;
                debugNode = findSection(segId, true);
                if (debugNode != null) {

                    Curve2D debugCurve = debugNode.getCurve();
                    String debugXML = debugCurve.buildXml(false);

                    double dist = debugCurve.distanceTo(position);
                    if (flipSide) {
                        dist = curValue.getCurve().distanceTo(position);
                    }

                    CurveLine tmpLine = null;
                    // The closest line may be missing, in which case null is passed on.
                    if (debugCurve.getClosestLine() != null)
                        tmpLine = new CurveLine(debugCurve.getClosestLine());

                    listener.onNewHelperCurve(debugXML, debugCurve.getPoints(), side, segId, false);
                    listener.onNavigationLineUpdated(debugCurve.getPoints(), position, dist, segId, tmpLine);
                    listener.onInnerHeadlandClosestLine(segId);
                }

            } else {
                Curve2D segCurve = curValue.getCurve();
                double dist = segCurve.distanceTo(position);
                List<Point2D> points = segCurve.getPoints();
                if (segCurve.getClosestLine() != null) {
                    CurveLine tmpLine = new CurveLine(segCurve.getClosestLine());

                    listener.onNavigationLineUpdated(points, position, dist, segId, tmpLine);
                    listener.onInnerHeadlandClosestLine(segId);
                }
            }
        }

        // The neighbours are queued on every update, even while the current line is still pending,
        // so stepping one line over finds it ready.
        if (!sections.containsKey(segIdPrev)) {
            sections.put(segIdPrev, null);
            Future<ChangeSet> fut = executor.submit(new InnerSectionTask(segIdPrev));
            pendingTasks.add(fut);
        }

        if (!sections.containsKey(segIdNext)) {
            sections.put(segIdNext, null);
            Future<ChangeSet> fut = executor.submit(new InnerSectionTask(segIdNext));
            pendingTasks.add(fut);
        }
    }

    public class InnerSectionTask implements Callable<ChangeSet> {

        public int index;

        public InnerSectionTask(int idx) {
            index = idx;
        }

        public ChangeSet call() {
            List<CurveSegment2> pendingAdds = new ArrayList<>();
            List<CurveSegment2> pendingRemoves = new ArrayList<>();
            List<CurveSegment2> pendingUpdates = new ArrayList<>();

            // The index times spacing is the shift applied to the reference curve.
            double offset = index * spacing;
            Curve2D manualCurve = null;
            Curve2D manualCurve2 = null;
            Curve2D manualCurve3 = null;

            manualCurve = Curve2D.calcParallel(curve, offset, false);

            if (hasOverlap) {
                // With fewer than two points, the offset copies stay null.
                if (manualCurve.getPoints().size() > 1) {
                    manualCurve2 = Curve2D.calcParallel(manualCurve, -Math.abs(overlapDistance), false);
                    manualCurve3 = Curve2D.calcParallel(manualCurve, Math.abs(overlapDistance), false);
                }
            }

            // Without a boundary, polygon mode leaves all three lists empty.
            if (restrictToPolygon) {
                if (boundary != null) {
                    List<Curve2D> innerSections = GeneralCalculations.calculateInnerSections(boundary, manualCurve);
                    for (int i = 0; i < innerSections.size(); i++) {
                        pendingAdds.add(new CurveSegment2(index, innerSections.get(i)));
                    }

                    if (hasOverlap) {
                        List<Curve2D> outerMant2Sects = GeneralCalculations.calculateInnerSections(boundary, manualCurve2);
                        List<Curve2D> outerMant3Sects = GeneralCalculations.calculateInnerSections(boundary, manualCurve3);

                        for (int i = 0; i < outerMant2Sects.size(); i++) {
                            pendingUpdates.add(new CurveSegment2(index, outerMant2Sects.get(i)));
                        }

                        for (int i = 0; i < outerMant3Sects.size(); i++) {
                            pendingRemoves.add(new CurveSegment2(index, outerMant3Sects.get(i)));
                        }

                    }
                }
            } else {
                pendingAdds.add(new CurveSegment2(index, manualCurve));

                if (hasOverlap) {
                    pendingRemoves.add(new CurveSegment2(index, manualCurve3));
                    pendingUpdates.add(new CurveSegment2(index, manualCurve2));
                }
            }

            // Result packing read back by updatePosition: revision is the index, pendingAdds the
            // line pieces, pendingRemoves the +|overlap| pieces, and pendingUpdates the -|overlap|
            // pieces.
            ChangeSet cs = new ChangeSet(index, pendingAdds, pendingRemoves, pendingUpdates);
            return cs;
        }
    }
}
