/*
 * Draws an animated percentage gauge from four bitmaps taken from BitmapCache. setupBitmaps
 * registers a pre-draw listener. On its first pass with a positive size, that listener works out
 * the square drawing area, registers and fetches the bitmaps, and enlarges the view to its
 * parent's measured size. setPercent turns a percent into an angle: it either starts a
 * PercentAnimation built from the old and new angles or sets currentAngle directly, and onDraw
 * reads currentAngle on every frame. Nothing is drawn until that layout pass has succeeded and
 * startDraw has been called, and resetBitmaps makes the next draw fetch every bitmap again.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * Circular gauge. It draws a background circle, then a pointer rotated to currentAngle, then the
 * filled circle clipped to the sector from beginAngle to currentAngle. Percent 0 to 100 maps
 * linearly onto beginAngle to endAngle; with 90 and 450, 25 percent is 180 degrees.
 */
public class PercentSurfaceView extends View {
	int topMargin = 0;
	int leftMargin = 0;

    /**
     * Told the new layout size, height first, once, when the first successful pre-draw pass in
     * setupDrawing completes.
     */
    SizeChangeListener callback = null;

    /**
     * The margins are added to the centred draw position and subtracted from the usable size, as
     * given with no unit conversion, only in the first successful pre-draw pass; changing them
     * after laidOut is set has no effect.
     */
    public void setTopMargin(int topDP) {
        this.topMargin = topDP;
    }

