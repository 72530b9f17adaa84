package ks.cm.antivirus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;

import com.android.internal.R;

/**
 * Simple {@link KsViewAnimator} that will animate between two or more views that
 * have been added to it. Only one child is shown at a time. If requested, can
 * automatically flip between each child at a regular interval.
 */
public class KsViewFlipper extends KsViewAnimator {
	private final int messageWhat = 1;
	private final FlipHandler handler;
	/**
	 * Delay between flips in milliseconds. It is 3000 by default and when the attribute is unset.
	 */
	int flipInterval = 3000;
	private boolean autoStart = false;

	boolean flipping = false;
	private boolean started = false;
	private boolean windowVisible = false;

	private boolean enabled = true;

	/**
	 * Creates a new KsViewFlipper.
	 * 
	 * @param context
	 *            the KsViewFlipper's Context.
	 */
	public KsViewFlipper(Context context) {
		super(context);
		handler = new FlipHandler(this);
	}

	/**
	 * Creates a new KsViewFlipper.
	 * 
	 * @param context
	 *            the KsViewFlipper's Context.
	 * @param attrs
	 *            an AttributeSet of attributes to apply to the KsViewFlipper.
	 */
	public KsViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

		handler = new FlipHandler(this);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ViewFlipper);
		flipInterval = array.getInt(R.styleable.ViewFlipper_flipInterval, 3000);
		autoStart = array.getBoolean(R.styleable.ViewFlipper_autoStart, false);
		array.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto start only sets started. Flipping begins once the window is also visible and the
		// view is enabled.
		if (autoStart) {
			startFlipping();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching counts as invisible, so any pending flip message is removed.
		windowVisible = false;
		refreshFlipping();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		windowVisible = (visibility == VISIBLE);
		// Window visibility changes update flipping without replaying the current child's
		// animation.
		updateFlipping(false);
	}

	@RemotableViewMethod
	public void setFlipInterval(int flipInterval) {
		this.flipInterval = flipInterval;
	}

	/**
	 * Start a timer to cycle through child views
	 */
	public void startFlipping() {
		started = true;
		refreshFlipping();
	}

	/**
	 * No more flips
	 */
	public void stopFlipping() {
		started = false;
		refreshFlipping();
	}

	private void refreshFlipping() {
		updateFlipping(true);
	}

	private void updateFlipping(boolean animate) {
		// Flipping runs only while the window is visible, started is set and enabled holds.
		// Nothing happens unless this combined state changes, so repeated calls never queue a
		// second message.
		boolean shouldFlip = windowVisible && started && enabled;
		if (shouldFlip != flipping) {

			if (shouldFlip) {
				// On start the current child is shown again, and one message is queued to fire
				// after flipInterval.
				this.updateChildVisibility(displayedChild, animate);
				Message message = handler.obtainMessage(messageWhat);

				handler.sendMessageDelayed(message, flipInterval);
			} else {
				handler.removeMessages(messageWhat);
			}
			flipping = shouldFlip;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

}
