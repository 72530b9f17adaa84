/*
 * Runs an SD card scan screen: it binds a remote scan engine service, starts the scan through it,
 * shows progress on a percent dial with elapsed time and a problem count, then shows either a list
 * of problem results or a safe page. Engine progress arrives in the scan callback, which counts
 * problems and posts throttled messages to a ScanHandler on the main looper, while the percent
 * view's finish callback builds the result list. mScanEngine is shared between binder callbacks
 * and the UI, and every read or write of it goes through mScanEngLock. On destroy, the timer
 * stops, results are reported through KInfocClient on a background thread, and the service is
 * unbound.
 */
package ks.cm.antivirus.scan.sdscan;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import ks.cm.antivirus.callback.ScanUICallback;
import ks.cm.antivirus.callback.ScanUICallbackAdapter;
import ks.cm.antivirus.common.KsBaseActivity;
import ks.cm.antivirus.common.util.BgColorGradual;
import ks.cm.antivirus.common.util.ColorChangeListener;
import ks.cm.antivirus.common.util.DisplayUtil;
import ks.cm.antivirus.common.util.VersionUtil;
import ks.cm.antivirus.main.AppSession;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.neweng.VirusInfo;
import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;
import ks.cm.antivirus.scan.ScanResultItem;
import ks.cm.antivirus.scan.result.ResultListener;
import ks.cm.antivirus.scan.result.ScanResultAdapter;
import ks.cm.antivirus.view.PercentSurfaceView;
import ks.cm.antivirus.view.ScanFinishListener;

/**
 * The sdcard scan activity
 *
 */
public class SDCardScanActivity extends KsBaseActivity implements View.OnClickListener, AppSession.SessionListener, ScanFinishListener {
		private static final String TAG = SDCardScanActivity.class.getSimpleName();

    private View mBackView;

    private View mScanLayout;
    private View mResultLayout;
    private View mResultTitle;
    private ListView mAppItemListView;
    private PercentSurfaceView mPercentSurfaceView;

    private ScanResultAdapter mSDCardScanAdapter;

    private BgColorGradual mColorGradual;
    private TextView mApkNameText;
    private TextView mPercentText;
    private TextView mPercentSymbol;
    private RelativeLayout mScanningPercentLayout;
    private RelativeLayout mScanningTimeLayout;
    private RelativeLayout mScanningInfoLayout;
    TextView mTimeText;
    private TextView mFilesCntText;

    private View mViewFinish;
    private View mViewSafe;
    private TextView mProblemNumText;
    TextView mTitleText;
    /**
     * Problem results gathered during the current scan; finishCallBack hands this list to
     * mInfocList and then sets this field to null.
     */
    ArrayList<ApkScanResult> mApkList;
    /**
     * The list that reportScanResult reports, one row per entry; it is set only in finishCallBack,
     * and only when problems were found.
     */
    ArrayList<ApkScanResult> mInfocList;
    private PowerManager.WakeLock mWakeLock;

    private Timer mTimer;
    private TimerTask mTimerTask;
    int mAllApkCount = 0;
    int mCurrentSeconds = 0;
    int mProblemNumCount;
    ViewFlipper mFlipper;
    View mContextView;
    /**
     * True whenever no scan is running; it gates UI updates in onScanOneFile and whether
     * onSessionStopped may unbind the service.
     */
    private boolean bScanStop = true;

    /**
     * Makes the switch to color level 3 and the reveal of the problem counter happen only once per
     * activity, on the first problem shown.
     */
    private boolean bIsDanger = false;

    static final int MSG_SCAN_ONE = 0;
    static final int MSG_SCAN_ALL = 1;
    static final int MSG_UPDATE_BG_COLOR = 3;
    static final int MSG_RETURN_TO_SHOW_PERCENT = 4;
    static final int MSG_CURRENT_TIME_CONSUMING = 5;
    static final int MSG_SCAN_START = 6;
    static final int MSG_BIND_SCANSERVICE = 7;
    static final int MSG_UNBIND_SCANSERVICE =8 ;
    /**
     * Minimum gap in milliseconds between progress messages: with mLastNotifyTime at 0 and
     * callbacks at 10, 25 and 40 ms after a send at 0, the 10 and 25 ms ones are held back and the
     * 40 ms one is sent, because 40 > 30.
     */
    private static final int NOTIFY_MIN_INTERVAL = 30;

