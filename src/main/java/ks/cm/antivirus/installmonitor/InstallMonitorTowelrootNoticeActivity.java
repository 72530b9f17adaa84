/*
 * Shows a dialog-style notice for an installed app whose scan result marks it as a virus, adware
 * or root exploit, and lets the user uninstall or trust it. onCreate binds the scan service, then
 * verifyIntent reads the type and scan result from the intent and looks up name, type and
 * description in the label or adware database. initView sizes the dialog from that description,
 * and initData turns it into styled rows. mScanEngine is shared state set only by the service
 * callback, so trust and the resume re-check work only once the binder is connected. Uninstall may
 * first pass through the device-admin screen, and onActivityResult then continues to the system
 * delete screen.
 */
package ks.cm.antivirus.installmonitor;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.ViewGroup.LayoutParams;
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

import ks.cm.antivirus.common.CommonEnvironment;
import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.common.util.DisplayUtil;
import ks.cm.antivirus.common.utils.FontUtil;
import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.virusinfo.db.LabelDatabase;
import ks.cm.antivirus.virusinfo.db.LabelRecord;
import ks.cm.antivirus.report.ApkReporter;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.VirusInfo;
import ks.cm.antivirus.neweng.VirusReportManager;
import ks.cm.antivirus.neweng.VirusScanResult;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;
import ks.cm.antivirus.scan.ComponentResolver;
import ks.cm.antivirus.scan.result.AdminRequest;
import ks.cm.antivirus.scan.result.ScanResultAdapter;
import ks.cm.antivirus.adware.db.AdwareDatabase;
import ks.cm.antivirus.adware.db.AdwareRecord;

public class InstallMonitorTowelrootNoticeActivity extends Activity implements OnClickListener {
	/**
	 * Prefix for the middle rows of the detail list; the first and last rows never get it.
	 */
	private static final String sDot = "• ";
	/**
	 * Separator inside the description text, e.g. "a;b;c" gives three entries.
	 */
	private static final String sDescpDivider = ";";
	
	private static final String TAG = ScanResultAdapter.class.getSimpleName();
	private static final String LOG_TAG = "InstallMonitorTowelrootNoticeActivity";
	
	/**
	 * Intent extra keys: the parcelable scan result, the type code, and a flag that triggers
	 * reportAppResult.
	 */
	public static final String TAG_DATA = "install_monitor_scan_result";
	public static final String TAG_TYPE = "install_monitor_scan_result_type";
	public static final String TAG_REPORT_RESULT = "report_app_resuslt_is_virus";
	
	/**
	 * Values expected in the TAG_TYPE extra; a missing extra reads as 0 and verifyIntent rejects
	 * it.
	 */
	public static final  int TYPE_VIRUS      = 0x01;
	public static final  int TYPE_ADWARE     = 0x02;
	public static final  int TYPE_TOWELROOT  = 0x03;	
	private int mType;

	/**
	 * Shared by the device-admin screen and the delete screen; onActivityResult tells them apart
	 * by whether mDeviceAdministratorAppInfo is set.
	 */
	private static final int REQUEST_CODE_UNINSTALL = 0x1234;
	/**
	 * True when recreated from saved state; then even the first onResume re-checks the scan
	 * result.
	 */
	private boolean mSavedInstanceNotNull;

