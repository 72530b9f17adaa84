/*
 * Backs the safe-scan result page with a single list row. The row carries a scanned-apps entry, a
 * protection entry and promotion cards for apps that are not installed. Clicks open activities or
 * store pages and are logged through reportClick. The adapter also runs a prompt to report the
 * scanned app: checkReportPrompt may open it, and its Report button starts a simulated run in
 * ProgressThread. That thread and the progress cancel button share the running flag, and
 * ProgressHandler brings results back to update progressDialog, show the finished dialog and call
 * sendReport.
 */
package ks.cm.antivirus.scan.result;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.common.kinfoc.KInfocDeviceInfo;

import java.io.File;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.common.util.DateFormatter;
import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.report.ReportManager;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MyProgressDialog;
import ks.cm.antivirus.main.ShowDialog;
import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.scan.ScanController;
import ks.cm.antivirus.scan.ScanMainActivity;
import ks.cm.antivirus.utils.DisplayOptions;
import ks.cm.antivirus.utils.ImageLoader;
import ks.cm.antivirus.utils.IntentUtils;

public class SafeResultAdapter extends BaseAdapter implements View.OnClickListener {
    final Context context;
    /**
     * Created during construction, so it binds to the Looper of the constructing thread; the
     * adapter must be built on a thread with a Looper, and all of ProgressHandler's dialog work
     * runs there.
     */
    final ProgressHandler handler = new ProgressHandler(this);
    private int scannedCount;
    private String summary;
    private ApkScanResult apkScanResult;
    /**
     * Set by startReportProgress and read by ProgressHandler and ProgressCancelListener; it stays
     * null until the first report run.
     */
    MyProgressDialog progressDialog;
    private int scanMode;
    /**
     * Shared with ProgressThread: clearing it ends the progress loop as a cancel, and the thread
     * sets it back to true afterwards.
     */
    boolean running = true;

    public SafeResultAdapter(Context context, int scannedCount, String summary) {
        this.context = context;
        this.scannedCount = scannedCount;
        this.summary = summary;

        ReportManager.getInstance().setCallback(null);
        // A snapshot of the controller's mode at construction; setScanMode can replace it later.
        scanMode = ScanController.getInstance().scanMode;
    }

    public void setScannedCount(int scannedCount) {
        this.scannedCount = scannedCount;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void checkReportPrompt() {
        // Refreshed on every call, even when no prompt follows, so a later sendReport uses the
        // latest scan result.
        apkScanResult = ScanController.getInstance().getApkScanResult();
        // 24*20*60*60*1000 = 1,728,000,000 ms, which is 20 days and still fits in an int. A prompt
        // stamped at time T is offered again only after T+1,728,000,000 ms, and then only on Wi-Fi
        // for a user package.
        if (System.currentTimeMillis() - GlobalPref.getInstance().getReportAppTime() > 24 * 20 * 60 * 60 * 1000) {
            if (KInfocDeviceInfo.isWifiConnected(context)) {
                if (apkScanResult != null && IntentUtils.isUserPackage(apkScanResult.getPackageName())) {
                    showReportDialog();
                }
            }
        }
    }

    @Override
    public int getCount() {
        // All entries live in one inflated row, so the list always has exactly one item.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The boxed position serves as the item; no data object backs the row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The virus entry is bound again on a recycled view, so the summary and count set later
        // reach a view that was already built.
        View v = convertView;
        // Only a freshly inflated row gets its click wiring and promotion cards, so the install
        // checks and the logging in each bind method run once per inflation, not on every rebind.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.comp_scan_result_list_item, null);
            bindProtectEntry(v);
            if (!IntentUtils.isPackageInstalled("com.cmcm.whatscall")) {
                bindWhatscallPromote(v);
            }
            // The CMS card is also suppressed on special channels.
            if (!IntentUtils.isPackageInstalled("com.cleanmaster.security") && !GlobalPref.getInstance().isSpecialChannel()) {
                bindCmsPromote(v);
            }
            if (!IntentUtils.isPackageInstalled("flashlight.enlight")) {
                bindEnlightPromote(v);
            }
            // The VPN card needs API 14 or newer as well as the package being absent.
            if (!IntentUtils.isPackageInstalled("com.cmcm.freevpn") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                bindVpnPromote(v);
            }
        }
        bindVirusEntry(v);
        return v;
    }

    private void bindVpnPromote(View v) {
        // Shows the card and routes clicks on its inner view to onClick's layout_promote_cmvpn
        // case; binding logs code 9.
        View parentContainer = v.findViewById(R.id.layout_promote_cmvpn_container);
        parentContainer.setVisibility(View.VISIBLE);

        View view = parentContainer.findViewById(R.id.layout_promote_cmvpn);
        view.setOnClickListener(this);
        reportClick(9);
    }

