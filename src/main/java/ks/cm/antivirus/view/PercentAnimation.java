/*
 * Drives a PercentSurfaceView gauge by writing its currentAngle on every animation frame and
 * asking the view to redraw.
 */
package ks.cm.antivirus.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Moves the gauge's currentAngle from one angle to another. */
class PercentAnimation extends Animation {
    private final PercentSurfaceView view;
    private final float from;
    private final float to;

    PercentAnimation(PercentSurfaceView view, float from, float to, long duration) {
        this.view = view;
        this.from = from;
        this.to = to;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear blend on the already interpolated time: from 0 to 270 at interpolatedTime 0.5
        // sets 135.
        view.currentAngle = from + (to - from) * interpolatedTime;
        view.invalidate();
    }
}
