/*
 * Keeps two line calculators for one section and relays their results to one listener. Both
 * calculators are given this object, and the callbacks below sort what arrives by id: 100000 and
 * up is a headland line, anything lower an inner line. The latest of each kind is stored, and
 * publishLines sends only the kind chosen by selectionMode. Boundary, reference line, direction,
 * offset and position go the other way into the calculators, with parallel-line work submitted to
 * the executor.
 */
package unnamed;

import android.util.Log;

import hu.ralnovik.navigation.ClosestLineSelectionMode;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.InnerCalculator;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.line.Line2D;

public class NavigationLineController extends BaseNavigationController implements NavigationListener
{
    public InnerCalculator innerCalculator;
    public ParallelLineCalculator parallelCalculator;
    public final int sectionIndex;
    public final double workingWidth;
    /**
     * Start values: ids of -1000000 and distances of 1000000 mark that no line has been reported,
     * and this maxHeadlandId lets the first headland curve through.
     */
    public int lastHeadlandId = -1000000;
    public double lastHeadlandDistance = 1000000;
    public double lastParallelDistance = 1000000;
    public int maxHeadlandId = -1000000;
    public int lastParallelId = 0;
    public boolean headlandSelected = false;
    public List<Point2D> headlandPoints;
    public Line2D headlandLine;
    public Point2D position = null;
    public List<Point2D> currentCurvePoints = null;
    public List<Point2D> innerPoints;
    public Line2D innerLine;
    public ClosestLineSelectionMode selectionMode = ClosestLineSelectionMode.HeadlandLine;
    
