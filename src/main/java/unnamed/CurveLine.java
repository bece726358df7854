/*
 * Holds one line section as two parcelable points, so it can travel in a Parcel. Both points are
 * written start first and read back in that order, and the Line2D is rebuilt from them on each
 * request.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import math.geom2d.line.Line2D;

/**
 * A line section of a navigation curve, from startPoint to endPoint in the meter coordinate
 * system, that can be sent in an Intent.
 */
public class CurveLine implements Parcelable {
    public ParcelablePoint startPoint;
    public ParcelablePoint endPoint;

    /**
     * Copies both end points into parcelable form, so the section no longer depends on the Line2D
     * it came from.
     */
    public CurveLine(Line2D line) {
        startPoint = new ParcelablePoint(line.p1);
        endPoint = new ParcelablePoint(line.p2);
    }

    public CurveLine(Parcel in) {
        // Reading must follow the write order in writeToParcel, start point then end point, or the
        // points swap.
        startPoint = new ParcelablePoint(in);
        endPoint = new ParcelablePoint(in);
    }

    public Line2D getLine() {
        return new Line2D(startPoint.toPoint2D(), endPoint.toPoint2D());
    }

    /**
     * Gives the same straight line as getLine; no curve data is kept.
     */
    public Line2D getCurve() {
        return getLine();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        startPoint.writeToParcel(dest, flags);
        endPoint.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<CurveLine> CREATOR = new Parcelable.Creator<CurveLine>() {
        public CurveLine createFromParcel(Parcel in) {
            return new CurveLine(in);
        }

        public CurveLine[] newArray(int size) {
            return new CurveLine[size];
        }
    };
}
