/*
 * Carries an x and y pair across Android Parcels and converts to and from geom2d Point2D.
 * writeToParcel writes x then y, and CREATOR rebuilds a point through the Parcel constructor,
 * which reads them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import math.geom2d.Point2D;

public class ParcelablePoint implements Parcelable {
	public double pointX;
	public double pointY;

	public ParcelablePoint() {}

	public ParcelablePoint(double x, double y) {
		pointX = x;
		pointY = y;
	}

	public ParcelablePoint(Point2D point) {
		// A null point leaves both coordinates at 0.
		if (point != null) {
			pointX = point.x();
			pointY = point.y();
		}
	}

	public Point2D toPoint2D() {
		// Each call builds a new Point2D from the current coordinates.
		return new Point2D(pointX, pointY);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(pointX);
		dest.writeDouble(pointY);
	}

	public final void readFromParcel(Parcel source) {
		// The read order must match writeToParcel, x before y, or the coordinates come back
		// swapped.
		pointX = source.readDouble();
		pointY = source.readDouble();
	}

	@Override
	public String toString() {
		return "X: " + pointX + ", Y: " + pointY;
	}

	public static final Parcelable.Creator<ParcelablePoint> CREATOR = new Parcelable.Creator<ParcelablePoint>() {
		public ParcelablePoint createFromParcel(Parcel in) {
			return new ParcelablePoint(in);
		}

		public ParcelablePoint[] newArray(int size) {
			return new ParcelablePoint[size];
		}
	};

    public ParcelablePoint(Parcel p) {
		readFromParcel(p);
	}



}
