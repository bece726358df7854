/*
 * Builds a transition made of a fade-out, a ChangeBoundsTransition and a fade-in, added in that
 * order with ordering set to 1.
 */
package unnamed;

import androidx.transition.Fade;

public class FadeTransitionSet extends Transition {
    public FadeTransitionSet() {
        addTransitions();
    }

    public final void addTransitions() {
        setOrdering(1);
        addTransition(new Fade(Fade.OUT));
        addTransition(new ChangeBoundsTransition());
        addTransition(new Fade(Fade.IN));
    }
}
