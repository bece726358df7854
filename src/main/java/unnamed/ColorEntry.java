package unnamed;

import android.graphics.Color;

/**
 * A named palette colour: its index, the ARGB colour, its red, green and blue parts and its 6-bit
 * colour index.
 */
public class ColorEntry {
    public int index;
    public String name;
    public int color;
    public int red;
    public int green;
    public int blue;
    public int colorIndex6bit;

    public ColorEntry(int index, String name, int color, int red, int green, int blue, int colorIndex6bit) {
        this.index = index;
        this.name = name;
        this.color = color;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.colorIndex6bit = colorIndex6bit;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * The alpha of the colour, from 0.0 to 1.0.
     */
    public double getOpacity() {
        return Color.alpha(color) / 255.0;
    }
}
