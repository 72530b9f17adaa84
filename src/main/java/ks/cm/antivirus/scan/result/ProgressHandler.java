/*
 * Turns ProgressThread's messages into UI work for the adapter, on the thread whose Looper it was
 * created with. Message 1 moves the progress bar to arg1. Message 2 shows the finished dialog and
 * then sends a successful report. Message 3 closes the progress dialog and sends a failed report.
 */
package ks.cm.antivirus.scan.result;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProgressHandler extends Handler {
    WeakReference<SafeResultAdapter> adapterRef;
    ProgressHandler(SafeResultAdapter adapter) {
        this.adapterRef = new WeakReference<SafeResultAdapter>(adapter);
    }

    @Override
    public void handleMessage(Message msg) {
        // The adapter is held weakly, so queued messages do not keep it alive; once it is
        // collected, messages are ignored.
        if (adapterRef.get() == null) {
            return;
        }
        try {
            switch (msg.what) {
                case 1:
                    if (adapterRef.get().progressDialog != null) {
                        adapterRef.get().progressDialog.updateProgress(msg.arg1);
                    }
                    break;
                case 2:
                    adapterRef.get().showReportFinished();
                    adapterRef.get().sendReport(true);
                    break;
                case 3:
                    if (adapterRef.get().progressDialog != null) {
                        adapterRef.get().progressDialog.dismissDialog();
                    }
                    adapterRef.get().sendReport(false);
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
