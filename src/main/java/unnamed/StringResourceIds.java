/*
 * Exposes the resource ids of the four option strings as int constants in one place.
 */
package unnamed;

import hu.ralnovik.R;

public final class StringResourceIds
{
    public final static int firstStringId = R.string.option_1;
    public final static int secondStringId = R.string.option_2;
    public final static int thirdStringId = R.string.option_3;
    public final static int fourthStringId = R.string.option_4;
}
