/*
 * Base for keyframes whose subclasses report attribute names and fill splines; both ids start at
 * UNSET (-1), and an optional regex is checked by matches.
 */
package unnamed;

import androidx.constraintlayout.motion.widget.SplineSet;
import androidx.constraintlayout.widget.ConstraintAttribute;

import java.util.HashMap;
import java.util.HashSet;

public abstract class KeyFrame {
    public static int UNSET = -1;
    public HashMap<String, ConstraintAttribute> customAttributes;
    public int primaryId = UNSET;
    public int secondaryId = UNSET;
    public String matchPattern = null;

    public abstract void applyNames(HashSet<String> tmpValue);

    public abstract void applySplines(HashMap<String, SplineSet> splines);

    public void applyIntValues(HashMap<String, Integer> tmpValue) {
    }

    public boolean matches(String pattern) {
        // Tests the argument against the stored regex over the whole string: with "btn.*",
        // "btn_ok" matches and "my_btn" does not; either value being null gives false.
        return this.matchPattern != null && pattern != null && pattern.matches(this.matchPattern);
    }
}
