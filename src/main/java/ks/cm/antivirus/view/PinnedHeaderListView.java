/*
 * Draws an extra header view over the top of the list and passes taps on it to the adapter.
 * onMeasure and onLayout size and place the header by hand. configureHeaderView asks the adapter
 * for the header state at a position and sets the header's offset, alpha and visibility from it.
 * dispatchDraw paints the header after the list items so it covers them, and onTouchEvent consumes
 * touches that fall inside it.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView implementation with a pinned header.
 */
class PinnedHeaderListView extends ListView {
	private PinnedHeaderAdapter pinnedAdapter;

	private View headerView;
	private boolean headerVisible;

	private int headerWidth;
	private int headerHeight;

	private float downX;
	private float downY;

    /**
     * Constructor required for inflation from a layout xml file.
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for inflation from a layout xml file with a default style.
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement PinnedHeaderAdapter, or this cast throws.
		this.pinnedAdapter = (PinnedHeaderAdapter) adapter;
	}

	/** The view drawn and clicked as the pinned header; the adapter's header state shows it. */
	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (headerView != null) {
			// The header is never added as a child, so it has to be measured and laid out here by
			// hand.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// The header state is worked out again on every layout, for the first visible
			// position.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	void configureHeaderView(int position) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}

		switch (pinnedAdapter.getPinnedHeaderState(position)) {
        // header hidden
        case 0: {
            headerVisible = false;
            break;
        }

        // header shown at the top
        case 1: {
            pinnedAdapter.configurePinnedHeader(headerView, position, 255);
            if (headerView.getTop() != 0) {
                headerView.layout(0, 0, headerWidth, headerHeight);
            }
            headerVisible = true;
            break;
        }

        // header pushed up by the first visible item
        case 2: {
            // The first visible item pushes the header up. For a header 60 high and an item bottom
            // at 45, y is -15 and alpha is 255*45/60 = 191; once the item bottom reaches the
            // header height, the header sits at 0 and is fully opaque.
            View firstView = getChildAt(0);
            // With no child on screen, the previous visibility is kept.
            if (firstView != null) {
                int bottom = firstView.getBottom();
                int headerViewHeight = headerView.getHeight();
                int y;
                int alpha;
                if (bottom < headerViewHeight) {
                    y = bottom - headerViewHeight;
                    // Guards the division when the header has no height.
                    if (headerViewHeight == 0) {
                        headerViewHeight = 1;
                    }
                    alpha = 255 * (headerViewHeight + y) / headerViewHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                pinnedAdapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, y + headerHeight);
                }
                headerVisible = true;
            }
            break;
        }
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerVisible) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				// A down inside the header's box at the top-left is consumed, so the list does not
				// act on it; this box does not follow the header when it is pushed up.
				if (downX <= headerWidth && downY <= headerHeight) {
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				float x = event.getX();
				float y = event.getY();
				float offsetX = Math.abs(x - downX);
				float offsetY = Math.abs(y - downY);
				// A click needs the up point inside the header box and no further from the down
				// point than the header's width and height.
				if (x <= headerWidth && y <= headerHeight
						&& offsetX <= headerWidth && offsetY <= headerHeight) {
					if (headerView != null) {
						pinnedAdapter.onPinnedHeaderClick();
					}
					return true;
				}
				break;
			}
			}
		}
		return super.onTouchEvent(event);
	}
}
