/*
 * Contract for views that draw a circular reveal with a scrim color, plus what an animator needs
 * to drive it. RevealInfo holds a center and a radius. Two Property objects read and write the
 * scrim color and the reveal state on a widget by name, and RevealEvaluator interpolates between
 * two RevealInfo values.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.google.android.material.math.MathUtils;

public interface CircularRevealWidget {
    RevealInfo getCircularRevealState();

    int getCircularRevealScrimColor();

    void buildCircularReveal();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    void setCircularRevealScrimColor(int i);

    void setCircularRevealState(RevealInfo revealInfo);

    void invalidate();

    class RevealInfo {
        public float revealCenterX;
        public float revealCenterY;
        public float revealRadius;

        /**
         * Leaves the center and radius at 0.
         */
        public RevealInfo() {
        }

        public RevealInfo(float f, float f2, float f3) {
            this.revealCenterX = f;
            this.revealCenterY = f2;
            this.revealRadius = f3;
        }

        public void set2(float f, float f2, float f3) {
            this.revealCenterX = f;
            this.revealCenterY = f2;
            this.revealRadius = f3;
        }

    }

    class ScrimColorProperty extends Property<CircularRevealWidget, Integer> {
        public static final Property<CircularRevealWidget, Integer> SCRIM_COLOR_PROPERTY = new ScrimColorProperty("circularRevealScrimColor");

        public ScrimColorProperty(String str) {
            super(Integer.class, str);
        }

        @Override
        public Integer get(CircularRevealWidget object) {
            return object.getCircularRevealScrimColor();
        }

        @Override
        public void set(CircularRevealWidget object, Integer value) {
            // Unboxes the Integer, so a null value throws NullPointerException.
            object.setCircularRevealScrimColor(value.intValue());
        }
    }

    class RevealEvaluator implements TypeEvaluator<RevealInfo> {

        public static final TypeEvaluator<RevealInfo> EVALUATOR = new RevealEvaluator();
        // reused for every evaluation
        public final RevealInfo evaluated = new RevealInfo();

        @Override
        public RevealInfo evaluate(float f, RevealInfo revealInfo, RevealInfo revealInfo2) {
            // Each field is interpolated linearly by fraction f: a radius going from 0 to 100 at f
            // = 0.25 gives 25, and the centers work the same way.
            this.evaluated.set2(MathUtils.lerp(revealInfo.revealCenterX, revealInfo2.revealCenterX, f), MathUtils.lerp(revealInfo.revealCenterY, revealInfo2.revealCenterY, f), MathUtils.lerp(revealInfo.revealRadius, revealInfo2.revealRadius, f));
            // Every call returns the same evaluated instance and the next call overwrites it, and
            // EVALUATOR is one shared object, so a caller that keeps a value across frames must
            // copy it.
            return this.evaluated;
        }
    }
    
    class CircularRevealProperty extends Property<CircularRevealWidget, RevealInfo> {

        public static final Property<CircularRevealWidget, RevealInfo> REVEAL_PROPERTY = new CircularRevealProperty("circularReveal");

        public CircularRevealProperty(String str) {
            super(RevealInfo.class, str);
        }

        @Override
        public RevealInfo get(CircularRevealWidget object) {
            return object.getCircularRevealState();
        }

        @Override
        public void set(CircularRevealWidget object, RevealInfo value) {
            object.setCircularRevealState(value);
        }
    }
}
