/*
 * Unit list for volume flow rates. With a non-null context it registers two entries, index 0 and
 * index 1. A null context leaves both out.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.R;

public class VolumeUnitList extends UnitList {

	public VolumeUnitList(Context context) {
		super(context);
		if(context!=null){
			entries.add(new DistanceUnitEntry(0,context.getResources().getString(R.string.volume_rate_unit_l_min),context.getResources().getString(R.string.volume_rate_unit_l_min_short)));
			entries.add(new DistanceUnitEntry(1,context.getResources().getString(R.string.volume_rate_unit_gal_min),context.getResources().getString(R.string.volume_rate_unit_gal_min_short)));
		}
		
	}

	/**
	 * Converts from the index-0 unit to unit from. For example, 10 with from=1 gives about 2.64,
	 * and any unknown index returns -1.0.
	 */
	public double convert(double value, int from) {
		switch(from){
			case 0:
				return value;
			case 1:
				return value*0.26417288184165955;
			default:return -1.0;
		}
		
	}

}
