/*
 * Maps each 6-bit color code to three channel levels, each level being one of 0x00, 0x55, 0xAA or
 * 0xFF. The table holds 64 Quadruple entries. Each code from 0x00 to 0x3F appears exactly once,
 * and so does each of the 64 level combinations, so the mapping can be read in either direction.
 * Callers read the public entries list directly.
 */
package hu.ralnovik.colorindex;

import java.util.ArrayList;
import java.util.List;

import unnamed.Quadruple;

public class ColorIndex6bitHandler {
    /**
     * Set on first use by getInstance, but the public constructor can still build separate copies
     * of the table.
     */
    public static ColorIndex6bitHandler instance;

    /**
     * Each Quadruple holds the code first and then the three levels. List order is not code order:
     * entries.get(0) holds code 0x38, not 0x00, so a code must be searched for rather than used as
     * a position.
     */
    public List<Quadruple<Integer, Integer, Integer, Integer>> entries;

    public static ColorIndex6bitHandler getInstance() {
        if (instance == null) {
            instance = new ColorIndex6bitHandler();
        }

        return instance;
    }

    // 6-bit color index followed by its three channel levels (0x00, 0x55, 0xAA, 0xFF)
    public ColorIndex6bitHandler() {
        // In decimal the four levels are 0, 85, 170 and 255, evenly spaced 85 apart.
        entries = new ArrayList<>();

        // Rows come in groups of four that share the first two levels and step the third level
        // through all four values, in either rising or falling order.
        entries.add(new Quadruple<>(0x38, 0, 0, 0x00));
        entries.add(new Quadruple<>(0x30, 0, 0, 0x55));
        entries.add(new Quadruple<>(0x28, 0, 0, 0xAA));
        entries.add(new Quadruple<>(0x20, 0, 0, 0xFF));

        entries.add(new Quadruple<>(0x00, 0, 0x55, 0xFF));
        entries.add(new Quadruple<>(0x08, 0, 0x55, 0xAA));
        entries.add(new Quadruple<>(0x10, 0, 0x55, 0x55));
        entries.add(new Quadruple<>(0x18, 0, 0x55, 0x00));

        entries.add(new Quadruple<>(0x39, 0, 0xAA, 0x00));
        entries.add(new Quadruple<>(0x31, 0, 0xAA, 0x55));
        entries.add(new Quadruple<>(0x29, 0, 0xAA, 0xAA));
        entries.add(new Quadruple<>(0x21, 0, 0xAA, 0xFF));

        entries.add(new Quadruple<>(0x01, 0, 0xFF, 0xFF));
        entries.add(new Quadruple<>(0x09, 0, 0xFF, 0xAA));
        entries.add(new Quadruple<>(0x11, 0, 0xFF, 0x55));
        entries.add(new Quadruple<>(0x19, 0, 0xFF, 0x00));

        // Groups are not in level order: for example, the 0x55,0xAA group comes before the
        // 0x55,0x55 group.
        entries.add(new Quadruple<>(0x3B, 0x55, 0xAA, 0x00));
        entries.add(new Quadruple<>(0x33, 0x55, 0xAA, 0x55));
        entries.add(new Quadruple<>(0x2B, 0x55, 0xAA, 0xAA));
        entries.add(new Quadruple<>(0x23, 0x55, 0xAA, 0xFF));

        entries.add(new Quadruple<>(0x03, 0x55, 0xFF, 0xFF));
        entries.add(new Quadruple<>(0x0B, 0x55, 0xFF, 0xAA));
        entries.add(new Quadruple<>(0x13, 0x55, 0xFF, 0x55));
        entries.add(new Quadruple<>(0x1B, 0x55, 0xFF, 0x00));

        entries.add(new Quadruple<>(0x1D, 0xAA, 0xFF, 0x00));
        entries.add(new Quadruple<>(0x15, 0xAA, 0xFF, 0x55));
        entries.add(new Quadruple<>(0x0D, 0xAA, 0xFF, 0xAA));
        entries.add(new Quadruple<>(0x05, 0xAA, 0xFF, 0xFF));

        entries.add(new Quadruple<>(0x25, 0xAA, 0xAA, 0xFF));
        entries.add(new Quadruple<>(0x2D, 0xAA, 0xAA, 0xAA));
        entries.add(new Quadruple<>(0x35, 0xAA, 0xAA, 0x55));
        entries.add(new Quadruple<>(0x3D, 0xAA, 0xAA, 0x00));

        entries.add(new Quadruple<>(0x1A, 0x55, 0x55, 0x00));
        entries.add(new Quadruple<>(0x12, 0x55, 0x55, 0x55));
        entries.add(new Quadruple<>(0x0A, 0x55, 0x55, 0xAA));
        entries.add(new Quadruple<>(0x02, 0x55, 0x55, 0xFF));

        entries.add(new Quadruple<>(0x22, 0x55, 0x00, 0xFF));
        entries.add(new Quadruple<>(0x2A, 0x55, 0x00, 0xAA));
        entries.add(new Quadruple<>(0x32, 0x55, 0x00, 0x55));
        entries.add(new Quadruple<>(0x3A, 0x55, 0x00, 0x00));

        entries.add(new Quadruple<>(0x1C, 0xAA, 0x55, 0x00));
        entries.add(new Quadruple<>(0x14, 0xAA, 0x55, 0x55));
        entries.add(new Quadruple<>(0x0C, 0xAA, 0x55, 0xAA));
        entries.add(new Quadruple<>(0x04, 0xAA, 0x55, 0xFF));

        entries.add(new Quadruple<>(0x24, 0xAA, 0x00, 0xFF));
        entries.add(new Quadruple<>(0x2C, 0xAA, 0x00, 0xAA));
        entries.add(new Quadruple<>(0x34, 0xAA, 0x00, 0x55));
        entries.add(new Quadruple<>(0x3C, 0xAA, 0x00, 0x00));

        // From here on the first level is 0xFF, and the second level rises 0x00, 0x55, 0xAA, 0xFF
        // across the last four groups.
        entries.add(new Quadruple<>(0x3E, 0xFF, 0x00, 0x00));
        entries.add(new Quadruple<>(0x36, 0xFF, 0x00, 0x55));
        entries.add(new Quadruple<>(0x2E, 0xFF, 0x00, 0xAA));
        entries.add(new Quadruple<>(0x26, 0xFF, 0x00, 0xFF));

        entries.add(new Quadruple<>(0x06, 0xFF, 0x55, 0xFF));
        entries.add(new Quadruple<>(0x0E, 0xFF, 0x55, 0xAA));
        entries.add(new Quadruple<>(0x16, 0xFF, 0x55, 0x55));
        entries.add(new Quadruple<>(0x1E, 0xFF, 0x55, 0x00));

        entries.add(new Quadruple<>(0x3F, 0xFF, 0xAA, 0x00));
        entries.add(new Quadruple<>(0x37, 0xFF, 0xAA, 0x55));
        entries.add(new Quadruple<>(0x2F, 0xFF, 0xAA, 0xAA));
        entries.add(new Quadruple<>(0x27, 0xFF, 0xAA, 0xFF));

        // Code 0x07 gets the top level in all three channels and 0x38 gets the lowest, matching
        // the 7 and 56 that ColorHandler gives its white and black entries.
        entries.add(new Quadruple<>(0x1F, 0xFF, 0xFF, 0x00));
        entries.add(new Quadruple<>(0x17, 0xFF, 0xFF, 0x55));
        entries.add(new Quadruple<>(0x0F, 0xFF, 0xFF, 0xAA));
        entries.add(new Quadruple<>(0x07, 0xFF, 0xFF, 0xFF));
    }
}
