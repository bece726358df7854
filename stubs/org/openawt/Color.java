// Stand-in for the openawt library (org.openawt.Color), which no registry serves.
// Written from the project's callers: only the members they use.
package org.openawt;

public class Color {

    // Used as the first and last colour of a blend through yellow (ShapeLoader.calculateColor).
    public static final Color GREEN = new Color(0, 255, 0);
    public static final Color RED = new Color(255, 0, 0);

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    public Color(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public Color(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** Parses "#RRGGBB". */
    public static Color parse(String text) {
        int rgb = Integer.parseInt(text.substring(1), 16);
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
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

    /** "#AARRGGBB", as android.graphics.Color.parseColor reads it. */
    public String getHexColor() {
        return String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
    }
}
