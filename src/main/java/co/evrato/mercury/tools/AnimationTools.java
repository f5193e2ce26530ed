/*
 * Runs short property animations on views, and provides an Animation that changes a view's layout
 * height frame by frame. Both helpers first cancel the view's running property animation, so a new
 * call replaces a half-finished one. All of them share the same 300 ms duration.
 */
package co.evrato.mercury.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

/**
 * Small view animations.
 */
public class AnimationTools {

    private static final long DURATION = 300;

    /**
     * A quick shrink and overshooting spring back, as feedback on a tap.
     */
    public static void scaleOvershoot(final View view) {
        view.animate().cancel();
        // Starting from a fixed 90% makes the spring look the same even when the previous tap's
        // animation was cut off midway.
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Fades the view in (made VISIBLE first) or out (GONE at the end).
     */
    public static void changeVisibilityWithAlpha(final View view, final boolean visible) {
        view.animate().cancel();
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION).withEndAction(null).start();
        } else {
            view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The view becomes GONE only after the fade, so it keeps its space while
                    // fading. A fade-in started before the end cancels the animation, and a
                    // cancelled animation does not run this end action, so the view stays visible.
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * Animates the view's height from startHeight to targetHeight (pixels).
     */
    public static class ResizeAnimation extends Animation {
        private final View view;
        private final int targetHeight;
        private final int startHeight;

        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Heights are mixed linearly by the interpolated progress: from 100 to 300 px,
            // progress 0.25 gives 100 + 200 × 0.25 = 150.
            view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            // The new height takes effect only after a layout pass.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that the view's bounds change while the animation runs.
            return true;
        }
    }
}
