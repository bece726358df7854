/*
 * Lists device variants, each with a numeric code, a string resource for its label and a database
 * name. getValues picks the subset offered for the current app version, and getNames labels that
 * subset in the same order.
 */
package hu.ralnovik.espwifi;

import android.content.Context;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public enum BSCVariants {
    VISUAL(0, R.string.bsc_variant_visual, ""),
    BSC(1, R.string.bsc_variant_bsc, "BSC"),
    BSC_PLUS(2, R.string.bsc_variant_bsc_plus, "BSC_Plus"),
    BSC_PRESS(3, R.string.bsc_variant_bsc_pressure, "BSC_Pres"),
    BSC_FLOW(4, R.string.bsc_variant_bsc_flow, "BSC_Flow"),
    PROSOLUS(5, R.string.bsc_variant_prosolus, "Prosolus"),
    FLUXX(6, R.string.bsc_variant_fluxx, "FLUXX");

    public int code;
    public int textResourceId;
    public String dbName;

    BSCVariants(int code, int textResourceId, String dbName)
    {
        this.code = code;
        this.textResourceId = textResourceId;
        this.dbName = dbName;
    }

    /**
     * Searches linearly over all constants, including ones that getValues hides. An unknown code
     * returns null.
     */
    public static BSCVariants getByCode(int code)
    {
        for (BSCVariants variant : BSCVariants.values())
        {
            if (variant.getCode() == code)
            {
                return variant;
            }
        }
        return null;
    }

    public static String[] getNames(Context ctx)
    {
        // Names follow getValues order, so an index into this array must be mapped through
        // getValues and not used as a code.
        BSCVariants[] values = getValues();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            names[i] = ctx.getString(values[i].getTextResourceId());
        }
        return names;
    }

    public static BSCVariants[] getValues()
    {
        BSCVariants[] values;

        // Reads the version from the user settings singleton on each call. The PROSOLUS version
        // offers only VISUAL and PROSOLUS; every other version gets the six remaining constants.
        switch (UserSettingsSingleton.getInstance().getVersion())
        {
            case PROSOLUS:
                values = new BSCVariants[] { VISUAL, PROSOLUS };
                break;

            default:
                values = new BSCVariants[] { VISUAL, BSC, BSC_PLUS, BSC_PRESS, BSC_FLOW, FLUXX };
                break;
        }

        return values;
    }

    public int getCode()
    {
        return code;
    }

    public int getTextResourceId()
    {
        return textResourceId;
    }

    public String getDbName()
    {
        return dbName;
    }
}
