/*
 * Gives the root view id resource a constant name for other code.
 */
package unnamed;

import hu.ralnovik.R;

public final class SingleLayoutId {
	public static final int LAYOUT_ROOT = R.id.root;	
}
