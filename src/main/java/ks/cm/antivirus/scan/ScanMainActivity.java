package ks.cm.antivirus.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;

import java.util.ArrayList;
import java.util.Locale;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.SettingMainActivity;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.scan.result.ScanResultPage;
import ks.cm.antivirus.scan.sdscan.SDCardScanActivity;
import ks.cm.antivirus.utils.IntentUtils;
import ks.cm.antivirus.utils.PackageVersionUtils;

/**
 * Main screen: the state of the last scan and buttons for the full scan, the SD-card scan and
 * settings. A finished full scan opens the result page, which runs inside this activity; the
 * activity hands its resume, back, activity results and saved state to that page while it is
 * active.
 */
public class ScanMainActivity extends Activity implements ScanPageHost, View.OnClickListener {

	/** What the result page shows: the counts of the last scan and ScanController's findings. */
	public static class PageShareData {
		public int scannedAppCount;
		public int scannedApkCount;
		/**
		 * Every getter reads the shared controller when it is called, so the values follow its
		 * current lists rather than a copy taken here.
		 */
		private final ScanController c = ScanController.getInstance();

		/** The virus of the package's result, or its adware detail. */
		public Object getDetail(String pkg) {
			// A copy, so adding the adware results leaves the controller's virus list unchanged;
			// virus results are searched first and the first match wins.
			ArrayList<ApkScanResult> all = new ArrayList<ApkScanResult>(c.virusList);
			all.addAll(c.adwareList);
			for (ApkScanResult r : all) {
				// pkg must not be null; a result without a package name never matches.
				if (pkg.equals(r.getPackageName())) {
					return detailOf(r);
				}
			}
			// null when neither list holds the package.
			return null;
		}

		private static Object detailOf(ApkScanResult r) {
			// A result whose virus info says virus gives that info; any other result gives its
			// adware detail, even when it sits in the virus list.
			return r.getVirusInfo().isVirus() ? r.getVirusInfo() : r.getAdwareDetail();
		}

		public int getUnhandledCount() {
			return c.getRiskCount();
		}

		public int getProblemCount() {
			return c.getRiskCount();
		}

		/** 1 safe, 2 risky, 3 danger. */
		public int getSecurityLevel() {
			return c.getSecurityLevel();
		}

		/** Apps and files first, then holes, protections and system settings. */
		public ArrayList<ScanResultItem> getResultItems(ScanMainActivity activity) {
			ArrayList<ScanResultItem> items = new ArrayList<ScanResultItem>();
			for (ApkScanResult r : c.virusList) {
				// Installed apps become type 0 and files on storage type 3.
				items.add(appItem(activity, r, r.isInstalledApp() ? 0 : 3));
			}
			for (ApkScanResult r : c.adwareList) {
				items.add(appItem(activity, r, r.isInstalledApp() ? 11 : 12));
			}
			for (int id : c.holes) {
				ScanResultItem item = new ScanResultItem();
				item.type = 1;
				item.holeId = id;
				items.add(item);
			}
			for (int id : c.protects) {
				ScanResultItem item = new ScanResultItem();
				// Ids 14 and 15 are system settings (type 16), which the fix button sends to a
				// settings screen; every other id is a protection (type 2).
				item.type = id == 14 || id == 15 ? 16 : 2;
				item.protectId = id;
				items.add(item);
			}
			return items;
		}

		private ScanResultItem appItem(ScanMainActivity activity, ApkScanResult r, int type) {
			ScanResultItem item = new ScanResultItem();
			item.type = type;
			item.result = r;
			// The result's own detail: a file on storage that is no readable APK has no package name.
			item.detail = detailOf(r);
			if (r.isInstalledApp()) {
				// Only installed apps look up the system flag and version code; file rows keep
				// false and 0.
				item.isSystemApp = !IntentUtils.isUserPackage(r.getPackageName());
				item.versionCode = PackageVersionUtils.getVersionCode(activity, r.getPackageName());
			}
			return item;
		}

		public ArrayList<ApkScanResult> getVirusList() {
			return c.virusList;
		}

		public ArrayList<ApkScanResult> getAdwareList() {
			return c.adwareList;
		}
	}

