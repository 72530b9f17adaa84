package ks.cm.antivirus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.android.internal.R;

/**
 * Frame layout that shows exactly one child at a time. It plays the in and out animations when the
 * displayed child changes.
 */
public class KsViewAnimator extends FrameLayout {
	/**
	 * The index of the child that is currently displayed by the KsViewAnimator.
	 */
	int displayedChild = 0;

	Animation inAnimation;

	Animation outAnimation;

	/**
	 * Stays true until a child has been shown through updateChildVisibility, and is set back
	 * whenever the last child is removed. Together with animateFirstView it decides whether that
	 * first show animates.
	 */
	boolean firstViewPending = true;

	boolean animateFirstView = true;

	/**
	 * Creates a new KsViewAnimator.
	 * 
	 * @param context
	 *            The application's environment.
	 */
	public KsViewAnimator(Context context) {
		super(context);
		initMeasureAllChildren(context, null);
	}

	/**
	 * Creates a new KsViewAnimator for the given context and with the specified
	 * set attributes.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public KsViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ViewAnimator);
		// A resource id of 0 means the attribute is absent, so only a positive id loads an
		// animation.
		int resource = array.getResourceId(R.styleable.ViewAnimator_inAnimation, 0);
		if (resource > 0) {
			loadInAnimation(context, resource);
		}

		resource = array.getResourceId(R.styleable.ViewAnimator_outAnimation, 0);
		if (resource > 0) {
			loadOutAnimation(context, resource);
		}

		setAnimateFirstView(true);

		array.recycle();
		initMeasureAllChildren(context, attrs);
	}

	private void initMeasureAllChildren(Context context, AttributeSet attrs) {
		if (attrs == null) {
			// When there are no attributes, GONE children are still measured. The frame then keeps
			// the size of its largest child whichever child is shown.
			setMeasureAllChildren(true);
		} else {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.FrameLayout);
			setMeasureAllChildren(array.getBoolean(1, true));
			array.recycle();
		}
	}

	/**
	 * Sets which child view will be displayed. Out-of-range indexes wrap
	 * around.
	 * 
	 * @param whichChild
	 *            The index of the child view to display.
	 */
	@RemotableViewMethod
	public void setDisplayedChild(int whichChild) {
		// Indexes wrap around. With 3 children, 3 becomes 0 and -1 becomes 2. With no children,
		// any non-negative index becomes 0 and a negative one becomes -1.
		displayedChild = whichChild;
		if (whichChild >= getChildCount()) {
			displayedChild = 0;
		} else if (whichChild < 0) {
			displayedChild = getChildCount() - 1;
		}
		// Focus is checked before the old child is hidden. If focus was inside, it is then moved
		// forward so it stays within this view.
		boolean hasFocus = getFocusedChild() != null;
		applyDisplayedChild(displayedChild);
		if (hasFocus) {
			requestFocus(FOCUS_FORWARD);
		}
	}

	/**
	 * Returns the index of the currently displayed child.
	 * 
	 * @return The index of the currently displayed child.
	 */
	public int getDisplayedChild() {
		return displayedChild;
	}

	/**
	 * Manually shows the next child.
	 */
	@RemotableViewMethod
	public void showNext() {
		setDisplayedChild(displayedChild + 1);
	}

	/**
	 * Makes the given child visible and hides all others.
	 * 
	 * @param whichChild
	 *            The index of the child to show.
	 * @param animate
	 *            Whether the in and out animations are played.
	 */
	void updateChildVisibility(int whichChild, boolean animate) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (i == whichChild) {
				if (animate && inAnimation != null) {
					child.startAnimation(inAnimation);
				}
				child.setVisibility(VISIBLE);
				firstViewPending = false;
			} else {
				// Only a child that was visible plays the out animation. Otherwise a leftover in
				// animation is cleared so it does not keep running on a hidden child.
				if (animate && outAnimation != null
						&& child.getVisibility() == VISIBLE) {
					child.startAnimation(outAnimation);
				} else if (child.getAnimation() == inAnimation) {
					child.clearAnimation();
				}

				child.setVisibility(GONE);
			}
		}
	}

	void applyDisplayedChild(int childIndex) {
		// Animation is skipped only for the first show, and only when animateFirstView is false.
		updateChildVisibility(childIndex, !firstViewPending || animateFirstView);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		// The first child added starts visible and every later one starts GONE, so one child shows
		// right after inflation. displayedChild is not changed here.
		if (getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		displayedChild = 0;
		firstViewPending = true;
	}

	@Override
	public void removeView(View view) {
		// A view that is not a child is ignored.
		final int index = indexOfChild(view);
		if (index >= 0) {
			removeViewAt(index);
		}
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);

		final int childCount = getChildCount();
		if (childCount == 0) {
			displayedChild = 0;
			firstViewPending = true;
		} else if (displayedChild >= childCount) {
			setDisplayedChild(childCount - 1);
		} else if (displayedChild == index) {
			setDisplayedChild(displayedChild);
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		// Routed through removeView so the displayed index is kept consistent during layout passes
		// too.
		removeView(view);
	}

	@Override
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
		if (getChildCount() == 0) {
			displayedChild = 0;
			firstViewPending = true;
		} else if (displayedChild >= start && displayedChild < start + count) {
			setDisplayedChild(displayedChild);
		}
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		removeViews(start, count);
	}

	public View getCurrentView() {
		return getChildAt(displayedChild);
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	/**
	 * Specifies the animation used to transition into the current view from
	 * using the previous view
	 * 
	 * @param resourceID
	 *            the resource id for the animation
	 */
	public void loadInAnimation(Context context, int resourceID) {
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	/**
	 * Specifies the animation used to transition from the current view to the next
	 * view
	 * 
	 * @param resourceID
	 *            the resource id for the animation
	 */
	public void loadOutAnimation(Context context, int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setAnimateFirstView(boolean animate) {
		animateFirstView = animate;
	}

	/**
	 * Indicates whether the current child must be considered for a baseline
	 * layout.
	 */
	@Override
	public int getBaseline() {
		// Reports the visible child's baseline so baseline alignment follows it. With no children,
		// the FrameLayout value is used.
		return getCurrentView() != null ? getCurrentView().getBaseline() : super
				.getBaseline();
	}
}
