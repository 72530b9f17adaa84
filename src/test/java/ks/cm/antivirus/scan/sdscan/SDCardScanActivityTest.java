/*
 * Robolectric tests for the SD-card scan screen. Files are written to the emulated external
 * Download folder and scanned through a ScanService bound in setUp. The tests check the result
 * page, the deletion of a flagged file and the cmslite_scan_sd report. Exactly one such line must
 * be sent once the activity is destroyed. A ReportCapture is started before each test and stopped
 * after it, so every test reads only its own lines.
 */
package ks.cm.antivirus.scan.sdscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.ReportCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ks.cm.antivirus.neweng.service.ScanService;
import ks.cm.antivirus.scan.ScanResultItem;

@RunWith(RobolectricTestRunner.class)
public class SDCardScanActivityTest {
	/**
	 * Content written to eicar.apk; the tests expect the scan to flag this file and not the clean
	 * one.
	 */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private final Application app = RuntimeEnvironment.getApplication();
	private final File dir = new File(Environment.getExternalStorageDirectory(), "Download");
	private ReportCapture capture;

	@Before
	public void setUp() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				Robolectric.buildService(ScanService.class).create().get().onBind(null));
		// Makes sure the Download folder exists before the tests write into it.
		dir.mkdirs();
		capture = ReportCapture.start(app);
	}

	@After
	public void tearDown() {
		capture.stop();
	}

	private static File write(File f, String content) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// ISO-8859-1 maps each character to one byte, so the file holds the string's text byte for
		// byte; an existing file is overwritten.
		out.write(content.getBytes("ISO-8859-1"));
		out.close();
		return f;
	}

	/** Runs the main looper until the gauge's finish callback has shown a result page. */
	private SDCardScanActivity scan(ActivityController<SDCardScanActivity> c) throws Exception {
		SDCardScanActivity a = c.setup().get();
		// Polls until mFinishScan reaches 0, at most 200 rounds of 50 ms looper time plus a 20 ms
		// sleep; it ends quietly after that, and the asserts that follow catch an unfinished scan.
		for (int i = 0; i < 200 && a.mFinishScan != 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Two more seconds let the finish callback lay out the result page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	private static String text(SDCardScanActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void virusFileIsListedAndDeletingItLeavesSafePageAndReport() throws Exception {
		File virus = write(new File(dir, "eicar.apk"), EICAR);
		write(new File(dir, "clean.apk"), "just a clean file");
		ActivityController<SDCardScanActivity> c = Robolectric.buildActivity(SDCardScanActivity.class);
		SDCardScanActivity a = scan(c);

		assertEquals("1 problem", text(a, R.id.sdscan_virusapknum));
		assertEquals("100", text(a, R.id.sdscan_percenttext));
		// Both files written to the folder are counted, while only one is reported as a problem.
		assertEquals(2, a.mAllApkCount);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sdscan_resultlayout).getVisibility());
		assertEquals("SD card threats (1)", text(a, R.id.custom_title_label));
		ListView list = (ListView) a.findViewById(R.id.sdscan_appitemlist);
		assertEquals(1, list.getAdapter().getCount());
		ScanResultItem item = (ScanResultItem) list.getAdapter().getItem(0);
		assertEquals(3, item.type);
		assertEquals(virus.getPath(), item.result.getApkPath());

		// delete it through the row's button and the detail dialog
		list.getChildAt(0).findViewById(R.id.operator_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUninstall).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(virus.exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.result_info_safe).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sdscan_resultlayout).getVisibility());

		// Destroying the activity is what sends the report line, so it is awaited only afterwards.
		c.pause().stop().destroy();
		String line = capture.await("cmslite_scan_sd", 5000);
		assertTrue(line, line.startsWith("firsttime=0&finishscan=0&"));
		assertTrue(line, line.contains("&apk_count=2&unsafetype=1&virusname="));
		assertTrue(line, line.endsWith("&resolvetype=1"));
		// A second await that finds nothing proves only one line was sent.
		assertNull(capture.await("cmslite_scan_sd", 1000));
	}

	@Test
	public void onlyCleanFilesShowSafePageAndSendOneEmptyLine() throws Exception {
		write(new File(dir, "clean.apk"), "just a clean file");
		ActivityController<SDCardScanActivity> c = Robolectric.buildActivity(SDCardScanActivity.class);
		SDCardScanActivity a = scan(c);

		assertEquals("100", text(a, R.id.sdscan_percenttext));
		assertEquals(View.VISIBLE, a.findViewById(R.id.result_info_safe).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sdscan_scanlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sdscan_virusapknum).getVisibility());

		a.findViewById(R.id.finish).performClick();
		c.pause().stop().destroy();
		String line = capture.await("cmslite_scan_sd", 5000);
		assertTrue(line, line.matches(".*&scantime=\\d+&.*"));
		// With nothing flagged, the threat fields of the line are all empty.
		assertTrue(line, line.endsWith("&apk_count=1&unsafetype=&virusname=&signmd5=&softname=&appname=&resolvetype="));
		assertNull(capture.await("cmslite_scan_sd", 1000));
	}
}
