/*
 * Simple XML Transform between Color and text. read strips square brackets and then tries, in
 * order, a colour name, an "r,g,b" triple, an "r g b" triple and a plain number. Anything else
 * goes to ColorUtils.ColorByDeg. write emits the space-separated form, which read accepts.
 */
package unnamed;

import org.openawt.Color;
import org.simpleframework.xml.transform.Transform;

public class ColorTransform implements Transform<Color> {
    @Override
    public Color read(String value) throws Exception {
        Color c;
        value = value.replace("[", "").replace("]", "");
        // Letters only, such as "red", are looked up by name.
        if (value.matches("\\A[a-zA-Z]+\\z"))
            c = ColorUtils.ColorByname(value);
        else if (value.matches("\\A\\d{1,3},\\d{1,3},\\d{1,3}\\z")) {
            String[] rgb = value.split(",");
            c = Color.rgb(Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
        }
        else if (value.matches("\\A\\d{1,3} \\d{1,3} \\d{1,3}\\z")) {
            String[] rgb = value.split(" ");
            c = Color.rgb(Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
        }
        else if (value.matches("\\A\\d+\\.?\\d*\\z")) {
            value = value.replace(".", "");
            c = ColorUtils.COLORS[Integer.valueOf(value)%ColorUtils.COLORS.length];
        }
        else
            c = ColorUtils.ColorByDeg(value);
        return c;
    }

    @Override
    public String write(Color value) throws Exception {
        int[] b = ColorUtils.getRGBAByColor(value);
        // Writes red, green and blue only; alpha is dropped.
        return b[0] + " " + b[1] + " " + b[2];
    }
}
