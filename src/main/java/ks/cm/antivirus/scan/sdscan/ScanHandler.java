/*
 * Maps each of SDCardScanActivity's message codes to one call or view update on that activity,
 * running on the thread of the looper passed in, so work from other threads reaches the activity's
 * views through messages. Codes it does not know are dropped.
 */
package ks.cm.antivirus.scan.sdscan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * Runs SDCardScanActivity's MSG_* codes on the main thread.
 */
class ScanHandler extends Handler {
    private final SDCardScanActivity activity;

    ScanHandler(SDCardScanActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDCardScanActivity.MSG_SCAN_ONE:
                // The result travels in obj, and arg1 and arg2 are passed on unchanged.
                activity.onScanOneFile((ApkScanResult) msg.obj, msg.arg1, msg.arg2);
                break;
            case SDCardScanActivity.MSG_SCAN_ALL:
                activity.onScanFinish();
                break;
            case SDCardScanActivity.MSG_UPDATE_BG_COLOR:
                // arg1 carries the color as an ARGB int.
                activity.mContextView.setBackgroundColor(msg.arg1);
                break;
            case SDCardScanActivity.MSG_RETURN_TO_SHOW_PERCENT:
                // Switches the flipper back to its first child.
                activity.mFlipper.setDisplayedChild(0);
                break;
            case SDCardScanActivity.MSG_CURRENT_TIME_CONSUMING: // the clock stops once the scan has finished
                if (activity.mFinishScan != 0) {
                    // Post-increment, so the shown time is the count before this tick: a count of
                    // 75 shows 01:15 and leaves 76. This handler does not re-post itself, so the
                    // sender must send a message for every tick.
                    int s = activity.mCurrentSeconds++;
                    activity.mTimeText.setText(String.format("%02d:%02d", s / 60, s % 60));
                }
                break;
            case SDCardScanActivity.MSG_SCAN_START:
                activity.startScan();
                break;
            case SDCardScanActivity.MSG_BIND_SCANSERVICE:
                activity.bindScanService();
                break;
            case SDCardScanActivity.MSG_UNBIND_SCANSERVICE:
                activity.unBindScanService();
                break;
        }
    }
}
