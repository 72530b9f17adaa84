/*
 * Robolectric tests of application start-up: the install state written on first start, the upgrade
 * path through checkVersion, the splash screen forwarding its launch action to the scan screen,
 * prefs read back through the config provider, the crash handler passing crashes on, and the
 * session that spans several activities. Every test shares the application object and the
 * GlobalPref singleton. Tests that read version prefs first call awaitVersionCheck, so the startup
 * write is in place before they assert.
 */
package ks.cm.antivirus.main;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ks.cm.antivirus.provider.DubaConfigProvider;
import ks.cm.antivirus.scan.ScanMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final MobileDubaApplication app = (MobileDubaApplication) RuntimeEnvironment.getApplication();
	private final GlobalPref pref = GlobalPref.getInstance();

	/** The application checks the version on its own thread; app_pre_version is its last write. */
	private void awaitVersionCheck() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds at most; -1 is the default that means
		// the pref is not yet written. On timeout the loop just ends, and the assertions that
		// follow then fail.
		for (int i = 0; i < 100 && pref.getInt("app_pre_version", -1) == -1; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void firstStartInMainProcessStoresInstallState() throws Exception {
		// The start-up assertions below assume the main-process path ran.
		assertTrue(app.IsMainProcess());
		awaitVersionCheck();
		assertEquals(10021021, pref.getVersionCode());
		// On first start the test expects install status 0, where the upgrade test below expects
		// 1.
		assertEquals(0, pref.getInt("install_status_code", -1));
		assertEquals(2, pref.getIntroPageFlag());
	}

	@Test
	public void upgradeReachesOnUpdate() throws Exception {
		awaitVersionCheck();
		// Rewinds the stored version to an older code so checkVersion sees an upgrade; the flag is
		// set true so the test can see the upgrade reset it.
		pref.setVersionCode(10011021);
		pref.setAboutWechatIsNew(true);
		pref.checkVersion(app);
		assertEquals(1, pref.getInt("install_status_code", -1));
		assertEquals(10021021, pref.getVersionCode());
		// After the upgrade the older code moves to app_pre_version and the version code goes back
		// to the current one.
		assertEquals(10011021, pref.getInt("app_pre_version", -1));
		assertFalse(pref.getBoolean("about_wechat_is_new", true));
	}

	@Test
	public void splashForwardsTheLaunchActionAndFinishes() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// The intent the splash started during setup, which must keep the MAIN action it was
		// launched with.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ScanMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void prefsGoThroughTheProvider() {
		pref.putString("some_key", "v1");
		// getType on the provider URI with the key appended returns the stored value, so the put
		// must have gone through the provider and not only into memory.
		assertEquals("v1", app.getContentResolver().getType(Uri.parse(DubaConfigProvider.URI_CONFIG + "/some_key")));
		assertEquals("v1", pref.getString("some_key", null));
		// A key that was never written gives back the caller's default.
		assertEquals(7, pref.getInt("missing_key", 7));
	}

	@Test
	public void crashTimeIsRecordedAndHandedOn() {
		final List<Throwable> handed = new ArrayList<Throwable>();
		// Kept so it can be restored after the crash; otherwise later tests in the same JVM would
		// keep the recording handler.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handed.add(e);
			}
		});
		MyCrashHandler.getInstance().register(app);
		// Registered twice on purpose: the single entry checked below shows a second register does
		// not chain the handler onto itself.
		MyCrashHandler.getInstance().register(app);
		RuntimeException crash = new RuntimeException();
		// Calls the installed default handler directly instead of throwing, so the test thread
		// does not die.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertEquals(Arrays.asList(crash), handed);
		assertTrue(pref.getLong("last_bug_carsh_time", 0) > 0);
	}

	@Test
	public void sessionRunsFromFirstStartToLastStop() {
		final List<String> heard = new ArrayList<String>();
		AppSession.SessionListener l = new AppSession.SessionListener() {
			public void onSessionStarted() {
				heard.add("started");
			}

			public void onSessionStopped() {
				heard.add("stopped");
			}
		};
		// Added before either activity starts so it hears the session start.
		AppSession.getInstance().addListener(l);
		ActivityController<AboutSoftwareActivity> a = Robolectric.buildActivity(AboutSoftwareActivity.class).setup();
		ActivityController<AboutSoftwareActivity> b = Robolectric.buildActivity(AboutSoftwareActivity.class).setup();
		assertFalse(pref.isAppSessionStopped());
		// With one of two activities still started, the session goes on and only "started" has
		// been heard.
		a.pause().stop();
		assertEquals(Arrays.asList("started"), heard);
		b.pause().stop();
		// AppSession is a singleton, so the listener is removed to keep it from hearing later
		// tests.
		AppSession.getInstance().removeListener(l);
		assertEquals(Arrays.asList("started", "stopped"), heard);
		assertTrue(pref.isAppSessionStopped());
	}
}
