package ks.cm.antivirus.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the flipper's next child on message 1 and posts the next flip while it is flipping. */
class FlipHandler extends Handler {
    private final KsViewFlipper flipper;

    FlipHandler(KsViewFlipper flipper) {
        super(Looper.getMainLooper());
        this.flipper = flipper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && flipper.flipping) {
            flipper.showNext();
            // Each handled message posts one more, so two queued messages flip twice per interval.
            sendMessageDelayed(obtainMessage(1), flipper.flipInterval);
        }
    }
}
