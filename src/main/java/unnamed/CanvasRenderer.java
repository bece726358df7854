/*
 * Takes chart entries with a render context, and draws at canvas coordinates.
 */
package unnamed;

import android.graphics.Canvas;

public interface CanvasRenderer {
    void dispatch(ChartEntry data, RenderContext context);
    void drawAt(Canvas canvas, float x, float y);
}
