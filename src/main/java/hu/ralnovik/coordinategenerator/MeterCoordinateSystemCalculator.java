/*
 * Maps latitude and longitude to a local plane in metres anchored at an origin Location, with X
 * along latitude and Y along longitude, and maps back again. The origin is set by setNewLocation,
 * updateFromLocation or, lazily, locationToMeterPoint. Each setting recomputes both
 * degrees-per-metre factors from the measured length of one degree. offsetX and offsetY shift
 * every point converted into metres. pendingX and pendingY are only added to the broadcast
 * corrected position until commitPendingOffsets folds them in.
 */
package hu.ralnovik.coordinategenerator;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;

import java.util.Random;

import math.geom2d.Point2D;

import unnamed.ParcelablePoint;

public class MeterCoordinateSystemCalculator
{
	public Location origin;
	public ParcelablePoint currentPosition;
	/**
	 * Degrees of latitude per metre at the origin, the reciprocal of one degree's length; it is
	 * recomputed whenever an origin is set.
	 */
	public double xDegreesPerMeter;
	public double yDegreesPerMeter;
	/**
	 * Stays null until setCorrectedPosition gets a non-null point; while it is null, setPendingX
	 * and setPendingY do nothing.
	 */
	public Point2D correctedPosition = null;
	public double offsetX = 0;
	public double offsetY = 0;
	public double pendingX = 0;
	public double pendingY = 0;
	
	public static MeterCoordinateSystemCalculator instance = null;

	public MeterCoordinateSystemCalculator(){
		currentPosition = new ParcelablePoint(0.0f, 0.0f);
		new Random(3L).nextInt();
		Log.i("MeterCSC", "constructor called...");
	}
	
	/**
	 * Created on first use. After release, the next call builds a fresh instance with no origin
	 * and zero offsets.
	 */
	public static MeterCoordinateSystemCalculator getInstance(){
		if(instance == null){
			instance = new MeterCoordinateSystemCalculator();
		}
		return instance;
	}
	
	/**
	 * Needs origin to be set. Shifts a copy of the origin one degree along the axis, measures the
	 * distance and stores its reciprocal: if one degree of latitude measures 111000 m,
	 * xDegreesPerMeter becomes about 9.0e-6. Each call sets only its own axis, so callers run it
	 * for both X and Y.
	 */
	public final void calculateDegreeFactors(Axis axis){
		
		Location shiftedOrigin = new Location("shifted");
		shiftedOrigin.setLatitude(origin.getLatitude());
		shiftedOrigin.setLongitude(origin.getLongitude());
		shiftedOrigin.setAltitude(origin.getAltitude());
		
		double xOneDegreeInMeter = 0;
		double yOneDegreeInMeter = 0;

		switch (axis) {
		case X:
			shiftedOrigin.setLatitude(origin.getLatitude()+1);
			xOneDegreeInMeter = CoordinateDistanceCalculator.distanceBetween(shiftedOrigin, origin);
			xDegreesPerMeter = 1.0/xOneDegreeInMeter;
			break;
		case Y:
			shiftedOrigin.setLongitude(origin.getLongitude()+1);
			yOneDegreeInMeter = CoordinateDistanceCalculator.distanceBetween(shiftedOrigin, origin);
			yDegreesPerMeter = 1.0/yOneDegreeInMeter;
			break;
		default:
			break;
		}
		Log.i("MeterCSC", "calculateDegreeMeterTranfomationFactor, xOneMeterInDegree: "+ xDegreesPerMeter + ", yOneMeterInDegree:" + yDegreesPerMeter);
	}
	
	/**
	 * Folding pending into the offsets makes later metre conversions carry the correction. Zeroing
	 * them keeps the correction from being added twice to the broadcast point.
	 */
	public void commitPendingOffsets(){
		offsetX += pendingX;
		offsetY += pendingY;
        pendingX = 0.0;
        pendingY = 0.0;
	}

	/**
	 * Holders of the old instance keep an object whose origin and currentPosition are null.
	 */
	public void release(){
		origin = null;
		currentPosition = null;
		instance = null;
	}
	
	/**
	 * Converts a coordinate difference in degrees to meters along the given axis.
	 * @param coordinate The coordinate difference in degrees
	 * @param axis The axis whose degree-per-meter factor is used
	 * @return The converted value in meters, or 0 for an unknown axis
	 */
	public double metersToDegrees(double coordinate, Axis axis){
		// Dividing the degree difference by degrees per metre yields metres: 0.0009 / 9.0e-6 = 100
		// m.
		switch (axis) {
		case X:
			return coordinate/xDegreesPerMeter;
		case Y:
			return coordinate/yDegreesPerMeter;
		default:
			return 0.0f;
		}
	}
	
	public Location meterToLocation(ParcelablePoint coordinate){
		return pointToLocation(coordinate.toPoint2D());
	}
	
