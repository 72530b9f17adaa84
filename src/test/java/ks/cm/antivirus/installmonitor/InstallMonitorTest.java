/*
 * End-to-end Robolectric tests of the install monitor. A fake package whose APK file holds chosen
 * bytes is installed and announced with ACTION_PACKAGE_ADDED, and the ScanService engine, whose
 * binder is supplied for binds, scans it. The test then checks which notice activity is started:
 * the EICAR string leads to the virus notice, a root-exploit marker to the towelroot notice, and
 * plain content to none. The notice's uninstall and trust buttons and its handling of bad intents
 * are then driven.
 */
package ks.cm.antivirus.installmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanService;
import ks.cm.antivirus.virusinfo.db.LabelDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallMonitorTest {
	/**
	 * The standard EICAR antivirus test string; an APK holding exactly these bytes must be flagged
	 * as a virus.
	 */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private static final String PKG = "com.example.eicar";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private IBinder engine;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test builds a fresh ScanService and keeps its binder, so the monitor's bind reaches
		// it and trust-list state can be read back later through ScanEngineStub.
		engine = Robolectric.buildService(ScanService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), engine);
	}

	/** Installs a package whose APK holds the content and announces it; returns the started activity intent. */
	private Intent install(String pkg, String content) throws Exception {
		File apk = tmp.newFile(pkg + ".apk");
		// US-ASCII writes one byte per character, so the file holds exactly the string.
		Files.write(apk.toPath(), content.getBytes(StandardCharsets.US_ASCII));
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Both source paths point at the temporary file, so whichever one the scanner reads gets
		// the chosen content.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
		pi.applicationInfo.nonLocalizedLabel = "Test App";
		shadowOf(app.getPackageManager()).installPackage(pi);
		// Idling the main looper after the broadcast lets the monitor scan and start any notice
		// before the started intent is read; a null result means nothing was started.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private Activity openSk() throws Exception {
		Intent notice = install(PKG, EICAR);
		assertEquals(InstallMonitorSKNoticeActivity.class.getName(), notice.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(InstallMonitorSKNoticeActivity.class, notice).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void virusInstallOpensNoticeWithLabelDetails() throws Exception {
		Intent notice = install(PKG, EICAR);
		assertEquals(InstallMonitorSKNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(InstallMonitorSKNoticeActivity.TYPE_VIRUS, notice.getIntExtra(InstallMonitorSKNoticeActivity.TAG_TYPE, 0));
		ApkScanResult r = notice.getParcelableExtra(InstallMonitorSKNoticeActivity.TAG_DATA);
		// Reads the expected harm lines straight from the label asset, so the test does not
		// hard-code them.
		LabelDatabase db = new LabelDatabase(app);
		db.open();
		String details = db.findLabel(r.getVirusInfo().getVirusName()).details;
		db.close();

		Activity a = Robolectric.buildActivity(InstallMonitorSKNoticeActivity.class, notice).setup().get();
		assertFalse(a.isFinishing());
		assertEquals("Test App", ((TextView) a.findViewById(R.id.textAppName)).getText().toString());
		ViewGroup detail = a.findViewById(R.id.layoutDetail);
		String[] items = details.split(";");
		// The detail layout holds one view per ';'-separated harm line plus two other children,
		// and child 1 is the first line with a bullet; for example, details "a;b" gives four
		// children and "• a" at index 1.
		assertEquals(items.length + 2, detail.getChildCount());
		assertEquals("\u2022 " + items[0], ((TextView) detail.getChildAt(1)).getText().toString());
	}

	@Test
	public void nothingOpensWhenProtectionOffOrPackageClean() throws Exception {
		// A clean package starts nothing while protection is on; once protection is off, even the
		// infected package starts nothing.
		assertNull(install("com.example.clean", "just an ordinary file"));
		GlobalPref.getInstance().setIntlProtectionAnyTime(false);
		assertNull(install(PKG, EICAR));
	}

	@Test
	public void uninstallSendsDeleteAndFinishesOncePackageIsGone() throws Exception {
		Activity a = openSk();
		a.findViewById(R.id.btnUninstall).performClick();
		ShadowActivity.IntentForResult del = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, del.intent.getAction());
		assertEquals("package:" + PKG, del.intent.getDataString());
		// Cancelled: the package is still there, the notice stays.
		shadowOf(a).receiveResult(del.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btnUninstall).performClick();
		del = shadowOf(a).getNextStartedActivityForResult();
		// Removing the package before the OK result stands in for a real uninstall. The notice
		// then toasts the success message with the app label and finishes, unlike the cancelled
		// case above.
		shadowOf(app.getPackageManager()).removePackage(PKG);
		shadowOf(a).receiveResult(del.intent, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.install_notice_tips_uninstall_success, "Test App"), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void trustPutsAppOnTrustListAndFinishes() throws Exception {
		Activity a = openSk();
		a.findViewById(R.id.popupMenuTrust).performClick();
		// Trust asks for confirmation in a dialog. Its positive button puts the package on the
		// engine's trust list, which is read back through the same binder.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
		assertTrue(ScanEngineStub.asInterface(engine).getTrustList().contains(PKG));
		assertTrue(a.isFinishing());
	}

	@Test
	public void intentWithoutTypeOrDataFinishesAtOnce() {
		// An empty intent, and one with a type but no TAG_DATA result, must both finish already in
		// onCreate.
		assertTrue(Robolectric.buildActivity(InstallMonitorSKNoticeActivity.class, new Intent()).create().get().isFinishing());
		Intent noData = new Intent().putExtra(InstallMonitorSKNoticeActivity.TAG_TYPE, InstallMonitorSKNoticeActivity.TYPE_VIRUS);
		assertTrue(Robolectric.buildActivity(InstallMonitorSKNoticeActivity.class, noData).create().get().isFinishing());
	}

	@Test
	public void rootExploitOpensTowelrootNotice() throws Exception {
		Intent notice = install("com.example.root", "CMSECURITY-ROOT-EXPLOIT-TEST-FILE");
		assertEquals(InstallMonitorTowelrootNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(InstallMonitorTowelrootNoticeActivity.TYPE_TOWELROOT,
				notice.getIntExtra(InstallMonitorTowelrootNoticeActivity.TAG_TYPE, 0));
		Activity a = Robolectric.buildActivity(InstallMonitorTowelrootNoticeActivity.class, notice).setup().get();
		assertFalse(a.isFinishing());
		assertEquals("Test App", ((TextView) a.findViewById(R.id.textAppName)).getText().toString());
		// The first harm line is checked against fixed text, with the same bullet prefix as in the
		// virus notice.
		assertEquals("\u2022 Takes root access without asking",
				((TextView) ((ViewGroup) a.findViewById(R.id.layoutDetail)).getChildAt(1)).getText().toString());
	}
}
