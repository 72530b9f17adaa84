/*
 * Clips its children to a rounded rectangle whose corner radii come from the padding set at
 * inflation. The constructor saves the four padding values and then zeroes the real padding.
 * dispatchDraw builds the rounded path from the saved values on every frame.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {
    private int topPadding = 0;
    private int rightPadding = 0;
    private int leftPadding = 0;
    private int bottomPadding = 0;
    float[] radii = new float[8];
    Path clipPath = new Path();
    RectF clipRect = new RectF();

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        savePadding(context);
    }

    /**
     * Calling this again after construction reads the padding that has already been zeroed, so
     * every radius becomes 0 unless padding was set in between.
     */
    public void savePadding(Context context) {
        int topPadding = getPaddingTop();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        this.topPadding = topPadding;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            ViewInitializer.apply(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Class canvasClass = canvas.getClass();
        // Only a canvas whose runtime class is exactly android.graphics.Canvas is clipped; any
        // subclass draws the children without clipping.
        if (!canvasClass.getName().equals("android.graphics.Canvas")) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();

            // the saved paddings are used as corner radii
            this.radii[0] = leftPadding;
            this.radii[1] = leftPadding;
            this.radii[2] = topPadding;
            this.radii[3] = topPadding;

            this.radii[4] = rightPadding;
            this.radii[5] = rightPadding;
            this.radii[6] = bottomPadding;
            this.radii[7] = bottomPadding;

            this.clipRect.set(0, 0, getWidth(), getHeight());
            this.clipPath.reset();
            this.clipPath.addRoundRect(this.clipRect, this.radii, Path.Direction.CCW);
            canvas.clipPath(this.clipPath);

            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * These getters return the saved values, not the view's current padding, which is 0.
     */
    public int getRightPadding() {
        return rightPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }
}
