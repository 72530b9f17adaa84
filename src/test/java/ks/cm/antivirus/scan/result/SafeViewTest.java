/*
 * Robolectric tests for the safe-result screen: the result adapter's rows, the periodic app-report
 * dialog with its progress and report lines, the progress dialog title, and the rating prompt
 * shown when leaving fixed scan results. Each test clicks views, then runs the main looper and
 * polls through waitFor until the asynchronous work lands. Analytics lines are read back from a
 * ReportCapture started at the beginning of the test. The package-private static helpers are
 * shared: scan calls registerService first so that ScanController can bind ScanService inside the
 * emulated environment.
 */
package ks.cm.antivirus.scan.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;
import com.drarivik.common.kinfoc.ReportCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MyProgressDialog;
import ks.cm.antivirus.neweng.service.ScanService;
import ks.cm.antivirus.scan.ScanController;
import ks.cm.antivirus.scan.ScanMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SafeViewTest {
	/**
	 * Milliseconds in one day, computed in long: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// setup() takes the plain Activity through create, start and resume, so adapters can
		// inflate rows and dialogs can be shown from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void rowsOpenListsAndCardsOpenStoreForMissingPackages() {
		// Only one of the two promoted packages is installed, so its card is expected hidden while
		// the other card stays visible.
		install("com.cmcm.whatscall");
		// Set before the adapter is built; the protection list below expects its first entry on
		// and its second off.
		GlobalPref.getInstance().putBoolean("intl_setting_safe_browsing", false);
		SafeResultAdapter adapter = new SafeResultAdapter(activity, 3, null);
		View row = adapter.getView(0, null, null);
		adapter.setSummary("12 apps checked");
		// Passing the row back as convertView must return the same view, and the summary set after
		// the first getView is bound into it.
		assertSame(row, adapter.getView(0, row, null));
		assertEquals("12 apps checked", ((TextView) row.findViewById(R.id.tv_virus_summary)).getText().toString());
		ShadowActivity sa = shadowOf(activity);

		row.findViewById(R.id.layout_virus).performClick();
		// getNextStartedActivity pops started intents in order, so each click here consumes
		// exactly one.
		assertEquals(SafeAppListActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.layout_protect).performClick();
		Intent protect = sa.getNextStartedActivity();
		assertEquals(ProtectionListActivity.class.getName(), protect.getComponent().getClassName());
		// The intent from the row is fed to a real ProtectionListActivity, so its list reflects
		// the extras the row put in.
		ListView list = Robolectric.buildActivity(ProtectionListActivity.class, protect).setup().get()
				.findViewById(R.id.safe_list);
		assertTrue(((String) list.getAdapter().getItem(0)).endsWith(activity.getString(R.string.protection_on)));
		assertTrue(((String) list.getAdapter().getItem(1)).endsWith(activity.getString(R.string.protection_off)));

		assertEquals(View.GONE, row.findViewById(R.id.layout_promote_whatscall_container).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_promote_cmvpn_container).getVisibility());
		row.findViewById(R.id.layout_promote_cmvpn).performClick();
		// The card for the missing package opens a store details page for that package id.
		assertTrue(sa.getNextStartedActivity().getDataString().contains("details?id=com.cmcm.freevpn"));
	}

	@Test
	public void reportDialogRunsProgressAndSendsReport() throws Exception {
		ReportCapture capture = ReportCapture.start(app);
		// Wi-Fi is enabled and connected with a LAN address so the report path finds a usable
		// network.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wifi).setConnectionInfo(info);
		install("zz.safe.userapp");
		// A full scan runs before any prompt, with the user app installed so the dialog can name
		// it.
		scan();
		SafeResultAdapter adapter = new SafeResultAdapter(activity, 3, null);

		// The last report was 19 days ago: no dialog yet.
		GlobalPref.getInstance().setReportAppTime(System.currentTimeMillis() - 19 * DAY);
		// At 19 days no dialog appears; prompt() moves the time to 21 days and one does, so the
		// threshold lies between the two.
		adapter.checkReportPrompt();
		assertNull(ShadowDialog.getLatestDialog());

		Dialog report = prompt(adapter);
		assertTrue(((TextView) report.findViewById(R.id.packageName)).getText().toString().contains("zz.safe.userapp"));
		// The introduction starts with the pinned drawable (0x7f02007c) as an image.
		assertTrue(((TextView) report.findViewById(R.id.introduce)).getText().toString()
				.contains(app.getString(R.string.result_safe_report_introduce)));
		report.findViewById(R.id.dialog_btn_report).performClick();
		// The bar is fetched while the progress dialog is the latest, because the completion
		// dialog replaces it as the latest dialog.
		ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_bar);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals(100, bar.getProgress());
		assertTrue(awaitReport(capture, "cmslite_app_report").contains("pkg=zz.safe.userapp&success=1"));

		// prompt() resets the report time each call, so the dialog comes back whatever the
		// previous report stored; cancelling during progress yields success=0.
		prompt(adapter).findViewById(R.id.dialog_btn_report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
		assertTrue(awaitReport(capture, "cmslite_app_report").contains("success=0"));

		// With no active network, the report button shows a network dialog whose positive button
		// opens the wireless settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prompt(adapter).findViewById(R.id.dialog_btn_report).performClick();
		Dialog network = ShadowDialog.getLatestDialog();
		assertTrue(network instanceof CommonDialog && network.isShowing());
		network.findViewById(R.id.common_dialog_positive).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		capture.stop();
	}

	@Test
	public void progressDialogWithDetailsShowsItsTitle() {
		MyProgressDialog progress = new MyProgressDialog(activity);
		progress.setTitleText("Report");
		progress.showDialog();
		assertEquals("Report", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
	}

	@Test
	public void leavingFixedResultsOffersRatingOnceAndReportsAnswer() {
		ReportCapture capture = ReportCapture.start(app);
		// visible() attaches the window so back presses and dialogs behave as on screen.
		ActivityController<ScanMainActivity> c = Robolectric.buildActivity(ScanMainActivity.class).setup().visible();
		// The first leave with OK yields do_rate=1 and three counted vulnerabilities.
		assertEquals("do_rate=1&virus_number=0&vuln_number=3", leaveFixedResults(c, capture, R.id.dialog_btn_ok));
		// Offered once: leaving again shows no dialog.
		assertNull(leaveFixedResults(c, capture, 0));
		// Clearing the shown count lets the dialog be offered again, and cancel then yields
		// do_rate=0.
		GlobalPref.getInstance().setPopRateDialogNumber(0);
		assertEquals("do_rate=0&virus_number=0&vuln_number=3", leaveFixedResults(c, capture, R.id.dialog_btn_cancel));
		capture.stop();
	}

	/** Scans (three unfixed holes), fixes all with the one-key button, leaves and answers the rating dialog. */
	private String leaveFixedResults(ActivityController<ScanMainActivity> c, ReportCapture capture, int button) {
		// Every hole is marked unfixed so each call starts from the same risks, even after an
		// earlier call fixed them all.
		for (int id : HoleDefenses.getHoleIds()) HoleDefenses.getHole(id).setFixed(false);
		ScanMainActivity main = c.get();
		registerService();
		main.findViewById(R.id.main_btn_scan).performClick();
		// Waits for the one-key button to exist and be visible, which happens only once the scan
		// has finished.
		waitFor(() -> main.findViewById(R.id.oprator_finish) != null
				&& main.findViewById(R.id.oprator_finish).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.oprator_finish).performClick();
		waitFor(() -> ScanController.getInstance().getRiskCount() == 0);
		// Two seconds of looper time let delayed UI steps after the fix run before the result page
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.finish).getVisibility());
		// If the latest dialog is still this same instance after going back, no rating dialog was
		// shown and the method returns null.
		Dialog before = ShadowDialog.getLatestDialog();
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog rating = ShadowDialog.getLatestDialog();
		if (rating == before) return null;
		rating.findViewById(button).performClick();
		String line = awaitReport(capture, "cmslite_rating_guide");
		// Keeps the part from do_rate= up to &cloud, e.g.
		// "do_rate=1&virus_number=0&vuln_number=3"; if either marker is missing, indexOf gives -1
		// and substring throws.
		return line.substring(line.indexOf("do_rate="), line.indexOf("&cloud"));
	}

	private Dialog prompt(SafeResultAdapter adapter) {
		// Twenty-one days back is past the point where 19 days showed nothing, so
		// checkReportPrompt shows the dialog.
		GlobalPref.getInstance().setReportAppTime(System.currentTimeMillis() - 21 * DAY);
		adapter.checkReportPrompt();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		try {
			// An empty file in the cache dir gives sourceDir an existing path; IO errors are
			// rethrown unchecked.
			File apk = new File(app.getCacheDir(), pkg + ".apk");
			new FileOutputStream(apk).close();
			p.applicationInfo.sourceDir = apk.getPath();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	static void registerService() {
		Application app = RuntimeEnvironment.getApplication();
		// Maps the ScanService component to the binder of a created service, so bindService calls
		// for it receive that binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				Robolectric.buildService(ScanService.class).create().get().onBind(null));
	}

	static void scan() {
		Application app = RuntimeEnvironment.getApplication();
		registerService();
		// A one-element array serves as a flag the lambda may write; the completion callback sets
		// it and waitFor polls it.
		boolean[] done = {false};
		ScanController.getInstance().startFullScan(app, () -> done[0] = true);
		waitFor(() -> done[0]);
	}

	static void waitFor(BooleanSupplier condition) {
		// Thirty-second deadline; the condition is tested first, so a true condition returns
		// without idling.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs queued main-looper work, then sleeps 20 ms so background threads can progress
			// before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static String awaitReport(ReportCapture capture, String table) {
		String[] line = {null};
		// Each poll waits briefly on the capture; between polls waitFor pumps the looper, and its
		// 30-second deadline bounds the total.
		waitFor(() -> (line[0] = capture.await(table, 20)) != null);
		return line[0];
	}
}
