package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Converts pressure values between the base unit and the listed units
 */
public class PressureUnitConverter extends UnitList {

    /**
     * Item ids must equal the case values used by the conversion methods.
     */
    public PressureUnitConverter(Context context) {
        super(context);

        entries.add(new DistanceUnitEntry(
                0,
                context.getResources().getString(R.string.piUnit),
                context.getResources().getString(R.string.piUnitFull)
        ));
        entries.add(new DistanceUnitEntry(
                1,
                context.getResources().getString(R.string.psiUnit),
                context.getResources().getString(R.string.psiUnitFull)
        ));
    }

    /**
     * From the base unit to the selected unit
     * @param value value to convert
     * @param selected selected unit
     * @return converted value, or -1 for an unknown unit
     */
    public double toPsi(double value, int selected) {
        // A result of -1 is ambiguous: converting -1 with unit 0 also returns it.
        double result = -1.0;
        switch (selected) {
            case 0:
                // Unit 0 is the base unit, so the value passes unchanged.
                result = value;
                break;
            case 1:
                // To psi
                result = value * 14.503800392150879;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * From the selected unit to the base unit
     * @param value value to convert
     * @param selected selected unit
     * @return converted value, or -1 for an unknown unit
     */
    public double fromPsi(double value, int selected) {
        double result = -1.0;
        switch (selected) {
            case 0:
                result = value;
                break;
            case 1:
                // From psi
                result = value / 14.503800392150879;
                break;
            default:
                break;
        }
        return result;
    }

}
