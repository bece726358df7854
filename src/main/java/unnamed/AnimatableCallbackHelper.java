/*
 * Adapts Animatable2 animation events to overridable methods. getCallback builds one
 * AnimationCallback whose start and end events forward to onAnimationStart2 and onAnimationEnd2,
 * which do nothing unless a subclass overrides them.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class AnimatableCallbackHelper {
    public Animatable2.AnimationCallback callback;

    public AnimatableCallbackHelper() {
    }

    public void onAnimationEnd2(Drawable drawable) {
    }

    public void onAnimationStart2(Drawable drawable) {
    }

    public Animatable2.AnimationCallback getCallback() {
        // The callback is built on the first call and cached in the field, so every later call
        // returns the same instance.
        if (this.callback == null) {
            this.callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    AnimatableCallbackHelper.this.onAnimationEnd2(drawable);
                }

                @Override
                public void onAnimationStart(Drawable drawable) {
                    AnimatableCallbackHelper.this.onAnimationStart2(drawable);
                }
            };
        }

        return this.callback;
    }
}
