/*
 * Robolectric checks of custom drawing views: the PercentSurfaceView gauge's sweep angle and
 * square drawing area, RoundRectLayout's clip path after a resize, and PinnedHeaderListView's
 * layout of its pinned header and its taps. The tests read package-private fields of the views
 * directly.
 */
package ks.cm.antivirus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.cmsecurity.lite.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewDrawingTest {
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	private PercentSurfaceView gauge(int width, int height) {
		// The gauge gets its size from the parent's layout params, and 100 ms of looper time lets
		// layout and the first draw happen.
		FrameLayout parent = new FrameLayout(a);
		PercentSurfaceView v = new PercentSurfaceView(a, null);
		parent.addView(v, new FrameLayout.LayoutParams(width, height));
		a.setContentView(parent);
		v.setupBitmaps(R.drawable.intl_main_exam_progress_bar, R.drawable.intl_main_exam_progress_bar_bg, -1, -1);
		v.startDraw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return v;
	}

	@Test
	public void dropDuringRiseEndsAtTheDrop() {
		PercentSurfaceView v = gauge(300, 300);
		v.setPercent(50);
		v.setPercent(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The expected 126 is written as 90 + 36; 36 is 10 percent of 360, and 10 was the last
		// percent set.
		assertEquals(90 + 36, v.currentAngle, 0.01);
	}

	@Test
	public void wideGaugeDrawsSquareOfItsHeight() {
		PercentSurfaceView v = gauge(300, 200);
		assertTrue(v.laidOut);
		// A 300 x 200 gauge draws in a 200-pixel square centred across the width: (300 - 200) / 2
		// = 50.
		assertEquals(200, v.rect.width());
		assertEquals(200, v.rect.height());
		assertEquals(50, v.offsetX);
	}

	@Test
	public void roundRectClipFollowsTheCurrentSize() {
		RoundRectLayout l = new RoundRectLayout(a, null);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		l.layout(0, 0, 400, 400);
		l.draw(canvas);
		// Laid out first at 400 and then at 100, the path must match the second size only.
		l.layout(0, 0, 100, 100);
		l.draw(canvas);
		RectF bounds = new RectF();
		l.clipPath.computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 100, 100), bounds);
	}

	/**
	 * Reports header state 1 for every position and counts header clicks.
	 */
	static class HeaderAdapter extends ArrayAdapter<String> implements PinnedHeaderAdapter {
		int clicks;

		HeaderAdapter(Activity a) {
			super(a, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"});
		}

		public int getPinnedHeaderState(int position) {
			return 1;
		}

		public void configurePinnedHeader(View header, int position, int alpha) {
		}

		public void onPinnedHeaderClick() {
			clicks++;
		}
	}

	@Test
	public void pinnedHeaderIsLaidOutAndTakesItsClick() {
		PinnedHeaderListView list = new PinnedHeaderListView(a, null);
		HeaderAdapter adapter = new HeaderAdapter(a);
		list.setAdapter(adapter);
		View header = new View(a);
		header.setLayoutParams(new FrameLayout.LayoutParams(300, 40));
		list.setPinnedHeaderView(header);
		a.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, header.getHeight());

		// A down at (10, 10) and an up at (12, 10) move 2 pixels, which still counts as one tap on
		// the header.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 10, 0));
		assertEquals(1, adapter.clicks);
	}
}