	public PageShareData mPageShareData = new PageShareData();
	/** Not 0 while the page was opened from a notification. */
	public int mFromNotification;
	public boolean isRestoreForResult;
	private boolean enteredFromMain;
	private ScanBasePage resultPage;
	private ScanBasePage activePage;
	private TextView statusText;
	/** The language the screen's texts are in. */
	private Locale locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_main);
		statusText = (TextView) findViewById(R.id.main_status);
		locale = getResources().getConfiguration().locale;
		findViewById(R.id.main_btn_scan).setOnClickListener(this);
		findViewById(R.id.main_btn_sdscan).setOnClickListener(this);
		findViewById(R.id.main_btn_settings).setOnClickListener(this);
		// A widget tap is reported like the widget's own reports: operation, state, problems.
		Intent intent = getIntent();
		if ("from_widget".equals(intent.getStringExtra("extra_action_widget"))) {
			// Missing extras are reported as operation 1, state 0 and 0 problems.
			KInfocClient.getInstance(this).reportData("cmslite_widget", String.format("operation=%d&status=%d&problem_no=%d",
					intent.getIntExtra("extra_operate", 1), intent.getIntExtra("extra_state", 0),
					intent.getIntExtra("extra_problems", 0)));
		}
		// The result page was active when the state was saved, so it is opened again and marked as
		// restored. onRestoreInstanceState runs after onCreate and then finds activePage set.
		if (savedInstanceState != null && savedInstanceState.getBoolean("result_page")) {
			isRestoreForResult = true;
			enterResultPage();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_scan:
			// The button stays disabled until the scan's callback runs, so a second tap cannot
			// start another scan.
			v.setEnabled(false);
			statusText.setText(R.string.main_status_scanning);
			ScanController.getInstance().startFullScan(this, new Runnable() {
				@Override
				public void run() {
					// The button is enabled again even when the activity is finishing; the page
					// opens only when it is not.
					findViewById(R.id.main_btn_scan).setEnabled(true);
					if (!isFinishing()) {
						// Set before the page is entered, so isEnterInResultPageFromMain is
						// already true when the page starts.
						enteredFromMain = true;
						enterResultPage();
					}
				}
			});
			break;
		case R.id.main_btn_sdscan:
			ActivityNavigator.startActivity(this, SDCardScanActivity.class);
			break;
		case R.id.main_btn_settings:
			ActivityNavigator.startActivity(this, SettingMainActivity.class);
			break;
		}
	}

	private void enterResultPage() {
		ScanController c = ScanController.getInstance();
		// The counts are copied only on entry; a later scan's counts arrive when the page is
		// entered again.
		mPageShareData.scannedAppCount = c.scannedAppCount;
		mPageShareData.scannedApkCount = c.scannedApkCount;
		// One page instance is kept and reused for every later scan in this activity.
		if (resultPage == null) {
			resultPage = new ScanResultPage(this, this);
		} else {
			// The page of an earlier scan takes this scan's counts.
			resultPage.onRefresh();
		}
		activePage = resultPage;
		// The page is marked active before onEnter runs.
		activePage.isActive = true;
		activePage.onEnter();
	}

	/** The page is left: the main screen with its logo and the state of the last scan. */
	@Override
	public void goBack(int page) {
		// Must only be called while a page is active, because activePage is used without a null
		// check.
		activePage.isActive = false;
		activePage.onLeave();
		activePage = null;
		// Both flags are cleared, so the next entry starts as neither restored nor from this
		// screen.
		isRestoreForResult = false;
		enteredFromMain = false;
		findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
		findViewById(R.id.main_title_iv_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.main_title_btn_back).setVisibility(View.GONE);
		showStatus();
	}

	private void showStatus() {
		ScanController c = ScanController.getInstance();
		// Mode 0 shows the idle text. Any other mode shows the level text, followed by the risk
		// count unless the level is 1, for example " (3)" for three risks.
		if (c.scanMode == 0) {
			statusText.setText(R.string.main_status_idle);
		} else {
			int level = c.getSecurityLevel();
			statusText.setText(getString(level == 3 ? R.string.phone_security_danger
					: level == 2 ? R.string.phone_security_risky : R.string.phone_security_safe)
					+ (level == 1 ? "" : " (" + c.getRiskCount() + ")"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A language picked in the settings: the buttons and the result page take it.
		if (!locale.equals(getResources().getConfiguration().locale)) {
			locale = getResources().getConfiguration().locale;
			((TextView) findViewById(R.id.main_btn_scan)).setText(R.string.main_btn_scan);
			((TextView) findViewById(R.id.main_btn_sdscan)).setText(R.string.main_btn_sdscan);
			((TextView) findViewById(R.id.main_btn_settings)).setText(R.string.main_btn_settings);
			// The page takes the new language before it is refreshed below.
			if (activePage != null) activePage.onLanguageChanged();
		}
		// An active page is refreshed on every resume; otherwise the status line is redrawn from
		// the controller.
		if (activePage != null) {
			activePage.onRefresh();
			activePage.onResume();
		} else {
			showStatus();
		}
	}

	@Override
	public void onBackPressed() {
		if (activePage != null) {
			// While a page is active, back goes to the page and the activity is not finished here.
			activePage.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activePage != null) {
			activePage.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a flag is saved for the activity itself; onCreate reads it to reopen the page, and
		// the page saves its own state.
		if (activePage != null) {
			outState.putBoolean("result_page", true);
			activePage.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// activePage is already set at this point when onCreate reopened the page from the same
		// Bundle.
		if (activePage != null) {
			activePage.onRestoreInstanceState(state);
		}
	}

	/** True when the result page was opened by a scan from this screen. */
	public boolean isEnterInResultPageFromMain() {
		return enteredFromMain;
	}

	public int getTotalApkNum() {
		return mPageShareData.scannedApkCount;
	}

	public void showAppInGooglePlay(String pkg) {
		ActivityNavigator.openMarket(this, pkg, "cmslite_rating");
	}

	/** One line of the result page's promotion cards: what was done (action) and a value. */
	public static void report(int action, int value) {
		// Uses the application instance, so this static call needs no activity.
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData("cmslite_main",
				"action=" + action + "&value=" + value);
	}
}
