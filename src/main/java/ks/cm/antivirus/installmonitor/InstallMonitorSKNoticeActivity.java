/*
 * Shows a notice for one scanned package flagged as a virus or adware, built from an ApkScanResult
 * passed in the launching intent, and lets the user uninstall the package or add it to the scan
 * engine's trust list. onCreate binds the scan service and then runs verifyIntent, which fills the
 * package, app name, title, threat name and description fields; if it fails, the activity finishes
 * before any view is touched. The bound ScanEngine is kept in mScanEngine, which the service
 * callback sets and clears; later resumes and trustApp use it. Uninstall may go through the
 * device-admin settings screen first, and onActivityResult then starts the system uninstaller and
 * checks whether the package is gone.
 */
package ks.cm.antivirus.installmonitor;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsecurity.lite.R;
import com.drarivik.utils.log.DebugMode;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.adware.db.AdwareDatabase;
import ks.cm.antivirus.adware.db.AdwareRecord;
import ks.cm.antivirus.common.CommonEnvironment;
import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.common.util.DisplayUtil;
import ks.cm.antivirus.common.utils.FontUtil;
import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.common.ui.IconFontTextView;
import ks.cm.antivirus.virusinfo.db.LabelDatabase;
import ks.cm.antivirus.virusinfo.db.LabelRecord;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.VirusReportManager;
import ks.cm.antivirus.neweng.VirusScanResult;
import ks.cm.antivirus.neweng.VirusInfo;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;
import ks.cm.antivirus.report.ApkReporter;
import ks.cm.antivirus.scan.ComponentResolver;
import ks.cm.antivirus.scan.result.AdminRequest;

