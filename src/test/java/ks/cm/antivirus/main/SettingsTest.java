/*
 * Robolectric tests of the settings screen. Each test clicks a setting row or switch, then checks
 * the stored GlobalPref value, the effect on the service or alarm, and the cmslite_setting line
 * captured by ReportCapture. A fresh capture starts before the activity is built, so kctrl.dat
 * points at it before any report, and it is stopped after each test. The frequency test also fires
 * the alarm and waits for the scan it runs. The language test goes through LanguageActivity and
 * back to the settings screen.
 */
package ks.cm.antivirus.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.ReportCapture;

import java.lang.reflect.Field;

import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.language.LanguageActivity;
import ks.cm.antivirus.neweng.service.ScanService;
import ks.cm.antivirus.scan.trust.ScanTrustActivtiy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final GlobalPref pref = GlobalPref.getInstance();
	private ReportCapture capture;
	private ActivityController<SettingMainActivity> controller;
	private SettingMainActivity activity;

	@Before
	public void setUp() {
		capture = ReportCapture.start(app);
		controller = Robolectric.buildActivity(SettingMainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		capture.stop();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachSwitchSavesTellsAndReportsOnce() throws Exception {
		ToggleButton safe = (ToggleButton) activity.findViewById(R.id.setting_safe_scan_btn);
		assertTrue(safe.isChecked());
		click(R.id.setting_safe_scan_layout);
		assertFalse(safe.isChecked());
		assertFalse(pref.isIntlSafeBrowsing());
		// mEnabled is private, so reflection reads whether DefendService's safe-browsing part was
		// actually switched back on.
		Field enabled = DefendService.SafeBrowsing.class.getDeclaredField("mEnabled");
		enabled.setAccessible(true);
		click(R.id.setting_safe_scan_layout);
		assertTrue(pref.isIntlSafeBrowsing());
		assertTrue(enabled.getBoolean(DefendService.getInstance().getSafeBrowsing()));
		assertTrue(capture.await("cmslite_setting", 5000).startsWith("scheduled=0&real_time=0&safe_browser=1&auto_update=0"));
		assertTrue(capture.await("cmslite_setting", 5000).contains("&safe_browser=2&"));

		((ToggleButton) activity.findViewById(R.id.setting_protect_intime_btn)).performClick();
		assertFalse(pref.isIntlProtectionAnyTime());
		assertTrue(capture.await("cmslite_setting", 5000).startsWith("scheduled=0&real_time=1&safe_browser=0"));
		click(R.id.setting_auto_update_layout);
		assertFalse(pref.isUpdateAutoCheck());
		assertTrue(capture.await("cmslite_setting", 5000).contains("&auto_update=1&"));
		// No further line within half a second shows that each change was reported only once.
		assertNull(capture.await("cmslite_setting", 500));
	}

	@Test
	public void frequencyDialogSchedulesTheScanThatTheAlarmRuns() throws Exception {
		// The scan that the alarm runs needs the engine, so a ScanService binder is supplied for
		// binds first.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				Robolectric.buildService(ScanService.class).create().get().onBind(null));
		click(R.id.setting_timing_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_timing_week).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, pref.getScheduledTaskType());
		assertEquals(activity.getString(R.string.setting_timing_week), text(R.id.setting_timing_tip));
		// The weekly choice is stored as type 2 but reported as scheduled=3.
		assertTrue(capture.await("cmslite_setting", 5000).startsWith("scheduled=3&"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Sending the alarm's pending intent starts the scan. The loop idles the main looper and
		// sleeps 50 ms up to 100 times, about five seconds in all, until the widget-update
		// broadcast appears as the sign that the scan ran.
		alarm.operation.send();
		boolean scanned = false;
		for (int i = 0; i < 100 && !scanned; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				scanned |= "com.cmsecurity.lite.action.WIDGET_UPDATE".equals(sent.getAction());
			}
			Thread.sleep(50);
		}
		assertTrue(scanned);

		click(R.id.setting_timing_layout);
		dialog.findViewById(R.id.dialog_timing_off).performClick();
		assertEquals(0, pref.getScheduledTaskType());
		assertEquals(activity.getString(R.string.setting_timing_off), text(R.id.setting_timing_tip));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void rowsOpenTrustListAndLanguageChoiceIsShown() {
		click(R.id.setting_ignore_list_layout);
		assertEquals(ScanTrustActivtiy.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.setting_set_language_default), text(R.id.setting_set_language_tip));
		click(R.id.setting_set_language_layout);
		Intent open = shadowOf(activity).getNextStartedActivity();
		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
		ListView choices = language.findViewById(R.id.language_list);
		// The list offers three choices: item 2 selects "ru" and turns automatic language off, and
		// item 0 later returns to following the system language.
		assertEquals(3, choices.getCount());
		choices.performItemClick(null, 2, 2);
		assertTrue(language.isFinishing());
		assertFalse(pref.isAutoSetLanguage());
		assertEquals("ru", pref.getLanguageSelected());
		// Pausing and resuming makes the settings screen show its texts again, so the tip and the
		// row title both appear in the chosen language.
		controller.pause().resume();
		assertEquals("Русский", text(R.id.setting_set_language_tip));
		assertEquals("Язык", text(R.id.setting_set_language));

		// back to the system's language
		click(R.id.setting_set_language_layout);
		language = Robolectric.buildActivity(LanguageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((ListView) language.findViewById(R.id.language_list)).performItemClick(null, 0, 0);
		controller.pause().resume();
		assertEquals("Language", text(R.id.setting_set_language));
	}
}
