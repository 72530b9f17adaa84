/*
 * Report button of the report prompt. When a network is available, it starts the progress run,
 * closes the prompt and logs code 56. Otherwise it shows the network-error dialog and leaves the
 * prompt open.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.main.ShowDialog;
import ks.cm.antivirus.utils.NetworkHelper;

class ReportClickListener implements View.OnClickListener {
    final ShowDialog dialog;
    final SafeResultAdapter adapter;

    ReportClickListener(SafeResultAdapter adapter, ShowDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (NetworkHelper.isNetworkAvailable(adapter.context)) {
            adapter.startReportProgress();
            dialog.dismiss();
            adapter.reportClick(56);
        } else {
            adapter.showNetworkError();
        }
    }
}