    public void setLeftMargin(int leftDP) {
        this.leftMargin = leftDP;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public SizeChangeListener getCallback() {
        return callback;
    }

    public void setCallback(SizeChangeListener listener) {
        callback = listener;
    }

    /* 起始角度 */
	private int beginAngle = 90;
	/* 结束角度 */
	private int endAngle = 450;

	/** 比例 */
	private float percent = 0;
	/** 动画的目标角度 */
	private float animTargetAngle = beginAngle;

	/**
	 * Source and destination rect for the circle bitmaps. It is a square of the shorter side once
	 * laid out.
	 */
	Rect rect = new Rect();
	/**
	 * Float copy of rect that sizes the sector path; it is replaced with a copy of rect once laid
	 * out.
	 */
	RectF rectF = new RectF();
	private Path arcPath = new Path();

	/**
	 * Reused on each frame to rotate the pointer bitmap.
	 */
	private Matrix rotateMatrix = new Matrix();
	private Paint paint = new Paint();
	/**
	 * Created once in setupDrawing; onDraw applies it to the whole canvas to turn on
	 * anti-aliasing, bitmap filtering and dithering.
	 */
	private PaintFlagsDrawFilter drawFilter = null;

	/** 中心点X/Y坐标与画布0,0坐标偏移值 */
	int offsetX = 0;
	int offsetY = 0;

	private PercentAnimation animation = null;

	/**
	 * 布局完成
	 */
	boolean laidOut = false;
	private boolean usedForScan = false;

	// 刷新专用
	private boolean bitmapsDirty = false;

    /**
     * Fetched from BitmapCache under fixed keys; each one is fetched again when found recycled,
     * and all four after resetBitmaps.
     */
    Bitmap circleBitmap = null;
    Bitmap circleBgBitmap = null;
    Bitmap pointerBitmap = null;
    Bitmap bgBitmap = null;

    /**
     * Top-left corner of the view's original box centred in the parent, plus the margins; onDraw
     * translates by this plus offsetX and offsetY.
     */
    float drawLeft = 0;
    float drawTop = 0;
	/**
	 * Subtracted from the pointer's rotation in onDraw; it does not change the sector.
	 */
	private float bgStartAngle = 0;

    int viewHeight = 0;
    int viewWidth = 0;

    private float scale = 0;

    public float getScale() {
        return scale;
    }

    public PercentSurfaceView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changing either angle does not move currentAngle; the new range applies from the next
     * setPercent.
     */
    public void setBeginAngle(int beginAngle) {
        this.beginAngle = beginAngle;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void setBgStartAngle(float angle) {
        this.bgStartAngle = angle;
    }

	/**
	 * 填充path,
	 *
	 * @param rect
	 * @param startAngle
	 * @param endAngle
	 */
	private void buildArcPath(RectF rect, float startAngle, float endAngle) {

		// The centre comes from the circle background bitmap, so circleBgBitmap must be non-null
		// whenever this runs; its width and height are halved in integer arithmetic.
		float cx = circleBgBitmap.getWidth() / 2;
		float cy = circleBgBitmap.getHeight() / 2;
		// The radius is half the shorter side of rect, so a 400 square gives 200.
		float r = rect.height() / 2;
		if (rect.width() < rect.height()) {
			r = rect.width() / 2;
		}

		arcPath.reset();
		arcPath.moveTo(cx, cy);

		// Straight edge from the centre to the rim at startAngle; angles are in degrees and turn
		// clockwise from the positive x axis, because y grows downward on the canvas.
		arcPath.lineTo(
				(float) (cx + r * Math.cos(startAngle * Math.PI / 180)),
				(float) (cy + r * Math.sin(startAngle * Math.PI / 180)));

		float endCapOffsetX = (float) (r * Math.cos(endAngle * Math.PI / 180));
		float endCapOffsetY = (float) (r * Math.sin(endAngle * Math.PI / 180));
		// The second cap is always placed at 90 degrees, whatever startAngle is.
		float bottomCapOffsetX = (float) (r * Math.cos(90 * Math.PI / 180));
		float bottomCapOffsetY = (float) (r * Math.sin(90 * Math.PI / 180));

		// Cap centres sit at 23/30 of the radius and each cap has radius r / 19.3; with r = 150
		// the centres are 115 from the middle and the caps about 7.8 across in radius.
		float endCapX = cx + endCapOffsetX * 23 / 30;
		float endCapY = cy + endCapOffsetY * 23 / 30;
		float bottomCapX = cx + bottomCapOffsetX * 23 / 30;
		float bottomCapY = cy + bottomCapOffsetY * 23 / 30;

		// Straight edge from the rim point at startAngle to the rim point at endAngle.
		arcPath.lineTo(endCapOffsetX + cx, endCapOffsetY + cy);

		// 添加游标头
		arcPath.addArc((new RectF(endCapX - r / 19.3f, endCapY - r / 19.3f,
                endCapX + r / 19.3f, endCapY + r / 19.3f)), endAngle, 180);

		// 添加游标头
		arcPath.addArc((new RectF(bottomCapX - r / 19.3f, bottomCapY - r / 19.3f,
                bottomCapX + r / 19.3f, bottomCapY + r / 19.3f)), 270, 180);

		// Sweeps endAngle - startAngle degrees. For example, a currentAngle of 270 gives a 180
		// degree sector.
		arcPath.addArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle,
                endAngle - startAngle);
		// Closes the last contour before the path is used as a clip.
		arcPath.close();
	}

	/**
	 * Returns a duration in milliseconds: 200 for rises under 5 points, otherwise 100 per point,
	 * capped at 800. For example, 3 to 10 gives 700, 0 to 20 gives 800 and 4 to 8 gives 200.
	 */
	private int calcDuration(float oldPercent, float newPercent) {
		int duration = 200;
		if (newPercent - oldPercent >= 5) {
			duration = (int) ((newPercent - oldPercent) * 100);
		}

		if (duration >= 800)
			duration = 800;

		return duration;
	}

	public void setPercent(float percent) {
		if (this.percent != percent) {
			// Only a rise of at least one point animates, and never in scan mode. Drops, small
			// steps and scan updates stop a running animation and jump straight to the new angle.
			if (percent - this.percent >= 1 && !usedForScan) {
                // With angles 90 and 450, going from 10 to 35 percent animates from 126 to 216
                // degrees; 25 points times 100 is 2500 ms, capped to 800.
                float oldPercent = this.percent;
				float oldAnimAngle = (endAngle - beginAngle) * oldPercent
						/ (float) 100 + beginAngle;

				animTargetAngle = (endAngle - beginAngle) * percent
						/ (float) 100 + beginAngle;

				animation = new PercentAnimation(this, oldAnimAngle,
						animTargetAngle, calcDuration(this.percent, percent));
				animation.setInterpolator(new LinearInterpolator());
				super.startAnimation(animation);
				animation.setAnimationListener(
						new PercentAnimationListener(this, percent));
			} else {
				// Stops any running animation before the angle is set directly.
				clearAnimation();
				// For example, 50 percent with 90 and 450 gives 270; postInvalidate allows this
				// path to be called off the UI thread.
				this.currentAngle = beginAngle + (endAngle - beginAngle)
						* percent / (float) 100;
				postInvalidate();
			}

			// Stored only after the branch, because the animated branch still reads the previous
			// value from this.percent.
			this.percent = percent;
		}
	}

	public float getPercent() {
		return percent;
	}

	public void resetPercent() {

		// Jumps back to beginAngle and 0 percent through a zero-length animation from beginAngle
		// to beginAngle, which also replaces any running animation. The drawing cache is off while
		// it runs and turned back on when it ends.
		animation = new PercentAnimation(this, beginAngle, beginAngle, 0L);
		animation.setInterpolator(new LinearInterpolator());
		currentAngle = beginAngle;
		percent = 0;
		super.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						setDrawingCacheEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setDrawingCacheEnabled(true);
					}
				});
	}

	/**
	 * The angle at which the pointer and sector are drawn; it starts at beginAngle's initial value
	 * of 90 and is written by setPercent and resetPercent.
	 */
	float currentAngle = beginAngle;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Any exception from ViewInitializer.apply is printed and swallowed, so attaching still
		// completes.
		try {
			ViewInitializer.apply(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupDrawing(final int circleResID, final int circleBgResID,
			final int pointerResID, final int bgResID, final int height,
			final int width) {
        // The listener is registered only while the view is not laid out; it stays registered and
        // does nothing after its first successful pass.
        if (!laidOut) {
            paint.setAntiAlias(true);
            paint.setDither(false);
            drawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                            | Paint.DITHER_FLAG);
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (!laidOut) {
                                // Explicit sizes are used only when both are non-zero;
                                // setupBitmaps passes 0 and 0, so the measured size is used.
                                if (height != 0 && width != 0) {
                                    viewHeight = height;
                                    viewWidth = width;
                                } else {
                                    viewHeight = getMeasuredHeight();
                                    viewWidth = getMeasuredWidth();
                                }
                                // The parent must be a ViewGroup, or this cast fails.
                                ViewGroup parent = (ViewGroup) getParent();
                                int parentWidth = parent.getMeasuredWidth();
                                int parentHeight = parent.getMeasuredHeight();

                                // Example: a parent of 720 by 1000, a view of 600 by 400 and no
                                // margins give drawLeft 60 and drawTop 300.
                                drawLeft = (parentWidth - viewWidth)
                                        / 2
                                        + PercentSurfaceView.this.leftMargin;
                                drawTop = (parentHeight - viewHeight)
                                        / 2
                                        + PercentSurfaceView.this.topMargin;

                                viewWidth -= PercentSurfaceView.this.leftMargin;
                                viewHeight -= PercentSurfaceView.this.topMargin;


                                // Centres the square along the longer side: 600 by 400 gives
                                // offsetX 100 and a side of 400. Only one offset is written; the
                                // other keeps its previous value.
                                if (viewWidth > viewHeight) {
                                    offsetX = (viewWidth - viewHeight) / 2;
                                } else {
                                    offsetY = (viewHeight - viewWidth) / 2;
                                }

                                // Without a positive size, laidOut stays false and the whole
                                // computation runs again on the next pre-draw.
                                if (viewHeight > 0 && viewWidth > 0) {
                                    BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                                    // All four bitmaps are square at the shorter side, the square
                                    // that the offsets centre.
                                    int side = Math.min(viewWidth, viewHeight);
                                    bitmapCache.register("key_bitmap_circle", new BitmapSpec(circleResID, side, side));
                                    bitmapCache.register("key_bitmap_circle_bg", new BitmapSpec(circleBgResID, side, side));
                                    bitmapCache.register("key_bitmap_pointer", new BitmapSpec(pointerResID, side, side));
                                    bitmapCache.register("key_bitmap_bg", new BitmapSpec(bgResID, side, side));

                                    circleBitmap = bitmapCache.getBitmap("key_bitmap_circle");
                                    circleBgBitmap = bitmapCache.getBitmap("key_bitmap_circle_bg");
                                    pointerBitmap = bitmapCache.getBitmap("key_bitmap_pointer");
                                    bgBitmap = bitmapCache.getBitmap("key_bitmap_bg");

                                    // The view is then enlarged to its parent's measured size,
                                    // which is why drawLeft and drawTop place the drawing inside
                                    // the parent's box.
                                    ViewGroup.LayoutParams params = getLayoutParams();
                                    params.width = parent.getMeasuredWidth();
                                    params.height = parent.getMeasuredHeight();
                                    setLayoutParams(params);
                                    rect.set(0, 0, side,
                                            side);
                                    if (callback != null) {
                                        callback.onSizeChanged(params.height, params.width);
                                    }

                                    rectF = new RectF(rect);

                                    laidOut = true;
                                }
                            }

                            // Returning true lets every draw go ahead.
                            return true;
                        }
                    });
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (laidOut && drawing) {

			canvas.setDrawFilter(drawFilter);

			canvas.save();
			// Moves the origin to the top-left of the square, so every bitmap is drawn at 0,0.
			canvas.translate(drawLeft + offsetX, drawTop + offsetY);
            // Set by resetBitmaps; all four references are fetched again before anything is drawn.
            if (bitmapsDirty) {
                bitmapsDirty = false;
                BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                circleBitmap =  bitmapCache.getBitmap("key_bitmap_circle");
                circleBgBitmap =  bitmapCache.getBitmap("key_bitmap_circle_bg");
                pointerBitmap =  bitmapCache.getBitmap("key_bitmap_pointer");
                bgBitmap =  bitmapCache.getBitmap("key_bitmap_bg");
            }

            if (circleBgBitmap != null) {
                // A recycled bitmap is replaced from the cache just before it is drawn.
                if (circleBgBitmap.isRecycled()) {
                    BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                    circleBgBitmap = bitmapCache.getBitmap("key_bitmap_circle_bg");
                }
                canvas.drawBitmap(circleBgBitmap, 0, 0, paint);
            }


            if (pointerBitmap != null) {
                // Rotates the pointer about its own centre by the angle travelled from beginAngle,
                // less bgStartAngle.
                rotateMatrix.setRotate(currentAngle - beginAngle - bgStartAngle,
                        pointerBitmap.getWidth() / 2, pointerBitmap.getHeight() / 2);

                if (pointerBitmap.isRecycled()) {
                    BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                    pointerBitmap = bitmapCache.getBitmap("key_bitmap_pointer");
                }

                // With beginAngle 90, bgStartAngle 0 and currentAngle 270, the pointer is drawn
                // turned 180 degrees.
                canvas.drawBitmap(pointerBitmap, rotateMatrix, paint);
            }


            // The sector clip applies to both circleBitmap and bgBitmap, and bgBitmap is drawn
            // only when circleBitmap exists.
            if (circleBitmap != null) {
                buildArcPath(rectF, beginAngle, currentAngle);
                // If clipping throws, the exception is ignored and the bitmaps below are drawn
                // without the sector clip.
                try {
                    canvas.clipPath(arcPath);
                } catch (Exception e) {

                }

                if (circleBitmap.isRecycled()) {
                    BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                    circleBitmap = bitmapCache.getBitmap("key_bitmap_circle");
                }

                canvas.drawBitmap(circleBitmap, rect, rect, paint);

                if (bgBitmap != null) {
                    if (bgBitmap.isRecycled()) {
                        BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
                        bgBitmap = bitmapCache.getBitmap("key_bitmap_bg");
                    }
                    canvas.drawBitmap(bgBitmap, rect, rect, paint);
                }
            }
			// Removes the translation and the sector clip, so later drawing on this canvas is
			// unaffected.
			canvas.restore();
		}
	}

	public void setupBitmaps(final int circleResID, final int circleBgResID,
			final int pointerResID, final int bgResID) {
		setupDrawing(circleResID, circleBgResID, pointerResID, bgResID, 0, 0);
	}

	boolean drawing = false;

	/** Turns drawing on; stopDraw turns it off and ends a running animation without the finish call. */
	public void startDraw() {
		drawing = true;
		invalidate();
	}

	public void stopDraw() {
		drawing = false;
		clearAnimation();
	}

	public void setUsedForScan(boolean usedForScan) {
		this.usedForScan = usedForScan;
	}

    ScanFinishListener scanFinishCallBack;

    public ScanFinishListener getScanFinishCallBack() {
        return scanFinishCallBack;
    }

    public void setScanFinishCallBack(ScanFinishListener callBack) {
        this.scanFinishCallBack = callBack;
    }

    /**
     * Until the next onDraw, and after it if the cache returns null, each missing bitmap is
     * skipped rather than drawn.
     */
    public void resetBitmaps() {
        bitmapsDirty = true;
        this.circleBitmap = null;
        this.circleBgBitmap = null;
        this.pointerBitmap = null;
        this.bgBitmap = null;
    }
}
