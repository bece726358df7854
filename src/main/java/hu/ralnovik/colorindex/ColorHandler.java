/*
 * Holds a fixed palette of ten colors with localized names and answers lookups by index. The
 * constructor reads the names from string resources, and one handler stays cached in the static
 * instance until clearInstance drops it.
 */
package hu.ralnovik.colorindex;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import hu.ralnovik.R;
import unnamed.ColorEntry;

public class ColorHandler {
    public List<ColorEntry> entries;

    public ColorHandler(Context context) {
        entries = new ArrayList<>();

        // index, name, ARGB color, RGB components, 6-bit color index
        entries.add(new ColorEntry(0, context.getResources().getString(R.string.color_invalid), Color.WHITE, 255, 255, 255, 7));
        entries.add(new ColorEntry(1, context.getResources().getString(R.string.color_black), Color.BLACK, 0, 0, 0, 56));
        entries.add(new ColorEntry(2, context.getResources().getString(R.string.color_dark_gray), Color.GRAY, 150, 150, 150, 45));
        entries.add(new ColorEntry(3, context.getResources().getString(R.string.color_green), Color.GREEN, 0, 153, 51, 24));
        entries.add(new ColorEntry(4, context.getResources().getString(R.string.color_blue), Color.BLUE, 51, 0, 204, 32));
        entries.add(new ColorEntry(5, context.getResources().getString(R.string.color_red), Color.RED, 204, 0, 0, 60));
        entries.add(new ColorEntry(6, context.getResources().getString(R.string.color_magenta), 0xFFFFAAAA, 255, 0, 153, 46));
        entries.add(new ColorEntry(7, context.getResources().getString(R.string.color_yellow), Color.YELLOW, 255, 255, 0, 31));
        entries.add(new ColorEntry(8, context.getResources().getString(R.string.color_orange), 0xFFFF6600, 255, 102, 0, 30));
        entries.add(new ColorEntry(9, context.getResources().getString(R.string.color_violet), 0xFF64004E, 100, 0, 78, 50));
    }

    public static ColorHandler instance;

    /**
     * context is used only on the first call, so the names stay as they were resolved then until
     * clearInstance runs.
     */
    public static ColorHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ColorHandler(context);
        }

        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * Only the upper bound is checked, so color_idx must not be negative. getColor(3) returns
     * Color.GREEN, and getColor(10) returns 0, a color with zero alpha.
     */
    public int getColor(int color_idx) {
        if (entries != null && entries.size() > color_idx) {
            return entries.get(color_idx).getColor();
        } else {
            return 0;
        }
    }

    public ColorEntry findById(int color_idx) {
        for (ColorEntry ce : entries) {
            if (ce.getIndex() == color_idx) {
                return ce;
            }
        }

        return null;
    }

    public List<ColorEntry> getEntries() {
        return entries;
    }

    /**
     * Slot idx gets the name of the entry whose index equals idx. An entry whose index falls
     * outside 0 to size-1 is left out, and the slot it would have filled stays null.
     */
    public String[] getNames() {
        String[] s = new String[entries.size()];

        for(int idx = 0; idx < s.length; idx++) {
            for(ColorEntry ce : entries) {
                if (ce.getIndex() == idx) {
                    s[idx] = ce.getName();
                }
            }
        }

        return s;
    }
}
