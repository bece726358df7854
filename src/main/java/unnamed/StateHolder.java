/*
 * Abstract state with an expanded flag, a selected index, and saving to and restoring from a
 * Bundle.
 */
package unnamed;

import android.os.Bundle;

public abstract class StateHolder
{

	public abstract boolean isExpanded();

	public abstract int getSelectedIndex();

	public abstract Bundle saveState();

	public abstract void restoreState(Bundle state);
}
