/*
 * Tests the actions on the result page's rows: uninstalling an app that is a device admin,
 * deleting an infected APK file, a protection fixed in system settings, trusting an app and
 * removing it on the trust screen, turning a protection on, and repairing holes on their own
 * screens. setUp binds a fresh service, clears the controller's engine and starts every test with
 * all protections on and all holes fixed, so only what a test sets up shows as a risk. Each test
 * runs scan() first, then finds rows with row().
 */
package ks.cm.antivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanService;
import ks.cm.antivirus.scan.trust.ScanTrustActivtiy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The result page's row actions, the hole screens and the trust list. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActionsTest {
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private static final String BAD = "com.example.bad";
	private Application app;
	private ScanEngine engine;
	/**
	 * Kept so tests can pause and resume the screen as when leaving and returning.
	 */
	private ActivityController<ScanMainActivity> controller;
	private ScanMainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.buildService(ScanService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), binder);
		// Uses the same binder the activity will get, so the test and the screen share one service
		// instance.
		engine = ScanEngineStub.asInterface(binder);
		// the singleton keeps the engine of an earlier test: bind this test's one
		Field f = ScanController.class.getDeclaredField("engine");
		// The field name must match the private field in ScanController, or getDeclaredField
		// throws.
		f.setAccessible(true);
		f.set(ScanController.getInstance(), null);
		GlobalPref p = GlobalPref.getInstance();
		p.setIntlProtectionAnyTime(true);
		p.setIntlSafeBrowsing(true);
		p.setUpdateAutoCheck(true);
		for (int id : HoleDefenses.getHoleIds()) HoleDefenses.getHole(id).setFixed(true);
	}

	private File eicar(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), EICAR.getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	private void installBad() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = BAD;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = BAD;
		pi.applicationInfo.sourceDir = eicar(app.getFilesDir(), "bad.apk").getPath();
		// This label is what the trust screen later shows.
		pi.applicationInfo.nonLocalizedLabel = "Bad App";
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	private void idle(long ms) throws Exception {
		// The short sleep gives the scan thread time; idleFor advances the main looper's clock by
		// ms, running delayed posts such as row removals.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Full scan from the main screen, up to the result page. */
	private void scan() throws Exception {
		controller = Robolectric.buildActivity(ScanMainActivity.class).setup();
		activity = controller.get();
		View button = activity.findViewById(R.id.main_btn_scan);
		button.performClick();
		// Up to 200 rounds of at least 70 ms until Scan is enabled again.
		for (int i = 0; i < 200 && !button.isEnabled(); i++) idle(50);
		list = activity.findViewById(R.id.result_info);
		// Gives the result page a further second of looper time to settle.
		idle(1000);
	}

	/** The shown row (laid out in the list) of the first item that matches. */
	private View row(Predicate<ScanResultItem> match) {
		// A ListView creates child views only when laid out, so it is measured and laid out at 480
		// by 2000 before rows are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children are matched to items by the same index, which holds while the first child
			// is position 0.
			if (match.test((ScanResultItem) list.getItemAtPosition(i))) return list.getChildAt(i);
		}
		// Null when no shown row matches, which tests use to assert a row has gone.
		return null;
	}

	private View row(int type) {
		return row(item -> item.type == type);
	}

	private void tap(int id) {
		// Taps a button in the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void uninstallGoesThroughDeviceAdminAndRowGoesWhenAppIsGoneThenSafeView() throws Exception {
		installBad();
		ComponentName admin = new ComponentName(BAD, BAD + ".Admin");
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		// With the package an active device admin, uninstalling first has to send the user to the
		// admin screen.
		shadowOf(dpm).setActiveAdmin(admin);
		scan();
		row(0).findViewById(R.id.operator_group).performClick();
		tap(R.id.btnUninstall);
		ShadowActivity sa = shadowOf(activity);
		ShadowActivity.IntentForResult adminScreen = sa.getNextStartedActivityForResult();
		assertEquals(admin, adminScreen.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// admin switched off on that screen: the uninstall follows
		dpm.removeActiveAdmin(admin);
		// The admin is off before the result arrives, so the uninstall request follows.
		sa.callOnActivityResult(adminScreen.requestCode, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult delete = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
		assertEquals("package:" + BAD, delete.intent.getDataString());

		// uninstall cancelled: the row stays
		sa.callOnActivityResult(delete.requestCode, Activity.RESULT_CANCELED, null);
		idle(1000);
		assertNotNull(row(0));

		// This time the package is gone before the OK result.
		shadowOf(app.getPackageManager()).deletePackage(BAD);
		sa.callOnActivityResult(delete.requestCode, Activity.RESULT_OK, null);
		idle(1000);
		assertEquals(0, list.getAdapter().getCount());

		// no risk left: the transition screen, which closes itself, then the safe view
		Intent next = sa.getNextStartedActivity();
		assertEquals(TransitionAnimActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent; two seconds of looper time let it close itself.
		Activity transition = Robolectric.buildActivity(TransitionAnimActivity.class, next).setup().get();
		idle(2000);
		assertTrue(transition.isFinishing());
		// The safe view appears once the page resumes.
		controller.pause().resume();
		idle(1000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.result_info_safe).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void deletingApkFileRowRemovesFileAndRow() throws Exception {
		File apk = eicar(new File(Environment.getExternalStorageDirectory(), "Download"), "game.apk");
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.game";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// Makes the storage file parse as a package archive, so the scan lists it as a file row.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pi);
		scan();
		row(3).findViewById(R.id.operator_group).performClick();
		// For a file row the uninstall button deletes the file directly, without a system screen.
		tap(R.id.btnUninstall);
		idle(1000);
		assertFalse(apk.exists());
		assertNull(row(3));

		// it was the only risk: the transition screen, then the safe view
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransitionAnimActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().resume();
		idle(1000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.result_info_safe).getVisibility());
		assertEquals(1, GlobalPref.getInstance().getWidgetState());
		assertEquals(0, GlobalPref.getInstance().getWidgetStateProblems());
	}

	@Test
	public void usbDebuggingSwitchedOffWhileAwayLeavesTheList() throws Exception {
		// With ADB on, the scan lists protection 14.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		scan();
		row(item -> item.protectId == 14).findViewById(R.id.protect_operator_group).performClick();
		// The row's action opens the developer settings.
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		controller.pause();
		// Turned off while the page is paused; on resume the page checks again and drops the row.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		controller.resume();
		idle(1000);
		assertNull(row(item -> item.protectId == 14));
		assertEquals(0, ScanController.getInstance().getRiskCount());
	}

	@Test
	public void trustPutsAppOnEngineListAndTrustScreenTakesItOff() throws Exception {
		installBad();
		scan();
		row(0).findViewById(R.id.detail_operator).performClick();
		tap(R.id.ignore);
		// The test confirms trusting with the dialog's negative button.
		tap(R.id.common_dialog_negative);
		idle(1000);
		assertTrue(engine.getTrustList().contains(BAD));
		assertNull(row(0));

		// The trust screen reads its list from the engine, so it shows the trusted app under its
		// label.
		Activity trust = Robolectric.buildActivity(ScanTrustActivtiy.class).setup().get();
		idle(500);
		ViewGroup rows = trust.findViewById(R.id.trust_list);
		assertEquals(1, rows.getChildCount());
		assertEquals("Bad App", ((TextView) rows.getChildAt(0).findViewById(R.id.trust_app_name)).getText().toString());
		// Removing the app clears the engine's list, and the screen shows its empty view.
		rows.getChildAt(0).findViewById(R.id.trust_remove).performClick();
		assertTrue(engine.getTrustList().isEmpty());
		assertEquals(View.VISIBLE, trust.findViewById(R.id.trust_empty).getVisibility());
	}

	@Test
	public void enablingProtectionSetsItsSwitch() throws Exception {
		// Only this protection is off, so it is the one type-2 row.
		GlobalPref.getInstance().setIntlProtectionAnyTime(false);
		scan();
		row(2).findViewById(R.id.protect_detail_oprator).performClick();
		tap(R.id.btnRepair);
		idle(1000);
		assertTrue(GlobalPref.getInstance().isIntlProtectionAnyTime());
		assertNull(row(2));
	}

	@Test
	public void hole4RepairedOnItsScreenIsFixedAndLeavingDefenseHoleScreenFixesNothing() throws Exception {
		// Hole 20 is left unfixed so the scan lists it.
		HoleDefenses.getHole(20).setFixed(false);
		scan();
		// the SMS hole exists only up to API 17: put it in the scan's findings
		ScanController.getInstance().holes.add(4);
		// Pause and resume rebuild the rows so hole 4 is listed too.
		controller.pause().resume();
		idle(1000);
		ShadowActivity sa = shadowOf(activity);

		// Hole 20 opens the defense hole screen for a result.
		row(item -> item.holeId == 20).findViewById(R.id.hole_operator_group).performClick();
		ShadowActivity.IntentForResult defense = sa.getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(BaseSysHoleDetailActivity.class, defense.intent).setup().get();
		assertEquals(HoleDefenses.getHole(20).getTitle(),
				((TextView) screen.findViewById(R.id.hole_detail_title)).getText().toString());
		// Left without repairing: the result forwarded below must leave the hole unfixed.
		screen.finish();
		sa.callOnActivityResult(defense.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(1000);
		assertFalse(HoleDefenses.getHole(20).isFixed());

		// Hole 4 opens the vulnerability details screen instead.
		row(item -> item.holeId == 4).findViewById(R.id.hole_operator_group).performClick();
		ShadowActivity.IntentForResult vuln = sa.getNextStartedActivityForResult();
		assertEquals(VulnerabilityDetailsActivity.class.getName(), vuln.intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(VulnerabilityDetailsActivity.class, vuln.intent).setup().get();
		// Repair closes the screen at once.
		screen.findViewById(R.id.btnRepair).performClick();
		assertTrue(screen.isFinishing());
		sa.callOnActivityResult(vuln.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(1000);
		assertEquals("true", GlobalPref.getInstance().getString("isfixed", null));
		assertFalse(ScanController.getInstance().holes.contains(4));
		// Only the hole 20 row is left.
		assertEquals(1, list.getAdapter().getCount());

		// repaired on its screen: the row goes at once, though the page resumes first
		controller.pause().resume();
		idle(1000);
		row(item -> item.holeId == 20).findViewById(R.id.hole_operator_group).performClick();
		defense = sa.getNextStartedActivityForResult();
		screen = Robolectric.buildActivity(BaseSysHoleDetailActivity.class, defense.intent).setup().get();
		screen.findViewById(R.id.btnRepair).performClick();
		// The result arrives while the page is paused and before it resumes, as when returning
		// from another screen.
		controller.pause();
		sa.callOnActivityResult(defense.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
		idle(1000);
		assertTrue(HoleDefenses.getHole(20).isFixed());
		assertNull(row(item -> item.holeId == 20));
	}
}
