/*
 * Checks that KsViewFlipper shows its next child once per flip interval of main-looper time, wraps
 * from the last child to the first, and stays still after stopFlipping.
 */
package ks.cm.antivirus.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KsViewFlipperTest {

	@Test
	public void startedFlipperShowsNextChildAfterIntervalAndStopsWhenStopped() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		KsViewFlipper f = new KsViewFlipper(a);
		f.addView(new View(a));
		f.addView(new View(a));
		f.setFlipInterval(1000);
		a.setContentView(f);
		// Robolectric leaves the window's visibility GONE: report it shown
		f.dispatchWindowVisibilityChanged(View.VISIBLE);

		f.startFlipping();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(0, f.getDisplayedChild());
		// 900 + 200 = 1100 ms passes the 1000 ms interval, so exactly one flip has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, f.getDisplayedChild());
		assertEquals(View.VISIBLE, f.getChildAt(1).getVisibility());
		assertEquals(View.GONE, f.getChildAt(0).getVisibility());
		// One more interval wraps the two-child flipper back to child 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, f.getDisplayedChild());

		f.stopFlipping();
		// Three intervals pass after stopping, and the child does not change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, f.getDisplayedChild());
	}
}
