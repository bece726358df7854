/*
 * A DataSource implementation with no fields and no overridden methods.
 */
package unnamed;

import android.graphics.Path;

public class PathBuilder2 implements DataSource {

    public PathBuilder2() {
        new Path();
    }
}