public class InstallMonitorSKNoticeActivity extends Activity implements
		OnClickListener {

	private static final String LOG_TAG = "InstallMonitorSKNoticeActivity";
	
	/**
	 * Intent extra keys and type values read by verifyIntent. A TAG_TYPE other than TYPE_VIRUS or
	 * TYPE_ADWARE, including the default 0, makes the activity finish.
	 */
	public static final String TAG_TYPE = "install_monitor_scan_result_type";
	public static final String TAG_DATA = "install_monitor_scan_result";
	public static final String TAG_REPORT_RESULT = "report_app_resuslt_is_virus";
	public static final int TYPE_VIRUS = 1;
	public static final int TYPE_ADWARE = 2;
	/**
	 * Both the device-admin screen and the uninstaller are started with this code, so
	 * onActivityResult handles both in one case.
	 */
	private static final int REQUEST_CODE_UNINSTALL = 0x1234;

	// View
	private TextView mAppNameText;
	private IconFontTextView mIconView;
	private ImageView mBtnMore;
	private Typeface mFont;
	private LinearLayout mPopupMenuLayout;
	private LinearLayout mDetailLayout;
	private LayoutInflater mLayoutInflater;
	// Other
	private String mPkgName;
	String mAppName;
	private String mVirusName;
	private String mVirusType;
	private String mDescpStr;
	private String mTitle;
	private int mType;
	/**
	 * Bullet prefix for the middle detail lines. Description items are separated by the divider
	 * below.
	 */
	private static final String sDot = "\u2022 ";
	private static final String sDescpDivider = ";";

	/**
	 * Null until the service connects, and set back to null on disconnect or death. Every use
	 * checks for null first.
	 */
	ScanEngine mScanEngine;
	private ScanServiceBindHelper mScanEngineBindHelper;
	private ScanServiceCallback mScanConnection = new ScanServiceCallback() {

		@Override
		public void onServiceUnbound() {
			// do nothing
		}

		@Override
		public void onServiceDisconnected(ComponentName comp) {
			mScanEngine = null;
		}

		@Override
		public void onServiceDied() {
			mScanEngine = null;
		}

		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			mScanEngine = ScanEngineStub.asInterface(binder);
		}
	};

	ApkScanResult mApkResult;
	/**
	 * When state is restored, the first resume is not skipped, so onResume rechecks the scan
	 * result at once.
	 */
	private boolean mSavedInstanceNotNull;

	private boolean mFirstResume = true;
	private boolean reportAppResult = false;

	/**
	 * Pending device-admin request. doUninstallProcess sets it while the admin settings screen is
	 * open, and onActivityResult consumes it once.
	 */
	private AdminRequest mDeviceAdministratorAppInfo;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_install_monitor_sk);

		mSavedInstanceNotNull = (savedInstanceState != null);
		// Returning true consumes every touch that reaches the decor view.
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Binding happens before verifyIntent, so it also runs when the activity finishes right
		// away; onDestroy unbinds in both cases.
		bindScanService();
		if (!verifyIntent()) {
			finish();
			return;
		}
		// initView must run before initData, which writes into the views found there. Both rely on
		// fields that verifyIntent filled.
		initView();
		initData();
		reportAppResult();
		ApkReporter.report(mApkResult, (byte) 10);
	}

	/**
	 * Reads the report flag from the intent. When the flag is set and a result exists, the result
	 * goes to VirusReportManager and an action is broadcast. The field is reset right after it is
	 * read.
	 */
	private void reportAppResult() {
		Intent i = getIntent();
		if (i != null) {
			reportAppResult = i.getBooleanExtra(TAG_REPORT_RESULT, false);
			if (reportAppResult) {
				reportAppResult = false;
				if (mApkResult != null) {
					// A result of any other class throws ClassCastException here.
					final VirusScanResult result = (VirusScanResult) mApkResult;
					VirusReportManager.getInstance(this).report(mApkResult.getPackageName(), result);
					sendBroadcast(new Intent("ks.cm.security.report.result.virus"));
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		CommonEnvironment.init();

		// finish does not return, so the recheck below still runs after it.
		if (!checkPackageExist()) {
			finish();
		}

		// The first resume after a fresh create skips the recheck because verifyIntent has just
		// validated the result. Later resumes ask the engine for a fresh result and close the
		// notice if the engine is unbound, the call throws, or the result is null or invalid.
		if (mFirstResume && !mSavedInstanceNotNull) {
			mFirstResume = false;
		} else {
			ApkScanResult apkResult = null;
			if (mScanEngine != null) {
				try {
					apkResult = mScanEngine.getScanResult(mPkgName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}
			if (apkResult != null) {
				if (apkResult.isInvalid()) {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onStart() { 
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		ApkReporter.report(mApkResult, (byte) 4);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The more button returns early so that the hide at the end does not undo the toggle. Any
		// other click, including one on the root layout, closes the popup.
		switch (v.getId()) {
		case R.id.btnMore:
			togglePopupMenu();
			return;
		case R.id.popupMenuTrust:
			trustAppConfirm();
			break;
		case R.id.btnUninstall:
			ApkReporter.report(mApkResult, (byte) 1);
			GlobalPref.getInstance().setIgnoreRecommendCleanMasterPkgName(mPkgName);
			doUninstallProcess(mAppName, mPkgName, REQUEST_CODE_UNINSTALL);
			break;
		}
		mPopupMenuLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		// mDeviceAdministratorAppInfo is taken and cleared first, so a later result under the same
		// code falls through to the package check.
		case REQUEST_CODE_UNINSTALL: {
			AdminRequest uninstallingRequest = null;
			if (mDeviceAdministratorAppInfo != null) {
				uninstallingRequest = mDeviceAdministratorAppInfo;
				mDeviceAdministratorAppInfo = null;
			}
			
			if (uninstallingRequest != null) {
				// After the admin screen returns, an admin still present closes the notice.
				// Otherwise the system uninstaller opens with the same request code, and its
				// result comes back here with no pending request.
				final boolean hasSystemAdmin = ComponentResolver.findDeviceAdmin(this, uninstallingRequest.component.getPackageName()) != null;
				if (!hasSystemAdmin) {
					doSystemUninstallProcess(uninstallingRequest.component.getPackageName(),
							uninstallingRequest.requestCode);
					break;
				} else {
					finish();
				}
				break;
			} 
			// Without a pending request this is the uninstaller's return. Success is judged by
			// whether the package still exists, not by resultCode; if it is still installed, the
			// notice stays open.
			if (!checkPackageExist()) {
				showToast(getString(R.string.install_notice_tips_uninstall_success, mAppName));
				AppVersion.onAppStateChanged();
				finish();
			}
		}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unBindScanService();
		super.onDestroy();
	}

	/**
	 * Returns true only when the engine is bound and the call does not throw. The confirm dialog
	 * finishes the activity only on true.
	 */
	final boolean trustApp() {
		if (mScanEngine != null) {
			try {
				mScanEngine.addToTrustList(mPkgName);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	private void bindScanService() {
		mScanEngineBindHelper = new ScanServiceBindHelper(
				InstallMonitorSKNoticeActivity.class.getName());
		mScanEngineBindHelper.bind(this, mScanConnection);
	}

	private void unBindScanService() {
		if (mScanEngineBindHelper != null) {
			mScanEngineBindHelper.unbind();
		}
	}

	private void initView() {
		mLayoutInflater = getLayoutInflater();
		mFont = FontUtil.getTypeface(this, "HELVETICA_LT_45_LIGHT.TTF");

		// Title
		final TextView titleTextView = (TextView) findViewById(R.id.textTitle);
		titleTextView.setText(mTitle);
		// Root View
		findViewById(R.id.layoutRoot).setOnClickListener(this);
		// Menu Button
		mBtnMore = (ImageView) findViewById(R.id.btnMore);
		mBtnMore.setOnClickListener(this);
		mIconView = (IconFontTextView) findViewById(R.id.imageIcon);
		mAppNameText = (TextView) findViewById(R.id.textAppName);
		mDetailLayout = (LinearLayout) findViewById(R.id.layoutDetail);
		mPopupMenuLayout = (LinearLayout) findViewById(R.id.layoutPopupMenu);
		final Button uninstallButton = (Button) findViewById(R.id.btnUninstall);
		if (mFont != null) {
			uninstallButton.setTypeface(mFont);
		}
		uninstallButton.getPaint().setFakeBoldText(true);
		uninstallButton.setOnClickListener(this);
		final TextView trustTextView = (TextView) findViewById(R.id.popupMenuTrust);
		trustTextView.setOnClickListener(this);

		
		// More than two items, e.g. "a;b;c" gives three, limits the detail scroll area to a third
		// of the screen height minus 120dp.
		boolean longContent = false;
		try {
			if (! TextUtils.isEmpty(mDescpStr)) {
				final String [] descpItems = mDescpStr.split(sDescpDivider);
				if (descpItems != null && descpItems.length > 2 ) {
					longContent = true;
				}
			}
		} catch (Exception e) {
		}
		
		if (longContent) {
			final int pxHeight = DisplayUtil.getScreenHeight(this);
			final ScrollView layout = (ScrollView) findViewById(R.id.layoutDetailWrapper);
			final ViewGroup.LayoutParams params = layout.getLayoutParams();
			// If 60dp converts to 180px, a 1920px screen gives (1920 - 360) / 3 = 520px.
			params.height = (pxHeight - DisplayUtil.dpToPx(this, 60) * 2) / 3 ;
			layout.setLayoutParams(params);
		}
		
		final int pxWidth = DisplayUtil.getScreenWidth(this);
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutRoot);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				pxWidth,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The width given to the constructor is replaced here: screen width minus 10dp on each
		// side, e.g. 1080px minus 2 * 30px = 1020px.
		params.width = pxWidth - DisplayUtil.dpToPx(this, 10) * 2;
		layout.setLayoutParams(params);
	}

	private void initData() {
		
		mIconView.setText(R.string.iconfont_trojen);
		mAppNameText.setText(mAppName);
		final int space = DisplayUtil.dpToPx(this, 12);
		// The first entry (the title) is red and the last (the alert) is blue; neither gets a
		// bullet, and only the middle entries do.
		final List<String> entries = getDetailEntry();
		final int size = entries.size();
		for (int i = 0; i < size; i++) {
			String detailText = null;
			if (i == 0 || i == size -1) {
				detailText = entries.get(i);
			} else {
				detailText = sDot + entries.get(i);
			}
			TextView textView = getDetailTextView(detailText);
			if (i == 0) {
				textView.setTextColor(Color.parseColor("#e73434"));
			} else if (i == size - 1) {
				textView.setTextColor(Color.parseColor("#287fe9"));
				textView.setTextSize(15);
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// This 12dp value is always replaced by the branch below, which removes the bottom
			// margin from the last entry only.
			params.bottomMargin = DisplayUtil.dpToPx(this, 12);
			if (i == size - 1) {
				params.bottomMargin = 0;
			} else {
				params.bottomMargin = space;
			}
			mDetailLayout.addView(textView, params);
		}
	}

	private boolean verifyIntent() {
		
		final Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		// [Type] Virus or Adware
		mType = intent.getIntExtra(TAG_TYPE, 0);
		if (mType == 0) {
			return false;
		}
		// [Data] ApkScanResult
		mApkResult = intent.getParcelableExtra(TAG_DATA);
		if (mApkResult == null) {
			return false;
		}
		if (mApkResult.isInvalid()) {
			return false;
		}
		// [Data] Package Name
		mPkgName = mApkResult.getPackageName();
		if (TextUtils.isEmpty(mPkgName)) {
			return false;
		}
		// [Data] App Name
		mAppName = mApkResult.getAppName();
		
		switch (mType) {
		case TYPE_VIRUS:
		case TYPE_ADWARE:
			// [Data] Virus Name, Descp String, Virus Type String
			mTitle = getString(R.string.install_monitor_notice_title);
			if (mType == TYPE_VIRUS) {
				final VirusInfo virusInfo = mApkResult.getVirusInfo();
				if (virusInfo == null || !virusInfo.isValid()) {
					return false;
				}
				mVirusName = virusInfo.getVirusName();
				if (TextUtils.isEmpty(mVirusName)) {
					return false;
				}
				// Type and description come from the label database, keyed by the full virus name
				// before the prefix is stripped.
				LabelDatabase db = new LabelDatabase(this);
				db.open();
				LabelRecord record = db.findLabel(mVirusName);
				mVirusType = record.type;
				mDescpStr = record.details;
				db.close();
				try {
					// Strips a leading "Android." only when something follows it. For example,
					// "Android.Foo" becomes "Foo", while "Android." alone is kept.
					if (mVirusName.startsWith("Android.")) {
						final int prefixPos = mVirusName.indexOf("Android.");
						if (prefixPos != -1
								&& mVirusName.length() > "Android.".length()) {
							mVirusName = mVirusName.substring("Android."
									.length());
						}
					}
				} catch (Exception e) {
				}
				
			} else if (mType == TYPE_ADWARE) {
				// For adware, a missing record rejects the intent. The database is closed on both
				// paths.
				AdwareDatabase db = new AdwareDatabase(this);
				db.open();
				AdwareRecord record = db.query(mApkResult);
				if (record == null) {
					db.close();
					return false;
				}
				mVirusType = getString(R.string.install_notice_adware_type);
				// A typeNumber of 0 uses the default text; any other value is formatted into the
				// description string.
				if (record.typeNumber == 0) {
					mVirusName = getString(R.string.install_notice_adware_default_type);
				} else {
					mVirusName =  getString(R.string.install_notice_adware_descp,record.typeNumber);
				}
				mDescpStr = record.description;
				db.close();
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Builds the title, the description items and the alert in that order. The description is
	 * split on ";" by hand, so "a;;b" gives "a", "", "b" and "a;b;" gives "a", "b", because only a
	 * non-empty tail is added. With a Russian locale, two fixed lines replace the parsed
	 * description.
	 */
	private List<String> getDetailEntry() {
		List<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.install_notice_detail_title));
		int pos = 0;
		if (!ActivityNavigator.isRussianLocale()) {
			while (true) {
				final int dividerPos = mDescpStr.indexOf(sDescpDivider, pos);
				if (dividerPos == -1) {
					break;
				}
				entries.add(mDescpStr.substring(pos, dividerPos));
				pos = dividerPos + 1;
			}
			if (pos < mDescpStr.length()) {
				entries.add(mDescpStr.substring(pos));
			}
		} else {
			entries.add(new String("Он посыла бессмысленные всплывающие окна"));
			entries.add(new String("Вирус просит 1000 рублей за ключи для расшифровки"));
		}
		entries.add(getString(R.string.install_notice_detail_alert));
		return entries;
	}

	private TextView getDetailTextView(String text) {
		TextView textView = new TextView(this);
		if (mFont != null) {
			textView.setTypeface(mFont);
		}
		textView.setText(text);
		textView.setTextSize(15);
		textView.setTextColor(Color.rgb(0, 0, 0));
		return textView;
	}

	private void togglePopupMenu() {
		if (mPopupMenuLayout.getVisibility() != View.VISIBLE) {
			mPopupMenuLayout.setVisibility(View.VISIBLE);
		} else {
			mPopupMenuLayout.setVisibility(View.GONE);
		}
	}

	private void trustAppConfirm() {
		String msg = getString(R.string.scan_result_pop_trusted)
				+ getString(R.string.scan_result_pop_trusted_follow);

		final CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle(R.string.fish_notice_activity_title);
		dialog.setMessage(msg);
		dialog.setTitleStyle(R.style.DialogMainTitle);
		
		// Only the positive button trusts the app. If trustApp fails, the dialog just closes and
		// the notice stays open.
		int enter = R.string.scan_result_opera_trust;
		int cancel = R.string.antiharass_btn_cancel;

		dialog.setNegativeButton(
				cancel,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setPositiveButton(
				enter,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (trustApp()) {
							ApkReporter.report(mApkResult, (byte) 2);
							showToast(getString(R.string.install_notice_tips_trust_success, mAppName));
							AppVersion.onAppStateChanged();
							finish();
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void doUninstallProcess(String appName, String packageName,
			int requestCode) {
		// When the package has a device-admin component, the system device-admin screen opens
		// first, because Android blocks uninstalling an active admin. If that screen cannot be
		// launched, the notice closes.
		ComponentName comp = ComponentResolver.findDeviceAdmin(this, packageName);
		final boolean hasSystemAdmin = comp != null;
		mDeviceAdministratorAppInfo = hasSystemAdmin ? new AdminRequest(comp,
				appName, requestCode) : null;
		if (hasSystemAdmin) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.DeviceAdminAdd"));
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					mDeviceAdministratorAppInfo.component);
			try {
				startActivityForResult(intent, mDeviceAdministratorAppInfo.requestCode);
			} catch (ActivityNotFoundException e) {
				DebugMode.log(LOG_TAG, "can't launch Device Administrator: "
						+ e.getMessage());
				finish();
			}
		} else {
			doSystemUninstallProcess(packageName, requestCode);
		}
	}

	private void doSystemUninstallProcess(String packageName, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		// ACTION_DELETE with a "package:" URI asks the system to show its uninstall prompt for
		// that package.
		intent.setData(Uri.parse("package:" + packageName));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * NameNotFoundException from getPackageInfo means the package is not installed, so false is
	 * returned.
	 */
	private boolean checkPackageExist() {
		PackageManager pm = getPackageManager();
		boolean isExist = false;
		try {
			pm.getPackageInfo(mPkgName, 0);
			isExist = true;
		} catch (NameNotFoundException e) {
		}
		return isExist;
	}

	final void showToast(String message) {
		// Null or empty messages show no toast.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
