/*
 * Tests the scan service through its binder, using the same bind helper the app uses: a full
 * external-storage scan with its progress callbacks, a scan stopped at its start, a trust list
 * that outlives the engine, an adware package with its database record and SDK query, and invalid
 * results. setUp binds a fresh service for each test. Scans run asynchronously, so scan() blocks
 * on the Recorder's latch, which opens on either finish or stop.
 */
package ks.cm.antivirus.neweng.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.adware.db.AdwareDatabase;
import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;
import ks.cm.antivirus.callback.AdSdkQueryCallback;
import ks.cm.antivirus.callback.ScanUICallbackAdapter;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.VirusScanResult;
import ks.cm.antivirus.virusinfo.db.LabelDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
	/**
	 * The standard EICAR antivirus test string; files holding it are expected to be reported as
	 * Android.Test.EICAR.
	 */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private Application app;
	private ScanEngine engine;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		engine = bind();
	}

	/** Binds a new ScanService through ScanServiceBindHelper, as the app does. */
	private ScanEngine bind() {
		// Creates the service and takes its binder directly. The next line makes the shadow
		// application return this binder to bindService, so no real service is started.
		IBinder binder = Robolectric.buildService(ScanService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), binder);
		// One-element arrays let the anonymous callback hand its results back to this method.
		final ScanEngine[] bound = new ScanEngine[1];
		final boolean[] ready = new boolean[1];
		new ScanServiceBindHelper("test").bind(app, new ScanServiceCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = ScanEngineStub.asInterface(service);
			}

			@Override
			public void onServiceReady() {
				// Ready only counts once onServiceConnected has already set the engine, so the
				// assertion below also checks the order of the two callbacks.
				ready[0] = bound[0] != null;
			}
		});
		// The bind callbacks are posted to the main looper; without idling it, neither would run
		// before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ready[0]);
		return bound[0];
	}

	private File write(File file, String content) throws Exception {
		// Creates nested folders such as Download/deep before writing.
		file.getParentFile().mkdirs();
		// US_ASCII writes the EICAR characters as exactly one byte each.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	private void install(String pkg, String apkPath) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// sourceDir points at the written file, so the engine reads that file as the installed
		// app's APK.
		pi.applicationInfo.sourceDir = apkPath;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/** Records the callbacks of one scan; stopAtStart stops the scan from onScanStarted. */
	private class Recorder extends ScanUICallbackAdapter {
		final List<ApkScanResult> results = new ArrayList<ApkScanResult>();
		final List<Float> fractions = new ArrayList<Float>();
		final List<Integer> indexes = new ArrayList<Integer>();
		final CountDownLatch done = new CountDownLatch(1);
		int started, finished, stopped;
		boolean stopAtStart;

		@Override
		public void onScanStarted() {
			started++;
			if (stopAtStart) {
				try {
					// Stops the scan from inside its start callback, before any file is reported.
					// The checked exception is wrapped because the callback cannot throw it.
					engine.stopScan();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}

		@Override
		public void onScanProgress(ApkScanResult result, int index, float fraction) {
			indexes.add(index);
			results.add(result);
			fractions.add(fraction);
		}

		@Override
		public void onScanFinished() {
			finished++;
			done.countDown();
		}

		@Override
		public void onScanStopped() {
			stopped++;
			done.countDown();
		}
	}

	private Recorder scan(boolean stopAtStart) throws Exception {
		Recorder r = new Recorder();
		r.stopAtStart = stopAtStart;
		engine.setScanCallback(r);
		engine.startScan();
		// False after 20 seconds means neither finish nor stop was called.
		assertTrue(r.done.await(20, TimeUnit.SECONDS));
		return r;
	}

	@Test
	public void storageScanFindsEicarWithLabelAndCleanFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Four files: EICAR in a nested folder, a clean APK, a root-exploit marker, and EICAR in a
		// .txt file.
		File virus = write(new File(root, "Download/deep/eicar.apk"), EICAR);
		write(new File(root, "clean.apk"), "just a clean file");
		write(new File(root, "root.apk"), "CMSECURITY-ROOT-EXPLOIT-TEST-FILE");
		write(new File(root, "notes.txt"), EICAR);

		Recorder r = scan(false);
		assertEquals(1, r.started);
		assertEquals(1, r.finished);
		assertEquals(0, r.stopped);
		// Three results for four files: the .txt file is not reported even though it holds EICAR.
		assertEquals(Arrays.asList(0, 1, 2), r.indexes);
		// The last fraction is exactly 1 and the earlier fractions rise, so progress is reported
		// per file.
		assertEquals(1f, r.fractions.get(2), 0f);
		assertTrue(r.fractions.get(0) > 0f && r.fractions.get(0) < r.fractions.get(1));

		LabelDatabase labels = new LabelDatabase(app);
		labels.open();
		for (ApkScanResult res : r.results) {
			assertTrue(res.isApk());
			if (res.getApkPath().equals(virus.getPath())) {
				assertTrue(res instanceof VirusScanResult);
				assertEquals("Android.Test.EICAR", res.getVirusInfo().getVirusName());
				assertTrue(res.isRisky());
				assertFalse(res.getVirusInfo().isRootExploit());
				assertEquals("Antivirus test file", labels.findLabel(res.getVirusInfo().getVirusName()).type);
				// the install notice gets the result through an Intent extra: it stays a VirusScanResult
				Parcel p = Parcel.obtain();
				// Writes the class name with the object, so reading it back can rebuild the
				// subclass.
				p.writeParcelable(res, 0);
				p.setDataPosition(0);
				// Reads with ApkScanResult's class loader and expected type; the copy must still
				// be a VirusScanResult and equal the original.
				ApkScanResult copy = p.readParcelable(ApkScanResult.class.getClassLoader(), ApkScanResult.class);
				assertTrue(copy instanceof VirusScanResult);
				assertEquals(res, copy);
				assertEquals("Android.Test.EICAR", copy.getVirusInfo().getVirusName());
			} else if (res.getApkName().equals("root.apk")) {
				assertTrue(res.getVirusInfo().isRootExploit());
				assertEquals("Root exploit", labels.findLabel(res.getVirusInfo().getVirusName()).type);
			} else {
				assertFalse(res.getVirusInfo().isVirus());
				assertFalse(res.isRisky() || res.isInvalid());
			}
		}
		labels.close();
	}

	@Test
	public void stoppedScanReportsStoppedOnly() throws Exception {
		write(new File(Environment.getExternalStorageDirectory(), "a.apk"), EICAR);
		Recorder r = scan(true);
		assertEquals(1, r.stopped);
		assertEquals(0, r.finished);
		// Stopped from onScanStarted, so no progress callback was delivered.
		assertTrue(r.results.isEmpty());
	}

	@Test
	public void trustedPackageIsNoLongerReported() throws Exception {
		File apk = write(new File(app.getFilesDir(), "bad.apk"), EICAR);
		install("com.example.bad", apk.getPath());
		// Before trusting, the installed EICAR package reports a virus.
		assertTrue(engine.getScanResult("com.example.bad").getVirusInfo().isVirus());

		engine.addToTrustList("com.example.bad");
		assertFalse(engine.getScanResult("com.example.bad").isRisky());
		// the list is kept: a new engine still trusts it
		ScanEngine other = bind();
		assertEquals(Arrays.asList("com.example.bad"), other.getTrustList());
		assertFalse(other.getScanResult("com.example.bad").isRisky());

		other.removeFromTrustList("com.example.bad");
		// Once it is off the list, the package is reported risky again.
		assertTrue(other.getScanResult("com.example.bad").isRisky());
	}

	@Test
	public void adwarePackageGetsRecordAndSdkNames() throws Exception {
		String pkg = "com.cmsecurity.test.adware";
		install(pkg, write(new File(app.getFilesDir(), "ad.apk"), "ad app").getPath());
		ApkScanResult res = engine.getScanResult(pkg);
		// The package name alone makes it adware: its APK holds only plain text and no virus is
		// reported.
		assertTrue(res.isAd() && res.isRisky() && res.isInstalledApp());
		assertFalse(res.getVirusInfo().isVirus());
		assertEquals(3, res.getAdwareDetail().getAdCount());
		assertTrue(res.getAdSdkInfo().isValid());

		AdwareDatabase db = new AdwareDatabase(app);
		db.open();
		assertEquals(3, db.query(res).typeNumber);
		// The record describes three ad types, its description holding three entries separated by
		// ';'.
		assertEquals(3, db.query(res).description.split(";").length);
		db.close();

		final List<Message> answers = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the message once handleMessage returns.
				answers.add(Message.obtain(msg));
			}
		};
		// The callback answers on the handler with what code 2, so the answer below must carry
		// that code.
		engine.queryAdSdk(pkg, new AdSdkQueryCallback(handler, 2), 0);
		// Runs the answer posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(2, answers.get(0).what);
		assertEquals(Arrays.asList("admob", "airpush", "leadbolt", "startapp"), ((AdSdkInfo) answers.get(0).obj).getSdkNames());
	}

	@Test
	public void unreadablePackageIsInvalid() throws Exception {
		// A package that was never installed is invalid.
		assertTrue(engine.getScanResult("com.example.unknown").isInvalid());
		// Installed, but its APK file was never written, so it cannot be read.
		install("com.example.gone", new File(app.getFilesDir(), "missing.apk").getPath());
		ApkScanResult res = engine.getScanResult("com.example.gone");
		assertTrue(res.isInvalid());
		assertFalse(res.isRisky());
		assertNull(res.getVirusInfo().getVirusName());
	}
}
