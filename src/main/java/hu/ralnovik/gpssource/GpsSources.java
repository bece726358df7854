/*
 * Enumerates the location sources a user can pick from, each pairing a stable integer code with a
 * string resource for its display name and a flag for whether it appears in the full selection
 * list. Callers turn a stored code or a displayed name back into a constant with the two lookup
 * methods, and build a picker's entries with getNames, all of which walk values() in declaration
 * order.
 */
package hu.ralnovik.gpssource;

import android.content.Context;

import hu.ralnovik.R;

import java.util.ArrayList;

public enum GpsSources
{
    LOCATION_GYROSCOPE_GPS_SOURCE(0, R.string.gps_source_location_gyroscope, true),
    LOCATION_ARCHIVE_GPS_SOURCE(1, R.string.gps_source_archive, true),
    LOCATION_BLUETOOTH_GPS_SOURCE(2, R.string.gps_source_bl, false),
    LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE(3, R.string.gps_source_novatelagstar_bl, false),
    LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE(4, R.string.gps_source_bl_ralnovik_st1, false),
    LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE(5, R.string.gps_source_bl_ralnovik_dm1, false),
    LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE(6, R.string.gps_source_bl_ralnovik_cm1, false),
    LOCATION_USB_GPS_SOURCE(7, R.string.gps_source_usb, false),
    LOCATION_MANAGER_GPS_SOURCE(8, R.string.gps_source_manager, false),
    LOCATION_WIRILESS_GPS_SOURCE(9, R.string.gps_source_android, false),
    LOCATION_BLE_GPS_SOURCE(10, R.string.gps_source_android, false),
    LOCATION_MG_NODE_GPS_SOURCE(11, R.string.gps_source_mg_node, true),
    LOCATION_MG_PICO_GPS_SOURCE(12, R.string.gps_source_mg_pico, true),
    ;


    /**
     * Codes here equal each constant's declaration position, but lookups compare this field, not
     * ordinal(), so the two may diverge.
     */
    public int code;
    public int nameResId;
    public boolean selectable;

    private GpsSources(int code, int nameResId, boolean selectable)
    {
        this.code = code;
        this.nameResId = nameResId;
        this.selectable = selectable;
    }

    /**
     * Linear scan over all constants; returns null for a code no constant has, e.g. 13 or -1.
     */
    public static GpsSources findByCode(final int code)
    {
        for(GpsSources source: GpsSources.values())
        {
            if(source.getCode() == code)
            {
                return source;
            }
        }

        return null;
    }

    /**
     * Compares the localized text, so the result depends on the device language; wireless and BLE
     * share one resource, so their shared name always resolves to the wireless constant declared
     * first.
     */
    public static GpsSources findByName(final Context context, final String name)
    {
        for(GpsSources source: GpsSources.values())
        {
            if(context.getString(source.getNameResId()).equals(name))
            {
                return source;
            }
        }

        return null;
    }

    /**
     * The short list takes exactly the first two declared constants (gyroscope, archive)
     * regardless of selectable; the full list keeps only selectable ones, currently codes 0, 1, 11
     * and 12.
     */
    public static ArrayList<String> getNames(Context context, boolean onlySmallList)
    {
        GpsSources[] types = GpsSources.values();
        ArrayList<String> typeStrings = new ArrayList<String>();
        if(onlySmallList)
        {
            for(int i = 0; i < 2; i++)
            {
                typeStrings.add(context.getString(types[i].getNameResId()));
            }
        }
        else
        {
            for(int i = 0; i < types.length; i++)
            {
                if(types[i].isSelectable())
                {
                    typeStrings.add(context.getString(types[i].getNameResId()));
                }
            }
        }

        return typeStrings;
    }

    public int getCode()
    {
        return code;
    }

    public String getName(final Context context)
    {
        return context.getString(getNameResId());
    }

    public int getNameResId()
    {
        return nameResId;
    }

    public boolean isSelectable()
    {
        return selectable;
    }
}
