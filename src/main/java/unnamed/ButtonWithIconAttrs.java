package unnamed;

import hu.ralnovik.R;

/**
 * The styleable of the buttons with an icon: index 0 is the icon, index 1 the caption.
 */
public class ButtonWithIconAttrs {
    public static final int[] ATTRS = R.styleable.attrs;
}