    /**
     * Every position update in the started states submits parallelCalculator here, so that work
     * runs on pool threads.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

	public NavigationLineController(double workingWidth, int sectionIndex) {
		
		this.workingWidth = workingWidth;
		this.sectionIndex = sectionIndex;
		
		if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) this.selectionMode = ClosestLineSelectionMode.HeadlandLine;
		
        NavigationVariablesSingleton.getInstance().setSelectionMode(ClosestLineSelectionMode.HeadlandLine);

		// Must run after workingWidth and sectionIndex are set, because both calculators are built
		// from them.
		resetState();
	}

	@Override
	public void onNewNavigationCurve(String boundaryId,
			List<Point2D> generatedPolygon, CurveLine generatedLineCurve, Integer pathId) {
		
		// headland paths use ids from 100000 upwards
		if (pathId >= 100000 && maxHeadlandId < pathId)
        {
            // Only a headland curve with a higher id than any seen replaces the stored curve; a
            // null pathId throws when unboxed.
            currentCurvePoints = generatedPolygon;
            maxHeadlandId = pathId;

            // Section 0 takes every headland curve, any other section only its own: pathId 100002
            // goes to section 3.
            if (sectionIndex == 0 || sectionIndex == (pathId - 100000) + 1)
            {
                innerCalculator.setBoundary(currentCurvePoints);

                try
                {
                    // Blocks the calling thread for 150 ms once the boundary is handed over; an
                    // interruption is only printed.
                    Thread.sleep(150);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
		
		// The listener hears of a curve only when a line curve came with it, whatever the id.
		if (generatedLineCurve != null)
        {    		
			Log.i("NABCWSGH", "onNewNavigationCurveEvent -> publish, id: " + pathId);    		
			Curve2D c = new Curve2D();
			
			for (Point2D pt : generatedPolygon)
			{
				c.addPoint(pt);
			}
            
            if (listener != null) listener.onNewNavigationCurve(boundaryId, generatedPolygon,
					generatedLineCurve, pathId);
        }		
	}

	@Override
	public void onNavigationLineUpdated(List<Point2D> points, Point2D referencePoint, double distance,
			Integer id, CurveLine curve) {
		
		// curve must not be null, since both branches read its line.
		if (id >= 100000) {
			
			headlandPoints = points;
            headlandLine = curve.getCurve();
            lastHeadlandId = id;
            lastHeadlandDistance = distance;
		}
		else
        {        	
			innerPoints = points;
            innerLine = curve.getCurve();
            lastParallelId = id;
            lastParallelDistance = distance;
        }
		// Republishes either way, so an update of the kind not selected still resends the selected
		// line.
		publishLines();			
	}

	@Override
	public void onNewHelperCurve(String boundaryId, List<Point2D> points,
			int pointsInside, Integer pathId, boolean generated) {
		
		if (listener != null) {
            // Forwards a helper curve only when its generated flag matches the kind last
            // published.
            if ((generated && headlandSelected) || (!generated && !headlandSelected))
            {    
            	listener.onNewHelperCurve(boundaryId, points, pointsInside, pathId, generated);
            }
        }    	
	}

	@Override
	public void onGuidanceReset() {
		
		// Calculator resets are not passed on; the listener's onGuidanceReset comes from reset()
		// and from leaving headland mode during navigation.
		return;		
	}

	@Override
	public void onInnerHeadlandClosestLine(int sectionIndex) {
		
		if (listener != null) listener.onInnerHeadlandClosestLine(sectionIndex);		
	}
	
	@Override
	public void onLineDeletionRequested(boolean MAVIsAvailable, boolean inZone,
			boolean referenceIsPresent) {
		
		if (listener != null) listener.onLineDeletionRequested(MAVIsAvailable, inZone, referenceIsPresent);		
	}

	@Override
	public void updatePosition(ParcelablePoint position) {
		
		if (position == null) return;
		
		this.position = position.toPoint2D();
		
		if (state != null)
		{
			switch (state)
			{
				// No break: after updating the inner calculator, once a headland curve exists,
				// this case falls through to the parallel-line step below.
				case NAVIGATION_INFO_PROVIDING:

					if (currentCurvePoints != null)
					{
						innerCalculator.updatePosition(this.position);
					}   
					
				case NAVIGATION_REF_A_SET:
				case NAVIGATION_STARTED:					
					
					// Outside headland mode nothing further runs in these states.
					if (selectionMode != ClosestLineSelectionMode.HeadlandLine)
					{
						return;
					}
					parallelCalculator.setPosition(this.position);
                    executor.submit(parallelCalculator);
                				
					break;

				default:
					break;
			}
			
		}
		
	}

	@Override
	public void reset() {
		
		super.reset();
		
		resetState();		
		
		if (listener != null) listener.onGuidanceReset();
	}
	
	@Override
    public ClosestLineSelectionMode getClosestLineSelectionMode() {
        return selectionMode;
    }
	
	@Override
	public void applyLineCorrection(double offset) {

		this.innerCalculator.setOffset(offset);		
	}
	
	@Override
	public void setBoundary(List<Point2D> points)
	{

        // A null boundary leaves both calculators unchanged.
        if (points == null) return;

        this.innerCalculator.setPolygon(points);
        this.parallelCalculator.setPolygon(points);

        FileLog.i("NABCWSGH", "boundary points size: " + points.size());
	}
	
	@Override
	public void setReferenceLine(List<ReferencePoint> points, Point2D closestPoint)
	{
        // Reference points become one curve in list order, used only by the inner calculator.
        Curve2D curve = new Curve2D();

        for (ReferencePoint referencePoint : points)
        {
            curve.addPoint(referencePoint.point);
        }

        this.innerCalculator.setCurve(curve);
	        
        FileLog.i("NABCWSGH", "reference line points size: " + points.size());
	}
	
	@Override
    public void setClosestLineSelectionMode(ClosestLineSelectionMode mode)
    {
        this.selectionMode = mode;

        NavigationVariablesSingleton.getInstance().setSelectionMode(mode);

        // Only headland mode keeps the parallel calculator active; leaving it while navigation has
        // started also sends a guidance reset.
        if (mode == ClosestLineSelectionMode.HeadlandLine)
        {
            this.parallelCalculator.setActive(true);
        }
        else
        {
            this.parallelCalculator.setActive(false);
            if (state == NavigationState.NAVIGATION_STARTED) listener.onGuidanceReset();
        }
    }
	
	@Override
	public void setDirection(Boolean positive, Vector2D direction)
    {
		super.setDirection(positive, direction);
		
		// Either argument may be null, which skips only the calculator that uses it.
		if (positive != null)
		{
			this.innerCalculator.setPositiveSide(positive);
		}

		if (direction != null)
		{
			this.parallelCalculator.setDirection(direction);
		}
    }
	
	@Override
    public void setManualStepping(boolean value)
    {

        this.paused = value;

        // The inner calculator stays frozen while stepping manually.
        this.innerCalculator.setFrozen(this.paused);
        // The same paused flag sets the parallel calculator's reversed mode.
        this.parallelCalculator.setReversed(this.paused);
    }
	
	@Override
    public void selectLine(int lineId)
    {
        if (lineId >= 100000 + this.parallelCalculator.getLineCount() || lineId == 99999)
        {
            String message = "Invalid forced line id: " + lineId;

            return;
        }

        this.forcedId = lineId;
        
        if (lineId >= 100000) parallelCalculator.setFrozenLine(lineId);
        else innerCalculator.setFrozenIndex(lineId);
        
    }
	
	@Override
	public void refresh()
	{
        this.lastHeadlandId = 100000;
	}
	
	public final void publishLines()
    {
        if (listener != null)
        {
        	Log.i("NABCWSGH", 
				"lastHeadlandId: " + 
				lastHeadlandId + 
				", lastHeadlandDistance: " + 
				lastHeadlandDistance +
				", lastParallelId: " +
				lastParallelId +  
				", lastParallelDistance: " + 
				lastParallelDistance
			);
        	
            // Distances go out negated; if the selected kind has no line yet, nothing is sent and
            // headlandSelected keeps its value.
            if (selectionMode == ClosestLineSelectionMode.InnerLine && innerLine != null)
            {
                headlandSelected = false;
                listener.onNavigationLineUpdated(innerPoints, position, -lastParallelDistance, lastParallelId, new CurveLine(innerLine));
            }
            else if (selectionMode == ClosestLineSelectionMode.HeadlandLine && headlandLine != null)
            {
                // headlandSelected records which kind was sent last, and onNewHelperCurve filters on
                // it.
                headlandSelected = true;
                listener.onNavigationLineUpdated(headlandPoints, position, -lastHeadlandDistance, lastHeadlandId, new CurveLine(headlandLine));
            }
        }
    }

	public final void resetState() {
		
		
		headlandPoints = new ArrayList<Point2D>();
		innerPoints = new ArrayList<Point2D>();
		// Back to null, so updatePosition stops feeding the inner calculator until a new headland
		// curve arrives.
		currentCurvePoints = null;
		lastHeadlandId = -1000000;
		lastHeadlandDistance = 1000000;
		lastParallelDistance = 1000000;
	    maxHeadlandId = -1000000;
	    lastParallelId = 0;

		// The old calculators are replaced, so settings passed to them through this class must be
		// given again.
		parallelCalculator = new ParallelLineCalculator(this, workingWidth, sectionIndex);
		innerCalculator = new InnerCalculator(this, workingWidth, true);		
	}	
}
