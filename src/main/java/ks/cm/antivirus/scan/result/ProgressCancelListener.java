/*
 * Cancel button of the report progress dialog: it closes the dialog and clears running, which
 * makes ProgressThread stop and post message 3.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

class ProgressCancelListener implements View.OnClickListener {
    final SafeResultAdapter adapter;
    ProgressCancelListener(SafeResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.progressDialog.dismissDialog();
        adapter.running = false;
    }

}
