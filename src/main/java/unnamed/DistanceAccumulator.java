/*
 * Adds up the straight-line distance between each pair of consecutive non-null points passed to
 * update; getDistance returns that sum.
 */
package unnamed;

import android.location.Location;

public class DistanceAccumulator implements Calculator {
	public double totalDistance;
	public ParcelablePoint lastLocation;

	@Override
	public double getDistance() {
		return getTotalDistance();
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	@Override
	public void reset() {
		// Only the total is cleared; lastLocation stays, so the next update still adds the step
		// from it.
		totalDistance = 0;
	}

	@Override
	public void update(ParcelablePoint location, Location l) {
		if (location != null && lastLocation != null) {
			double distance = lastLocation.toPoint2D().distance(location.toPoint2D());
			totalDistance += distance;
		}
		// A null location is stored too, so the point after it starts a new run without adding a
		// distance.
		lastLocation = location;
	}

	public double getTotalDistance() {
		return totalDistance;
	}
}
