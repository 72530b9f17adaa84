/*
 * Robolectric tests for the report client and its setup. Lines sent through KInfocClient and
 * KInfocReportQueue are captured by a loopback ReportCapture server, each tagged with its table. A
 * further test checks how AssetCopier copies kfmt.dat and kctrl.dat into the files directory. Each
 * report test starts the capture before anything is sent, so kctrl.dat already points at it, and
 * stops the capture at the end.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KInfocTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void reportLinesReachServerWithTheirTable() {
		ReportCapture c = ReportCapture.start(ctx);
		KInfocClient client = KInfocClient.getInstance(ctx);
		client.reportData("cmslite_setting", "a=1&b=x y");
		client.setReportType(14L);
		client.report();
		assertEquals("a=1&b=x y", c.await("cmslite_setting", 5000));
		// report() also sends a cmslite_active line whose fields start with the report type set
		// just before it.
		String active = c.await("cmslite_active", 5000);
		assertTrue(active, active.startsWith("type=14&ver=10021021&uuid="));
		c.stop();
	}

	@Test
	public void queueSendsNewestFirstAndTakesNoMoreAfterDrain() {
		ReportCapture c = ReportCapture.start(ctx);
		KInfocReportQueue q = KInfocReportQueue.getInstance();
		q.enqueue("cmslite_t", "1");
		q.enqueue("cmslite_maindata", "not sent");
		q.enqueue("cmslite_t", "2");
		// flushPending sends the queued items, and the capture must see the newer "2" before "1".
		KInfocClient.flushPending();
		assertEquals("2", c.await("cmslite_t", 5000));
		assertEquals("1", c.await("cmslite_t", 5000));
		// the main-data table sends the device line instead of the queued data
		assertTrue(c.await("cmslite_maindata", 5000).startsWith("ver=10021021&"));
		// After the drain the queue takes no more: this enqueue and flush send nothing within a
		// second.
		q.enqueue("cmslite_t", "3");
		q.flush();
		assertNull(c.await("cmslite_t", 1000));
		c.stop();
	}

	@Test
	public void assetCopierCopiesBothOnceAndKeepsIdenticalFile() throws Exception {
		File kfmt = new File(ctx.getFilesDir(), "kfmt.dat");
		File kctrl = new File(ctx.getFilesDir(), "kctrl.dat");
		FileHelper.deletePath(kfmt.getPath());
		// a directory in the way is replaced by the file
		assertTrue(new File(kfmt, "sub").mkdirs());
		assertTrue(AssetCopier.copyAssets(ctx));
		assertArrayEquals(asset("kfmt.dat"), Files.readAllBytes(kfmt.toPath()));
		assertArrayEquals(asset("kctrl.dat"), Files.readAllBytes(kctrl.toPath()));

		// An old timestamp shows whether the second copy rewrote the file; an unchanged timestamp
		// means an identical file was left alone.
		assertTrue(kctrl.setLastModified(1000000L));
		assertTrue(AssetCopier.copyAssets(ctx));
		assertEquals(1000000L, kctrl.lastModified());

		// Changed content must be overwritten with the asset again.
		FileWriter w = new FileWriter(kctrl);
		w.write("[server]\nport=1\n");
		w.close();
		assertTrue(AssetCopier.copyAssets(ctx));
		assertArrayEquals(asset("kctrl.dat"), Files.readAllBytes(kctrl.toPath()));
	}

	private byte[] asset(String name) throws Exception {
		return ctx.getAssets().open(name).readAllBytes();
	}
}
