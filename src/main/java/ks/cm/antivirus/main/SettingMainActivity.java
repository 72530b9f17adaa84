/*
 * Settings screen that shows and edits scan and protection preferences stored in GlobalPref.
 * initViews attaches click listeners to the rows and loads the toggle states and the
 * scan-frequency label from GlobalPref. It runs in onCreate and again in each onResume, so the
 * screen re-reads stored values every time it comes to the front. Tapping a row flips its toggle,
 * and the toggle's change callback writes the preference and sends a usage report. Choosing an
 * option in the scan-frequency dialog saves the type, passes it to DefendService and reports it. A
 * language change detected on resume reloads every row text.
 */
package ks.cm.antivirus.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.ui.toast.ToastHelper;
import ks.cm.antivirus.common.KsBaseActivity;
import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.common.util.ThemeHelper;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.language.LanguageActivity;
import ks.cm.antivirus.language.LanguageItem;
import ks.cm.antivirus.scan.trust.ScanTrustActivtiy;

public class SettingMainActivity extends KsBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SettingMainActivity";
	/**
	 * Request code matched in onActivityResult. On a successful result, the app's own uninstall
	 * screen is opened.
	 */
	private static final int REQUEST_LOCK_PATTERN = 1;

	private ToggleButton mProtectIntimeTbtn;
	private ToggleButton mSafeScanTbtn;
	private ToggleButton mAutoUpdateTbtn;
	/**
	 * Scan-frequency picker whose option views send their clicks to onClick. initTimingDialog
	 * rebuilds it.
	 */
	private ShowDialog mTimingDialog = null;
	private TextView mTimingTextTip = null;
	/**
	 * Null until the first onResume, so the first call to setLanguage never triggers a refresh.
	 */
	private LanguageItem mPreSelLanguage = null;//previous selected Lang
	private TextView mSetLanguageTipText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_setting);
		
		initViews();
	}
	
	/**
	 * Sets the label and tip text of each row from string resources. refreshLanguage calls it so a
	 * language change appears without recreating the activity.
	 */
	private void initViewText() {
		//timing setting
		((TextView)findViewById(R.id.setting_timing_text)).setText(getResources().getString(R.string.setting_timing_text));
		//ignore list setting
		((TextView)findViewById(R.id.setting_ignore_list_text)).setText(getResources().getString(R.string.scan_result_trust_title));
		((TextView)findViewById(R.id.setting_ignore_list_tip)).setText(getResources().getString(R.string.setting_ignore_list_tip));
		//protect in time
		((TextView)findViewById(R.id.setting_protect_intime_text)).setText(getResources().getString(R.string.setting_protect_intime_text));
		((TextView)findViewById(R.id.setting_protect_intime_tip)).setText(getResources().getString(R.string.setting_protect_intime_tip));
		//safe browsing
		((TextView)findViewById(R.id.setting_safe_scan_text)).setText(getResources().getString(R.string.setting_safe_scan_text));
		((TextView)findViewById(R.id.setting_safe_scan_tip)).setText(getResources().getString(R.string.setting_safe_scan_tip));
		//auto update
		((TextView)findViewById(R.id.setting_auto_update_text)).setText(getResources().getString(R.string.setting_auto_update_text));
		((TextView)findViewById(R.id.setting_auto_update_tip)).setText(getResources().getString(R.string.setting_auto_update_tip));
		//setting_set_language
		((TextView)findViewById(R.id.setting_set_language)).setText(getResources().getString(R.string.setting_set_language));
		//about software
		((TextView)findViewById(R.id.setting_set_about_text)).setText(getResources().getString(R.string.menu_about)
				+ " " + getString(R.string.app_name));
		//version
		((TextView)findViewById(R.id.setting_set_about_text_tip)).setText(
				String.format(getResources().getString(R.string.about_text_version), AppVersion.getVersionName(this)));
	}
	
	
	/**
	 * Looks up every view again and reapplies listeners and stored values, so each call brings the
	 * screen back in line with GlobalPref.
	 */
	private void initViews() {
		this.findViewById(R.id.layout_parent).setBackgroundResource(ThemeHelper.getBackgroundResId());

		RelativeLayout back = (RelativeLayout) findViewById(R.id.custom_title_layout_left);
		back.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.custom_title_label);
		title.setText(getResources().getString(R.string.menu_setting));

		RelativeLayout whiteListLayout = (RelativeLayout)findViewById(R.id.setting_ignore_list_layout);
		whiteListLayout.setOnClickListener(this);
		
		RelativeLayout scanFreLayout = (RelativeLayout) findViewById(R.id.setting_timing_layout);
		scanFreLayout.setOnClickListener(this);
		mTimingTextTip = (TextView) findViewById(R.id.setting_timing_tip);
		// The label shows the stored frequency type, 0 to 3.
		updateAutoScanFreqUI(GlobalPref.getInstance().getScheduledTaskType());
		
		View protectIntime = findViewById(R.id.setting_protect_intime_layout);
		protectIntime.setOnClickListener(this);
		
		View safeScan = findViewById(R.id.setting_safe_scan_layout);
		safeScan.setOnClickListener(this);
		//auto update
		View autoUpdate = findViewById(R.id.setting_auto_update_layout);
		autoUpdate.setOnClickListener(this);
		//set language
		View setLanguage = findViewById(R.id.setting_set_language_layout);
		setLanguage.setOnClickListener(this);
		//about software 
		View aboutSoftware = findViewById(R.id.setting_set_about);
		aboutSoftware.setOnClickListener(this);
		
		((TextView)findViewById(R.id.setting_set_about_text)).setText(getResources().getString(R.string.menu_about)
				+ " " + getString(R.string.app_name));
		//version
		((TextView)findViewById(R.id.setting_set_about_text_tip)).setText(
				String.format(getResources().getString(R.string.about_text_version), AppVersion.getVersionName(this)));
		
		mSetLanguageTipText = (TextView)findViewById(R.id.setting_set_language_tip);
		
		mProtectIntimeTbtn = (ToggleButton) findViewById(R.id.setting_protect_intime_btn);
		// On a repeat call the listener from the earlier call is still attached. If the stored
		// value differs from the button's current state, this setChecked already reaches
		// onCheckedChanged.
		mProtectIntimeTbtn.setChecked(GlobalPref.getInstance().isIntlProtectionAnyTime());
		mProtectIntimeTbtn.setOnCheckedChangeListener(this);
		
		mSafeScanTbtn = (ToggleButton) findViewById(R.id.setting_safe_scan_btn);
		mSafeScanTbtn.setChecked(GlobalPref.getInstance().isIntlSafeBrowsing());
		mSafeScanTbtn.setOnCheckedChangeListener(this);
		
		//auto update
		mAutoUpdateTbtn = (ToggleButton) findViewById(R.id.setting_auto_update_btn);
		mAutoUpdateTbtn.setChecked(GlobalPref.getInstance().isUpdateAutoCheck());
		mAutoUpdateTbtn.setOnCheckedChangeListener(this);
		
		// A new dialog is built on every initViews call, unless the current one is still open.
		initTimingDialog();
	}
	
	/**
	 * Keeps a dialog that is open, so a resume while it is showing does not replace it. Otherwise
	 * the old instance is dropped and a new one is inflated, with its four options wired to
	 * onClick.
	 */
	private void initTimingDialog() {
		if (mTimingDialog != null && mTimingDialog.isShowing()) return;
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_scan_freq, null);
		mTimingDialog = new ShowDialog(this, R.style.dialog, view);
		view.findViewById(R.id.dialog_timing_day).setOnClickListener(this);
		view.findViewById(R.id.dialog_timing_week).setOnClickListener(this);
		view.findViewById(R.id.dialog_timing_month).setOnClickListener(this);
		view.findViewById(R.id.dialog_timing_off).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code is handled here. On RESULT_OK, an ACTION_DELETE intent with a
		// "package:" URI for this app's own package name opens the system uninstall prompt.
		if (requestCode == REQUEST_LOCK_PATTERN) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(Intent.ACTION_DELETE);
				StringBuilder sb = new StringBuilder();
				sb.append("package:");
				sb.append(MobileDubaApplication.getInstance().getPackageName());
				intent.setData(Uri.parse(sb.toString()));
				ActivityNavigator.startActivity(this, intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read before initViews so that setLanguage can compare it with the language seen on the
		// previous resume.
		final LanguageItem language = ActivityNavigator.getSelectedLanguage(this);
		setLanguage(language);
		
		initViews();
	}
	
	/**
	 * Compares code and country with the previous language, ignoring case; only a real change
	 * refreshes the texts. The tip then shows the default-language string when automatic language
	 * is on, otherwise the selected language's name.
	 */
	private void setLanguage(final LanguageItem language) {
		if (null != mPreSelLanguage) {
			if (! (mPreSelLanguage.getCode().equalsIgnoreCase(language.getCode())
					&& mPreSelLanguage.getCountry().equalsIgnoreCase(language.getCountry())) ) {
				refreshLanguage();
			}
		}
		
		if (GlobalPref.getInstance().isAutoSetLanguage()) {
			mSetLanguageTipText.setText(getResources().getString(R.string.setting_set_language_default));
		} else {
			mSetLanguageTipText.setText(ActivityNavigator.getSelectedLanguage(this).getName());
		}
		mPreSelLanguage = language;
	}
	
	/**
	 * Rebinds the views, then rewrites every row text from resources in the current language.
	 */
	private void refreshLanguage() {
		initViews();
		initViewText();
	}

	/**
	 * Fires both on direct toggle taps and when onClick flips a toggle from its row. Each code is
	 * 0 when untouched, 1 when switched off and 2 when switched on. For example, turning safe
	 * browsing on stores true and reports scheduled=0, real_time=0, safe_browser=2, auto_update=0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int scheduled = 0;
		int realProtection = 0;
		int safeBrowsing = 0;
		int autoUpdate = 0;
	
		switch (buttonView.getId()) {
		case R.id.setting_protect_intime_btn:
			GlobalPref.getInstance().setIntlProtectionAnyTime(isChecked);
			if(isChecked){
				realProtection = 2;
			}else{
				realProtection = 1;
			}
			break;
		case R.id.setting_safe_scan_btn:
			GlobalPref.getInstance().setIntlSafeBrowsing(isChecked);
			if(isChecked){
				safeBrowsing = 2;
			}else{
				safeBrowsing = 1;
			}
			break;
		case R.id.setting_auto_update_btn:
			GlobalPref.getInstance().setUpdateAutoCheck(isChecked);
			if(isChecked){
				autoUpdate = 2;
			}else{
				autoUpdate =1;
			}
			break;
		}
		
		// At most one of the three codes is nonzero; any other view id sends nothing.
		if (realProtection > 0) {
			reportDataToInfoc(scheduled , realProtection ,0 , 0);
		}else if (safeBrowsing > 0) {
			reportDataToInfoc(scheduled, 0,safeBrowsing , 0);
		}else if (autoUpdate > 0) {
			reportDataToInfoc(scheduled, 0, 0, autoUpdate);
		}
		
	}

	/**
	 * Builds a query-style string from the four codes, with empty values for the remaining keys,
	 * and sends it under the event name "cmslite_setting".
	 */
	private void reportDataToInfoc(int scheduled, int realProtection, int safeBrowsing,int autoUpdate) {
		KInfocClient client = KInfocClient.getInstance(SettingMainActivity.this);
		String params = "scheduled=" + scheduled
				+"&real_time=" + realProtection 
				+"&safe_browser=" + safeBrowsing
				+"&auto_update="+ autoUpdate
				+"&safe_browser="+safeBrowsing
				+"&upapp_open="
				+"&login="
				+"&url_clean="
				+"&eng_open="
				+"&ver=";
		
		client.reportData("cmslite_setting",params);
	}

	@Override
	public void onClick(View v) {
		boolean isScanFreqPicked = false;
		boolean isSendInfoc = false;
		// This starts from the stored type, so clicks that do not pick a frequency leave it
		// unchanged. It is only applied when isScanFreqPicked is true.
		int scanFreType = GlobalPref.getInstance().getScheduledTaskType();
		// Report code for the frequency, always the picked type plus one: off 1, day 2, week 3,
		// month 4. It stays 0 when nothing is picked.
		int scheduled = 0;
		switch (v.getId()) {
		case R.id.setting_ignore_list_layout:
			Intent intent = new Intent(this, ScanTrustActivtiy.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			ActivityNavigator.startActivity(SettingMainActivity.this, intent);
			break;
		case R.id.setting_timing_layout:
			// The same row toggles the dialog: a tap while it is open closes it, otherwise it is
			// centred and shown.
			if (null != mTimingDialog) {
				if (mTimingDialog.isShowing()) {
					mTimingDialog.dismiss();
				} else {
					mTimingDialog.setPosition(Gravity.CENTER, 0, 0);
					mTimingDialog.show();
				}
			}
			break;
		case R.id.dialog_timing_day:
			ToastHelper.show(this, getResources().getString(R.string.setting_timing_day_toast), false);
			isScanFreqPicked = true;
			isSendInfoc = true;
			// Type codes are 0 off, 1 day, 2 week and 3 month, matching updateAutoScanFreqUI.
			scanFreType = 1;
			scheduled = 2;
			break;
		case R.id.dialog_timing_week:
			ToastHelper.show(this, getResources().getString(R.string.setting_timing_week_toast), false);
			isScanFreqPicked = true;
			isSendInfoc = true;
			scanFreType = 2;
			scheduled = 3;
			break;
		case R.id.dialog_timing_month:
			ToastHelper.show(this, getResources().getString(R.string.setting_timing_month_toast), false);
			isScanFreqPicked = true;
			isSendInfoc = true;
			scanFreType = 3;
			scheduled = 4;
			break;
		case R.id.dialog_timing_off:
			ToastHelper.show(this, getResources().getString(R.string.setting_timing_off_toast), false);
			isScanFreqPicked = true;
			isSendInfoc = true;
			scanFreType = 0;
			scheduled = 1;
			break;
		//本地化语言
		case R.id.setting_set_language_layout:
			intent = new Intent(this, LanguageActivity.class);
			ActivityNavigator.startActivity(SettingMainActivity.this, intent);
			break;
		//关于软件
		case R.id.setting_set_about:
			goToAbout();
			break;
		case R.id.custom_title_layout_left:
			SettingMainActivity.this.finish();
			break;
		// Sets the toggle to the opposite of the stored value, not of the button's state. The
		// change callback then stores the new value and reports it.
		case R.id.setting_protect_intime_layout:
			if (GlobalPref.getInstance().isIntlProtectionAnyTime()) {
				mProtectIntimeTbtn.setChecked(false);
			} else {
				mProtectIntimeTbtn.setChecked(true);
			}
			break;
		case R.id.setting_safe_scan_layout:
			if (GlobalPref.getInstance().isIntlSafeBrowsing()) {
				mSafeScanTbtn.setChecked(false);
			} else {
				mSafeScanTbtn.setChecked(true);
			}
			break;
		case R.id.setting_auto_update_layout:
			if (GlobalPref.getInstance().isUpdateAutoCheck()) {
				mAutoUpdateTbtn.setChecked(false);
			} else {
				mAutoUpdateTbtn.setChecked(true);
			}
			break;
		}
		
		// Example, picking week: the dialog closes, the label shows the week text, type 2 is
		// stored and passed to the service, and scheduled=3 is reported.
		if (isScanFreqPicked) {
			if (null != mTimingDialog) {
				if (mTimingDialog.isShowing()) mTimingDialog.dismiss();
			}

			updateAutoScanFreqUI(scanFreType);
			
			GlobalPref.getInstance().setScheduledTaskType(scanFreType);
			// Any exception from the service call is caught and dropped. The stored type and the
			// label are already updated either way.
			try {
				DefendService.getInstance().getController().setScheduledTask(scanFreType);
			} catch (final Exception e) {}
		}
		
		if (isSendInfoc) {
			reportDataToInfoc(scheduled , 0 ,0 , 0);
		}
	}
	
	private void goToAbout(){
		Intent intent = new Intent(this, AboutSoftwareActivity.class);
		ActivityNavigator.startActivity(SettingMainActivity.this, intent);
	}

	/**
	 * Values outside 0 to 3 leave the label unchanged.
	 */
	private void updateAutoScanFreqUI(int type){
		switch (type) {
            case 0:
                mTimingTextTip.setText(SettingMainActivity.this.getResources().getString(R.string.setting_timing_off));
                break;
            case 1:
    			mTimingTextTip.setText(SettingMainActivity.this.getResources().getString(R.string.setting_timing_day));
	        	break;
			case 2:
				mTimingTextTip.setText(SettingMainActivity.this.getResources().getString(R.string.setting_timing_week));
				break;
			case 3:
				mTimingTextTip.setText(SettingMainActivity.this.getResources().getString(R.string.setting_timing_month));
				break;
			default:
				break;
		}
	}


    /**
     * Root layout, the same view whose background initViews sets from ThemeHelper.
     */
    @Override
    public int getBackgroundViewId() {
        return R.id.layout_parent;
    }
}