    /**
     * The lookup returns the container itself, so the listener sits on the view whose id onClick
     * matches; showing the card logs report 24.
     */
    private void bindCmsPromote(View v) {
        View parentContainer = v.findViewById(R.id.layout_promote_cms_container);
        parentContainer.setVisibility(View.VISIBLE);

        View view = parentContainer.findViewById(R.id.layout_promote_cms_container);
        view.setOnClickListener(this);
        // report show
        ScanMainActivity.report(24, 0);
    }

    /**
     * As with the CMS card, the listener goes on the container, whose id onClick matches; showing
     * the card logs report 27.
     */
    private void bindEnlightPromote(View v) {
        View parentContainer = v.findViewById(R.id.layout_promote_enlight_container);
        parentContainer.setVisibility(View.VISIBLE);

        View view = parentContainer.findViewById(R.id.layout_promote_enlight_container);
        view.setOnClickListener(this);
        // report show
        ScanMainActivity.report(27, 0);
    }

    /**
     * Clicks on the inner view reach onClick's layout_promote_whatscall case; binding logs code 7.
     */
    private void bindWhatscallPromote(View v) {
        View parentContainer = v.findViewById(R.id.layout_promote_whatscall_container);
        parentContainer.setVisibility(View.VISIBLE);

        View view = parentContainer.findViewById(R.id.layout_promote_whatscall);
        view.setOnClickListener(this);
        reportClick(7);
    }

    private void bindVirusEntry(View v) {
        RelativeLayout virus = (RelativeLayout) v.findViewById(R.id.layout_virus);
        virus.setOnClickListener(this);

        TextView virusTitle = (TextView) v.findViewById(R.id.tv_virus_title);
        virusTitle.setText(context.getString(R.string.result_safe_virus_scan_title));

        TextView virusSummary = (TextView) v.findViewById(R.id.tv_virus_summary);
        // The string resource takes scannedCount as its format argument, so a count of 42 is
        // formatted into the template.
        String defSummary = context.getResources().getString(R.string.result_safe_apps_title, scannedCount);
        // An empty summary falls back to the formatted count of scanned items.
        if (TextUtils.isEmpty(summary)) {
            virusSummary.setText(defSummary);
        } else {
            try {
                // summary is parsed as HTML. If parsing throws, the text is left as it was, which
                // on a recycled row is the previous summary.
                virusSummary.setText(Html.fromHtml(summary));
            } catch (Throwable e) {
                // some unknown error when parsing the html text
            }
        }
    }

    private void bindProtectEntry(View v) {
        RelativeLayout protect = (RelativeLayout) v.findViewById(R.id.layout_protect);
        protect.setOnClickListener(this);
    }

    /**
     * Maps the clicked view's id to an action code and a destination, then logs the code. An
     * unmatched id still logs -1, and with a null context nothing opens or is logged.
     */
    @Override
    public void onClick(View v) {
        int action = -1;
        if (context != null) {
            switch (v.getId()) {
                case R.id.layout_virus:
                    action = 1;
                    ActivityNavigator.startActivity(context, SafeAppListActivity.class);
                    break;
                case R.id.layout_protect:
                    action = 3;
                    ActivityNavigator.startActivity(context, ProtectionListActivity.class);
                    break;
                case R.id.layout_promote:
                    action = 4;
                    ActivityNavigator.openMarket(context, "com.cmcm.touchme", "cmslite_result");
                    break;
                case R.id.layout_promote_whatscall:
                    action = 6;
                    ActivityNavigator.openMarket(context, "com.cmcm.whatscall", "5034");
                    break;
                case R.id.layout_promote_cmvpn:
                    action = 8;
                    ActivityNavigator.openMarket(context, "com.cmcm.freevpn", "cmslite_result");
                    break;
                case R.id.layout_promote_cms_container:
                    // The CMS and Enlight cards both log action 10; they differ only in the
                    // separate report, 25 versus 28.
                    action = 10;
                    // report click
                    ScanMainActivity.report(25, 0);
                    GlobalPref.getInstance().setReferralCmsReportAction(26);
                    GlobalPref.getInstance().setReferralCmsTime(System.currentTimeMillis());
                    ActivityNavigator.openMarket(context, "com.cleanmaster.security", "cmslite_resultpage");
                    break;
                case R.id.layout_promote_enlight_container:
                    action = 10;
                    ScanMainActivity.report(28, 0);
                    ActivityNavigator.openMarket(context, "flashlight.enlight", "cmslite_resultpage");
                    break;
            }
            reportClick(action);
        }
    }

    /**
     * Builds a query-style record with the code in both click and clicktype: for example, 55 gives
     * click=55&clicktype=55&page=&sort_id=&ver=0&stay_time=. It is posted under
     * cmslite_safe_report, and nothing is sent without a context.
     */
    void reportClick(int click) {
        StringBuilder sb = new StringBuilder();
        sb.append("click=");
        sb.append(click);
        sb.append("&clicktype=");
        sb.append(click);
        sb.append("&page=");
        sb.append("");
        sb.append("&sort_id=");
        sb.append("");
        sb.append("&ver=");
        sb.append("0");
        sb.append("&stay_time=");
        sb.append("");
        if (context != null) {
            KInfocClient.getInstance(context).reportData("cmslite_safe_report", sb.toString());
        }
    }

