package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured panel drawn from the top down to a fraction (the scale) of its height.
 */
public class ScalePanel extends View {
	/**
	 * Black until setPanelBackgroudColor is called.
	 */
	private final Paint paint = new Paint();
	private float scale = 1f;

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelBackgroudColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height 400 at scale 0.25 fills the top 100 px; scale 0 draws nothing.
		canvas.drawRect(0, 0, getWidth(), getHeight() * scale, paint);
	}
}
