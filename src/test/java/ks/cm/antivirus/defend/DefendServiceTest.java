/*
 * Checks that the DefendService controller turns a scheduled-scan setting into an AlarmManager
 * alarm and back, reading the alarm from Robolectric's shadow alarm manager.
 */
package ks.cm.antivirus.defend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import ks.cm.antivirus.monitor.ScanTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DefendServiceTest {

	@Test
	public void scheduledScanAlarmIsSetWeeklyAndCancelled() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		// Type 2 must set a repeating RTC alarm every seven days whose pending intent targets
		// ScanTaskManager.
		DefendService.getInstance().getController().setScheduledTask(2);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(ScanTaskManager.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Type 0 cancels the alarm, leaving none scheduled.
		DefendService.getInstance().getController().setScheduledTask(0);
		assertNull(alarms.getNextScheduledAlarm());
	}
}
