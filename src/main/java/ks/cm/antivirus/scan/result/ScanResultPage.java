/*
 * Drives the scan result screen. On first entry it inflates its views; it then fills a problem
 * list from the activity's shared scan data, or shows a safe panel when none remain, and reports
 * clicks and page shows. The helper listeners and runnables in this package reach back into its
 * package-private fields. The order of calls matters: onEnter builds the views before
 * updateResultView touches them. onRestoreInstanceState stores a bundle that the next active
 * onResume applies through restoreState. onLeave starts an exit that PanelAnimationListener
 * completes.
 */
package ks.cm.antivirus.scan.result;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ks.cm.antivirus.common.ui.TypefacedTextView;
import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.common.util.DisplayUtil;
import ks.cm.antivirus.common.util.ThemeHelper;
import ks.cm.antivirus.hole.HoleDetector;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.ShowDialog;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.report.ActionReporter;
import ks.cm.antivirus.scan.ComponentResolver;
import ks.cm.antivirus.scan.ScanBasePage;
import ks.cm.antivirus.scan.ScanController;
import ks.cm.antivirus.scan.ScanMainActivity;
import ks.cm.antivirus.scan.ScanPageHost;
import ks.cm.antivirus.scan.ScanResultItem;
import ks.cm.antivirus.utils.DeviceUtils;
import ks.cm.antivirus.utils.IntentUtils;
import ks.cm.antivirus.utils.ViewScaler;
import ks.cm.antivirus.view.ScalePanel;

/**
 * Listens to resultList scrolling so the scale panel above the safe list can shrink.
 */
public class ScanResultPage extends ScanBasePage implements AbsListView.OnScrollListener {

	private static final String TAG = ScanResultPage.class.getSimpleName();
	private final ScanMainActivity activity;
	RelativeLayout resultLayout;
	TypefacedTextView titleLabel;
	private View titleLayout;
	private ViewStub resultStub;
	private TextView stateIcon;
	private TypefacedTextView stateText;
	private TypefacedTextView promptText;
	private ListView resultList;
	private View listLayout;
	private ListView resultInfoList;
	View loadingView;
	private TypefacedTextView oneKeyButton;
	private View finishBackground;
	TypefacedTextView finishButton;
	private View backButton;
	private ScalePanel scalePanel;
	
	private TranslateAnimation slideFromMainAnimation;
	private Animation fadeInAnimation;
	private TranslateAnimation slideInAnimation;
	private Animation slideOutAnimation;
	
	/**
	 * Set on each entry so startEnterAnimation slides the list in only once per visit.
	 */
	private boolean animationPending;
	/**
	 * True only until the first updateResultView after entry, so only that first zero-problem draw
	 * fades in the safe panel.
	 */
	private boolean showEmptyPrompt;
	/**
	 * Set when onRefresh switches to the safe panel after the last problem is handled.
	 * scheduleRatingDialog uses it for the older-Android hole hint and clears it when it schedules
	 * the dialog.
	 */
	private boolean safeHintPending = false;
	/**
	 * Created on the thread that builds the page; it runs the delayed loading-hide and repair
	 * runnables.
	 */
	private final Handler handler = new Handler();

	/**
	 * Shared with the helper runnables and listeners, which read its counts and call
	 * resumePending.
	 */
	final ScanResultAdapter resultAdapter;
	/**
	 * True while the page is shown; PanelAnimationListener skips its teardown while this is true.
	 */
	boolean exiting=false;
	/**
	 * Either 0 or R.id.result_info_safe. Only setSafeState changes it, and getBackgroundViewId
	 * returns it.
	 */
	private int safeStateId = 0;
	/**
	 * Scale panel height in pixels, set in initViews; onScroll divides by it.
	 */
	private int panelHeight;
	/**
	 * -1 means no dialog button was pressed, 1 means OK and 0 means cancel; RatingDismissListener
	 * reports it and resets it.
	 */
	int ratingResult = -1;
	/**
	 * Reset on each entry; reportPageShowOnce uses it to send the zero-problem report once per
	 * visit.
	 */
	private boolean reported = false;
	/**
	 * Bundle from onRestoreInstanceState, held until restoreState applies it on an active resume.
	 */
	private Bundle savedState = null;
	/**
	 * Last seen scroll offset of the first list row, so onScroll rescales only when it changes.
	 */
	private int scrollOffset = 0;
	/**
	 * Scanned apps plus scanned APK files; the safe adapter and the summary text both show it.
	 */
	private int totalCount;
	View safeView;
	PopupWindow trustPopup;
	/**
	 * Feeds resultList, the safe list that scrolls under the scale panel.
	 */
	private final SafeResultAdapter safeAdapter;
	
