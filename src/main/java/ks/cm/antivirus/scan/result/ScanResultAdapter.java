/*
 * Backs the scan result list: each ScanResultItem becomes one row showing an app or file finding,
 * a system hole, a protection setting or a system setting, and the row's buttons start the
 * matching action. Actions run through ActionRunner animations whose callbacks remove the row from
 * items, update ScanController, report through ActionReporter and unlock clickLocker. Flows that
 * leave the app (uninstall, device admin, app details, hole details) keep their row in fields such
 * as currentItem, queuedItem or pendingAction. Later calls such as dismissPendingItem,
 * removeCurrent, processPending and resumePending settle that row. A one-key run starts in
 * loadItems, which queues the rows, and processNext then takes one step per call until the queues
 * are empty. Label and adware records are loaded on worker threads into caches that getView and
 * showDetailDialog read.
 */
package ks.cm.antivirus.scan.result;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsecurity.lite.R;
import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;
import com.cmsecurity.lite.engine.io.FileDeleter;
import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.adware.db.AdwareDatabase;
import ks.cm.antivirus.adware.db.AdwareRecord;
import ks.cm.antivirus.adware.detail.AdwareDetail;
import ks.cm.antivirus.adware.sdk.cloud.data.AdSdkInfo;
import ks.cm.antivirus.callback.AdSdkQueryCallback;
import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.common.ui.IconFontTextView;
import ks.cm.antivirus.common.ui.TypefacedButton;
import ks.cm.antivirus.common.ui.TypefacedTextView;
import ks.cm.antivirus.common.util.DisplayUtil;
import ks.cm.antivirus.common.util.SettingsChecker;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.ShowDialog;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.report.ActionReporter;
import ks.cm.antivirus.scan.BaseSysHoleDetailActivity;
import ks.cm.antivirus.scan.ComponentResolver;
import ks.cm.antivirus.scan.ScanController;
import ks.cm.antivirus.scan.ScanMainActivity;
import ks.cm.antivirus.scan.ScanResultItem;
import ks.cm.antivirus.scan.TransitionAnimActivity;
import ks.cm.antivirus.scan.VulnerabilityDetailsActivity;
import ks.cm.antivirus.utils.DeviceUtils;
import ks.cm.antivirus.utils.DisplayOptions;
import ks.cm.antivirus.utils.ImageLoader;
import ks.cm.antivirus.utils.IntentUtils;
import ks.cm.antivirus.utils.PackageVersionUtils;
import ks.cm.antivirus.virusinfo.db.LabelDatabase;
import ks.cm.antivirus.virusinfo.db.LabelRecord;

@SuppressWarnings("deprecation")
public class ScanResultAdapter extends BaseAdapter {
	/**
	 * Work queues for a one-key run, built by loadItems from items and drained by processNext:
	 * virus rows first, one per call, then all hole rows in one step, and finally the protect rows
	 * are reported and removed. processNext sets holeItems back to null after use, and
	 * protectItems once it has reported them.
	 */
	public LinkedList<ScanResultItem> virusItems;
	public LinkedList<ScanResultItem> holeItems;
	public LinkedList<ScanResultItem> protectItems;
	/**
	 * Fallback harm lines and type text for virus rows whose label is in neither labelCache nor
	 * the label database. The lines come from one resource string split on ';'.
	 */
	private String[] defaultDetails;
	private String defaultType;
	/**
	 * Totals copied from ScanController by setItems, each only while it is still zero. clear
	 * resets them to zero, so a later setItems loads them again.
	 */
	public int virusCount;
	public int holeCount;
	public int protectCount;

    /**
     * The startActivityForResult and overridePendingTransition calls cast this to
     * ScanMainActivity, so those paths need that activity. Elsewhere it serves as a plain Context
     * for dialogs, toasts and databases.
     */
    final Context context;
    private final LayoutInflater inflater;
    /**
     * Backing list for getCount, getItem and getView. setItems stores the caller's list itself, so
     * the removals made by the action callbacks change that same list.
     */
    ArrayList<ScanResultItem> items;
    private int selectedIndex;
    /**
     * Virus label cache keyed by lowercased label key, holding type text and harm lines.
     * loadDefaults clears it on a worker thread and swaps in a fresh map. Until then, getView and
     * showDetailDialog fall back to a direct label database query for each lookup.
     */
    HashMap<String, ScanGroup> labelCache = new HashMap<String, ScanGroup>();
    /** key is packageName */
    final  HashMap<String, AdwareRecord>adwareInfoCache = new HashMap<String, AdwareRecord>();
    /**
     * Last byte of every app, hole and protect report. It starts at 1. It becomes 2 when an
     * uninstall or a trust starts from a detail dialog, and 3 during a one-key run or a hole
     * repair confirmed through resumePending.
     */
    byte scanState = 1;
    int pendingState;

    public int mode;
    public boolean loaded;
    /**
     * Device admin component and request code kept by requestDeviceAdmin, or null when the package
     * has none. takeAdminRequest hands it out once.
     */
    private AdminRequest adminRequest;
    /**
     * processAutoStart acts on autoStartItem only while this is true. It clears the flag first, so
     * the item is handled once.
     */
    public boolean autoStartPending;
    public ScanResultItem autoStartItem;
    /**
     * processRemoval checks removeItem only while this is true. It clears the flag before
     * checking, so each pending removal is judged once.
     */
    public boolean removePending;
    public ScanResultItem removeItem;

    /**
     * Row whose uninstall or freeze flow startFixFlow began. dismissPendingItem and
     * processAutoStart read it later, and openTransition clears it.
     */
    public ScanResultItem currentItem;
    /**
     * Action holder of currentItem. dismissAction reads its item and target view when the
     * animation ends.
     */
    ItemActionHolder currentHolder;
    /**
     * Virus row that processNext is working on during a one-key run. removeCurrent decides from it
     * whether the app is gone.
     */
    public ScanResultItem queuedItem;
    /**
     * Hole row whose detail activity was opened from showDetailDialog. resumePending repairs it
     * when that activity reports success.
     */
    public ItemActionHolder pendingAction;
    /**
     * Shared click listener for the operator buttons, built with this adapter. It is disabled
     * while a row animation or a one-key run is in progress and enabled again when they finish.
     */
    final ClickLocker clickLocker = new ClickLocker(this);
    /**
     * Listener on the detail area of each row. setItems, loadItems, processNext and openTransition
     * lock and unlock it together with clickLocker.
     */
    private final TouchLocker touchLocker = new TouchLocker(this);
    /**
     * Used only by formatDate to print a file's last-modified day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Raised by actions that change the scan results and by processNext. It is never cleared in
     * this class.
     */
    boolean needsRefresh;
    /**
     * Handler built with this adapter. updateEmptyState sends it message 1, the ad SDK query
     * callback is given message 2, and loadDefaults posts its refresh to it.
     */
    ScanHandler handler = new ScanHandler(this);

    /**
     * Harm lines for the three protect rows. showDetailDialog picks one of these arrays and
     * resolves every id in it to text.
     */
    private final int[] protectInstallDetails = { R.string.scan_result_protect_install_detail_1, R.string.scan_result_protect_install_detail_2, R.string.scan_result_protect_install_detail_3};
    private final int[] protectUrlDetails = { R.string.scan_result_protect_url_detail_1, R.string.scan_result_protect_url_detail_2};
    private final int[] protectCloudDetails = { R.string.scan_result_protect_cloud_detail_1, R.string.scan_result_protect_cloud_detail_2};
    /**
     * protectIcons, protectTypes and protectTypeDetails share one index: 0 is install protection
     * (protectId 8), 1 is url (9) and 2 is cloud update (10). A new entry must go at the same
     * index in all three arrays.
     */
    private final int[] protectIcons = {R.string.iconfont_shield_outline, R.string.iconfont_earth, R.string.iconfont_update};
    private final int[] protectTypes ={R.string.scan_result_type_protect_install, R.string.scan_result_type_protect_url, R.string.scan_result_type_protect_cloud};
    private final int[] protectTypeDetails ={R.string.scan_result_type_protect_install_detail, R.string.scan_result_type_protect_url_detail, R.string.scan_result_type_protect_cloud_detail};


