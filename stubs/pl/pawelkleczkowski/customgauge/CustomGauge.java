// Stand-in for the CustomGauge library (pl.pawelkleczkowski.customgauge.CustomGauge), which no registry
// serves. Written from the project's caller (TestActivity): an arc gauge whose value lies between a
// start and an end value. The range comes from the layout attributes startValue and endValue.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey 270-degree arc starting at 135 degrees, then a blue arc over it whose sweep is the
 * value's share of the startValue-to-endValue range from the layout attributes, clamped to 0..1.
 */
public class CustomGauge extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startValue = 0;
    private int endValue = 100;
    private int value;

    public CustomGauge(Context context) {
        super(context);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("startValue".equals(attrs.getAttributeName(i))) {
                startValue = attrs.getAttributeIntValue(i, startValue);
            } else if ("endValue".equals(attrs.getAttributeName(i))) {
                endValue = attrs.getAttributeIntValue(i, endValue);
            }
        }
        value = startValue;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float inset = stroke / 2f;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);

        float fraction = endValue == startValue ? 0f : (float) (value - startValue) / (endValue - startValue);
        fraction = Math.max(0f, Math.min(1f, fraction));
        paint.setColor(Color.rgb(0x00, 0x99, 0xCC));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, paint);
    }
}
