package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/*
Mértékegység lista modell: a támogatott egységek listája és a köztük lévõ konverzió.
 */

public class UnitListModel extends UnitList{

    public UnitListModel(Context c) {
        super(c);

        // With a null context the list stays empty; ids 0 and 1 match the convertUnit cases.
        if(c != null) {
            entries.add(new DistanceUnitEntry(0, c.getResources().getString(R.string.unit_distance_m), c.getResources().getString(R.string.unit_distance_m_abbrev)));
            entries.add(new DistanceUnitEntry(1, c.getResources().getString(R.string.unit_distance_liter), c.getResources().getString(R.string.unit_distance_liter_abbrev)));
        }

    }

    /*
    Az érték átváltása a megadott egységre; nem támogatott egység esetén -1.
     */
    public double convertUnit(double value, int unitType){
        switch(unitType){
            case 1:{
                // Fixed factor: an input of 2.0 gives about 16.69.
                return value *= 8.345404624938965;
            }

            case 0:{
                return value;
            }

            // Any unit type other than 0 or 1 returns -1.
            default:{
                //not supported
                return -1;
            }

        }
    }

}
