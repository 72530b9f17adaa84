/*
 * Listens to a gauge animation and, when it ends, calls the view's scan-finish callback only if
 * the target percent was at least 100.
 */
package ks.cm.antivirus.view;

import android.view.animation.Animation;

/** Calls the view's ScanFinishListener when an animation to 100 percent ends while drawing. */
class PercentAnimationListener implements Animation.AnimationListener {
    private final PercentSurfaceView view;
    private final float percent;

    PercentAnimationListener(PercentSurfaceView view, float percent) {
        this.view = view;
        this.percent = percent;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The percent is fixed when the listener is built, and the call also needs drawing still
        // set and a registered callback.
        if (percent >= 100 && view.drawing && view.getScanFinishCallBack() != null) {
            view.getScanFinishCallBack().finishCallBack();
        }
    }
}
