/*
 * Drives the scan screen end to end: the safe view after a clean scan, with a widget tap being
 * reported and a language change applied on resume; a second clean scan counting its own files; a
 * virus file listed as a file row; and an installed EICAR app shown as danger, then cleared by the
 * one-key fix. setUp routes every bind to ScanService to a fresh in-process service. Most tests
 * first mark all holes fixed so they add no rows.
 */
package ks.cm.antivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;
import com.drarivik.common.kinfoc.ReportCapture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.service.ScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanMainTest {
	/**
	 * The standard EICAR antivirus test string.
	 */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private static final String PKG = "com.example.eicar";
	private Application app;
	private GlobalPref pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = GlobalPref.getInstance();
		// The screen's bind to ScanService receives this live in-process binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				Robolectric.buildService(ScanService.class).create().get().onBind(null));
	}

	/** Taps Scan and waits until the scan has finished and the result page is shown. */
	private void scan(Activity a) throws Exception {
		View button = a.findViewById(R.id.main_btn_scan);
		button.performClick();
		// The Scan button stays disabled while a scan runs. Each round sleeps to give the scan's
		// own thread time, then idles the main looper to run posted UI work, for up to 200 rounds
		// of about 10 seconds.
		for (int i = 0; i < 200 && !button.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(button.isEnabled());
	}

	@Test
	public void nothingFoundShowsSafeViewAndWidgetTapIsReported() throws Exception {
		for (int id : HoleDefenses.getHoleIds()) HoleDefenses.getHole(id).setFixed(true);
		// Starts capturing reports before the activity is created, so the report sent during setup
		// is caught.
		ReportCapture capture = ReportCapture.start(app);
		Intent tap = new Intent(app, ScanMainActivity.class).putExtra("extra_action_widget", "from_widget")
				.putExtra("extra_operate", 1).putExtra("extra_state", 3).putExtra("extra_problems", 4);
		ActivityController<ScanMainActivity> c = Robolectric.buildActivity(ScanMainActivity.class, tap).setup();
		Activity a = c.get();
		// The three widget extras come out as operation, status and problem_no; the capture waits
		// up to 5000 ms for the cmslite_widget report.
		assertEquals("operation=1&status=3&problem_no=4", capture.await("cmslite_widget", 5000));
		capture.stop();
		scan(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.result_info_safe).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.result_info).getVisibility());
		// A clean result writes widget state 1 with 0 problems; the danger test below expects 3
		// with 7.
		assertEquals(1, pref.getWidgetState());
		assertEquals(0, pref.getWidgetStateProblems());

		// Russian picked in the settings meanwhile: the screen and the page take it on return
		pref.setAutoSetLanguage(false);
		pref.setLanguageSelected("ru");
		pref.setCountrySelected("RU");
		ActivityNavigator.resetLanguage();
		// Pause and resume make the screen pick up the new language.
		c.pause().resume();
		assertEquals("Проверить", ((TextView) a.findViewById(R.id.main_btn_scan)).getText().toString());
		assertEquals("Готово", ((TextView) a.findViewById(R.id.finish)).getText().toString());
		// Restores auto language for the tests that follow.
		pref.setAutoSetLanguage(true);
	}

	@Test
	public void cleanSecondScanShowsItsOwnCount() throws Exception {
		for (int id : HoleDefenses.getHoleIds()) HoleDefenses.getHole(id).setFixed(true);
		Activity a = Robolectric.buildActivity(ScanMainActivity.class).setup().get();
		scan(a);
		// Finish leaves the result page so Scan can be tapped again.
		a.findViewById(R.id.finish).performClick();
		for (int i = 0; i < 3; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "clean" + i + ".apk");
			// Three one-byte APK files, each with a different byte.
			Files.write(file.toPath(), new byte[] {(byte) i});
		}
		scan(a);
		ScanController c = ScanController.getInstance();
		ListView safe = a.findViewById(R.id.scan_result_list);
		// Position 1 of the safe list holds the summary row; getView builds it without a layout
		// pass.
		TextView summary = safe.getAdapter().getView(1, null, safe).findViewById(R.id.tv_virus_summary);
		// The summary must show this scan's total of apps plus APK files, including the three new
		// files.
		assertTrue(summary.getText().toString().contains(String.valueOf(c.scannedAppCount + c.scannedApkCount)));
		assertEquals(3, c.scannedApkCount);
	}

	@Test
	public void virusFileOnStorageIsListedAsFileRow() throws Exception {
		for (int id : HoleDefenses.getHoleIds()) HoleDefenses.getHole(id).setFixed(true);
		File file = new File(Environment.getExternalStorageDirectory(), "eicar.apk");
		Files.write(file.toPath(), EICAR.getBytes(StandardCharsets.US_ASCII));
		Activity a = Robolectric.buildActivity(ScanMainActivity.class).setup().get();
		scan(a);
		ListAdapter list = ((ListView) a.findViewById(R.id.result_info)).getAdapter();
		assertEquals(1, list.getCount());
		ScanResultItem item = (ScanResultItem) list.getItem(0);
		// Type 3 is the row kind for a file on storage, as opposed to type 0 for the installed app
		// below.
		assertEquals(3, item.type);
		assertEquals(file.getPath(), item.result.getApkPath());
	}

	@Test
	public void eicarAppIsDangerAndOneKeyFixLeavesNoRisk() throws Exception {
		File apk = new File(app.getCacheDir(), "eicar.apk");
		Files.write(apk.toPath(), EICAR.getBytes(StandardCharsets.US_ASCII));
		PackageInfo pi = new PackageInfo();
		pi.packageName = PKG;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = PKG;
		pi.applicationInfo.sourceDir = apk.getPath();
		// Installs the package with its APK pointing at the EICAR file in the cache folder.
		shadowOf(app.getPackageManager()).installPackage(pi);
		// The three protections are turned off so each is listed as a risk.
		pref.setIntlProtectionAnyTime(false);
		pref.setIntlSafeBrowsing(false);
		pref.setUpdateAutoCheck(false);
		Activity a = Robolectric.buildActivity(ScanMainActivity.class).setup().get();
		scan(a);

		// the virus, the three defense holes and the three protections
		ListAdapter list = ((ListView) a.findViewById(R.id.result_info)).getAdapter();
		assertEquals(7, list.getCount());
		ScanResultItem virus = (ScanResultItem) list.getItem(0);
		assertEquals(0, virus.type);
		assertEquals(PKG, virus.result.getPackageName());
		// With the virus and the three holes ahead of it, the first protection is at position 4:
		// type 2 with protect id 8.
		ScanResultItem realTime = (ScanResultItem) list.getItem(4);
		assertEquals(2, realTime.type);
		assertEquals(8, realTime.protectId);
		assertEquals("Danger (7)", ((TextView) a.findViewById(R.id.custom_title_label)).getText().toString());
		assertEquals(3, pref.getWidgetState());
		assertEquals(7, pref.getWidgetStateProblems());

		// one-key fix: uninstall the app first, then holes and protections
		a.findViewById(R.id.oprator_finish).performClick();
		// The fix starts with an uninstall request started for a result.
		Intent uninstall = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The package is deleted before the result arrives, so the fix finds the app gone and goes
		// on.
		shadowOf(app.getPackageManager()).deletePackage(PKG);
		shadowOf(a).receiveResult(uninstall, Activity.RESULT_OK, null);
		// Runs the rest of the fix posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pref.isIntlProtectionAnyTime() && pref.isIntlSafeBrowsing() && pref.isUpdateAutoCheck());
		for (int id : HoleDefenses.getHoleIds()) assertTrue(HoleDefenses.getHole(id).isFixed());
		assertEquals(0, ScanController.getInstance().getRiskCount());
		assertEquals(1, pref.getWidgetState());
		assertEquals(0, pref.getWidgetStateProblems());
		assertEquals(TransitionAnimActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
