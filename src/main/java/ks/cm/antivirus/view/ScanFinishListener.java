package ks.cm.antivirus.view;

/** Told when PercentSurfaceView's animation reaches 100 percent. */
public interface ScanFinishListener {
    /**
     * Called only if the view is still drawing when the animation ends.
     */
    void finishCallBack();
}
