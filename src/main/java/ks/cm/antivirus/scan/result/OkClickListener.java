/*
 * OK button of the report-finished dialog built by SafeResultAdapter.showReportFinished; closing
 * that dialog is the only thing its click does.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.common.ui.CommonDialog;

class OkClickListener implements View.OnClickListener {
    final CommonDialog dialog;
    final SafeResultAdapter adapter;

    OkClickListener(SafeResultAdapter adapter,CommonDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