    /**
     * 0 when this is the first SD scan on the device's preferences, 1 otherwise; reported as the
     * firsttime field.
     */
    int mFirstTime ;
    /**
     * Running file number that startScan resets; each progress callback pre-increments it, so the
     * first file is 1.
     */
    int mFileIndex;

    int mFinishScan = 1;    // for infoc, 0-- finished the scan  1-- scan not finished
    /**
     * Sign MD5s of results the user removed from the list; being a set, removing the same
     * signature twice keeps one entry, and reportScanResult marks these rows with resolvetype 1.
     */
    final HashSet<String> mOperateResult = new HashSet<String>();
    /**
     * Number of items left in the result list, shown in the title and lowered as items are
     * removed.
     */
    int mResultCount = 0;

    /**
     * Read once when the activity object is built; when true, risky results count as problems as
     * well as viruses and ads.
     */
    final boolean mExtScan = GlobalPref.getInstance().isIntlInspireSwitch();

    /**
     * Newest progress message that the throttle held back, kept so the final state can still be
     * shown when the scan ends.
     */
    Message mLastUnsendMessage;
    long mLastNotifyTime;

    /**
     * scan callback
     */
    private final ScanUICallback mSDCardScanUICB = new ScanUICallbackAdapter() {

        public void onScanStopped() {
        }

        public void onScanStarted() {
            // The wake lock is held from scan start until onScanFinished or onDestroy releases it.
            acquireWakeLock();
            // Cleared so that a message held back from an earlier scan is never replayed into this
            // one.
            mLastUnsendMessage = null;
        }

        public void onScanFinished() {
            // Released before the finishing check, so the lock is freed even when the activity is
            // closing and the UI work is skipped.
            releaseWakeLock();

            //if activity is finished cannot operate UI
            if (isFinishing()) {
                return;
            }

            // The held-back progress message is queued ahead of MSG_SCAN_ALL, so the last file's
            // progress reaches the handler before the all-done message.
            if (mLastUnsendMessage != null) {
                mHandler.sendMessage(mLastUnsendMessage);
                mLastUnsendMessage = null;
            }
            mHandler.sendEmptyMessage(MSG_SCAN_ALL);
            // The service is no longer needed once the scan has ended, so unbinding is queued
            // right after the finish message.
            mHandler.sendEmptyMessage(MSG_UNBIND_SCANSERVICE);
            releaseWakeLock();
        }

        @Override
        public void onScanProgress(final ApkScanResult apkResult, int curPos, float curPercent) {
            if (isFinishing()) {
                return;
            }
            if (apkResult != null) {

                //update problem count and result list
                if (apkResult.getVirusInfo() != null && apkResult.getVirusInfo().isVirus()
                        || apkResult.isAd() || (mExtScan && apkResult.isRisky())) {
                    // A result is a problem if it carries a VirusInfo that isVirus, or is an ad,
                    // or is risky while mExtScan is on; && binds tighter than ||, so the virus
                    // test needs both parts.
                    mProblemNumCount += 1;
                    mApkList.add(apkResult);
                }

                //update data
                if (apkResult.isApk()) {
                    // Only APK results add to the count reported as apk_count; other scanned files
                    // do not.
                    mAllApkCount++; // count the application number
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = apkResult;
                // The fraction is turned into a whole percent by truncation, e.g. 0.456 * 100 =
                // 45.6 becomes 45.
                msg.arg1 = (int)(curPercent * 100);
                msg.arg2 = (++mFileIndex);
                msg.what = MSG_SCAN_ONE;
                long now = System.currentTimeMillis();
                // throttle UI updates, keep the latest skipped one for the end of the scan
                if (now - mLastNotifyTime > NOTIFY_MIN_INTERVAL) {
                    mHandler.sendMessage(msg);
                    mLastUnsendMessage = null;
                    mLastNotifyTime = now;
                } else {
                    mLastUnsendMessage = msg;
                }
            }
        }
    };

    private long lastClickTime = 0 ;
    private long clickTime = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_scan);
        // The handler must exist before initBgColorGradual starts the color animation, because its
        // listener posts to mHandler.
        mHandler = new ScanHandler(this, getMainLooper());
        initView();
        initBgColorGradual();

