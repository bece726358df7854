/*
 * Builds a placeholder GpsFix from fixed constants (a fixed id, "-" labels, 0.0 and 50.00 values,
 * false) and an empty location list.
 */
package hu.ralnovik.boundary;

import android.location.Location;

import java.util.ArrayList;

import unnamed.GpsFix;

public class BoundaryItemDefault {
	
	
	public static GpsFix getDefaultBoundary(){
		ArrayList<Location> loc = new ArrayList<Location>();
		Location x = new Location("");
		x.setLatitude(50);
		x.setLongitude(50);
		
		GpsFix b =  new GpsFix("00000000-0000-0000-8000-000000000000", "-", 0.0, 0.0, 50.00, 50.00, false, loc, "-");
		return b;
	}

}
