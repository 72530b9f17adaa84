/*
 * Close button of the report prompt built by SafeResultAdapter.showReportDialog; it dismisses the
 * prompt and logs click code 55 through reportClick.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.main.ShowDialog;

class CloseClickListener implements View.OnClickListener {
    final ShowDialog dialog;
    final SafeResultAdapter adapter;

    CloseClickListener(SafeResultAdapter adapter,ShowDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        adapter.reportClick(55);
    }
}
