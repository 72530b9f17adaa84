/*
 * Cancel button of the network-error dialog built by SafeResultAdapter.showNetworkError; closing
 * that dialog is the only thing its click does.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.common.ui.CommonDialog;

class CancelClickListener implements View.OnClickListener {
    final CommonDialog dialog;
    final SafeResultAdapter adapter;

    CancelClickListener(SafeResultAdapter adapter,CommonDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
