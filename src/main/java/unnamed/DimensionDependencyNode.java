/*
 * Dependency node whose constructor sets e to the horizontal-dimension type when the run is a
 * HorizontalRun and to the vertical-dimension type otherwise.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.analyzer.DependencyNode;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetRun;

public class DimensionDependencyNode extends DependencyNode {
    public int dimension;

    public DimensionDependencyNode(WidgetRun widgetRun) {
        super(widgetRun);
        this.e = widgetRun instanceof HorizontalRun ? Type.HORIZONTAL_DIMENSION : Type.VERTICAL_DIMENSION;
    }

    @Override
    public void d(int i) {
        // Only the first call takes effect: it sets j, stores i in g and calls update on each
        // listener in k; later calls return at once.
        if (!this.j) {
            this.j = true;
            this.g = i;
            for (DependencyListener next : this.k) {
                next.update(next);
            }
        }
    }
}