	public ScanResultPage(final ScanMainActivity activity,final ScanPageHost host) {
		super(activity, host);
		this.activity = activity;
		resultAdapter = new ScanResultAdapter(mainActivity);
		// A deleted file row leaves ScanController too, as the adapter's other removals do.
		resultAdapter.setListener(new ResultListener() {
			@Override
			public void onItemRemoved(ApkScanResult result) {
				ScanController.getInstance().removeApk(result);
				resultAdapter.updateEmptyState();
			}

			@Override
			public void onAllRemoved() {
			}
		});
		// buildSummaryText reads totalCount, so totalCount is computed before the safe adapter is
		// built.
		totalCount = mainActivity.mPageShareData.scannedAppCount + mainActivity.mPageShareData.scannedApkCount;
		safeAdapter = new SafeResultAdapter(mainActivity, totalCount,
				buildSummaryText());
	}
	
	/**
	 * Looks up the inflated result views, wires their clicks and sizes the scale panel; onEnter
	 * calls it only right after the view stub inflates.
	 */
	private void initViews() {
		resultLayout = (RelativeLayout) mainActivity.findViewById(R.id.layout_scan_result);
		resultLayout.setVisibility(View.GONE); //初始不可见
		titleLayout = mainActivity.findViewById(R.id.layout_title);
		titleLabel = (TypefacedTextView) mainActivity.findViewById(R.id.custom_title_label);
		backButton = mainActivity.findViewById(R.id.main_title_btn_back);
		loadingView = mainActivity.findViewById(R.id.loading);
		stateIcon = (TextView) mainActivity.findViewById(R.id.iv_current_state);
		stateText = (TypefacedTextView) mainActivity.findViewById(R.id.tv_current_state);
		promptText = (TypefacedTextView) mainActivity.findViewById(R.id.scan_prompt);
		listLayout =  mainActivity.findViewById(R.id.layout_list);
		resultInfoList = (ListView) mainActivity.findViewById(R.id.result_info);
		oneKeyButton = (TypefacedTextView) mainActivity.findViewById(R.id.oprator_finish);
		oneKeyButton.setOnClickListener(this);
		finishBackground = mainActivity.findViewById(R.id.finish_bg);
		final ViewScaler scaler;
		final int width = DisplayUtil.getScreenWidth(mainActivity);
		// Sizes scale from a 480x800 base. Screens 480 px wide or narrower hide the state icon,
		// use text size 44 and a 220 panel; wider screens use a 320 panel, both before scaling.
		scaler = new ViewScaler(mainActivity, 480, 800, true);
		if (width <= 480) {
			stateIcon.setVisibility(View.GONE);
			stateText.setTextSize(44);
			panelHeight = scaler.scale(220);
		} else {
			panelHeight = scaler.scale(320);
		}
		int defaultBackgroundColor  = mainActivity.getResources().getColor(ThemeHelper.getThemeColorRes());
		safeView = mainActivity.findViewById(R.id.result_info_safe);
		safeView.setBackgroundColor(defaultBackgroundColor);
		scalePanel = (ScalePanel)mainActivity.findViewById(R.id.scanResultScalePanel);
		scalePanel.setPanelBackgroudColor(defaultBackgroundColor);
		// Both the panel and the blank header row are panelHeight plus 3 dp tall.
		int panelLayoutHeight = panelHeight + DisplayUtil.dpToPx(mainActivity, 3);
		RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelLayoutHeight);
		scalePanel.setLayoutParams(params);
		resultList = (ListView) mainActivity.findViewById(R.id.scan_result_list);
		resultList.setOnScrollListener(this);
		// This blank header row matches the panel's height. The first real row therefore starts
		// below the panel, and scrolling the header away is what onScroll measures.
		View paddingView = new View(mainActivity);
		paddingView.setBackgroundColor(defaultBackgroundColor);
		ViewScaler.setViewSize(paddingView, ViewGroup.LayoutParams.MATCH_PARENT, panelLayoutHeight);
		resultList.addHeaderView(paddingView);
		resultList.setFocusable(false);
		finishButton = (TypefacedTextView) mainActivity.findViewById(R.id.finish);
		finishButton.setOnClickListener(this);
		// Loading starts visible; updateResultView hides it later through LoadingHideRunnable.
		loadingView.setVisibility(View.VISIBLE);
	}
	
	  /**
	   * Builds the trust popup with a single trust button. onLanguageChanged calls it again so the
	   * button text follows the new language, replacing the previous popup.
	   */
	  private void initPopup() {
		  View v = LayoutInflater.from(mainActivity).inflate(R.layout.comp_scanresult_popwin, null);
		  Button trustButton = (Button) v.findViewById(R.id.ignore);
		  trustButton.setText(R.string.scan_result_trust_title);
		  trustPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		  // Together with outside-touchable, a background drawable lets taps outside the popup
		  // close it on older Android releases.
		  trustPopup.setBackgroundDrawable(new BitmapDrawable());
		  trustPopup.setAnimationStyle(R.style.menushow);
		  trustPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		  trustPopup.setTouchable(true);
		  trustPopup.setOutsideTouchable(true);
		  // Focusable-in-touch-mode lets the content view receive keys, so ScanResultKeyListener
		  // can close the popup on the menu key.
		  v.setFocusableInTouchMode(true);
		  v.setOnKeyListener(new ScanResultKeyListener(this));
		  trustPopup.update();
		  trustButton.findViewById(R.id.ignore).setOnClickListener(new TrustButtonClickListener(this));
	  }
	
	/**
	 * Loads the fade-in and slide-out animations and builds the two 300 ms slide-ins, which share
	 * one ScanResultAnimationListener.
	 */
	private void initAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.intl_alpha_in_normal);
		slideOutAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.intl_move_down_to_bottom);
		// When the slide-out ends, PanelAnimationListener hides the views unless the page was
		// re-entered meanwhile.
		slideOutAnimation.setAnimationListener(new PanelAnimationListener(this));
		ScanResultAnimationListener slideInAnimationListener = new ScanResultAnimationListener(this);
		// The slide-in starts at screen height minus 100 dp minus the title bar height. For
		// example, an 800 px screen at density 1.5 with a 72 px title starts at 800-150-72=578 px
		// and moves to 0.
		float endY = DisplayUtil.getScreenHeight(mainActivity)
				- DisplayUtil.dpToPx(mainActivity, 100f) - mainActivity.getResources().getDimensionPixelSize(R.dimen.intl_antiharass_custom_title_height);
		slideInAnimation = new TranslateAnimation(0, 0, endY, 0);
		slideInAnimation.setDuration(300);
		slideInAnimation.setAnimationListener(slideInAnimationListener);
		// The slide from the main page starts only the title bar's height short of the full
		// screen, so it travels farther than the ordinary slide-in.
		endY = DisplayUtil.getScreenHeight(mainActivity) - mainActivity.getResources().getDimensionPixelSize(R.dimen.intl_antiharass_custom_title_height);
		slideFromMainAnimation = new TranslateAnimation(0, 0, endY, 0);
		slideFromMainAnimation.setDuration(300);
		slideFromMainAnimation.setAnimationListener(slideInAnimationListener);
	}
	
	private void bindAdapter() {
		resultInfoList.setAdapter(resultAdapter);
	}
	
	/**
	 * Ignores clicks while the page is inactive. Finish offers the rating dialog, goes back and
	 * reports click 0; the one-key button asks the adapter to load items; the title's right button
	 * drops the trust popup under itself.
	 */
	@Override
	public void onClick(View v) {
		if (isActive) {
			switch (v.getId()) {
			case R.id.finish:
				scheduleRatingDialog();
				goBack(0);
				reportClick(0);
				break;
			case R.id.oprator_finish:
				resultAdapter.loadItems();
				break;
			case R.id.main_title_btn_back:
				goBack(0);
				break;
			case R.id.main_title_btn_right:
				trustPopup.showAsDropDown(v);
				break;
			}
		}
	}

	/**
	 * Negative indexes send nothing; any other index becomes the click value of a safe report with
	 * click type 0.
	 */
	public void reportClick(final int index) {
		if (index >= 0){
			sendSafeReport(index, 0);
		}
	}
	private void sendSafeReport(int click, int clickType) {
		// Page, sort id and stay time are sent empty, and ver is sent as 0.
		StringBuilder sb = new StringBuilder();
		sb.append("click=").append(click).append("&clicktype=").append(clickType)
				.append("&page=").append("").append("&sort_id=")
				.append("").append("&ver=" + 0).append("&stay_time=")
				.append("");
		if (mainActivity != null) {
			KInfocClient.getInstance(mainActivity).reportData("cmslite_safe_report", sb.toString());
		}
	}
	
	/**
	 * Offers the rating dialog at most once. It acts only while the stored pop count is 0 and sets
	 * that count to 1 when it schedules the dialog.
	 */
	private void scheduleRatingDialog() {
		GlobalPref p = GlobalPref.getInstance();
		int rateGuideState = p.getPopRateDialogNumber();
		if (rateGuideState == 0) {
			int virusCount = 0;
			int vulnCount = 0;
			int riskCount = 0;
			int sum = 0;
			if (resultAdapter != null) {
				vulnCount = resultAdapter.holeCount;
				virusCount = resultAdapter.virusCount;
				riskCount = resultAdapter.protectCount;
				// sum adds holes, viruses and pendingState; protectCount joins only if the dialog
				// will show. For example, holes 1, viruses 2, pending 0 and protect 3 give 3 here
				// and 6 after riskCount is added.
				sum = vulnCount + virusCount + resultAdapter.pendingState;
			}
			boolean securityHint = false;
			// The hole hint applies on Android 4.2 or older, when a system hole is detected on an
			// unrooted device and onRefresh has just switched to the safe panel.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
					&& HoleDetector.hasHole(MobileDubaApplication
							.getInstance()
							.getApplicationContext())
					&& !DeviceUtils.isRooted()
					&& safeHintPending) {
				securityHint = true;
			}
			if (sum > 0 || securityHint) {
				// A hole hint with no listed vulnerability counts as one extra risk.
				if(securityHint && vulnCount == 0){
					riskCount++;
				}
				sum = sum + riskCount;
				safeHintPending = false;
				// The count is stored before posting, so a second finish or back press cannot
				// schedule another dialog.
				p.setPopRateDialogNumber(1);
				// Posting means the dialog is built after the goBack call that follows in onClick
				// has run.
				new Handler().postDelayed(new RatingDialogRunnable(this, sum, vulnCount, virusCount), 200);
			}
		}
	}
	
	/**
	 * Builds the rating dialog with the total formatted into its content string and wires the OK,
	 * cancel and dismiss listeners. It does nothing if the activity is finishing.
	 */
	void showRatingDialog(final int total, final int vulnCount, final int virusCount) {
		if (!mainActivity.isFinishing()) {
			View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_rating,
				null);
			TextView content = (TextView) dialogView
					.findViewById(R.id.dialog_rate_content);
			String initialContent = mainActivity.getResources().getString(
					R.string.rate_dialog_content_new);
			String contentText = String.format(initialContent,
					total);
			content.setText(contentText);
			ShowDialog dialog = new ShowDialog(mainActivity, R.style.dialog,
					dialogView);
			dialog.setPosition(Gravity.CENTER, 0, 0);
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.findViewById(R.id.dialog_btn_ok).setOnClickListener(
					new RateDialogOkListener(this, dialog));
			dialog.findViewById(R.id.dialog_btn_cancel)
					.setOnClickListener(
							new RateDialogCancelListener(this, dialog));
			// The dismiss listener takes virus before vuln.
			dialog.setOnDismissListener(new RatingDismissListener(this, virusCount, vulnCount));
		}
	}
	
	/**
	 * On an active resume this reports the show, applies any saved bundle and then redraws, so the
	 * redraw runs after restoreState's changes to ScanController.
	 */
	@Override
	public void onResume() {
		if (isActive) {
			reportPageShowOnce();
			restoreState();
			updateResultView();
		}
	}
	
	@Override
	protected void onEnter() {
		reported = false;
		exiting = true;
		showEmptyPrompt = true;
		animationPending = true;
		// A ViewStub is found only until it inflates. Views, popup, animations and adapter binding
		// are therefore set up once, and later entries reuse them.
		resultStub = (ViewStub) mainActivity.findViewById(R.id.viewstub_scan_result);
		if (titleLayout == null)
			titleLayout = mainActivity.findViewById(R.id.layout_title);
		if (titleLabel == null)
			titleLabel = (TypefacedTextView) mainActivity
					.findViewById(R.id.custom_title_label);
		if (backButton == null)
			backButton = mainActivity.findViewById(R.id.main_title_btn_back);
		if (resultStub != null) {
			resultStub.inflate();
			initViews();
			initPopup();
			initAnimations();
			bindAdapter();
		}
		mainActivity.findViewById(R.id.main_title_iv_logo).setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		mainActivity.findViewById(R.id.main_title_btn_right).setOnClickListener(this);
		// The direct path draws results at once and hides loading. The else branch is also taken
		// when the shared data is null; it only reveals the layout and marks the adapter's
		// pendingHint.
		if (mainActivity.mFromNotification == 0 && mainActivity.mPageShareData != null) {
			updateResultView();
			loadingView.setVisibility(View.GONE);
		} else { // opened from a notification
			titleLayout.setVisibility(View.VISIBLE);
			titleLabel.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			resultAdapter.pendingHint = true;
		}
		reportPageShowOnce();
	}
	
	/**
	 * Sends click 5 once per entry, only when the scan found no problems. onEnter and onResume
	 * both call it, and reported keeps it to one report.
	 */
	synchronized private void reportPageShowOnce() {
		if (!reported && mainActivity != null && mainActivity.mPageShareData != null
				&& mainActivity.mPageShareData.getProblemCount() == 0) {
			reported = true;
			reportClick(5);
		}
	}
	
	/**
	 * Chooses between the problem list and the safe panel based on the shared problem count.
	 */
	private void updateResultView() {
		handler.postDelayed(new LoadingHideRunnable(this),
				800);
		resultLayout.setVisibility(View.VISIBLE);
		titleLabel.setVisibility(View.VISIBLE);
		int count=mainActivity.mPageShareData.getProblemCount();
		boolean bRestoreForResult = mainActivity.isRestoreForResult;
		// The list shows when problems remain and either the adapter needs no refresh or the
		// activity is restoring for a result. If problems remain with needsRefresh set and no
		// restore, neither branch runs.
		if ((count > 0 && !resultAdapter.needsRefresh)
				|| (count > 0 && bRestoreForResult)) { // display result list
			titleLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			resultInfoList.setVisibility(View.VISIBLE);
			safeView.setVisibility(View.GONE);
			this.setSafeState(false);
			finishButton.setVisibility(View.GONE);
			startEnterAnimation();
			// Levels 2 and 3 append the count; for example, three problems at level 3 give the
			// danger text followed by " (3)". Any other level leaves the title text unchanged.
			switch (mainActivity.mPageShareData.getSecurityLevel()) {
			case 1:
				titleLabel.setText(R.string.phone_security_safe);
				break;
			case 2:
				titleLabel.setText(mainActivity.getString(R.string.phone_security_risky)
						+ " (" + mainActivity.mPageShareData.getProblemCount() + ")");
				break;
			case 3:
				titleLabel.setText(mainActivity.getString(R.string.phone_security_danger)
						+ " (" + mainActivity.mPageShareData.getProblemCount() + ")");
				break;
			}
			ArrayList<ScanResultItem> items = mainActivity.mPageShareData
					.getResultItems(activity);
			titleLayout.setVisibility(View.VISIBLE);
			titleLabel.setVisibility(View.VISIBLE);
			resultAdapter.setItems(items);
			int size = activity.getTotalApkNum();
			resultAdapter.setPosition(size);
			resultAdapter.notifyDataSetChanged();
			finishBackground.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
			oneKeyButton.setVisibility(View.VISIBLE);
		} else if (count == 0) {
			// display prompt only
			if (showEmptyPrompt) {
				// This first zero-problem draw after entry fades in the safe panel with the
				// no-problem prompt and binds the safe list.
				finishBackground.setVisibility(View.GONE);
				resultInfoList.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);
				finishButton.setVisibility(View.VISIBLE);
				safeView.setVisibility(View.VISIBLE);
				this.setSafeState(true);
				resultLayout.startAnimation(fadeInAnimation);
				promptText.setText(mainActivity
						.getString(R.string.result_scan_prompt_without_problem));
				resultList.setAdapter(safeAdapter);
			} else {
				// Later zero-problem draws keep the current panel and hide the list's buttons; the
				// title stays only while the problem list is visible.
				resultAdapter.notifyDataSetChanged();
				finishBackground.setVisibility(View.GONE);
				oneKeyButton.setVisibility(View.GONE);
				if (resultInfoList.getVisibility() == View.VISIBLE) {
					finishButton.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.GONE);
				}
			}
		}
		// Both flags are cleared on every call, so the empty prompt animates once per entry and
		// needsRefresh blocks the list for one draw only.
		showEmptyPrompt = false;
		resultAdapter.needsRefresh = false;
	}
	
	/**
	 * Saves at most one in-progress operation, checked in this order. A one-key run keeps its
	 * queued item, the virus and adware lists and the queued package names. Otherwise the item
	 * being uninstalled is saved, and failing that a pending hole action.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (resultAdapter.isOneKeyInProcess()) {
			state.putBoolean("oneKey", resultAdapter.isOneKeyInProcess());
			if (resultAdapter.queuedItem != null) {
				state.putInt("type", resultAdapter.queuedItem.type);
				state.putParcelable("apkResutl",
						resultAdapter.queuedItem.result);
				ArrayList<ApkScanResult> virusArray = mainActivity.mPageShareData
						.getVirusList();
				state.putParcelableArrayList("virusList", virusArray);
				ArrayList<ApkScanResult> advArray = mainActivity.mPageShareData
						.getAdwareList();
				state.putParcelableArrayList("ads", advArray);
				LinkedList<ScanResultItem> virusItem = resultAdapter.virusItems;
				// Only the package names of queued virus items are kept; restoreState rebuilds the
				// items by matching these names in the saved lists.
				ArrayList<String> pkgArray = new ArrayList<String>();
				for (int i = 0; i < virusItem.size(); i++) {
					ApkScanResult item = virusItem.get(i).result;
					pkgArray.add(item.getPackageName());
				}
				state.putStringArrayList("onekeyList", pkgArray);
			}
		} else if (resultAdapter.currentItem != null) {
			state.putParcelable("curUninstall",
					resultAdapter.currentItem.result);
		} else if (resultAdapter.pendingAction != null) {
			state.putBoolean("hole", true);
		}
	}
	
	/**
	 * Applies the stored bundle on an active resume and clears it once the branches below finish.
	 */
	private void restoreState() {
		if (savedState != null) {
			if (savedState.getBoolean("oneKey", false)) {
				ArrayList<ApkScanResult> virusArray = savedState
						.getParcelableArrayList("virusList");
				ArrayList<ApkScanResult> advArray = savedState
						.getParcelableArrayList("ads");
				// Without both saved lists, the one-key state is not restored.
				if (virusArray == null || advArray == null)
					return;
				ApkScanResult result = (ApkScanResult) savedState
						.getParcelable("apkResutl");
				if (result != null) {
					String pkgName = result.getPackageName();
					boolean notInstalled = false;
					boolean notAvailable = false;
					// An installed app counts as gone if it is no longer installed, and a file if
					// IntentUtils no longer reports it available. A gone queued item is dropped
					// from both lists before ScanController receives them.
					if (result.isInstalledApp()) {
						notInstalled = !AppStateChecker.isAppInstalled(mainActivity,
								pkgName);
					} 
					if (!result.isInstalledApp()) {
						notAvailable = !IntentUtils
								.isAvailable(pkgName);
					}
					if (notInstalled || notAvailable) {
						virusArray.remove(result);
						advArray.remove(result);
					}
					// ScanController receives the restored lists only when a queued item was
					// saved.
					ScanController.getInstance().setResults(virusArray, advArray);
				}
				if (resultAdapter != null) {
					List<String> list = savedState
							.getStringArrayList("onekeyList");
					if (list == null)
						return;
					{
						// Rebuilds the queue in order: virus entries whose package was queued come
						// first as type 0, then adware as type 11. For example, queued {a, b} with
						// a a virus and b adware gives [a:0, b:11]; processNext then resumes the
						// run.
						ScanResultItem item = null;
						String pkgName = null;
						int size = virusArray.size();
						LinkedList<ScanResultItem> items = new LinkedList<ScanResultItem>();
						for (int i = 0; i < size; i++) {
							ApkScanResult apk = virusArray.get(i);
							if (list.contains(apk.getPackageName())) {
								item = new ScanResultItem();
								pkgName = apk.getPackageName();
								item.result = apk;
								item.type = 0;
								item.detail = mainActivity.mPageShareData
										.getDetail(pkgName);
								items.add(item);
							}
						}
						size = advArray.size();
						for (int i = 0; i < size; i++) {
							ApkScanResult apk = advArray.get(i);
							if (list.contains(apk.getPackageName())) {
								item = new ScanResultItem();
								pkgName = apk.getPackageName();
								item.result = apk;
								item.type = 11;
								item.detail = mainActivity.mPageShareData
										.getDetail(pkgName);
								items.add(item);
							}
						}
						resultAdapter.virusItems = items;
						resultAdapter.processNext();
					}
				}
			} else {
				// Outside a one-key run, a saved uninstall target that is gone is removed from
				// ScanController.
				ApkScanResult curUninstall = (ApkScanResult) savedState
						.getParcelable("curUninstall");
				if (curUninstall != null) {
					String pkgName = curUninstall.getPackageName();
					// Remove currently scan
					boolean notInstalled = false;
					boolean notAvailable = false;
					if (curUninstall.isInstalledApp()) {
						notInstalled = !AppStateChecker
								.isAppInstalled(mainActivity,
										pkgName);
					}
					if (!curUninstall.isInstalledApp()) {
						notAvailable = !IntentUtils
								.isAvailable(pkgName);
					}
					if (notInstalled || notAvailable) {
						ScanController.getInstance().removeResult(curUninstall);
					}
					if (resultAdapter != null)
						resultAdapter.updateEmptyState();
				} else if (savedState.getBoolean("hole", false)) {
					// A pending hole is marked fixed and its type 4 results dropped only if the
					// preference says a system hole repair ran.
					if (GlobalPref.getInstance().isSysHoleRepairOp()) {
						GlobalPref.getInstance().setFixed();
						ScanController.getInstance().removeResultsOfType(4);
						resultAdapter.updateEmptyState();
					}
				}
			}
			savedState = null;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The bundle is only stored here; restoreState applies it from onResume.
		savedState = state;
	}
	
	/**
	 * Resumes pending adapter work and refreshes the safe list's mode, count and summary. Once
	 * nothing is unhandled, it switches the active page to the safe panel.
	 */
	@Override
	protected void onRefresh() {
		super.onRefresh();
		if (resultAdapter != null) {
			resultAdapter.processPending();
		}
		if (safeAdapter != null) {
			safeAdapter.setScanMode(ScanController.getInstance()
					.scanMode);
			totalCount = mainActivity.mPageShareData.scannedAppCount + mainActivity.mPageShareData.scannedApkCount;
			safeAdapter.setScannedCount(totalCount);
			safeAdapter.setSummary(buildSummaryText());
			safeAdapter.notifyDataSetChanged();
		}
		if (resultAdapter != null) {
			if (isActive
					&& mainActivity.mPageShareData.getUnhandledCount() == 0) {
				// transitioning limits this switch to once per transition and arms safeHintPending
				// for scheduleRatingDialog.
				if (resultAdapter.transitioning) {
					resultAdapter.transitioning = false;
					safeHintPending = true;
					titleLayout.setVisibility(View.GONE);
					titleLabel.setText(R.string.phone_security_safe);
					finishBackground.setVisibility(View.GONE);
					resultInfoList.setVisibility(View.GONE);
					finishButton.setVisibility(View.VISIBLE);
					safeView.setVisibility(View.VISIBLE);
					this.setSafeState(true);
					// This prompt differs from the no-problem prompt that updateResultView shows
					// when the scan found nothing.
					promptText.setText(mainActivity
							.getString(R.string.result_scan_prompt));
					if (safeAdapter != null) {
						safeAdapter.checkReportPrompt();
						resultList.setAdapter(safeAdapter);
					}
					ActionReporter.getInstance().flush();
				}
			}
		}
	}

	/**
	 * Returns null when the cloud count is 0 or less. Otherwise it adds the hour of day times the
	 * per-hour difference, keeps the larger of that and the stored count, and stores it if larger.
	 * For example, cloud 1000, difference 5 at 14:00 gives 1070, but a stored 1100 is shown
	 * instead.
	 */
	private String buildSummaryText() {
		String summary = null;
		GlobalPref p = GlobalPref.getInstance();
		long count = p.getFeatureCountFromCloud();
		if (count > 0) {
			Date d = new Date();
			long offset = d.getHours() * p.getFeatureCountDifference();
			count += offset;
			if (count > p.getFeatureCountFromCurrent()) {
				p.setFeatureCountFromCurrent(count);
			} else {
				count = p.getFeatureCountFromCurrent();
			}
			String formattedCount = AppVersion.formatCount(count);
			summary = mainActivity.getString(R.string.result_safe_virus_scan_summary,
					totalCount, formattedCount);
		}
		return summary;
	}
	
	@Override
	protected void onLeave() {
		mainActivity.mFromNotification = 0;
		showEmptyPrompt = false;
		exiting = false;
		exitResult();
		resultAdapter.needsRefresh = false;
		ActionReporter.getInstance().flush();
	}

	/**
	 * Runs once per entry and picks the longer slide when the page is reached from the main page.
	 */
	private void startEnterAnimation() {
		if (animationPending) {
			animationPending = false;
			if (mainActivity.isEnterInResultPageFromMain()) {
				listLayout.startAnimation(slideFromMainAnimation);
			} else {
				listLayout.startAnimation(slideInAnimation);
			}
		}
	}
	
	/**
	 * With problems listed, the views are hidden when the slide-out ends; with none, they are
	 * hidden at once.
	 */
	private void exitResult() {
		if (mainActivity.mPageShareData.getProblemCount() > 0) { //还有残留，需要执行退出动画
			listLayout.startAnimation(slideOutAnimation);
		} else {
			resultLayout.setVisibility(View.GONE);
			titleLabel.setVisibility(View.GONE);
			finishBackground.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
			safeView.setVisibility(View.GONE);
			this.setSafeState(false);
			resultAdapter.clear();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 100 and 101 both resolve a device-admin request. If the package no longer
		// resolves, uninstall continues; otherwise 100 dismisses the pending item and 101 removes
		// the current one.
		if (requestCode == 100) {			
			if (resultAdapter != null) {
				boolean bNotInstalled = false;
				// A null result from ComponentResolver.resolve for the request's package is taken
				// as not installed.
				AdminRequest adminRequest = resultAdapter.takeAdminRequest();
				if (adminRequest != null) {
					bNotInstalled = ComponentResolver.resolve(
							activity,
							adminRequest.component.getPackageName()) == null;
					if (bNotInstalled) {
						// Not need to dismiss current removal dialog
						resultAdapter.uninstallPackage(
								adminRequest.component.getPackageName(),
								adminRequest.item);
					} else {
						resultAdapter.dismissPendingItem();
					}
				} else {
					resultAdapter.dismissPendingItem();
				}
			}
		} else if (requestCode == 101) {
			if (resultAdapter != null) {
				boolean bNotInstalled = false;
				AdminRequest adminRequest = resultAdapter.takeAdminRequest();
				if (adminRequest != null) {
					bNotInstalled = ComponentResolver.resolve(
							activity,
							adminRequest.component.getPackageName()) == null;
					if (bNotInstalled) {
						// Not need to dismiss current removal dialog
						resultAdapter.uninstallPackage(
								adminRequest.component.getPackageName(),
								adminRequest.item);
					} else {
						resultAdapter.removeCurrent();
					}
				} else {
					resultAdapter.removeCurrent();
				}
			}
		} else if (requestCode == 104) {
			// Request codes 104 and 107 both resume the adapter's pending item 500 ms later, using
			// hole_repair from the returned intent.
			handler.postDelayed(new RepairResultRunnable(this, data),
					500);
		} else if (requestCode == 107) {
			handler.postDelayed(new HoleRepairRunnable(this, data),
					500);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isActive) {
			if (resultInfoList != null) {
				if (resultInfoList.getVisibility() == View.GONE)
					scheduleRatingDialog();
			}
			goBack(0);
		}
	}
	
	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		if (stateText != null)
			stateText.refreshTypeface();
		if (finishButton != null) {
			finishButton.setText(R.string.antiharass_btn_finish);
			finishButton.refreshTypeface();
		}
		if (oneKeyButton != null) {
			oneKeyButton.setText(R.string.scan_result_one_key);
			oneKeyButton.refreshTypeface();
		}
		if (stateText != null) {
			stateText.setText(R.string.phone_security_safe);
			stateText.refreshTypeface();
		}
		initPopup();
		if (resultAdapter != null) {
			resultAdapter.loadDefaults();
			resultAdapter.loadAdwareInfo();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Shrinks the scale panel as the list scrolls. A null or hidden list shows the panel at full
	 * size, and any first visible row past the header hides it. Otherwise scale is 1 minus the
	 * offset over panelHeight; for example, 320 with the header's top at -80 gives 0.75.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			if (view == null || view.getVisibility() != View.VISIBLE) {
				scalePanel.setScale(1f);
				return;
			} else {
				if (firstVisibleItem != 0) {
					scalePanel.setScale(0);
				} else {
					final ListView listView = (ListView) view;
					final View child = listView.getChildAt(0);
					if (child != null) {
						int newTop = -child.getTop();
						// Only a changed offset rescales the panel; a negative offset leaves the
						// scale as it was.
						if (newTop != scrollOffset) {
							scrollOffset = newTop;
							if (scrollOffset >= 0 && scrollOffset <= panelHeight) {
								float scale = (float) (1 - scrollOffset * 1.0 / panelHeight);
								scalePanel.setScale(scale);
							} else if (scrollOffset > panelHeight) {
								scalePanel.setScale(0);
							}
						}
					}
				}
			}
	}
	/**
	 * Switches the background view id between 0 and the safe view, calling updateBackground only
	 * when the id changes.
	 */
	void setSafeState(boolean safe){
		int id = 0;
		if (safe){
			id = R.id.result_info_safe;
		}
		if (this.safeStateId != id){
			this.safeStateId = id;
			this.updateBackground();
		}
	}
	/**
	 * Returns 0 unless setSafeState last marked the page safe.
	 */
	@Override
	protected int getBackgroundViewId() {
		return this.safeStateId;
	}
}
