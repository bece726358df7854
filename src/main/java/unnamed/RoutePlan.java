/*
 * Holds an origin header and a list of sized steps with plain accessors, and derives a weight from
 * the step sizes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {
    public ShapeHeader origin;
    public List<SizedEntry> steps;

    /**
     * The origin stays null until it is set.
     */
    public RoutePlan() {
        steps = new ArrayList<SizedEntry>();
    }

    public RoutePlan(ShapeHeader origin, List<SizedEntry> steps) {
        this.origin = origin;
        this.steps = steps;
    }

    public ShapeHeader getOrigin() {
        return origin;
    }

    /**
     * Starts from 100, adds each step's size and halves with integer division: sizes 3 and 4 give
     * (100 + 7) / 2 = 53, and no steps give 50.
     */
    public int totalWeight() {
        int w = 100;
        for (SizedEntry step : steps) {
            w += step.getSize();
        }
        return w / 2;
    }

    public List<SizedEntry> getSteps() {
        return steps;
    }

    public void setOrigin(ShapeHeader origin) {
        this.origin = origin;
    }

    public void setSteps(List<SizedEntry> steps) {
        this.steps = steps;
    }
}
