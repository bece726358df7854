package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * An owner which also hosts an [OnBackPressedDispatcher].
 */
public interface BackPressedHost extends OwnerBase {
	/**
	 * Returns the hosted [OnBackPressedDispatcher].
	 */
	public abstract OnBackPressedDispatcher getOnBackPressedDispatcher();
}