	/**
	 * mScanEngine is null until connected and again after disconnect or service death, so callers
	 * must null-check it.
	 */
	private ScanServiceCallback mScanConnection = new ScanServiceCallback() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mScanEngine = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mScanEngine = ScanEngineStub.asInterface(service);
		}

		@Override
		public void onBindingFailed() {
		}

		@Override
		public void onServiceDied() {
			mScanEngine = null;
		}
	};

	private ScanServiceBindHelper mScanEngineBindHelper;
	/**
	 * Pending request set by doUninstallProcess when the app is a device admin, consumed once in
	 * onActivityResult.
	 */
	private AdminRequest mDeviceAdministratorAppInfo;
	private boolean mFirstResume = true;
	private boolean reportAppResult = false;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_install_monitor_towelroot);
		mSavedInstanceNotNull = (savedInstanceState != null);

		// Returning true marks any touch reaching the decor view's own handler as consumed.
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Bound before the intent check, so onDestroy unbinds even when verifyIntent fails and the
		// activity finishes at once.
		bindScanService();

		// Order matters: verifyIntent fills mDescpStr and mAppName, which initView and initData
		// read.
		if (verifyIntent() == true) {
			initView();
			initData();
			reportAppResult();
			ApkReporter.report(mApkResult, (byte) 10);
		} else {
			finish();
		}
	}

	/**
	 * Reads the report flag and, if set, reports the result cast to VirusScanResult and sends a
	 * broadcast; the flag is reset right away.
	 */
	private void reportAppResult() {
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		reportAppResult  = intent.getBooleanExtra(TAG_REPORT_RESULT, false);
		if(reportAppResult){
			reportAppResult = false;
			if(mApkResult != null ){
				VirusScanResult virusResult = (VirusScanResult)mApkResult;
				VirusReportManager.getInstance(this).report(mApkResult.getPackageName(), virusResult);
				sendBroadcast(new Intent("ks.cm.security.report.result.virus"));
			}
		}
	}
	@Override
	protected void onResume() {
        super.onResume();
        
        CommonEnvironment.init();
        
        // finish() only schedules closing, so the checks below still run.
        if (!checkPackageExist()) {
        	finish();
        }
        
        // A fresh first resume skips the re-check because verifyIntent just validated the result;
        // later resumes, or any resume after restore, ask the engine again.
        if (mFirstResume && !mSavedInstanceNotNull) {
        	mFirstResume = false;
        }
        else {
            ApkScanResult apkResult = null;
    		try {
    			// If the engine is not connected yet, apkResult stays null and the activity
    			// finishes, e.g. after a restore that resumes before binding completes.
    			apkResult = (mScanEngine != null) ? mScanEngine.getScanResult(mPkgName) : null;
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    		if (apkResult == null) {
    			finish();
    		}
    		else {	//无效的扫描结果
    			if (apkResult.isInvalid()) {
    				finish();
    			}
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
		// Reports code 4 before closing.
		ApkReporter.report(mApkResult, (byte) 4);	//前台按下back按键退出
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.btnMore:
			   // Returns early so the popup is toggled and not hidden again by the line at the end
			   // of this method.
			   togglePopupMenu();
			   return;
		  
		   case R.id.popupMenuTrust:
			   trustAppConfirm();
			   break;			
		   case R.id.btnClean:
			   ApkReporter.report(mApkResult, (byte) 1);	//前台选择[卸载]
			   GlobalPref.getInstance().setIgnoreRecommendCleanMasterPkgName(mPkgName);
			   doUninstallProcess(mAppName, mPkgName, REQUEST_CODE_UNINSTALL);
			   break;
		   default:
			   break;
		}
		
		// Any other click, including on layoutRoot, hides the popup menu.
		mPopupMenuLayout.setVisibility(View.GONE);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// resultCode is ignored; success is judged by whether the package still exists.
			case REQUEST_CODE_UNINSTALL: {
				AdminRequest pendingRequest = null;
				if (mDeviceAdministratorAppInfo != null) {
					pendingRequest = mDeviceAdministratorAppInfo;
					mDeviceAdministratorAppInfo = null;
				}
				
				if (pendingRequest != null) {
					// findDeviceAdmin still finding a component means the app is still an active
					// admin, so the delete screen is skipped and the activity closes.
					boolean nothingCouldDo = ComponentResolver.findDeviceAdmin(this, pendingRequest.component.getPackageName()) != null;
					if (nothingCouldDo == false) {
						// Reuses the same request code, so its result returns here with no pending
						// request and falls to the existence check.
						doSystemUninstallProcess(pendingRequest.component.getPackageName(), pendingRequest.requestCode);
					} 
					else {
						finish();
					}
				} 
				else {
					// If the package is still installed the notice stays open.
					if (!checkPackageExist()) {	//卸载弹窗点击"确定"
						showToast(getString(R.string.install_notice_tips_uninstall_success, mAppName));
						AppVersion.onAppStateChanged();
						finish();
					}									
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

	private void bindScanService() {
		// Helper is tagged with this activity's class name.
		mScanEngineBindHelper = new ScanServiceBindHelper(InstallMonitorTowelrootNoticeActivity.class.getName());
		mScanEngineBindHelper.bind(this, mScanConnection);
	}

	private void unBindScanService() {
		if (mScanEngineBindHelper != null) {
			mScanEngineBindHelper.unbind();
		}
	}

	/////////////////////////////////////////////////////// For Intent and Data
	ApkScanResult mApkResult;
	private String mPkgName;
	String mAppName;
	
	private String mTitle;
	private String mVirusName;
	private String mVirusType;
	private String mDescpStr;
	
	private Typeface mFont;

	ScanEngine mScanEngine;

	//////////////////////////////////////////////////// For UI
	private TextView mAppNameText;
	
	private LayoutInflater mLayoutInflater;
	private LinearLayout mDetailLayout;
	private ImageView mBtnMore;
	private LinearLayout mPopupMenuLayout;
	
	/**
	 * Must run after verifyIntent, since it reads mDescpStr.
	 */
	private void initView() {
		mLayoutInflater = getLayoutInflater();
		
		// May be null; each use checks before applying it.
		mFont = FontUtil.getTypeface(this, "HELVETICA_LT_45_LIGHT.TTF");

		findViewById(R.id.layoutRoot).setOnClickListener(this);
		
		mBtnMore = (ImageView) findViewById(R.id.btnMore);
		mBtnMore.setOnClickListener(this);
		mAppNameText = (TextView) findViewById(R.id.textAppName);
		
		mDetailLayout = (LinearLayout) findViewById(R.id.layoutDetail);
		mPopupMenuLayout = (LinearLayout) findViewById(R.id.layoutPopupMenu);
		
		Button btnClean = (Button) findViewById(R.id.btnClean);
		if (mFont != null) {
			btnClean.setTypeface(mFont);
		}
		btnClean.getPaint().setFakeBoldText(true);
		btnClean.setOnClickListener(this);
		
        TextView popupMenuTrust = (TextView) findViewById(R.id.popupMenuTrust);
        popupMenuTrust.setOnClickListener(this);
		
        boolean needFixLayoutHeight = false;
		// Any exception here leaves needFixLayoutHeight false, so the wrapper keeps its layout
		// height.
		try {
			if (!TextUtils.isEmpty(mDescpStr)) {
				String[] descpItems = mDescpStr.split(sDescpDivider);
				if (descpItems != null && descpItems.length > 2){
					needFixLayoutHeight = true;
				}
			}
        } catch (Exception e) {
		}	        
        
        // Only when the description has more than two entries; e.g. height 1920 px at density 3:
        // (1920 - 2*180)/3 = 520 px.
        if (needFixLayoutHeight) {
			//把详细描述的高度强制固定为弹窗的1/3高
	        int screenHeight = DisplayUtil.getScreenHeight(this);
	        ScrollView layoutWrapper = (ScrollView) findViewById(R.id.layoutDetailWrapper);
	        ViewGroup.LayoutParams lp = layoutWrapper.getLayoutParams();	        
	        lp.height = (screenHeight - DisplayUtil.dpToPx(this, 60)*2)/3;
	        layoutWrapper.setLayoutParams(lp);        	        
        } 
        //描述部分结束        
        
        //设置整个弹窗的大小
        int screenWidth = DisplayUtil.getScreenWidth(this);
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);	//这个screenWidth勿动
	    // Leaves 10dp on each side, e.g. 1080 - 2*30 = 1020 px at density 3.
	    lp.width = screenWidth - DisplayUtil.dpToPx(InstallMonitorTowelrootNoticeActivity.this, 10)*2;
	    RelativeLayout layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
	    layoutRoot.setLayoutParams(lp);	        
        //弹窗层结束        
	}

	/**
	 * Builds one TextView per entry: first row red and bold, last row blue, middle rows gray with
	 * a bullet. E.g. mDescpStr "a;b" gives rows harm heading, "• a", "• b", alert, each 12dp
	 * apart, with no bottom margin after the last.
	 */
	private void initData() {
		mAppNameText.setText(mAppName);
		// 详细描述
		List<String> detailEntry = getDetailEntry();
		int verticalMargin = DisplayUtil.dpToPx(this, 12);
		int entryCount = detailEntry.size();
		for(int i=0;i<entryCount;i++){
			String entry = detailEntry.get(i);
			if(i != 0 && i != (entryCount-1))
			{
				entry = sDot + entry;
			}
			TextView detailText = getDetailTextView(entry);

			if(i == 0){
				detailText.setTextColor(Color.parseColor("#be3737"));
				detailText.getPaint().setFakeBoldText(true);
			}else if(i == (entryCount-1)){
				detailText.setTextColor(Color.parseColor("#287fe9"));
				detailText.setTextSize(15);
			}else{
				detailText.setTextColor(this.getResources().getColor(R.color.primary_text_gray_color));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = DisplayUtil.dpToPx(this, 12);
			if(i == (entryCount-1)){
				lp.bottomMargin = 0;
			}else{
				lp.bottomMargin = verticalMargin;
			}
			mDetailLayout.addView(detailText, lp);
		}
	}
	
	/**
	 * Returns false on a missing intent, type 0 or unknown, a missing or invalid result, an empty
	 * package name, or a failed per-type lookup. On true it has filled mType, mApkResult,
	 * mPkgName, mAppName, mTitle, mVirusName, mVirusType and mDescpStr.
	 */
	private boolean verifyIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		
		mType = intent.getIntExtra(TAG_TYPE, 0);
		if(mType == 0){
			return false;
		}

		mApkResult = intent.getParcelableExtra(TAG_DATA);
		if (mApkResult == null) {
			return false;
		}
		if (mApkResult.isInvalid()) {
			return false;
		}

		mPkgName = mApkResult.getPackageName();
		if (TextUtils.isEmpty(mPkgName)) {
			return false;
		}

		mAppName = mApkResult.getAppName();
		
		switch (mType) {
			case TYPE_VIRUS:
			case TYPE_ADWARE :
			case TYPE_TOWELROOT :{								
				mTitle = getString(R.string.install_monitor_notice_title);

				// A root exploit is a virus entry: its text comes from the virus label.
				if(mType == TYPE_VIRUS || mType == TYPE_TOWELROOT){
					VirusInfo virusInfo = mApkResult.getVirusInfo();
					if (virusInfo == null || !virusInfo.isValid()) {
						return false;
					} else {
						mVirusName = virusInfo.getVirusName();
						if (TextUtils.isEmpty(mVirusName)) {
							return false;
						}
	
						// The label database is opened only for this lookup and closed right
						// after.
						LabelDatabase db = new LabelDatabase(this);
						db.open();
	
						LabelRecord record = db.findLabel(mVirusName);
	
						mVirusType = record.type;
						mDescpStr = record.details;
						
						db.close();
						
						// Strip the "Android." prefix from the virus name
						try {
							// E.g. "Android.Foo.a" becomes "Foo.a"; the length check keeps a name
							// of exactly "Android." unchanged rather than empty.
							if (mVirusName.startsWith("Android.") &&
								mVirusName.indexOf("Android.") != -1 &&
								mVirusName.length() > "Android.".length()) {
								mVirusName = mVirusName.substring("Android.".length());
							}	
	                    } catch (Exception e) {
	                    }
					}
				}else if(mType == TYPE_ADWARE){
					AdwareDatabase adwareDatabase = new AdwareDatabase(this);
					adwareDatabase.open();
					// No adware record rejects the intent, with the database closed on both paths.
					AdwareRecord record = adwareDatabase.query(mApkResult);
					if(record != null){
						mVirusType = getString(R.string.install_notice_adware_type);
						// Type number 0 gets a default label; any other number is formatted into
						// the name string.
						if(record.typeNumber == 0){
							mVirusName = getString(R.string.install_notice_adware_default_type);
						}else{
							mVirusName = getString(R.string.install_notice_adware_descp, record.typeNumber);
						}
						mDescpStr = record.description;
					}else{
						adwareDatabase.close();
						return false;
					}
					adwareDatabase.close();
				}
				
				break;
			}

			default:
				return false;
		}

		return true;
	}

	/**
	 * 详细描述
	 */
	private List<String> getDetailEntry() {
		// Always starts with the harm heading and ends with the alert, so initData gets at least
		// two entries. Splitting keeps empty pieces between dividers but drops a trailing empty
		// piece: "a;;b;" gives "a", "", "b". Under a Russian locale the description is replaced by
		// two fixed lines.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.scan_result_item_virus_detail_harm));
		int beginIndex = 0;
		if(!ActivityNavigator.isRussianLocale()){
			while(true){
				int index = mDescpStr.indexOf(sDescpDivider, beginIndex);
				if(index == -1){
					break;
				}
				String entry = mDescpStr.substring(beginIndex,index);
				list.add(entry);
				beginIndex  = index + 1;
			}
			if(beginIndex < mDescpStr.length())
			{
				String entry = mDescpStr.substring(beginIndex);
				list.add(entry);
			}
		}else{
			list.add((new String("Он посылает бессмысленные всплывающие окна")));
			list.add((new String("Вирус просит 1000 рублей за ключи для расшифровки")));
		}
		list.add(getString(R.string.install_notice_detail_alert));	
		return list;
	}

	/**
	 * Black text at size 15 by default; initData then sets the color per row.
	 */
	private TextView getDetailTextView(String entry) {
		TextView textView = new TextView(this);	        
		if (mFont != null) {
			textView.setTypeface(mFont);
		}		
		textView.setText(entry);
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

	/**
	 * True only if the engine is connected and addToTrustList did not throw.
	 */
	final boolean trustApp () {
		boolean trustOk = false;
		if (mScanEngine != null) {
			try {
				mScanEngine.addToTrustList(mPkgName);
				trustOk = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return trustOk;
	}
	
	private void trustAppConfirm() {
		String content = getString(R.string.scan_result_pop_trusted) + 
						 getString(R.string.scan_result_pop_trusted_follow);
		final CommonDialog dlg = new CommonDialog(this);
		dlg.setTitle(R.string.fish_notice_activity_title);		
		dlg.setMessage(content);
		dlg.setTitleStyle(R.style.DialogMainTitle);
		
		dlg.setNegativeButton(R.string.antiharass_btn_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}			
		});		
		dlg.setPositiveButton(R.string.scan_result_opera_trust, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the notice only after a successful trust; the dialog is dismissed either
				// way.
				if (trustApp()) {          //信任ok
					ApkReporter.report(mApkResult, (byte) 2);	//操作[信任]
					showToast(getString(R.string.install_notice_tips_trust_success, mAppName));
					AppVersion.onAppStateChanged();
					finish();
				}
				dlg.dismiss();				
			}			
		});	
		dlg.show();
	}
	
	/**
	 * For a device-admin app, opens the system DeviceAdminAdd screen for its component so it can
	 * be deactivated first, and onActivityResult continues the uninstall. If that screen cannot
	 * start, the activity finishes. Otherwise it goes straight to the delete screen.
	 */
	private void doUninstallProcess(String appName, String pkgName, int requestCode) {
		ComponentName cn = ComponentResolver.findDeviceAdmin(this, pkgName);
		boolean hasSystemAdmin = cn != null;
		mDeviceAdministratorAppInfo = hasSystemAdmin ? new AdminRequest(cn, appName, requestCode) : null;
		if (hasSystemAdmin) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdministratorAppInfo.component);
	        try {
				startActivityForResult(intent, mDeviceAdministratorAppInfo.requestCode);
			} catch (ActivityNotFoundException e) {
				DebugMode.log(LOG_TAG, "can't launch Device Administrator: " + e.getMessage());
				finish();
			}
		} 
		else {
			doSystemUninstallProcess(pkgName, requestCode);
		}	    
	}

	private void doSystemUninstallProcess(String pkgName, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		// Delete request uses a "package:<name>" URI; its result returns to onActivityResult under
		// requestCode.
		intent.setData(Uri.parse("package:" + pkgName));
		startActivityForResult(intent, requestCode);
	}
	
	private boolean checkPackageExist() {
		boolean exist = false;
		try {
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the package is not installed, leaving exist false.
			pm.getPackageInfo(mPkgName, 0);
			exist = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return exist;
	}
	final void showToast(String content) {
		// Null or empty text shows no toast.
		if (!TextUtils.isEmpty(content)) {
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		}
	}
}