        //infoc 是否是第一次扫描
        if (GlobalPref.getInstance().isIntlFirstSdScan()) {
            // The preference is cleared at once, so every later launch reports mFirstTime as 1.
            mFirstTime = 0;     //first scan
            GlobalPref.getInstance().setIntlFirstSdScan(false);
        } else {
            mFirstTime = 1;
        }
        // Binding does not start the scan; the scan start is posted only when the service callback
        // reports it is ready.
        bindScanService();
        // Registered here and removed in onDestroy, so session events reach only a live activity.
        AppSession.getInstance().addListener(this);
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
    public void onSessionStopped() {
        // The service is unbound on session stop only while no scan is running, so a scan in
        // progress keeps its engine.
        if (bScanStop && mHandler != null) {
            mHandler.sendEmptyMessage(MSG_UNBIND_SCANSERVICE);
        }
    }

    @Override
    public void onSessionStarted() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_BIND_SCANSERVICE);
        }
    }

    private void initBgColorGradual() {
        mColorGradual = new BgColorGradual(this);
        mColorGradual.setColorChangeListener(new ColorChangeListener() {
            public void onColorChanged(int color) {
                // Each color step of the background animation is handed to the main looper as
                // MSG_UPDATE_BG_COLOR, with the color in arg1.
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_UPDATE_BG_COLOR, color, 0));
            }
        });
        mColorGradual.start();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is always consumed: the scan is stopped and the activity finished, instead of the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onDestroy() {

        // Cancelling the timer and its task stops the once-a-second MSG_CURRENT_TIME_CONSUMING
        // posts before the activity goes away.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        if (mPercentSurfaceView != null) {
            mPercentSurfaceView.stopDraw();
        }

        // The report reads the counters and lists on its own thread, so it is started before the
        // service is unbound and the base class is destroyed.
        reportScanResult();
        unBindScanService();
        AppSession.getInstance().removeListener(this);
        releaseWakeLock();
        super.onDestroy();

    }

    public void reportScanResult() {

        // Runs on a new thread and sends one reportData row per problem result, or a single row
        // with empty result fields when there were none.
        new Thread() {
            public void run() {
                super.run();

                int unsafeType; // 0--safe 1--virus
                // The time is in whole seconds, up to the scan's end or to the moment it was left.
                long scanTime = (mEndScanTime - mStartScanTime) / 1000;
                String softName;
                String appName;
                String signMd5;
                String virusName;
                int apkCount = mAllApkCount;
                String content;
                int resolvetype;    //1--operate 2--not operate

                // A null list means finishCallBack never took a problem list, so the single
                // empty-result row is sent.
                if (mInfocList == null || mInfocList.size() == 0) {
                    content = "firsttime=" + mFirstTime + "&finishscan=" + mFinishScan + "&scantime=" + scanTime + "&apk_count=" + apkCount
                            + "&unsafetype=" + "&virusname=" + "&signmd5=" + "&softname=" + "&appname=" + "&resolvetype=";
                    KInfocClient.getInstance(getApplicationContext()).reportData("cmslite_scan_sd", content);
                } else {
                    for (int i = 0, size=mInfocList.size(); i < size; ++i) {
                        ApkScanResult apkResult = mInfocList.get(i);
                        softName = apkResult.getSoftName();
                        appName = apkResult.getAppName();
                        VirusInfo virusInfo = apkResult.getVirusInfo();
                        // unsafeType is 1 whenever a VirusInfo object is present, whether or not
                        // isVirus is true.
                        if (virusInfo != null) {
                            unsafeType = 1;
                            virusName = virusInfo.getVirusName();
                        } else {
                            unsafeType = 0;
                            virusName = "";
                        }

                        signMd5 = apkResult.getSignMd5();

                        // A result the user removed from the list is reported as operated (1); all
                        // others are reported as 2.
                        if (mOperateResult.contains(signMd5)) {
                            resolvetype = 1;
                        } else {
                            resolvetype = 2;
                        }

                        content = "firsttime=" + mFirstTime + "&finishscan=" + mFinishScan + "&scantime=" + scanTime + "&apk_count=" + apkCount
                                + "&unsafetype=" + unsafeType + "&virusname=" + virusName + "&signmd5=" + signMd5 + "&softname=" + softName + "&appname=" + appName + "&resolvetype=" + resolvetype;
                        KInfocClient.getInstance(getApplicationContext()).reportData("cmslite_scan_sd", content);
                    }
                    // Clearing the list stops a later call from reporting the same rows a second
                    // time.
                    mInfocList.clear();
                }
            }
        }.start();

    }

    long mStartScanTime;
    long mEndScanTime;
    /**
     * Guards mScanEngine, which binder callbacks and the death recipient set from other threads
     * while startScan and stopScan read it.
     */
    final Object mScanEngLock = new Object();

    final void startScan() {
        // Lowered first, so onScanOneFile starts accepting progress for this scan.
        bScanStop = false;
        mStartScanTime =System.currentTimeMillis();
        mProblemNumCount = 0;
        mFileIndex = 0;
        // The list is reused if present; it is created again when finishCallBack has already set
        // it to null.
        if (mApkList != null) {
            mApkList.clear();
        } else {
            mApkList = new ArrayList<ApkScanResult>();
        }
        mAllApkCount = 0;
        ScanEngine se = null;
        synchronized (mScanEngLock){
            se = mScanEngine;
            if (se != null) {
                try {
                    // Any running scan is stopped, and the callback is set before starting, so
                    // every progress event of the new scan reaches this activity.
                    se.stopScan();
                    se.setScanCallback(mSDCardScanUICB);
                    se.startScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        // A daemon timer firing at once and then every 1000 ms posts MSG_CURRENT_TIME_CONSUMING to
        // the main looper; any earlier timer was cancelled above so two never run together.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {
            public void run() {
                try {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_CURRENT_TIME_CONSUMING;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void stopScan() {

        // The end time of a scan left before its end; onScanFinish records it for a finished one.
        mEndScanTime = System.currentTimeMillis();
        ScanEngine se = null;
        synchronized (mScanEngLock){
            se = mScanEngine;
            //stop scanning
            if (se != null) {
                try {
                    se.stopScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Raised after the engine call, so onScanOneFile ignores any progress messages still
        // queued.
        bScanStop = true;
    }

    private void initView() {
        mTitleText = (TextView) findViewById(R.id.custom_title_label);

        mViewFinish = findViewById(R.id.finish);
        mViewFinish.setOnClickListener(this);

        mViewSafe = findViewById(R.id.result_info_safe);
        mScanLayout = findViewById(R.id.sdscan_scanlayout);
        mPercentSurfaceView = (PercentSurfaceView) findViewById(R.id.sdscan_percentsurface);
        mPercentSurfaceView.setupBitmaps(R.drawable.intl_main_exam_progress_bar, R.drawable.intl_main_exam_progress_bar_bg, -1, -1);
        // Begin 90 and end 450 span a full 360 degree circle starting at 90 degrees.
        mPercentSurfaceView.setBeginAngle(90);
        mPercentSurfaceView.setEndAngle(450);
        mPercentSurfaceView.setBgStartAngle(90f);

        mResultTitle = findViewById(R.id.custom_title_label);

        mApkNameText = (TextView) findViewById(R.id.sdscan_apknametext);
        mPercentText = (TextView) findViewById(R.id.sdscan_percenttext);
        mPercentSymbol = (TextView) findViewById(R.id.fen);
        mTimeText = (TextView) findViewById(R.id.sdscan_time);
        mFilesCntText = (TextView) findViewById(R.id.sdscan_filescnt);
        mPercentText.setText("0");
        mProblemNumText = (TextView) findViewById(R.id.sdscan_virusapknum);
        mScanningPercentLayout = (RelativeLayout) findViewById(R.id.layout_sdscan_percent);
        mScanningTimeLayout = (RelativeLayout) findViewById(R.id.layout_sdscan_time);
        mScanningInfoLayout = (RelativeLayout) findViewById(R.id.layout_scanning_info);
        mFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        mContextView = findViewById(R.id.sdscan_all_layout);

        mBackView = findViewById(R.id.sdscan_back);
        mBackView.setOnClickListener(this);
        mScanningPercentLayout.setOnClickListener(this);
        mScanningTimeLayout.setOnClickListener(this);

        mResultLayout = findViewById(R.id.sdscan_resultlayout);
        mAppItemListView = (ListView) findViewById(R.id.sdscan_appitemlist);

        mPercentSurfaceView.setScanFinishCallBack(this);

        mSDCardScanAdapter = new ScanResultAdapter(this);
        mSDCardScanAdapter.setListener(new ResultListener() {

            @Override
            public void onAllRemoved() {
                showSafePage();
            }

            @Override
            public void onItemRemoved(ApkScanResult apkRecord) {
                // The signature is recorded before the count check, so every removal reaches the
                // report even if the title is not updated.
                mOperateResult.add(apkRecord.getSignMd5());
                mResultCount--;
                if (mTimeText == null || mResultCount < 0) {
                    return;
                }


                // The title shows the remaining count, e.g. 3 results with one removed gives
                // "(2)".
                mTitleText.setText(getString(R.string.sdscan_result_title) + " (" + mResultCount + ")");
            }
        });


        mPercentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
        mPercentSymbol.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        mPercentSurfaceView.startDraw();

        // Screens 320 px wide or narrower get a fixed 270 by 270 surface, in pixels, instead of
        // the layout's size.
        if (DisplayUtil.getScreenWidth(this) <= 320) {
            //surface view change size
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    270, 270);
            mPercentSurfaceView.setLayoutParams(lp);

        }

        TextPaint tp = mPercentSymbol.getPaint();
        tp.setFakeBoldText(true);
        tp.setAntiAlias(true);

        // Top padding is 9 percent of screen height, e.g. 800 px gives 72 px.
        mScanningInfoLayout.setPadding(0, (int)(DisplayUtil.getScreenHeight(SDCardScanActivity.this) * 0.09), 0, 0);

        if (VersionUtil.isNewerVersion() && isTranslucentStatusBar()) {
            View rounded = findViewById(R.id.rounded_corner);
            // With a translucent status bar on newer versions, the rounded corner background is
            // removed.
            rounded.setBackground(null);
        }
    }

    private void onBackPress() {
        //stop scan
        stopScan();

        finish();
    }

    ScanHandler mHandler;

    /**
     * if scanning is finished, use this method to prompt the scan result
     */
    final void onScanFinish() {
        // Marks the scan as finished for the report, and records the end time used for scantime.
        mFinishScan = 0;
        mEndScanTime = System.currentTimeMillis();
        // onScanOneFile never sets 100 on the dial, so the full circle is drawn only here.
        mPercentSurfaceView.setPercent(100);
        mPercentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 90);
        mPercentSymbol.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        mPercentText.setText("100");
        // Raised so progress messages still queued after the finish no longer change the screen.
        bScanStop = true;
    }

    final void showSafePage() {
        findViewById(R.id.sdscan_title).setVisibility(View.GONE);
        mScanLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.GONE);
        mViewSafe.setVisibility(View.VISIBLE);
        mViewFinish.setVisibility(View.VISIBLE);
        // Level 1 is the color used for the safe page, whereas problem states use level 3.
        mColorGradual.changeColorGradually(1);
    }

    /**
     * When scan one file, update percent,name and other infomations use the param
     *
     */
    final void onScanOneFile(ApkScanResult apkResult, int percent, int fileCount) {
        // Updates are dropped while bScanStop is true, e.g. messages still queued after a back
        // press or after onScanFinish.
        if (!bScanStop) {
            if (mPercentSurfaceView != null) { //if percent < 100  set value
                // The dial stays below 100 during the scan, leaving the full circle to
                // onScanFinish, while the text shows the raw percent.
                if (percent < 100) {
                    mPercentSurfaceView.setPercent(percent);
                }
            }
            mPercentText.setText(percent + "");
            mApkNameText.setText(apkResult.getApkName());
            // Counts above 1 use the formatted plural string; 1 or less uses the single-file
            // string.
            if (fileCount > 1) {
                mFilesCntText.setText(getString(R.string.X_scanned_file, fileCount));
            } else {
                mFilesCntText.setText(getString(R.string.one_scanned_file));
            }

            if ((apkResult.getVirusInfo() != null && apkResult.getVirusInfo().isVirus())
                    || apkResult.isAd() || (mExtScan && apkResult.isRisky())) {
                if (!bIsDanger) {
                    bIsDanger = true;
                    mColorGradual.changeColorGradually(3);
                    mProblemNumText.setVisibility(View.VISIBLE);
                }
                // The count is the callback's running total, which may already include later
                // files, since progress messages are throttled and queued; exactly 1 uses the
                // singular word.
                if (mProblemNumCount == 1) {
                    mProblemNumText.setText(mProblemNumCount + " " + getResources().getString(R.string.sdscan_problem));
                } else {
                    mProblemNumText.setText(mProblemNumCount + " " + getResources().getString(R.string.sdscan_problems));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        clickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.sdscan_back:
                onBackPress();
                break;
            case R.id.layout_sdscan_percent:
            case R.id.layout_sdscan_time:
                // Clicks on the percent and time panels less than 500 ms apart are ignored.
                // lastClickTime is set on every click, so a fast second click also restarts the 500 ms
                // window.
                if ((clickTime - lastClickTime) >= 500) {   //ignore clicks that come too fast
                    mFlipper.showNext();
                    // Removing the pending message first restarts the 5000 ms delay, so the view
                    // returns to the percent panel 5 seconds after the last accepted click.
                    mHandler.removeMessages(MSG_RETURN_TO_SHOW_PERCENT);
                    mHandler.sendEmptyMessageDelayed(MSG_RETURN_TO_SHOW_PERCENT, 5000);
                }
                break;
        }
        // Set on every click, including ignored ones and the finish and back buttons.
        lastClickTime = clickTime;
    }


    @Override
    public void finishCallBack() {
        if (mApkList.size() > 0){
            mTitleText.setText(R.string.sdscan_result_title);
            // The report list takes the same list object before mApkList is set to null, so
            // reportScanResult still sees the results.
            mInfocList = mApkList;
            ArrayList <ScanResultItem> resultList=new ArrayList<ScanResultItem>(mApkList.size());
            for(int i=0, size=mApkList.size();i<size;++i){
                ScanResultItem item = new ScanResultItem();
                ApkScanResult apk = mApkList.get(i);
                final VirusInfo vi=apk.getVirusInfo();
                // item types: 3--virus 17--risk 12--ad
                if(vi!=null&&vi.isVirus()){
                    // Order sets precedence: virus (3) before risky (17) before ad (12); a result
                    // that is both risky and an ad becomes 17 whatever mExtScan is.
                    item.type=3;
                }else if(apk.isRisky()){
                    item.type=17;
                }else if(apk.isAd()){
                    item.type = 12;
                }
                item.result = mApkList.get(i);
                resultList.add(item);
            }
            mApkList = null;
            mResultTitle.setVisibility(View.VISIBLE);
            mSDCardScanAdapter.setItems(resultList);
            mAppItemListView.setVisibility(View.VISIBLE);

            // The remaining count starts at the full list size and goes down in onItemRemoved.
            mResultCount = resultList.size();
            mTitleText.setText(getString(R.string.sdscan_result_title)+" ("+mResultCount+")");

            //change the background color
            if (mColorGradual != null) {
                // The color level is set directly instead of animated, since the result list
                // replaces the scan layout at once.
                mColorGradual.setColorLevel(3);
            }

            mAppItemListView.setAdapter(mSDCardScanAdapter);
            mScanLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
        } else {
            // With no problems the title is cleared and the safe page is shown instead of the
            // list.
            mTitleText.setText("");
            showSafePage();
        }
    }

    /**
     * using wakelock
     */
    final void acquireWakeLock() {
        try {
            // Only one lock is created; calls while it is held do nothing, and any failure is
            // ignored so the scan goes on without it.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A screen-bright lock keeps the screen on during the scan; ON_AFTER_RELEASE
                    // makes the release count as user activity.
                    mWakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                        getClass().getCanonicalName());
                mWakeLock.acquire();
            }
        } catch (Exception ignored) {


        }
    }

    /**
     * closed wakelock
     */
    final void releaseWakeLock() {
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                } catch (Exception ignored) {
                }
                // Cleared only when the lock was held, so the next acquireWakeLock creates a new
                // one.
                mWakeLock = null;
            }
        } catch (Exception ignored) {

        }
    }

    private ScanServiceBindHelper mScanEngineBindHelper;
    ScanEngine mScanEngine;

    final void bindScanService() {
        //bind scan service
        if (mScanEngineBindHelper == null) {
            // The helper is created once and tagged with this class name; later binds reuse it.
            mScanEngineBindHelper = new ScanServiceBindHelper(SDCardScanActivity.class.getName());
        }
        // Binding happens only while no engine is connected, so the death recipient's rebind and
        // onCreate cannot bind twice.
        if (mScanEngine == null) {
            mScanEngineBindHelper.bind(this, mScanConnection);
        }
    }


    final void unBindScanService() {

        if (mScanEngine != null) {
            try {
                // Unlinking first keeps a deliberate unbind from triggering the death recipient,
                // which would bind the service again.
                mScanEngine.asBinder().unlinkToDeath(mDeathRecipient, 0);
            } catch (Exception ignored) {

            }
        }

        if (mScanEngineBindHelper != null) {
            mScanEngineBindHelper.unbind();
        }
    }

    final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient(){
        @Override
        public void binderDied() {
            synchronized (mScanEngLock) {
                // The dead engine is cleared under the lock before rebinding, so startScan and
                // stopScan skip it until a new one connects.
                mScanEngine = null;
            }
            bindScanService();
        }
    };

    private final ScanServiceCallback mScanConnection = new ScanServiceCallback() {
        @Override
        public void onServiceReady() {
            // Readiness is handed to the main looper as MSG_SCAN_START instead of starting the
            // scan on this callback's thread.
            mHandler.sendEmptyMessage(MSG_SCAN_START);
        }

        public void onServiceConnected(final ComponentName name, final IBinder service) {
            synchronized (mScanEngLock) {
                // The binder is wrapped and linked to death under the lock, so no other thread
                // sees an engine without its death recipient.
                mScanEngine = ScanEngineStub.asInterface(service);
                try {
                    if (mScanEngine != null) {
                        IBinder binder = mScanEngine.asBinder();
                        if (binder != null) {
                            binder.linkToDeath(mDeathRecipient, 0);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        public void onServiceDisconnected(final ComponentName name) {

            synchronized (mScanEngLock) {
                mScanEngine = null;
            }
        }

        // A lost service is handled like a disconnect: the engine is cleared, so scan calls become
        // no-ops until a new connection.
        public void onServiceLost() {
            synchronized (mScanEngLock) {
                mScanEngine = null;
            }
        }
    };

    @Override
    public int getBackgroundViewId() {
        // The root layout id of this screen, returned to the base activity.
        return R.id.sdscan_all_layout;
    }

}
