/*
 * Holds an obstacle's geometry and attributes as a job list entry: its outline points, a derived
 * offset outline, size, type and associated job ids. updateOffsetPoints rebuilds offsetPoints from
 * points and offsetDistance through meter coordinates, so callers must rerun it after changing
 * either. Types are stored as fixed database keys and are mapped by index to localized labels.
 */
package hu.ralnovik.database;

import android.location.Location;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.navigation.PolygonAndCurveClipper;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.JobListItem;

public class ObstacleItem extends JobListItem
{
    /**
     * Starts null until setJobIds is called.
     */
    public List<Long> jobIds;

    public double width = 0;
    public double height = 0;
    public List<Location> points = new ArrayList<>();
    /**
     * Derived from points; the setters do not refresh it.
     */
    public List<Location> offsetPoints = new ArrayList<>();
    public double offsetDistance = 0;
    public String type;
    public Long customId;


    public void setPoints(List<Location> points)
    {
        this.points = points;
    }
    public void setOffsetPoints(List<Location> offsetPoints)
    {
        this.offsetPoints = offsetPoints;
    }
    public void setOffsetDistance(double offsetDistance)
    {
        this.offsetDistance = offsetDistance;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the position of the type within getObstacleTypesToDB, or -1 when it is unknown. Type
     * must be non-null, because hasKnownType calls equals on it. For "WELL" it returns 3.
     */
    public int getTypeIndex()
    {
        if (hasKnownType())
        {
            for (int i = 0; i < getObstacleTypesToDB().length; i++)
            {
                if (getType().equals(getObstacleTypesToDB()[i]))
                {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public void updateOffsetPoints()
    {
        offsetPoints = new ArrayList<Location>();
        List<Point2D> meterPoints = new ArrayList<Point2D>();
        for (int i = 0; i < points.size(); i++)
        {
            // Each Location goes through the shared MeterCoordinateSystemCalculator singleton so
            // that offsetting works in meters; results are converted back with pointToLocation.
            meterPoints.add(MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(points.get(i).getLatitude(), points.get(i).getLongitude()));
        }

        // A single point is copied back unchanged, with no offset applied. An empty points list
        // leaves offsetPoints empty.
        if (meterPoints.size() == 1)
        {
            Location pointToAdd = MeterCoordinateSystemCalculator.getInstance().pointToLocation(meterPoints.get(0));
            offsetPoints.add(pointToAdd);
        }
        else if (meterPoints.size() == 2)
        {
            // A two-point line gets two more points from clipBox.parallel(5e-11), so getParallelPolygon
            // receives four points instead of two.
            Line2D clipBox = new Line2D(meterPoints.get(0).x(), meterPoints.get(0).y(), meterPoints.get(1).x(), meterPoints.get(1).y());
            Line2D scaledClipBox = clipBox.parallel(5e-11);
            meterPoints.add(scaledClipBox.p1);
            meterPoints.add(scaledClipBox.p2);
        }
        // This branch runs for two or more input points; in the two-point case the list has
        // already grown to four by this line.
        if (meterPoints.size() >= 2)
        {
            // The clipper receives the meter points, offsetDistance, true and 0.2; the returned
            // polygon replaces offsetPoints entirely.
            List<Point2D> parallelPoints = PolygonAndCurveClipper.getParallelPolygon(meterPoints, this.offsetDistance, true, 0.2);

            offsetPoints = new ArrayList<Location>();
            for (int i = 0; i < parallelPoints.size(); i++)
            {
                Location pointToAdd = MeterCoordinateSystemCalculator.getInstance().pointToLocation(parallelPoints.get(i));
                offsetPoints.add(pointToAdd);
            }
        }
    }

    /**
     * Obstacles made by the no-argument constructor start disabled, and their jobIds and type stay
     * null.
     */
    public ObstacleItem()
    {
        this.enabled = false;
    }
    
    public ObstacleItem(String name, double offsetDistance, String type, double height, double width, boolean enabled)
    {
        this.name = name;
        this.width = width;
        this.height = height;
        this.enabled = enabled;
        this.type = type;
        this.offsetDistance = offsetDistance;
    }

    public List<Long> getJobIds() {
        return jobIds;
    }

    public Long getEffectiveId()
    {
        // A customId that is null, zero or negative falls back to the inherited id. For example,
        // customId 0 returns id, while customId 7 returns 7.
        if (customId != null && customId >= 1)
        {
            return customId;
        }
        else
        {
            return id;
        }
    }

    public double getHeight()
    {
        return height;
    }

    public double getWidth()
    {
        return width;
    }
    
    public List<Location> getPoints()
    {
        return points;
    }
    
    public List<Location> getOffsetPoints()
    {
        return offsetPoints;
    }
    
    public static String[] getObstacleTypesText()
    {
        // Labels are read from the application context on each call. They must stay in the same
        // order as getObstacleTypesToDB, since index i in one array matches index i in the other.
        String[] obstacleTypes = 
            {
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_pylon),
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_tree),
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_bush),
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_well),
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_cavity),
                BaseApplication.getAppContext().getResources().getString(R.string.obstacle_type_other)
            };
            return obstacleTypes;
    }

    public static String[] getObstacleTypesToDB()
    {
        // These are the keys stored in type; each call builds a new array.
        String[] obstacleTypes =
        {
                "PYLON",
                "TREE",
                "BUSH",
                "WELL",
                "CAVITY",
                "OTHER"
        };
        return obstacleTypes;
    }
    
    /**
     * Maps a database key to its label by the shared index. Unmatched or null input is returned as
     * is.
     */
    public String translateType(final String str)
    {
        for (int i = 0; i < getObstacleTypesToDB().length; i++)
        {
            if (getObstacleTypesToDB()[i].equals(str))
            {
                return getObstacleTypesText()[i];
            }
        }
        return str;
    }
    
    public double getOffsetDistance()
    {
        return offsetDistance;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    /**
     * Requires a non-null type; matching is exact and case-sensitive.
     */
    public boolean hasKnownType()
    {
        for (int i = 0; i < getObstacleTypesToDB().length; i++)
        {
            if (getType().equals(getObstacleTypesToDB()[i]))
            {
                return true;
            }
        }
        return false;
    }

    public void setJobIds(List<Long> jobIdList)
    {
        jobIds = jobIdList;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
