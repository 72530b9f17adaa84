package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads the icon of an APK file and puts it on a view.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final Context context;

	private ImageLoader(Context context) {
		// Holding the application context keeps the singleton from retaining an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) instance = new ImageLoader(context);
		return instance;
	}

	/** The APK's icon (the default app icon when the file can't be read), set on the target too. */
	@SuppressWarnings("deprecation")
	public Drawable loadIcon(String apkPath, View target, DisplayOptions options) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = apkPath == null ? null : pm.getPackageArchiveInfo(apkPath, 0);
		Drawable icon;
		if (info != null && info.applicationInfo != null) {
			// loadIcon reads the archive's resources through these paths, which
			// getPackageArchiveInfo leaves unset.
			info.applicationInfo.sourceDir = apkPath;
			info.applicationInfo.publicSourceDir = apkPath;
			icon = info.applicationInfo.loadIcon(pm);
		} else {
			// Also used for a null path, a file that isn't a readable APK, or one without
			// applicationInfo.
			icon = pm.getDefaultActivityIcon();
		}
		if (target instanceof ImageView) {
			((ImageView) target).setImageDrawable(icon);
		} else if (target != null) {
			target.setBackgroundDrawable(icon);
		}
		return icon;
	}

	public Drawable loadDrawable(String apkPath, ImageView target, DisplayOptions options) {
		return loadIcon(apkPath, target, options);
	}
}
