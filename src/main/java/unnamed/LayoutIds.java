/*
 * Gives three layout resource ids constant names for use in other code.
 */
package unnamed;

import hu.ralnovik.R;

public final class LayoutIds {
	public static final int LAYOUT_PRIMARY = R.layout.layout_0d00ae;	
	public static final int LAYOUT_SECONDARY = R.layout.layout_0d00af;	
	public static final int LAYOUT_TERTIARY = R.layout.layout_0d00b6;	
}
