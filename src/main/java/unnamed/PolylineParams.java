/*
 * Mutable parameters for drawing a polyline: point list, width, color, z-index, visible, geodesic
 * and clickable flags, start and end caps, joint type and pattern list. An instance is built
 * either empty with defaults or from every field at once, then adjusted through chaining setters
 * and addAll. writeToParcel flattens it into a SafeParcel object with field ids 2 to 12, and
 * CREATOR supplies the reading side.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public final class PolylineParams extends AbstractParcelable
{
	public static final Parcelable.Creator<PolylineParams> CREATOR = new PolylineOptionsCreator();
	/**
	 * The reference is final, yet addAll appends to this list, and the full constructor stores the
	 * caller's list object here as given.
	 */
	public final List<LatLng> points;
	public float width = 10.0F;
	public int color;
	public float zIndex = 0.0F;
	public boolean visible;
	public boolean geodesic;
	public boolean clickable;
	public LineCap startCap;
	public LineCap endCap;
	public int jointType;
	public List<PatternItem> pattern;

	/**
	 * Defaults are width 10, zIndex 0, visible, neither geodesic nor clickable, butt caps on both
	 * ends, joint type 0, no pattern and an empty point list.
	 */
	public PolylineParams()
	{
		this.color = -16777216;
		this.visible = true;
		this.geodesic = false;
		this.clickable = false;
		this.startCap = new ButtLineCap();
		this.endCap = new ButtLineCap();
		this.jointType = 0;
		this.pattern = null;
		this.points = new ArrayList();
	}


	/**
	 * Defaults are assigned first and then overwritten by the arguments. Only a null startCap or
	 * endCap falls back to ButtLineCap; points and pattern are stored exactly as passed, null
	 * included.
	 */
	public PolylineParams(final List<LatLng> points, final float width, final int color, final float zIndex, final boolean visible, final boolean geodesic, final boolean clickable, final LineCap startCap, final LineCap endCap, final int jointType, final List<PatternItem> pattern)
	{
		this.color = -16777216;
		this.visible = true;
		this.geodesic = false;
		this.clickable = false;
		this.startCap = new ButtLineCap();
		this.endCap = new ButtLineCap();

		this.points = points;
		this.width = width;
		this.color = color;
		this.zIndex = zIndex;
		this.visible = visible;
		this.geodesic = geodesic;
		this.clickable = clickable;
		if (startCap != null) {
			this.startCap = startCap;
		}

		if (endCap != null) {
			this.endCap = endCap;
		}

		this.jointType = jointType;
		this.pattern = pattern;
	}


	public List<PatternItem> getPattern() {
		return this.pattern;
	}


	public List<LatLng> getPoints() {
		return this.points;
	}


	public LineCap getStartCap() {
		return this.startCap;
	}


	public float getWidth() {
		return this.width;
	}


	public float getZIndex() {
		return this.zIndex;
	}


	public boolean isClickable() {
		return this.clickable;
	}


	public boolean isGeodesic() {
		return this.geodesic;
	}


	public boolean isVisible() {
		return this.visible;
	}


	/**
	 * Setters and addAll return this so calls can be chained.
	 */
	public PolylineParams setWidth(final float width) {
		this.width = width;
		return this;
	}


	public PolylineParams addAll(final Iterable<LatLng> points) {
		// A null iterable fails here with this message. Otherwise each element, null ones
		// included, is appended after the existing points in iteration order.
		Preconditions.checkNotNull(points, "points must not be null.");
		for (LatLng point : points) {
			this.points.add(point);
		}

		return this;
	}


	public PolylineParams setColor(final int color) {
		this.color = color;
		return this;
	}


	public int getColor() {
		return this.color;
	}


	public LineCap getEndCap() {
		return this.endCap;
	}


	public int getJointType() {
		return this.jointType;
	}


	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Ids run from 2 to 12 in the order the fields are declared, with none for id 1; the
		// reading side has to use the same ids and types.
		int header = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeTypedList(dest, 2, this.getPoints(), false);
		SafeParcelWriter.writeFloat(dest, 3, this.getWidth());
		SafeParcelWriter.writeInt(dest, 4, this.getColor());
		SafeParcelWriter.writeFloat(dest, 5, this.getZIndex());
		SafeParcelWriter.writeBoolean(dest, 6, this.isVisible());
		SafeParcelWriter.writeBoolean(dest, 7, this.isGeodesic());
		SafeParcelWriter.writeBoolean(dest, 8, this.isClickable());
		SafeParcelWriter.writeParcelable(dest, 9, this.getStartCap(), flags, false);
		SafeParcelWriter.writeParcelable(dest, 10, this.getEndCap(), flags, false);
		SafeParcelWriter.writeInt(dest, 11, this.getJointType());
		SafeParcelWriter.writeTypedList(dest, 12, this.getPattern(), false);
		SafeParcelWriter.finishObjectHeader(dest, header);
	}
}