	public Location pointToLocation(Point2D coordinate){
		Location location = new Location("location");
		if(coordinate == null || origin == null){
			return null;
		}
		// Multiplies back to degrees without removing offsetX or offsetY: x = 100 m at 9.0e-6 adds
		// 0.0009 degrees of latitude. Altitude is copied from the origin.
		location.setLatitude(origin.getLatitude() + coordinate.x() * xDegreesPerMeter);
		location.setLongitude(origin.getLongitude() + coordinate.y() * yDegreesPerMeter);
		location.setAltitude(origin.getAltitude());
		return location;
	}
	
	public Point2D locationToMeterPoint(double latitude, double longitude){
		if(origin == null){
			// With no origin, the first converted location becomes the origin, so that call
			// returns (offsetX, offsetY). The result is null only when the validator rejects the
			// location.
			setNewLocation(new Point2D(latitude, longitude), false);
			if(origin == null){
				return null;
			}
		}
		double x = metersToDegrees(latitude - origin.getLatitude(), Axis.X);
		double y = metersToDegrees(longitude - origin.getLongitude(), Axis.Y);
		return new Point2D(x+offsetX, y+offsetY);
	}
	
	public ParcelablePoint getCurrentPosition(){
		return currentPosition;
	}
	
	public Location getOriginLocation(){
		return origin;
	}

	public final void publishCorrectedPosition(Context context)
	{
		FileLog.i("MeterCSC", "NEW_CORRECTED_POSITION_UPDATE, publishCorrectedPosition ");
		Intent intent = IntentFilters.NEW_CORRECTED_POSITION_UPDATE.createIntent();
		// Pending values are added here rather than stored in correctedPosition, and the point
		// goes out as a local broadcast under the COORDINATE_IN_METER extra. Needs
		// correctedPosition to be non-null.
		ParcelablePoint p = new ParcelablePoint(correctedPosition.x() + pendingX, correctedPosition.y() + pendingY);
		intent.putExtra("COORDINATE_IN_METER", p);
		// send broadcast
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
	}
	
	/**
	 * Updates the current position based on the new Location values.
	 * The origin is only set if there is none yet.
	 */
	public void updateFromLocation(Location newLocation) {
		if ( ! CoordinateValidator.isRealLocation(newLocation) ) return;
		if(origin != null){
			double x = metersToDegrees(newLocation.getLatitude() - origin.getLatitude(), Axis.X);
			double y = metersToDegrees(newLocation.getLongitude() - origin.getLongitude(), Axis.Y);
			currentPosition.pointX = x+offsetX;
			currentPosition.pointY = y+offsetY;
		} else {
			// The first valid location becomes the origin at altitude 0, and currentPosition is
			// not changed on this call.
			origin = new Location("ORIGO");
			origin.setLatitude(newLocation.getLatitude());
			origin.setLongitude(newLocation.getLongitude());
			origin.setAltitude(0.0f);
			calculateDegreeFactors(Axis.X);
			calculateDegreeFactors(Axis.Y);
		}
	}
	
	/**
	 * Updates the current position, or sets a new origin if there is none yet
	 * or initOffsets is set.
	 * @param newLocation latitude and longitude of the new location
	 * @param initOffsets whether to reinitialise the origin and the current position
	 */
	public void setNewLocation(Point2D newLocation, boolean initOffsets) {

		if ( ! CoordinateValidator.isRealLocation(newLocation.x(), newLocation.y()) ) return ;

		// initOffsets forces a new origin even when one exists. The new origin sits at zero
		// metres, so the position becomes just the offsets.
		if (origin == null || initOffsets){

			Log.i("MeterCSC", "setNewLocation and reinit");
			origin = new Location("ORIGO");
			origin.setLatitude(newLocation.x());
			origin.setLongitude(newLocation.y());
			origin.setAltitude(0.0f);
			if(initOffsets)
			{
				currentPosition.pointX = offsetX;
				currentPosition.pointY = offsetY;
			}
			calculateDegreeFactors(Axis.X);
			calculateDegreeFactors(Axis.Y);
		} else {
			double x = metersToDegrees(newLocation.x() - origin.getLatitude(), Axis.X);
			double y = metersToDegrees(newLocation.y() - origin.getLongitude(), Axis.Y);
			currentPosition.pointX = x+offsetX;
			currentPosition.pointY = y+offsetY;
		}
	}

	/**
	 * A null point is ignored, and the previous corrected position stays.
	 */
	public void setCorrectedPosition(ParcelablePoint point, Context context) {
		
		if(point != null)
		{
			correctedPosition = point.toPoint2D();	
		}
	}

    /**
     * Replaces rather than adds to the pending value and broadcasts at once; the value is dropped
     * while correctedPosition is null.
     */
    public void setPendingY(double py, Context context) {
        if(correctedPosition != null)
        {
            pendingY = py;
            publishCorrectedPosition(context);
        }
    }

    public void setPendingX(double px, Context context) {
        if(correctedPosition != null)
        {
            pendingX = px;
            publishCorrectedPosition(context);
        }
    }
}