    /**
     * Set by the buttons of the system-app dialog in processNext and read in its dismiss listener.
     * It starts false, so closing the dialog any other way counts as cancel.
     */
    boolean launchAfterDismiss;
 	/**
 	 * Set true by the enableProtection callback after any protect row is enabled. Nothing here
 	 * sets it back.
 	 */
 	public boolean protectAccepted = false;
 	/**
 	 * When true, the first virus row that getView binds may open its detail dialog. getView clears
 	 * it at that first bind, whether or not the dialog opened.
 	 */
 	public boolean pendingHint = false;
 	/**
 	 * Set by openTransition before the transition activity starts. Nothing here resets it.
 	 */
 	public boolean transitioning = false;
 	ResultListener listener;
 	/**
 	 * Clears the stored one-key flag, since a new adapter has no run in progress. loadDefaults
 	 * sets defaultType and defaultDetails synchronously, so rows bound right away already have
 	 * fallback text.
 	 */
 	public ScanResultAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<ScanResultItem>();
		setOneKeyInProcess(false);
		loadDefaults();
    }
 	/**
 	 * Target view for the pending ad SDK query. queryAdSdkInfo sets it and showAdSdkList clears it
 	 * after filling it, so each query result fills at most one view.
 	 */
 	private TextView adSdkView;
 	/**
 	 * Fills the view saved by queryAdSdkInfo, or the one set just before this call, with up to three
 	 * SDK names and then the total count. Nothing happens when either the view or the info is
 	 * missing.
 	 */
 	void showAdSdkList(AdSdkInfo sdkInfo) {
 		if (adSdkView == null || sdkInfo == null) return;
 		List<String> list = sdkInfo.getSdkNames();
 		if (list!=null) {
 			//Don't need show SDK named admob and doubleclick
 			list.remove("admob");
 			list.remove("doubleclick");
 		}
 		StringBuilder sb = new StringBuilder();
 		int index = 0;
 		// len is taken after the two removals, so the count at the end covers every remaining
 		// name, including those not printed.
 		int len = list.size();
 		for(int i = 0; i < len; i++) {
 			index++;
 			// index is always i + 1, so the loop stops after the third name or at the last one,
 			// with ', ' only between names. For example, [a, b, c, d] gives 'a, b, c' plus the
 			// count text for 4, and [a] gives 'a'.
 			if (index == 3 || i == len - 1) {
 				sb.append(list.get(i));
 				break;
 			}
 			sb.append(list.get(i));
 			sb.append(", ");
 		}
 		// The count text is appended straight after the names, with no separator added here.
 		sb.append(context.getString(R.string.scan_result_detail_ad_sdk_info, len));
 		adSdkView.setText(sb.toString());
 		// Cleared so a further call does nothing until queryAdSdkInfo sets a new view.
 		adSdkView = null;
 	}


 	/**
 	 * The fallback strings are read on the calling thread. The whole label table is read on a new
 	 * thread, and the list is rebound when that finishes.
 	 */
 	public void loadDefaults() {
        defaultDetails = context.getString(R.string.install_notice_default_detail).split(";");
        defaultType = context.getString(R.string.install_notice_default_type);

        new Thread() {
        	@Override
        	public void run() {
        		super.run();
        		// The old cache is emptied first, so rows bound during the load query the database
        		// one by one.
        		if(labelCache != null) {
        			labelCache.clear();
        		}
        		LabelDatabase labelDatabase = new LabelDatabase(context);
        		labelDatabase.open();
                Map<String, LabelRecord> labels = labelDatabase.loadAll();
                labelDatabase.close();

                if(labels != null) {
                	HashMap<String, ScanGroup> tempLabels = new HashMap<String, ScanGroup>();
                	for(Map.Entry<String, LabelRecord> entry : labels.entrySet()) {
                		ScanGroup group = new ScanGroup();
                		LabelRecord labelRecord = entry.getValue();
                		group.type = labelRecord.type;
                		String details = labelRecord.details;
                		// Records with empty details are dropped. Their labels fall back to a
                		// direct database query when bound.
                		if(!TextUtils.isEmpty(details)) {
                			group.details = details.split(";");
                			tempLabels.put(entry.getKey().toLowerCase(), group);
                		}
                	}

                	// The new map replaces the cache only when it has entries. Otherwise the
                	// emptied map stays and every lookup goes to the database.
                	if(tempLabels != null && tempLabels.size() > 0) {
                		labelCache = tempLabels;
                	}
                }

                // The rebind is posted to handler, so notifyDataSetChanged runs on the handler's
                // thread and not on this worker thread.
                handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
                });
        	}
        }.start();
    }
 	/**
 	 * load database cache
 	 */
    public void loadAdwareInfo() {
    	// Refills adwareInfoCache on a new thread with one database record for each adware result
    	// from ScanController, keyed by package name. A null record may be stored;
    	// showDetailDialog treats that like a miss and queries the database itself.
    	new Thread() {
    		@Override
    		public void run() {
    			super.run();
    			if(adwareInfoCache != null) {
    				adwareInfoCache.clear();
    				ArrayList<ApkScanResult> list = ScanController.getInstance().getAdwareResults();

    				AdwareDatabase database = new AdwareDatabase(context);
    				database.open();
    				for(int i=0; i<list.size(); i++) {
    					AdwareRecord record = database.query(list.get(i));
    					adwareInfoCache.put(list.get(i).getPackageName(), record);
    				}
    				database.close();
    			}
    		}
    	}.start();
    }

    /**
     * Takes a new result list and unlocks both listeners. Counts come from ScanController only
     * while they are zero: virusCount when the list has any row, holeCount when it has more than
     * two, and protectCount in every case. For example, a two-row list loads virusCount but leaves
     * holeCount at 0.
     */
    public void setItems(ArrayList<ScanResultItem> list) {
    	clickLocker.setEnabled(true);
    	this.touchLocker.setEnabled(true);
    	loaded = true;
        this.items = list;

        if (list.size() > 0 && this.virusCount == 0) {
        	this.virusCount = ScanController.getInstance().getVirusCount();
        }
        if (list.size() > 2 && this.holeCount == 0) {
        	this.holeCount = ScanController.getInstance().getHoleCount();
        }
        if (this.protectCount == 0) {
        	this.protectCount = ScanController.getInstance().getProtectCount();
        }

        // An exception while starting the adware load is printed and ignored, so the list still
        // shows.
        try {
			loadAdwareInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The listener gets onItemRemoved and onAllRemoved, and only from deleteFileItem.
     */
    public void setListener(ResultListener listener) {
    	this.listener = listener;
    }

 	/**
 	 * Shared end-of-animation step for dismissPendingItem. It reads currentHolder when the
 	 * animation ends, so currentHolder must still hold the dismissed row then. ScanController
 	 * drops the result before the row leaves items, and clicks are unlocked once the row is gone.
 	 */
 	private final ActionCallback dismissAction = new ActionCallback() {
        @Override
        public void onDone(View dismissView) {
        	try {
        		ScanController.getInstance().removeApk(currentHolder.item.result);
        		if (items.size() > 0) {
        			items.remove(currentHolder.item);
        		}
        		notifyDataSetChanged();
        		dismissView.setVisibility(View.VISIBLE);
        		clickLocker.setEnabled(true);
        		updateEmptyState();
        	} catch (Exception e) {}
        }
    };

    /**
     * Animates the row away, then deletes the apk file. File.delete is tried first, and
     * FileDeleter.forceDelete only when that fails. The row leaves the list and the listener is
     * told only after a successful delete; a missing file changes nothing in the callback.
     */
    private void deleteFileItem(final ItemActionHolder holder) {
    	try {
    		ActionRunner runner = new ActionRunner(holder.targetView, new ActionCallback() {
    			@Override
    			public void onDone(View dismissView) {
    				File file = new File(holder.item.result.getApkPath());
    				if (file.exists()) {
    					boolean deleted = file.delete();
    					if (!deleted) {
    						deleted = FileDeleter.forceDelete(file);
    					}

    					if (deleted && items.size() > 0) {
    						items.remove(holder.item);
    						notifyDataSetChanged();
    						dismissView.setVisibility(View.VISIBLE);
    		        		clickLocker.setEnabled(true);
    						if (listener != null){
    							listener.onItemRemoved(holder.item.result);
    							// onAllRemoved follows onItemRemoved only for the delete that
    							// empties the list.
    							if (items.size() == 0) {
    								listener.onAllRemoved();
    							}
    						}
    					}
    				}
    			}
    		});
    		// Clicks are locked before the animation starts, so no second action can begin on any
    		// row. The callback unlocks them after a successful delete.
    		clickLocker.setEnabled(false);
    		runner.start(holder.targetView);

    	} catch (Exception e) {}
    }

    /**
     * Starts uninstall for an ordinary app or freeze for a system app, and remembers the row in
     * currentItem and currentHolder for dismissPendingItem. Both paths use request code 100.
     */
    private void startFixFlow(final ItemActionHolder holder) {
    	currentItem = holder.item;
    	currentHolder = holder;

        // The instruction toast for an ordinary app is shown here, so requestDeviceAdmin is called
        // with showToast false and does not show a second one.
        if (!holder.item.isSystemApp) {
        	Toast toast = new Toast(context);
        	toast.setDuration(Toast.LENGTH_LONG);
        	// The two toasts use the same layout and text and differ only in gravity and offset.
        	if (DeviceUtils.isMiui()) {
        		final View layout = LayoutInflater.from(context).inflate(R.layout.toast_instruction_bottom_miui, null);
        		TextView infoTextView = (TextView) layout.findViewById(R.id.toastInfo);
        		infoTextView.setText(context.getString(R.string.instruction_toast_hint_1));
        		toast.setView(layout);
        		toast.setGravity(Gravity.BOTTOM, 0, 230);
        	} else {
        		final View layout = LayoutInflater.from(context).inflate(R.layout.toast_instruction_bottom_miui, null);
        		TextView infoTextView = (TextView) layout.findViewById(R.id.toastInfo);
        		infoTextView.setText(context.getString(R.string.instruction_toast_hint_1));
        		toast.setView(layout);
        		toast.setGravity(Gravity.CENTER, 0, -300);
        	}
        	toast.show();

        	requestDeviceAdmin(holder.item.result.getAppName(), holder.item.result.getPackageName(), 100, false);
        	needsRefresh = true;
        } else {
        	// A system app is sent to its app details screen. Each hint toast below is posted 1000
        	// ms after that activity is started.
        	Intent intent = IntentUtils.getAppDetailsIntent(holder.item.result.getPackageName());
        	((ScanMainActivity) context).startActivityForResult(intent, 100);
        	((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        	if (DeviceUtils.isMiui()) {
        		final View layout = LayoutInflater.from(context).inflate(R.layout.toast_instruction_bottom_miui, null);
        		TextView infoTextView = (TextView) layout.findViewById(R.id.toastInfo);
        		infoTextView.setText(context.getString(R.string.instruction_toast_hint_2));
        		final Toast toast = new Toast(context);
        		toast.setDuration(Toast.LENGTH_SHORT);
        		toast.setView(layout);
        		toast.setGravity(Gravity.BOTTOM, 0, 180);

        		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.show();
					}
        		}, 1000);
        	} else if(IntentUtils.canOpenAppDetails(context, holder.item.result.getPackageName())) {
        		if (!AppStateChecker.isHintShown(context, holder.item.result.getPackageName())) {
            		final View layout = LayoutInflater.from(context).inflate(R.layout.toast_instruction_bottom, null);
            		TextView textView = (TextView) layout.findViewById(R.id.toastInfo);
            		RelativeLayout toastLayout = (RelativeLayout) layout.findViewById(R.id.instruction_toast_layout);
            		textView.setText(context.getString(R.string.instruction_toast_hint_2));
            		final Toast toast = new Toast(context);
            		toast.setDuration(Toast.LENGTH_LONG);
            		toast.setView(layout);
            		toastLayout.setBackgroundResource(R.drawable.intl_instruction_toast_top_3);
            		toast.setGravity(Gravity.TOP, 0, 100);

            		new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.show();
						}
            		}, 1000);
        		}
        	} else {
        		final View layout = LayoutInflater.from(context).inflate(R.layout.toast_instruction, null);
        		final Toast toast = new Toast(context);
        		toast.setDuration(Toast.LENGTH_LONG);
        		toast.setView(layout);
        		toast.setGravity(Gravity.TOP, 0, 100);

        		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.show();
					}
        		}, 1000);
        	}
        }
    }

	/**
	 * Decides whether the row from startFixFlow can leave the list after its flow returns. A
	 * system app that is now disabled gives action 7. Any other case gives action 1 and goes on
	 * only for a non-system app whose package is no longer installed. For example, a system app
	 * that is still enabled, or a user app that is still installed, returns here and the row
	 * stays.
	 */
	void dismissPendingItem() {
		if (this.currentItem == null) return;
		String packageName = this.currentItem.result.getPackageName();
		int action = 1;
		if (this.currentItem.isSystemApp && !AppStateChecker.isAppEnabled(this.context, packageName)) {
			action = 7;
		}
		if (action == 1) {
			if (this.currentItem.isSystemApp || IntentUtils.isPackageInstalled(packageName)) return;
		}

		// The report is sent before the row animation starts and carries the current scanState.
		ActionReporter.getInstance().reportApp(this.currentItem.result, (byte) action, this.scanState);
		ActionRunner runner = new ActionRunner(this.currentHolder.targetView, dismissAction);
		clickLocker.setEnabled(false);
		runner.start(this.currentHolder.targetView);
	}

    /**
     * Trusts a row from its detail dialog. A protect row (type 2) is only reported; for any other
     * row, the package is added to the engine's trust list and reported. When ScanController has
     * no engine, nothing happens, not even the animation.
     */
    final void trustItem(final ItemActionHolder holder) {
    	ScanEngine scanEngine = ScanController.getInstance().getScanEngine();
    	if ( scanEngine != null) {
    		try {
    			if (holder.item.type == 2) {
        			// scanState becomes 2 before the report, so this report and later ones carry
        			// it.
        			this.scanState = 2;
        			Byte reportStates[] = {(byte) 2, this.scanState};
        			ActionReporter.getInstance().reportProtect(holder.item.protectId, reportStates);
        		} else {
        			scanEngine.addToTrustList(holder.item.result.getPackageName());
        			ActionReporter.getInstance().reportApp(holder.item.result, (byte) 2, this.scanState);
        		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		ActionRunner runner = new ActionRunner(holder.targetView, new ActionCallback() {
				@Override
				public void onDone(View dismissView) {
					// Every trusted row leaves the list, but only non-protect rows are removed
					// from ScanController's app results.
					if (items != null && items.size() > 0 && holder.item != null) {
						items.remove(holder.item);
					}
		        	needsRefresh = true;
					if(holder.item.type != 2) {
						ScanController.getInstance().removeApk(holder.item.result);
					} else {
						// Trusting protect 9 also drops it from ScanController and records safe
						// browsing as ignored in GlobalPref. The second remove finds the row
						// already gone.
						if (holder.item.protectId == 9) {
		        			ScanController.getInstance().removeProtect(9);
		        			GlobalPref.getInstance().setIntlIgnoreSafeBrowsing(true);
		        			if (items != null && items.size() > 0 && holder.item != null) {
		        				items.remove(holder.item);
		        			}
		        		}
					}
					dismissView.setVisibility(View.VISIBLE);
	        		clickLocker.setEnabled(true);
					updateEmptyState();
		        	notifyDataSetChanged();
				}

			});
    		clickLocker.setEnabled(false);
    		runner.start(holder.targetView);
    	}
    }


    /**
     * Animates a hole row away and marks the hole fixed when the animation ends. Hole 4 is fixed
     * through GlobalPref.setFixed and holes 20, 21 and 22 through their HoleDefenses entry; each
     * then leaves the list and ScanController and a repair is reported. Other hole ids change
     * nothing in the callback.
     */
    final void repairHoleItem(final ItemActionHolder holder) {
    	try {
    		ActionRunner runner = new ActionRunner(holder.targetView, new ActionCallback() {
    			@Override
    			public void onDone(View dismissView) {
    				// reportStates is built when the animation ends, so it carries scanState as it
    				// is at that moment, for example 3 after resumePending.
    				Byte reportStates[] = {(byte) 6, scanState};
    				switch (holder.item.holeId) {
    					case 4:
    					case 20:
    					case 21:
    					case 22:
    						if (4 == holder.item.holeId) {
    				        	GlobalPref.getInstance().setFixed();
    				        } else {
    				        	HoleDefenses.getHole(holder.item.holeId).setFixed(true);
    		        		}
    			        	if (items != null && items.size() > 0 && holder.item != null) {
    		        			items.remove(holder.item);
    		        		}
    			        	needsRefresh = true;
    			        	ScanController.getInstance().removeHole(holder.item.holeId);
    		        		dismissView.setVisibility(View.VISIBLE);
    		        		clickLocker.setEnabled(true);
    			        	updateEmptyState();
    			        	ActionReporter.getInstance().reportHole(holder.item.holeId, reportStates);
    			        	notifyDataSetChanged();
    			        	break;
    			        default:
    			        	break;
    					}
    			}
    		});
    		clickLocker.setEnabled(false);
    		runner.start(holder.targetView);

    	} catch (Exception e) {}
    }

    /**
     * Turns on the setting behind a protect row after its animation. Rows 8, 9 and 10 each set one
     * GlobalPref switch, drop from ScanController and are reported. Any other id leaves the list
     * with no setting change and no report, and row 19 returns at once with no animation.
     */
    final void enableProtection(final ItemActionHolder holder) {
    	if (holder.item.protectId == 19) return;
    	try {
    		ActionRunner runner = new ActionRunner(holder.targetView, new ActionCallback() {
    			@Override
    			public void onDone(View dismissView) {
    				Boolean shouldReport = true;
    				protectAccepted = true;
    				switch (holder.item.protectId) {
    					case 8:
    						GlobalPref.getInstance().setIntlProtectionAnyTime(true);
    						needsRefresh = true;
    						ScanController.getInstance().removeProtect(8);
    						break;
    					case 9:
    						GlobalPref.getInstance().setIntlSafeBrowsing(true);
    						needsRefresh = true;
    						ScanController.getInstance().removeProtect(9);
    						break;
    					case 10:
    						GlobalPref.getInstance().setUpdateAutoCheck(true);
    						needsRefresh = true;
    						ScanController.getInstance().removeProtect(10);
    						break;
    					default:
    						shouldReport = false;
    				}
    				// The row leaves the list for every id, including the ones that are not
    				// reported.
    				if (items != null && items.size() > 0 && holder.item != null) {
    	        		items.remove(holder.item);
    	        	}
    				dismissView.setVisibility(View.VISIBLE);
    				clickLocker.setEnabled(true);
    	        	updateEmptyState();
    	        	notifyDataSetChanged();
    	        	// The report comes last, after the list has been refreshed.
    	        	if (shouldReport) {
    	    			Byte reportStates[] = {(byte) 4, scanState};
    	        		ActionReporter.getInstance().reportProtect(holder.item.protectId, reportStates);
    	        	}
    			}
    		});
    		clickLocker.setEnabled(false);
    		runner.start(holder.targetView);
    	} catch (Exception e) {}
    }

    /**
     * Binds one row. One layout holds four cards, and each handled type shows one card and hides
     * the other three, since recycled views may still show another card. Buttons get a fresh
     * ItemActionHolder as their tag and share clickLocker or touchLocker as their listener.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	ItemViewHolder holder = null;
    	View rootView = convertView;
        // A new view looks up all its children once and keeps them in an ItemViewHolder stored as
        // the view's tag. A recycled view reuses that holder.
        if(convertView == null) {
        	holder = new ItemViewHolder(this);
            rootView = inflater.inflate(R.layout.activity_scanresult_item, null);
            holder.virusItem = rootView.findViewById(R.id.virus_item);
            holder.logo = (ImageView) rootView.findViewById(R.id.logo);
            holder.name = (TextView) rootView.findViewById(R.id.name);
            holder.type = (TextView) rootView.findViewById(R.id.type);
            holder.type.setSelected(true);
            holder.operatorGroup = rootView.findViewById(R.id.operator_group);
            holder.operatorText = (TextView) rootView.findViewById(R.id.operator_text);
            holder.detailOperator = rootView.findViewById(R.id.detail_operator);
            holder.operatorLogo = (ImageView) rootView.findViewById(R.id.operator_logo);
            holder.appholeItem = rootView.findViewById(R.id.apphole_item);
            holder.appholeLogo = (ImageView) rootView.findViewById(R.id.apphole_logo);
            holder.appholeName = (TextView) rootView.findViewById(R.id.apphole_name);
            holder.appholeType = (TextView) rootView.findViewById(R.id.apphole_type);
            holder.appholeType.setSelected(true);
            holder.appholeOperatorGroup = rootView.findViewById(R.id.apphole_operator_group);
            holder.appholeOperatorText = (TextView) rootView.findViewById(R.id.apphole_operator_text);
            holder.appholeDetailOperator = rootView.findViewById(R.id.apphole_detail_operator);
            holder.appholeOperatorLogo = (ImageView) rootView.findViewById(R.id.apphole_operator_logo);
            holder.holeItem = rootView.findViewById(R.id.hole_item);
            holder.holeLogo = (IconFontTextView) rootView.findViewById(R.id.hole_logo);
            holder.holeName = (TextView) rootView.findViewById(R.id.hole_name);
            holder.holeType = (TextView) rootView.findViewById(R.id.hole_type);
            holder.holeOperatorGroup = rootView.findViewById(R.id.hole_operator_group);
            holder.holeOperatorLogo = (ImageView) rootView.findViewById(R.id.hole_operator_logo);
            holder.holeOperatorText = (TextView) rootView.findViewById(R.id.hole_operator_text);
            holder.holeDetailOperator = rootView.findViewById(R.id.hole_detail_oprator);
            holder.protectItem = rootView.findViewById(R.id.protect_item);
            holder.protectOperatorLogo = (ImageView) rootView.findViewById(R.id.protect_operator_logo);
            holder.protectOperatorText = (TextView) rootView.findViewById(R.id.protect_operator_text);
            holder.protectLogo = (IconFontTextView) rootView.findViewById(R.id.protect_logo);
            holder.protectType = (TextView) rootView.findViewById(R.id.protect_type);
            holder.protectDetail = (TextView) rootView.findViewById(R.id.protect_detail);
            holder.protectOperatorGroup = rootView.findViewById(R.id.protect_operator_group);
            holder.protectStatusText = (TextView) rootView.findViewById(R.id.protect_operator_text);
            holder.protectDetailOperator = rootView.findViewById(R.id.protect_detail_oprator);
            rootView.setTag(holder);
        } else {
        	holder = (ItemViewHolder) rootView.getTag();
        }

        int type = (items.get(position).type);
        final ScanResultItem item = items.get(position);

        // A new ItemActionHolder is made on every bind and stored as a view tag, so the click
        // lockers always act on the item shown right now.
        ItemActionHolder actionHolder = new ItemActionHolder(item, rootView, holder.holeOperatorGroup, holder.holeOperatorGroup);
        // Types 0, 3, 11, 12 and 17 use the app card, type 1 the hole card, and types 2 and 16 the
        // protect card.
        switch (type) {
        case 0: //virus
        case 3: //virus
        case 11:
        case 12:
        case 17:
        	holder.virusItem.setVisibility(View.VISIBLE);
        	holder.holeItem.setVisibility(View.GONE);
        	holder.protectItem.setVisibility(View.GONE);
        	holder.appholeItem.setVisibility(View.GONE);
        	final ApkScanResult result = item.result;
        	//virus, adware
        	holder.detailOperator.setTag(actionHolder);
        	holder.detailOperator.setOnClickListener(touchLocker);
        	holder.logo.setImageDrawable(ImageLoader.getInstance(context.getApplicationContext()).loadIcon(result.getApkPath(), holder.logo, new DisplayOptions()));
        	// The operator icon and label say freeze for a system app and uninstall otherwise.
        	// Types 3, 12 and 17 replace the label with delete.
        	if (item.isSystemApp) {
        		holder.operatorLogo.setImageResource(R.drawable.virus_detail_activity_item_virus_freeze);
        	} else {
        		holder.operatorLogo.setImageResource(R.drawable.virus_detail_activity_item_virus_uninstall);
        	}
        	holder.name.setText(result.getAppName());
        	if (type == 0 || type == 11) {
        		holder.operatorGroup.setVisibility(View.VISIBLE);
                holder.operatorGroup.setTag(actionHolder);
        		holder.operatorGroup.setOnClickListener(clickLocker);
        		if (item.isSystemApp) {
        			holder.operatorText.setText(R.string.scan_result_type_virus_freeze);
        		} else {
        			holder.operatorText.setText(R.string.scan_result_type_virus_uninstall);
        		}
        	} else if (type == 3 || type == 12 || type == 17) {
        		holder.operatorGroup.setVisibility(View.VISIBLE);
        		holder.operatorGroup.setTag(actionHolder);
        		holder.operatorGroup.setOnClickListener(clickLocker);
        		holder.operatorText.setText(R.string.scan_result_type_virus_delete);
        	}
        	// Adware types 11 and 12 and payment type 17 use fixed type text. Other app rows look
        	// up the virus label.
        	if (item.type == 11 || item.type == 12) {
        		holder.type.setText(R.string.install_notice_adware_type);
        	} else if (type == 17) {
        		holder.type.setText(R.string.install_monitor_notice_default_type_payment);
        	} else {
        		String virusName = result.getVirusInfo().getVirusName();
                String key = LabelDatabase.getLabelKey(virusName);
                ScanGroup group = null;

                // The label is looked up in labelCache by its lowercased key. On a miss, the label
                // database is queried on this thread, on every bind of that row, and defaultType
                // is used when both miss.
                if(key != null) {
                	group = labelCache.get(key.toLowerCase());
                }

                String desc = defaultType;
                if(group != null) {
                	desc = group.type;
                } else {
                	LabelDatabase labelDatabase = new LabelDatabase(context);
                	labelDatabase.open();
        			LabelRecord labelRecord = labelDatabase.findLabel(virusName);
                	labelDatabase.close();
                    if(labelRecord != null) {
                    	desc = labelRecord.type;
                    }
                }
                holder.type.setText(desc);
        	}
        	// With exactly one virus and one risk overall, the detail dialog opens by itself.
        	if (this.pendingHint && items.size() > 0 && ScanController.getInstance().getVirusCount() == 1) {
        		if (ScanController.getInstance().getRiskCount() == 1) {
        			showDetailDialog(actionHolder);
        		}
        	}
        	this.pendingHint = false;
        	break;
        case 1: // hole
        	holder.virusItem.setVisibility(View.GONE);
        	holder.holeItem.setVisibility(View.VISIBLE);
        	holder.protectItem.setVisibility(View.GONE);
        	holder.appholeItem.setVisibility(View.GONE);
        	holder.holeDetailOperator.setTag(actionHolder);
        	holder.holeDetailOperator.setOnClickListener(touchLocker);

        	// Hole ids 6, 7, 5 and 4 have fixed icons and texts. Ids known to HoleDefenses take
        	// their title and summary from that entry and get a repair icon and label on the
        	// button.
        	if (item.holeId == 6) {
        		holder.holeLogo.setText(R.string.iconfont_key);
        		holder.holeType.setText(R.string.scan_result_type_hole_account);
        	} else if (item.holeId == 7) {
        		holder.holeLogo.setText(R.string.iconfont_sdcard);
        		holder.holeType.setText(R.string.scan_result_type_hole_data);
        	} else if (item.holeId == 5) {
        		holder.holeLogo.setText(R.string.iconfont_loophole_remote);
        		holder.holeType.setText(R.string.scan_result_type_hole_remote);
        	} else if (item.holeId == 4) {
        		holder.holeLogo.setText(R.string.iconfont_sms_sad);
        		holder.holeName.setText(R.string.scan_result_type_hole_sms);
        		holder.holeType.setText(R.string.scan_result_type_hole_sms_brief);
        	} else if (HoleDefenses.isDefenseHole(item.holeId)) {
        		holder.holeLogo.setText(R.string.iconfont_android_robot);
        		holder.holeName.setText(HoleDefenses.getHole(item.holeId).getTitle());
        		holder.holeType.setText(HoleDefenses.getHole(item.holeId).getSummary());
        		holder.holeOperatorLogo.setImageResource(R.drawable.virus_detail_activity_item_virus_repair);
        		holder.holeOperatorText.setText(R.string.scan_result_type_towel_root_defense);
        	}
        	// A repaired hole is shown greyed out, with its button disabled and not clickable. An
        	// open hole gets red type text, a blue button label and a new click tag.
        	if (item.repaired) {
        		holder.holeOperatorGroup.setEnabled(false);
        		holder.holeOperatorGroup.setClickable(false);
        		holder.holeOperatorText.setText(R.string.scan_result_type_hole_repaired);
        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.holeOperatorText.getLayoutParams();
        		params.topMargin = 0;
        		holder.holeOperatorText.setLayoutParams(params);
        		holder.holeOperatorLogo.setVisibility(View.GONE);
        		holder.holeType.setTextColor(Color.parseColor("#66000000"));
        		holder.holeOperatorText.setTextColor(Color.parseColor("#66000000"));
        	} else {
        		holder.holeOperatorGroup.setEnabled(true);
        		holder.holeType.setTextColor(Color.parseColor("#be3737"));
        		holder.holeOperatorText.setTextColor(Color.parseColor("#2a7fe9"));
        		holder.holeOperatorLogo.setVisibility(View.VISIBLE);
        		// Defense holes keep the operator label set above; all other holes get the repair
        		// label.
        		if (!HoleDefenses.isDefenseHole(item.holeId)) {
        			holder.holeOperatorText.setText(R.string.scan_result_type_hole_repair);
        		}
        		holder.holeOperatorGroup.setTag(actionHolder);
        		holder.holeOperatorGroup.setOnClickListener(clickLocker);
        	}
        	break;
        case 2:
        	holder.virusItem.setVisibility(View.GONE);
        	holder.holeItem.setVisibility(View.GONE);
        	holder.protectItem.setVisibility(View.VISIBLE);
        	holder.appholeItem.setVisibility(View.GONE);
        	holder.protectDetailOperator.setTag(actionHolder);
        	holder.protectDetailOperator.setOnClickListener(touchLocker);
        	holder.protectStatusText.setText(R.string.scan_result_protect_enable);
        	// The icon rotation is reset first because a recycled view may still carry the -90
        	// degrees used for protect 10.
        	holder.protectLogo.setIconDegrees(0);
        	if (item.protectId == 10) {
        		holder.protectLogo.setText(R.string.iconfont_update);
        		holder.protectType.setText(R.string.scan_result_type_protect_cloud);
        		holder.protectDetail.setText(R.string.scan_result_type_protect_cloud_detail);
        		holder.protectLogo.setIconDegrees(-90);
        	} else if (item.protectId == 8) {
        		holder.protectLogo.setText(R.string.iconfont_shield_outline);
        		holder.protectType.setText(R.string.scan_result_type_protect_install);
        		holder.protectDetail.setText(R.string.scan_result_type_protect_install_detail);
        	} else if (item.protectId == 9) {
        		holder.protectLogo.setText(R.string.iconfont_earth);
        		holder.protectType.setText(R.string.scan_result_protect_url_notify);
        		holder.protectDetail.setText(R.string.scan_result_protect_url_notify_detail);
        	} else if (item.protectId == 19) {
        		// The auto-start row (19) has its own title and description but the same enable
        		// button as the other protect rows.
        		holder.protectLogo.setText(R.string.iconfont_shield_outline);
        		holder.protectType.setText(R.string.scan_result_auto_start_title);
        		holder.protectDetail.setText(R.string.scan_result_auto_start_desc);
        	}
        	holder.protectOperatorLogo.setImageResource(R.drawable.virus_detail_activity_item_protect_enable);
        	holder.protectOperatorText.setText(R.string.scan_result_protect_enable);
        	holder.protectOperatorGroup.setEnabled(true);
        	holder.protectOperatorGroup.setTag(actionHolder);
        	holder.protectOperatorGroup.setOnClickListener(clickLocker);
        	break;
        // System setting rows (14 and 15) reuse the protect card, with the freeze icon and label
        // on their button.
        case 16:
        	holder.virusItem.setVisibility(View.GONE);
        	holder.holeItem.setVisibility(View.GONE);
        	holder.protectItem.setVisibility(View.VISIBLE);
        	holder.appholeItem.setVisibility(View.GONE);
        	holder.protectDetailOperator.setTag(actionHolder);
        	holder.protectDetailOperator.setOnClickListener(touchLocker);

        	holder.protectStatusText.setText(R.string.scan_result_protect_enable);
        	if (item.protectId == 14) {
        		holder.protectLogo.setText(R.string.iconfont_usb);
        		holder.protectType.setText(R.string.scan_result_type_system_usb);
        		holder.protectDetail.setText(R.string.scan_result_type_system_usb_detail);
        	} else if (item.protectId == 15) {
        		holder.protectLogo.setText(R.string.iconfont_androidrobot_question);
        		holder.protectType.setText(R.string.scan_result_type_system_unknown);
        		holder.protectDetail.setText(R.string.scan_result_type_system_unknown_detail);
        	}
        	holder.protectOperatorGroup.setEnabled(true);
    		holder.protectOperatorLogo.setImageResource(R.drawable.virus_detail_activity_item_virus_freeze);
    		holder.protectOperatorText.setText(R.string.scan_result_type_virus_freeze);
    		holder.protectOperatorGroup.setTag(actionHolder);
    		holder.protectOperatorGroup.setOnClickListener(clickLocker);
    		break;
        default:
        	break;
        }
        return rootView;
    }

    /**
     * Builds one bulleted line: a dot image at the left with a 7 dp top margin, and 16 sp text
     * with a 10 dp left margin, inside a RelativeLayout with 3 dp bottom padding.
     * DisplayUtil.dpToPx converts the dp values for the current screen.
     */
    private View createDetailRow(String value) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, 3));

		ImageView dotImage = new ImageView(context);
		dotImage.setImageResource(R.drawable.intl_scanresult_item_detail_logo);
		RelativeLayout.LayoutParams paramDot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramDot.topMargin = DisplayUtil.dpToPx(context, 7);
		relativeLayout.addView(dotImage, paramDot);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = DisplayUtil.dpToPx(context, 10);
		TypefacedTextView textView = new TypefacedTextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.primary_text_dark_gray_color));
		textView.setTextSize(16);
		textView.setText(value);
		relativeLayout.addView(textView, param);

		return relativeLayout;
	}

    /**
     * Zeroes the three counts along with the rows, so the next setItems fetches the counts from
     * ScanController again.
     */
    public void clear() {
    	this.virusCount = 0;
    	this.holeCount = 0;
    	this.protectCount = 0;
    	items.clear();
    	notifyDataSetChanged();
    }

    /**
     * Runs the checks that depend on what the user did outside the app, in this order: the
     * auto-start setting, app removal, then system settings. The first two may call processNext
     * and so continue a one-key run.
     */
    public void processPending() {
    	processAutoStart();
    	processRemoval();
    	processSystemSettings();
    }

    /**
     * A system setting row (14 USB debugging, 15 unknown sources) whose setting is now off leaves
     * the list and ScanController.
     */
    private void processSystemSettings() {
    	// Iterating over a copy lets rows be removed from items inside the loop without a
    	// ConcurrentModificationException.
    	for (ScanResultItem item : new ArrayList<ScanResultItem>(items)) {
    		if (item.type == 16 && !ScanController.isSystemSettingOn(context, item.protectId)) {
    			items.remove(item);
    			ScanController.getInstance().removeProtect(item.protectId);
    			notifyDataSetChanged();
    			updateEmptyState();
    		}
    	}
    }

    /**
     * Handles the auto-start row in two cases. If currentItem is the auto-start row, the row
     * animates away when auto start is now off, or a 'still on' report is sent; currentItem is
     * then cleared. Otherwise, during a one-key run, autoStartItem is settled without animation
     * and processNext continues the run.
     */
    private void processAutoStart() {
    	if (currentItem != null) {
    		// A currentItem of any other kind returns here and stays set for dismissPendingItem.
    		if (currentItem.type != 2 || currentItem.protectId != 19) return;
    		boolean autoStart = SettingsChecker.isAutoStartOn();
    		if (!autoStart) {
    			ActionRunner runner = new ActionRunner(currentHolder.targetView, new ActionCallback() {
					@Override
					public void onDone(View dismissView) {
						try {
							if (items.size() > 0) {
		        				items.remove(currentHolder.item);
		        			}
							ScanController.getInstance().removeProtect(19);
							dismissView.setVisibility(View.VISIBLE);
		            		clickLocker.setEnabled(true);
							updateEmptyState();
							notifyDataSetChanged();
							// In both cases, reportAutoStart gets 1 when the setting was found off
							// and 2 when it was still on.
							ActionReporter.getInstance().reportAutoStart(1);
						} catch (Exception e) {}
					}
				});
    			clickLocker.setEnabled(false);
    			runner.start(currentHolder.targetView);
    		} else {
    			ActionReporter.getInstance().reportAutoStart(2);
    		}
    		currentItem = null;
    	} else if (autoStartItem != null && this.autoStartPending) {
    		autoStartPending = false;

    		if (!SettingsChecker.isAutoStartOn()) {
    			try {
					ScanController.getInstance().removeProtect(19);
					if (items.size() > 0) {
	    				items.remove(autoStartItem);
	    			}
					notifyDataSetChanged();
					ActionReporter.getInstance().reportAutoStart(1);
				} catch (Exception e) {}
    		} else {
    			ActionReporter.getInstance().reportAutoStart(2);
    		}
    		// autoStartItem is cleared before processNext, which finishes a run only when
    		// autoStartItem is null.
    		autoStartItem = null;
    		processNext();
    	}
    }

    /**
     * Checks a pending removal of removeItem. A removed app is reported with action 8 and its row
     * dropped. removeItem is cleared and processNext is called whether or not the app was removed.
     */
    private void processRemoval() {
    	if (removeItem == null || !this.removePending) return;
    	this.removePending = false;
    	boolean removed = isAppRemoved(this.removeItem);
    	if (removed) {
    		ActionReporter.getInstance().reportApp(this.removeItem.result, (byte) 8, this.scanState);
    		try {
    			if (this.items.size() > 0) {
    				this.items.remove(this.removeItem);
    			}
    			notifyDataSetChanged();
    		} catch(Exception ex) { }
    	}
    	this.removeItem = null;
    	processNext();
    }

    /**
     * Compares the installed version code with the one recorded at scan time: 0 or a higher code
     * counts as removed. For example, scanned 12 and now 13 returns true, while now 12 returns
     * false. A null item returns false.
     */
    public boolean isAppRemoved(ScanResultItem item) {
    	if (item != null)  {
    		int version = PackageVersionUtils.getVersionCode(this.context, item.result.getPackageName());
    		if (version == 0 || version > item.versionCode) {
	    		return true;
    		}
    	}
    	return false;
    }

    public void setPosition(int position) {
    	this.selectedIndex = position;
    }

    /**
     * Opens the details for a row. App rows (0, 3, 11, 12 and 17) get a dialog with harm lines, a
     * date, and trust and uninstall buttons. Hole rows open a detail activity, and protect rows
     * (type 2) get a dialog with enable and ignore buttons; other types do nothing.
     */
    final void showDetailDialog(final ItemActionHolder holder) {
    	if (holder.item.type == 0 || holder.item.type == 3 || holder.item.type == 11 || holder.item.type == 12 || holder.item.type == 17) {
    		final View virusLayout = inflater.inflate(R.layout.activity_virustrust_virusdetail, null);
    		final ShowDialog dialog = new ShowDialog(this.context, R.style.dialog, virusLayout);
    		ApkScanResult result = holder.item.result;
    		IconFontTextView logoView = (IconFontTextView) virusLayout.findViewById(R.id.logoValue);
    		// The note views are made visible only for system apps.
    		if (holder.item.isSystemApp) {
    			TextView noteView = (TextView) virusLayout.findViewById(R.id.note);
    			noteView.getPaint().setFakeBoldText(true);
    			noteView.setVisibility(View.VISIBLE);
    			TextView noteDetailView = (TextView) virusLayout.findViewById(R.id.noteValue);
    			noteDetailView.setVisibility(View.VISIBLE);
    		}
    		// Type 12 keeps the icon the layout already has.
    		if (holder.item.type == 0 || holder.item.type == 3) {
    			logoView.setText(R.string.iconfont_skull);
	        } else if (holder.item.type == 11) {
	        	logoView.setText(R.string.iconfont_imageid_sales);
	        } else if (holder.item.type == 17) {
	        	logoView.setText(R.string.iconfont_skull);
	        }
    		TextView harmView = (TextView) virusLayout.findViewById(R.id.harm);
    		harmView.getPaint().setFakeBoldText(true);
    		// Adware and payment rows use the notice title. Payment rows also hide the ad-name
    		// label.
    		if (holder.item.type == 11 || holder.item.type == 12 || holder.item.type == 17) {
    			harmView.setText(R.string.install_notice_detail_title);
    			TextView app_info = (TextView) virusLayout.findViewById(R.id.app_info);
    			TextView virusView = (TextView) virusLayout.findViewById(R.id.virus);
    			virusView.getPaint().setFakeBoldText(true);
    			virusView.setText(R.string.scan_result_detail_ad_name);
    			if (holder.item.type == 17) {
    				app_info.setText(context.getString(R.string.install_monitor_notice_default_type_payment));
    				virusView.setVisibility(View.GONE);
    			} else {
    				app_info.setText(context.getString(R.string.install_notification_adware_subtitle, result.getAppName()));
    			}

    			TextView virusValueView= (TextView) virusLayout.findViewById(R.id.virusValue);
    			if (holder.item.type == 17) {
    				// Payment rows show at most five lines from a ';'-separated resource string.
    				String[] payment_details = this.context.getString(R.string.install_monitor_notice_default_detail_payment).split(";");
    				LinearLayout details = (LinearLayout) virusLayout.findViewById(R.id.harmValue);
    				int index = 0;
    				for (String line : payment_details) {
    					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    					details.addView(createDetailRow(line), param);
    					index++;
    					if(index == 5) {
    						break;
    					}
    				}
    			} else {
    				// The ad count text appears only when the detail reports a non-zero count.
    				// Otherwise the generic adware type text is shown.
    				AdwareDetail detail = holder.item.result.getAdwareDetail();
                    if (detail!=null) {
                    	int count = detail.getAdCount();
                        if (count!=0) {
                        	virusValueView.setText(context.getString(R.string.install_notice_adware_descp, count));
                        } else {
                        	virusValueView.setText(context.getString(R.string.install_notice_adware_type));
                        }
                    } else {
                    	virusValueView.setText(context.getString(R.string.install_notice_adware_type));
                    }
                    // Valid SDK info goes to showAdSdkList at once. Otherwise queryAdSdkInfo keeps
                    // virusValueView so the result can be written there later.
                    AdSdkInfo sdkInfo = holder.item.result.getAdSdkInfo();
                    if (sdkInfo!=null && sdkInfo.isValid()){
                        showAdSdkList(sdkInfo);
                    } else {
                        queryAdSdkInfo(holder.item.result.getPackageName(), virusValueView);
                    }


    				// adwareInfoCache is tried first. A miss or a null entry leads to a database
    				// query on this thread.
    				AdwareRecord adWareInfo = adwareInfoCache.get(holder.item.result.getPackageName());
    				//check cache, and query database
    				if(adWareInfo == null) {
    					AdwareDatabase database = new AdwareDatabase(this.context);
    					database.open();
    					adWareInfo = database.query(holder.item.result);
    					database.close();
    				}
    				String details[];
    				// Up to five harm lines come from the record's ';'-separated description, or
    				// else from a default resource.
    				if(adWareInfo != null && adWareInfo.description != null) {
    					details = adWareInfo.description.split(";");
    				} else {
    					details = this.context.getString(R.string.install_notice_default_detail_adware).split(";");
    				}
    				LinearLayout harmDetailView = (LinearLayout) virusLayout.findViewById(R.id.harmValue);
    				int index = 0;
    				for (String line : details) {
    					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    					harmDetailView.addView(createDetailRow(line), param);
    					index++;
    					if(index == 5) {
    						break;
    					}
    				}
    			}
    		} else {

    			LinearLayout harmDetailView = (LinearLayout) virusLayout.findViewById(R.id.harmValue);
    			String virusName = result.getVirusInfo().getVirusName();
    			// When a label key exists and the virus name has more than two dot-separated
    			// parts, the app's own icon replaces the skull at 48 dp and the danger badge is
    			// shown. For example, at density 2.0 the view is 96 by 96 px.
    			String key = LabelDatabase.getLabelKey(virusName);

    			ScanGroup group = null;
                if(key != null) {
                	group = labelCache.get(key.toLowerCase());

                	try {
                		if(virusName.split("\\.").length > 2) {
                			logoView.setBackgroundDrawable(ImageLoader.getInstance(this.context.getApplicationContext()).loadIcon(result.getApkPath(), logoView, new DisplayOptions()));
		        			logoView.setText("");
		        			float scale = this.context.getResources().getDisplayMetrics().density;
		        			int width = (int) (48 * scale);
		        			int height = (int) (48 * scale);


		        			logoView.setWidth(width);
		        			logoView.setHeight(height);
	                		View contentView = virusLayout.findViewById(R.id.logoWrapper);
	                		contentView.setBackgroundDrawable(null);
	                		virusLayout.findViewById(R.id.icon_danger).setVisibility(View.VISIBLE);
                		}
                	} catch (Exception e) {

                	}
                }

                // Type and harm lines come from labelCache, then from the label database, then
                // from the defaults. A database record without details keeps the default lines
                // with its own type.
                String virusType = this.defaultType;
                String[] harmDetails = this.defaultDetails;
                if(group != null) {
                	virusType = group.type;
                	harmDetails = group.details;
                } else {
                	LabelDatabase labelDatabase = new LabelDatabase(this.context);
                	labelDatabase.open();
        			LabelRecord labelRecord = labelDatabase.findLabel(virusName);
                	labelDatabase.close();
                    if(labelRecord != null) {
                    	virusType = labelRecord.type;
                    	if(labelRecord.details != null) {
                    		harmDetails = labelRecord.details.split(";");
                    	}
                    }
                }

    			TextView app_name = (TextView) virusLayout.findViewById(R.id.app_name);
    			app_name.setText(result.getAppName());
    			TextView app_info = (TextView) virusLayout.findViewById(R.id.app_info);
    			app_info.setText(virusType);
    			// All virus harm lines are shown, with no five-line limit as on the adware path.
    			if(harmDetails != null) {
    				for (String line : harmDetails) {
    					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    					harmDetailView.addView(createDetailRow(line), param);
    				}
    			}
    			TextView virusView = (TextView) virusLayout.findViewById(R.id.virus);
    			virusView.getPaint().setFakeBoldText(true);
    			TextView virusValueView= (TextView) virusLayout.findViewById(R.id.virusValue);
    			virusValueView.setText(virusName);
    		}

    		TextView dataValueView= (TextView) virusLayout.findViewById(R.id.dataValue);
    		// Types 3, 12 and 17 hide the date; the others show the apk file's last-modified day.
    		if (holder.item.type == 3 || holder.item.type == 12 || holder.item.type == 17) {
    			virusLayout.findViewById(R.id.data).setVisibility(View.GONE);
    			dataValueView.setVisibility(View.GONE);
    		} else {
    			dataValueView.setText(formatDate(result.getApkPath()));
    		}

    		//trust
    		final View trustView = virusLayout.findViewById(R.id.trust_setting);
    		trustView.setVisibility(View.GONE);

    		final View moreView = virusLayout.findViewById(R.id.more);
    		// Tapping the dialog body or the detail area closes the trust menu with its exit
    		// animation when the menu is open.
    		final View.OnClickListener closeTrustMenu = new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (trustView.getVisibility() == View.VISIBLE) {
    					trustView.setVisibility(View.GONE);
    					Animation animation = AnimationUtils.loadAnimation(
    							context,
    							R.anim.intl_menu_out);
    					trustView.startAnimation(animation);
    				}
    			}
    		};
    		virusLayout.setOnClickListener(closeTrustMenu);
    		virusLayout.findViewById(R.id.detail).setOnClickListener(closeTrustMenu);

    		// The trust menu opens only for types 0 and 11. The other app types hide its 'more'
    		// button.
    		if (!(holder.item.type == 3 || holder.item.type == 12 || holder.item.type == 17)) {
    			moreView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					if (trustView.getVisibility() == View.VISIBLE) {
    						trustView.setVisibility(View.GONE);
    						Animation animation = AnimationUtils.loadAnimation(context, R.anim.intl_menu_out);
    						trustView.startAnimation(animation);
    					} else {
    						trustView.setVisibility(View.VISIBLE);
    						Animation animation = AnimationUtils.loadAnimation(context, R.anim.intl_menu_in);
    						trustView.startAnimation(animation);
    					}
    				}
    			});
    		} else {
    			moreView.setVisibility(View.GONE);
    		}

    		virusLayout.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	trustView.setVisibility(View.GONE);
                	String message = context.getString(R.string.scan_result_pop_trusted) + context.getString(R.string.scan_result_pop_trusted_follow);
                	final CommonDialog trustDialog = new CommonDialog(context);
                	trustDialog.setTitle(R.string.fish_notice_activity_title);
                	trustDialog.setMessage(message);
                	trustDialog.setTitleStyle(R.style.DialogMainTitle);
                	// In this confirm dialog, the positive button cancels and the negative button
                	// trusts.
                	trustDialog.setPositiveButton(R.string.antiharass_btn_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trustDialog.dismiss();
                        }
                    });
                	trustDialog.setNegativeButton(R.string.scan_result_opera_trust, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trustDialog.dismiss();
                            dialog.dismiss();
                            // Trusting dismisses both dialogs before trustItem starts the
                            // row animation.
                            trustItem(holder);
                        }
                    });
                	trustDialog.show();
                }
            });

    		Button btnUninstall = (Button) virusLayout.findViewById(R.id.btnUninstall);
    		btnUninstall.getPaint().setFakeBoldText(true);
    		if (holder.item.type == 3 || holder.item.type == 12 || holder.item.type == 17) {
    			 btnUninstall.setText(R.string.scan_result_type_virus_delete);
    		} else if (holder.item.isSystemApp) {
    			btnUninstall.setText(R.string.scan_result_type_virus_freeze);
    		}

    		// The main button closes the dialog first. It then runs the uninstall or freeze flow
    		// for types 0 and 11, with scanState set to 2, or deletes the file for types 3, 12 and
    		// 17.
    		btnUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                	if (holder.item.type == 0 || holder.item.type == 11) {
                		scanState = 2;
                		startFixFlow(holder);
                	} else if (holder.item.type == 3 || holder.item.type == 12 || holder.item.type == 17) {
                		deleteFileItem(holder);
                	}

                }
            });
    		dialog.setPosition(Gravity.CENTER, 0, 0);
    		dialog.show();
    	} else if (holder.item.type == 1) {
    		pendingAction = holder;
    		// The list is kept on return, so repairHoleItem finds this row.
    		needsRefresh = true;
    		Intent intent;
    		// Hole 4 opens VulnerabilityDetailsActivity with request code 104. Every other hole
    		// opens the activity chosen for its holeId with code 107.
    		if (holder.item.holeId != 4) {
    			intent = BaseSysHoleDetailActivity.getLaunchIntentForHoleId(context, holder.item.holeId);
	        	((ScanMainActivity)context).startActivityForResult(intent,107);
    		} else {
    			intent = new Intent(context, VulnerabilityDetailsActivity.class);
    			((ScanMainActivity)context).startActivityForResult(intent,104);
    		}
	        ((Activity)context).overridePendingTransition(R.anim.activity_in, 0);
    	} else if (holder.item.type == 2) {
    		// Install details and position 0 are the defaults, so any protect id other than 8, 9
    		// or 10, such as 19, shows the install-protection texts. For example, protectId 9
    		// selects protectUrlDetails and index 1 in the shared arrays.
    		int details[] = protectInstallDetails;
    		int position = 0;
    		if (holder.item.protectId == 8) {
    			details = protectInstallDetails;
    			position = 0;
    		} else if (holder.item.protectId == 9) {
    			details = protectUrlDetails;
    			position = 1;
    		} else if (holder.item.protectId == 10) {
    			details = protectCloudDetails;
    			position = 2;
    		}
    		final View detailLayout = LayoutInflater.from(this.context).inflate(R.layout.activity_virustrust_security_browser_detail, null);
    		final ShowDialog detailDialog = new ShowDialog(this.context, R.style.dialog, detailLayout);
    		TextView securityTitle = (TextView) detailLayout.findViewById(R.id.why_update_app_title);
    		securityTitle.getPaint().setFakeBoldText(true);
    		IconFontTextView logoView = (IconFontTextView) detailLayout.findViewById(R.id.logoValue);
    		logoView.setText(protectIcons[position]);
    		// The update icon is rotated -90 degrees, matching the list row.
    		if (protectIcons[position] == R.string.iconfont_update) {
    			logoView.setIconDegrees(-90);
    		}
    		TextView infoView = (TextView) detailLayout.findViewById(R.id.app_info);
    		infoView.setText(protectTypes[position]);
    		TextView leakView = (TextView) detailLayout.findViewById(R.id.app_leak_reason);
    		leakView.setText(protectTypeDetails[position]);
    		LinearLayout detailValue =(LinearLayout) detailLayout.findViewById(R.id.detailValue);
    		for (int detail : details) {
    			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			detailValue.addView(createDetailRow(this.context.getResources().getString(detail)), param);
    		}
    		// Only safe browsing (position 1) offers "trust". Confirming that ignores the row
    		// through trustItem.
    		if (position == 1) {
    			TypefacedButton noBtn = (TypefacedButton) detailLayout.findViewById(R.id.btnIgnoreColose);
    			noBtn.setText(R.string.scan_result_opera_trusted);
    			noBtn.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					String message = context.getString(R.string.scan_result_pop_susget_enable_protect);
    					final CommonDialog susUrlDialog = new CommonDialog(ScanResultAdapter.this.context);
    					susUrlDialog.setTitle(R.string.fish_notice_activity_title);
    					susUrlDialog.setMessage(message);
    					susUrlDialog.setTitleStyle(R.style.DialogMainTitle);
    					susUrlDialog.setPositiveButton(R.string.scan_result_opera_trusted, new View.OnClickListener() {
    						public void onClick(View v) {
    							susUrlDialog.dismiss();
    							trustItem(holder);
    						}
    					});
    					susUrlDialog.setNegativeButton(R.string.antiharass_btn_cancel, new View.OnClickListener() {
    						public void onClick(View v) {
    							detailDialog.dismiss();
    							susUrlDialog.dismiss();
    						}
    					});
    					susUrlDialog.show();
    					// The detail dialog closes as soon as the confirm dialog opens, so
    					// cancelling there only closes the confirm dialog.
    					detailDialog.dismiss();
    				}
    			});
    		}else {
    			TypefacedButton noBtn = (TypefacedButton) detailLayout.findViewById(R.id.btnIgnoreColose);
    			noBtn.setOnClickListener(new View.OnClickListener() {
					@Override
                    public void onClick(View view) {
						detailDialog.dismiss();
                    }
                });
    		}
    		// enableProtection starts before the dialog closes. It ignores row 19.
    		TypefacedButton btnRepair = (TypefacedButton) detailLayout.findViewById(R.id.btnRepair);
    		btnRepair.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				enableProtection(holder);
    				detailDialog.dismiss();
    			}
    		});
    		detailDialog.setPosition(Gravity.CENTER, 0, 0);
    		detailDialog.show();
    	}
    }

    /**
     * Formats the file's last-modified time as a day. For a missing file, File.lastModified gives
     * 0, which prints as the epoch day in the device's time zone.
     */
    private String formatDate(String filePath) {
    	File file = new File(filePath);
    	return this.dateFormat.format(file.lastModified());
    }

    /**
     * The one-key flag is kept in GlobalPref, so the one-key state outlives this adapter. The
     * constructor resets it to false.
     */
    private void setOneKeyInProcess(boolean inProcess) {
    	GlobalPref.getInstance().setOneKeyOperateInProcess(inProcess);
    }

    /**
     * Reads the flag that loadItems sets before a run and processNext clears when the run
     * finishes.
     */
    public boolean isOneKeyInProcess() {
    	return GlobalPref.getInstance().isOneKeyOperateInProcess();
    }

    /**
     * Starts a one-key run unless one is already marked in progress. It locks both listeners,
     * sorts items into work queues and calls processNext. Rows with a scan result become virus
     * rows, type 16 rows stay only in the list, the auto-start row becomes autoStartItem, hole
     * rows go to holeItems and the rest to protectItems. For example, [app A, hole 4, protect 8,
     * protect 19, setting 14] gives virusItems [A], holeItems [hole 4] and protectItems [protect
     * 8].
     */
    public void loadItems() {
    	if (!isOneKeyInProcess()) {
    		// scanState 3 goes into every report sent during the run.
    		this.scanState = 3;
    		setOneKeyInProcess(true);

    		clickLocker.setEnabled(false);
			this.touchLocker.setEnabled(false);

			if (this.items.size() > 0) {
				this.virusItems = new LinkedList<ScanResultItem>();
				this.holeItems = new LinkedList<ScanResultItem>();
				this.protectItems = new LinkedList<ScanResultItem>();

				int size = this.items.size();
				for (int i = 0; i < size; i++) {
					ScanResultItem item = this.items.get(i);
					if (item.result != null) {
						this.virusItems.add(item);
					} else if (item.type != 16) {
						if (item.type == 2 && item.protectId == 19) {
							this.autoStartItem = item;
						} else if (item.type == 1) {
							this.holeItems.add(item);
						} else {
							this.protectItems.add(item);
						}
					}
				}
			}
			this.processNext();
    	}
    }

    /**
     * Moves a one-key run forward one step; later callbacks call it again to take the next step.
     * Each call takes one virus row and waits for a dialog or an activity result, or handles all
     * hole rows in one step. The run finishes once both queues are empty and autoStartItem is
     * null.
     */
    public void processNext() {
    	this.needsRefresh = true;
    	setOneKeyInProcess(true);

    	if (this.virusItems != null && this.virusItems.size() > 0) {
    		this.queuedItem = this.virusItems.removeFirst();
    		// A row without a result, or whose package is no longer installed, is skipped by
    		// calling processNext again at once.
    		if (this.queuedItem.result == null) {
    			processNext();
    		} else {
	            final String packageName = this.queuedItem.result.getPackageName();
	            final String packageLabel = this.queuedItem.result.getAppName();
	            if(!IntentUtils.isPackageInstalled(packageName)) {
	    			processNext();
	    			return;
	    		}
	            // For a system app the user confirms first. Continue opens its app details with
	            // code 101, while cancel or a failed launch moves on to the next row.
	            if (this.queuedItem.isSystemApp) {
					this.launchAfterDismiss = false;
					final CommonDialog sysDialog = new CommonDialog(this.context);
					sysDialog.setTitle(R.string.scan_result_type_virus_sys_title);
					sysDialog.setMessage(R.string.scan_result_pop_virus_sys_follow);
					sysDialog.setTitleStyle(R.style.DialogMainTitle);
					sysDialog.setPositiveButton(R.string.menu_clean_dialog_btn_continue,new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	launchAfterDismiss = true;
	                    	sysDialog.dismiss();
	                    }
	                });
					sysDialog.setNegativeButton(R.string.antiharass_btn_cancel,new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	launchAfterDismiss = false;
	                    	sysDialog.dismiss();
	                    }
	                });
					sysDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (launchAfterDismiss) {
								try {
									Intent intent = IntentUtils.getAppDetailsIntent(packageName);
									((ScanMainActivity) context).startActivityForResult(intent, 101);
								} catch (Exception e) {
									processNext();
								}
							} else {
				    			processNext();
				    		}
						}
					});
					sysDialog.show();
	            } else {
	            	// Ordinary apps go through requestDeviceAdmin with code 101, which shows its
	            	// own toast.
	            	requestDeviceAdmin(packageLabel, packageName, 101, true);
	            }
    		}
    	} else if (this.holeItems != null && this.holeItems.size() > 0) {
    		Byte reportStates[] = {(byte) 6, this.scanState};
    		// Every queued hole is reported and removed from the list, and defense holes are
    		// marked fixed through HoleDefenses. Hole 4 is skipped in the loop but covered by
    		// GlobalPref.setFixed below.
    		for (ScanResultItem item : holeItems) {
    			switch (item.holeId) {
    			case 4:
    				break;
    			default:
    				if (HoleDefenses.isDefenseHole(item.holeId)) {
    					HoleDefenses.getHole(item.holeId).setFixed(true);
    				}
    				break;
    			}
    			ActionReporter.getInstance().reportHole(item.holeId, reportStates);
    			this.items.remove(item);
    		}
    		holeItems.clear();
    		holeItems = null;
			GlobalPref.getInstance().setFixed();
 			ScanController.getInstance().onHolesFixed();
    		processNext(); // hole
    	} else if (this.autoStartItem == null) {
    		// Finishing turns on all three protection switches in GlobalPref and unlocks the list,
    		// whether or not protect rows were queued.
    		GlobalPref.getInstance().setIntlProtectionAnyTime(true);
    		GlobalPref.getInstance().setIntlSafeBrowsing(true);
    		GlobalPref.getInstance().setUpdateAutoCheck(true);
    		clickLocker.setEnabled(true);
    		this.touchLocker.setEnabled(true);
    		setOneKeyInProcess(false);

    		// Protect rows are reported and removed only while ScanController still has risks. The
    		// loop stops at the first row that is not type 2.
    		if (ScanController.getInstance().getRiskCount() > 0 && this.protectItems != null) {
    			Byte reportStates[] = {(byte) 4, this.scanState};
    			for (ScanResultItem item : protectItems) {
    				if(item.type != 2) {
    					break;
    				}
    				ActionReporter.getInstance().reportProtect(item.protectId, reportStates);
        			this.items.remove(item);
    			}
    			protectItems.clear();
    			protectItems = null;
    		}
    		ScanController.getInstance().onProtectsFixed();
    		notifyDataSetChanged();
			updateEmptyState();
			ScanController.getInstance().onOneKeyFinished();
    	}
    }

    /**
     * With no risks left, message 1 is sent to handler, guarded by hasMessages so repeated calls
     * do not queue duplicates. While risks remain, any pending message 1 is removed.
     */
    public void updateEmptyState() {
    	if (ScanController.getInstance().getRiskCount() == 0) {
    		if (!this.handler.hasMessages(1)) {
    			this.handler.sendEmptyMessageDelayed(1, 0);
    		}
    	} else {
    		if (this.handler.hasMessages(1)) {
    			this.handler.removeMessages(1);
    		}
    	}

    }
    /**
     * Locks the list, ends the one-key state and forgets currentItem, then starts
     * TransitionAnimActivity with a slide-in from the top. transitioning is set before the rebind.
     */
    final void openTransition() {
    	transitioning = true;
    	notifyDataSetChanged();
    	clickLocker.setEnabled(false);
		this.touchLocker.setEnabled(false);

		setOneKeyInProcess(false);
		currentItem = null;
		Intent intent = new Intent(this.context, TransitionAnimActivity.class);
		this.context.startActivity(intent);
		((ScanMainActivity)context).overridePendingTransition(R.anim.intl_slide_in_from_top, R.anim.activity_no_move);
    }

    /**
     * Settles queuedItem after its removal flow returns, then always continues the run with
     * processNext. The row leaves the list and ScanController when a system app is now disabled
     * (action 7) or an ordinary app is no longer installed (action 1).
     */
    public void removeCurrent() {
    	if (this.queuedItem != null) {
            final ApkScanResult result = this.queuedItem.result;
            final String packageName = result.getPackageName();
            int action = 1;
            if (this.queuedItem.isSystemApp && !AppStateChecker.isAppEnabled(context, packageName)) {
            	action = 7;
            }
            // && binds tighter than ||, so the test reads: action 7, or a non-system app whose
            // package is gone.
            if (action == 7 || !this.queuedItem.isSystemApp && !IntentUtils.isPackageInstalled(packageName)) {
            	if(items.size() > 0) {
            		items.remove(this.queuedItem);
            		notifyDataSetChanged();
            	}
            	ScanController.getInstance().removeApk(result);
            	ActionReporter.getInstance().reportApp(this.queuedItem.result, (byte) action, this.scanState);
            }
    	}
    	processNext();
    }

    /**
     * Marks the hole that was shown in detail as fixed when its activity reports it repaired.
     */
    public void resumePending(boolean repaired) {
    	// The repair starts only for a repaired result with a remembered hole row, and its report
    	// carries scanState 3.
    	if (repaired && this.pendingAction != null) {
    		this.scanState = 3;
    		this.repairHoleItem(this.pendingAction);
		}
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when an earlier row is removed.
        return position;
    }

    /**
     * Returns the pending admin request and clears it, so each request is handed out at most once.
     */
    public AdminRequest takeAdminRequest() {
        AdminRequest req = adminRequest;
        adminRequest = null;
        return req;
    }

    private static final String TAG = ScanResultAdapter.class.getSimpleName();
    /**
     * Starts the removal of an app. If the package has a device admin component, the
     * DeviceAdminAdd settings screen opens for that component under the given request code and the
     * request is kept in adminRequest. Otherwise the uninstall screen opens directly.
     */
    private void requestDeviceAdmin(String packageLabel, String packageName, int requestCode, boolean showToast) {
    	 if (showToast) {
	    	Toast toast = new Toast(this.context);
	    	toast.setDuration(Toast.LENGTH_LONG);
	    	if (DeviceUtils.isMiui()) {
	    		View toastLayout = LayoutInflater.from(this.context).inflate(R.layout.toast_instruction_bottom_miui, null);
	    		TextView infoTextView = (TextView) toastLayout.findViewById(R.id.toastInfo);
	    		infoTextView.setText(this.context.getString(R.string.instruction_toast_hint_1));
	    		toast.setView(toastLayout);
	    		toast.setGravity(Gravity.BOTTOM, 0, 230);
	    	} else {
	    		View toastLayout = LayoutInflater.from(this.context).inflate(R.layout.toast_instruction_bottom_miui, null);
	    		TextView infoTextView = (TextView) toastLayout.findViewById(R.id.toastInfo);
	    		infoTextView.setText(this.context.getString(R.string.instruction_toast_hint_1));
	    		toast.setView(toastLayout);
	    		toast.setGravity(Gravity.CENTER, 0, -280);
	    	}
	    	toast.show();
    	 }

    	ComponentName component = ComponentResolver.findDeviceAdmin(this.context, packageName);
    	boolean hasDeviceAdmin = component != null;
        // adminRequest is overwritten on every call and is null when there is no admin component.
        this.adminRequest = hasDeviceAdmin ? new AdminRequest(component, packageLabel, requestCode) : null;

        if (hasDeviceAdmin) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminRequest.component);
            try {
            	((ScanMainActivity) this.context).startActivityForResult(intent, this.adminRequest.requestCode);
            } catch(ActivityNotFoundException e) {
            	DebugMode.log(TAG, "can't launch Device Administrator: " + e.getMessage());
            	// Without that settings screen the flow is treated as already returned: code 100
            	// goes to dismissPendingItem and code 101 to removeCurrent. Any other code stops
            	// here.
            	if (this.adminRequest.requestCode == 100) {
            		dismissPendingItem();
            	} else if (this.adminRequest.requestCode == 101) {
            		removeCurrent();
            	}
            }
        } else {
        	uninstallPackage(packageName, requestCode);
        }
    }

    /**
     * Opens the system uninstall screen for the package through ACTION_DELETE with a package: URI.
     * The result comes back to ScanMainActivity under requestCode.
     */
    public void uninstallPackage(String packageName, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        ((ScanMainActivity) this.context).startActivityForResult(intent, requestCode);
    }

    /**
     * Remembers the target view, then asks the scan engine for the package's ad SDKs with an
     * AdSdkQueryCallback built on handler and message 2. With no engine nothing is queried and the
     * view stays remembered; a RemoteException from the engine is printed.
     */
    private void queryAdSdkInfo(final String pkgName, TextView view) {
        this.adSdkView = view;
        AdSdkQueryCallback callback = new AdSdkQueryCallback(this.handler, 2);
        ScanEngine scanEngine = ScanController.getInstance().getScanEngine();
        if (scanEngine!=null) {
            try {
                scanEngine.queryAdSdk(pkgName, callback, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
