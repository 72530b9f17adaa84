/*
 * Robolectric tests for the home-screen widget provider. On an update broadcast, the state and
 * problem count stored in GlobalPref are pushed to the placed widgets. A tap opens
 * ScanMainActivity with that state in its extras, and adding or deleting a widget sends a
 * cmslite_widget report line. PushShadow replaces the AppWidgetManager shadow, so pushes addressed
 * by provider reach the widgets placed for that provider and are counted.
 */
package ks.cm.antivirus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.ReportCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.scan.ScanMainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidgetProviderControlTest.PushShadow.class)
public class AppWidgetProviderControlTest {

	/** Hands a push by provider to its placed widgets, as the widget service does. */
	@Implements(AppWidgetManager.class)
	public static class PushShadow extends ShadowAppWidgetManager {
		/**
		 * Static, so it is shared across tests and reset in setUp.
		 */
		static int pushes;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			pushes++;
			// Forwards to the id-based update so getViewFor returns the new views; with no widget
			// placed the id list is empty.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final PushShadow widgets = (PushShadow) shadowOf(AppWidgetManager.getInstance(app));

	@Before
	public void setUp() {
		PushShadow.pushes = 0;
	}

	private void broadcastUpdate(int state, int problems) {
		GlobalPref.getInstance().setWidgetState(state);
		GlobalPref.getInstance().setWidgetStateProblems(problems);
		// The explicit class delivers the broadcast only to this provider, and idling runs its
		// onReceive.
		app.sendBroadcast(new Intent("com.cmsecurity.lite.action.WIDGET_UPDATE").setClass(app, AppWidgetProviderControl.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void updateShowsStoredStateAndTapOpensMainScreen() {
		ReportCapture capture = ReportCapture.start(app);
		GlobalPref.getInstance().setWidgetState(3);
		GlobalPref.getInstance().setWidgetStateProblems(4);
		// Placing the widget triggers the provider's update, which sends the operation=0 line with
		// the stored state.
		int id = widgets.createWidget(AppWidgetProviderControl.class, R.layout.widget_safe);
		assertEquals("operation=0&status=3&problem_no=4", capture.await("cmslite_widget", 5000));

		broadcastUpdate(3, 4);
		View v = widgets.getViewFor(id);
		assertNotNull(v.findViewById(R.id.widget_num));
		assertEquals("4", text(v, R.id.widget_num));
		assertEquals(app.getString(R.string.phone_security_danger), text(v, R.id.widget_content_text));
		v.findViewById(R.id.widget_layout).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, ScanMainActivity.class), tap.getComponent());
		assertEquals("from_widget", tap.getStringExtra(AppWidgetProviderControl.EXTRA_FROM_WIDGET));
		assertEquals(AppWidgetProviderControl.OPERATE_CLICK_WIDGET, tap.getIntExtra(AppWidgetProviderControl.EXTRA_OPERATE, -1));
		assertEquals(3, tap.getIntExtra(AppWidgetProviderControl.EXTRA_STATE, -1));
		assertEquals(4, tap.getIntExtra(AppWidgetProviderControl.EXTRA_PROBLEMS, -1));

		// State 2 with one problem shows the risky text and keeps the count visible.
		broadcastUpdate(2, 1);
		v = widgets.getViewFor(id);
		assertEquals(app.getString(R.string.phone_security_risky), text(v, R.id.widget_content_text));
		assertEquals("1", text(v, R.id.widget_num));
		assertEquals(View.VISIBLE, v.findViewById(R.id.widget_num).getVisibility());

		broadcastUpdate(1, 0);
		v = widgets.getViewFor(id);
		assertEquals(app.getString(R.string.phone_security_safe), text(v, R.id.widget_content_text));
		// At state 1 with no problems the pushed view has no count view at all.
		assertNull(v.findViewById(R.id.widget_num));

		// The delete is delivered by calling onReceive directly; its line carries the last stored
		// state, 1 and 0.
		new AppWidgetProviderControl().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("operation=2&status=1&problem_no=0", capture.await("cmslite_widget", 5000));
		capture.stop();
	}

	@Test
	public void noWidgetPlacedPushesNothing() {
		broadcastUpdate(3, 4);
		// With no widget placed, the provider makes no push addressed by provider.
		assertEquals(0, PushShadow.pushes);
	}
}
