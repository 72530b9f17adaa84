/*
 * Keeps the current background colour and pushes every change to at most one listener. A fade
 * starts from whatever colour is current, so a fade that is cut off carries on from its midpoint.
 */
package ks.cm.antivirus.common.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;

/**
 * Background colour by security level: 1 safe, 2 risky, 3 danger. Each colour is handed to the
 * listener; changeColorGradually fades to the new level's colour.
 */
public class BgColorGradual {
    /**
     * Indexed by level minus one, so only levels 1 to 3 are valid.
     */
    private static final int[] COLORS = {0xFF2E7D32, 0xFFEF6C00, 0xFFC62828};

    private ColorChangeListener listener;
    private ValueAnimator animator;
    /**
     * Starts at the safe colour, which start reports.
     */
    private int color = COLORS[0];

    public BgColorGradual(Context context) {
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Reports the current (safe) colour. */
    public void start() {
        setColor(color);
    }

    public void changeColorGradually(int level) {
        // Cancelling the running fade first stops two animators from pushing colours over each
        // other.
        if (animator != null) {
            animator.cancel();
        }
        // For example, going from safe to level 3 blends the current colour toward COLORS[2] over
        // one second, channel by channel.
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), color, COLORS[level - 1]);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                setColor((Integer) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setColorLevel(int level) {
        // Cancelling keeps an earlier fade from overwriting this jump afterwards.
        if (animator != null) {
            animator.cancel();
        }
        setColor(COLORS[level - 1]);
    }

    private void setColor(int c) {
        color = c;
        if (listener != null) {
            listener.onColorChanged(c);
        }
    }
}