    /**
     * Needs the scan result from checkReportPrompt, a context and a live Activity. Otherwise the
     * prompt is skipped and the prompt time is not stamped, so the next checkReportPrompt can try
     * again.
     */
    private void showReportDialog() {
        if (apkScanResult != null && context != null && isActivityAlive()) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_isreport_app, null);
            ShowDialog dialog = new ShowDialog(context, R.style.dialog, view);

            Button reportBtn = (Button) view.findViewById(R.id.dialog_btn_report);
            reportBtn.setOnClickListener(new ReportClickListener(this, dialog));

            Button closeBtn = (Button) view.findViewById(R.id.dialog_btn_close);
            closeBtn.setOnClickListener(new CloseClickListener(this, dialog));

            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
            icon.setImageDrawable(ImageLoader.getInstance(context).loadDrawable(apkScanResult.getApkPath(), icon,
                    new DisplayOptions()));
            ((TextView) view.findViewById(R.id.tv_name)).setText(apkScanResult.getAppName());

            TextView installDate = (TextView) view.findViewById(R.id.installDate);
            // The install date shown is the APK file's last-modified time, formatted by
            // DateFormatter.
            String date = DateFormatter.formatDate(new File(apkScanResult.getApkPath()).lastModified());
            installDate.setText(context.getString(R.string.scan_result_item_install_date, date));

            TextView packageName = (TextView) view.findViewById(R.id.packageName);
            packageName.setText(context.getString(R.string.scan_result_item_package_name, apkScanResult.getPackageName()));

            TextView introduce = (TextView) view.findViewById(R.id.introduce);
            try {
                final Html.ImageGetter imgGetter = new DrawableGetter(this);
                // The img src is the drawable's numeric resource id, which DrawableGetter parses
                // back. If this throws, the introduction stays blank, but the dialog still opens.
                introduce.setText(Html.fromHtml("<img src=\"" + R.drawable.result_safe_report_icon + "\">   "
                    + context.getString(R.string.result_safe_report_introduce), imgGetter, null), TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.show();
            // Stamped only after showing, so the 20-day wait in checkReportPrompt counts from this
            // display; code 54 logs the display.
            GlobalPref.getInstance().setReportAppTime(System.currentTimeMillis());
            reportClick(54);
        }
    }

    /**
     * Called by ReportClickListener. It expects running to be true, as set initially and restored
     * after a cancelled run; otherwise the thread exits at once and posts a cancel.
     */
    final void startReportProgress() {
        if (isActivityAlive()) {
            progressDialog = new MyProgressDialog(context, false);
            progressDialog.showDialog();
            progressDialog.setTitleText(context.getString(R.string.result_safe_report_dialog_title));
            progressDialog.setContentText(context.getString(R.string.result_safe_report_progress_content));
            // A maximum of 100 matches ProgressThread, which posts values 1 to 100.
            progressDialog.setMaxProgress(100);
            progressDialog.updateProgress(0);
            progressDialog.setOnCancelClickListener(new ProgressCancelListener(this));
            try {
                // Each call starts a new thread with a new dialog, replacing the earlier reference
                // in progressDialog.
                new ProgressThread(this).start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called from ProgressHandler with true after a full run and false after a cancel. It does
     * nothing until checkReportPrompt has found a scan result, and reporting errors are printed,
     * not thrown.
     */
    void sendReport(boolean success) {
        if (apkScanResult != null) {
            try {
                ReportManager.getInstance().getAppReporter().reportApp(apkScanResult, success,
                        ScanController.getInstance().getScanInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void showReportFinished() {
        // If the activity is finishing or no progress dialog exists, neither the dismissal nor the
        // finished dialog happens; sendReport still runs from the handler.
        if (progressDialog != null && context != null && isActivityAlive()) {
            progressDialog.dismissDialog();
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle(R.string.result_safe_report_dialog_title);
            dialog.setMessage(R.string.result_safe_report_finished);
            dialog.setTitleStyle(R.style.DialogMainTitle);
            dialog.setNegativeButton(R.string.antiharass_btn_ok, new OkClickListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Reached from ReportClickListener when no network is available. Settings opens the system
     * network settings and Cancel only closes this dialog, while the report prompt stays open.
     */
    final void showNetworkError() {
        if (isActivityAlive()) {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle(R.string.virus_database_network_err);
            dialog.setMessage(R.string.virus_database_network_check);
            dialog.setTitleStyle(R.style.DialogMainTitle);
            dialog.setPositiveButton(R.string.antiharass_btn_set, new SettingsClickListener(this, dialog));
            dialog.setNegativeButton(R.string.antiharass_btn_cancel, new CancelClickListener(this, dialog));
            dialog.show();
        }
    }

    private boolean isActivityAlive() {
        // Only an Activity context counts, so with any other context every dialog in this adapter
        // is skipped.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
