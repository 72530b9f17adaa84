package ks.cm.antivirus.common.util;

import android.os.Build;

public class VersionUtil {
    /** True from KitKat on, where the status bar can be translucent. */
    public static boolean isNewerVersion() {
        // KitKat is API 19; earlier systems return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
