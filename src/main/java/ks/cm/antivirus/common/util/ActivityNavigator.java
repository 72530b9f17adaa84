package ks.cm.antivirus.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Locale;

import ks.cm.antivirus.language.LanguageItem;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

public class ActivityNavigator {

	/** Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. */
	public static void startActivity(Context context, Intent intent) {
		// A context that is not an Activity has no task to start into, so Android requires the
		// new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	/** The store page of pkg; the web store when no store app answers. */
	public static void openMarket(Context context, String pkg, String referrer) {
		// The referrer is encoded so that '&' or '=' in it cannot split the query. For example,
		// referrer x&y becomes referrer=x%26y.
		String query = "details?id=" + pkg + "&referrer=" + Uri.encode(referrer);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
		}
		startActivity(context, intent);
	}

	/** The stored language, or the system's when the app follows the system. */
	public static LanguageItem getSelectedLanguage(Context context) {
		GlobalPref pref = GlobalPref.getInstance();
		if (pref.isAutoSetLanguage()) {
			// The system resources keep the device locale, whatever applyLanguage has set on the
			// app's resources.
			Locale system = Resources.getSystem().getConfiguration().locale;
			return new LanguageItem(context, system.getLanguage(), system.getCountry());
		}
		return new LanguageItem(context, pref.getLanguageSelected(), pref.getCountrySelected());
	}

	/** Applies the selected language again. */
	public static void resetLanguage() {
		MobileDubaApplication app = MobileDubaApplication.getInstance();
		applyLanguage(getSelectedLanguage(app), app);
	}

	/** Sets the language's Locale on the app resources configuration. */
	public static void applyLanguage(LanguageItem language, Context context) {
		Resources res = context.getApplicationContext().getResources();
		// Works on a copy, so the live configuration is unchanged until updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = new Locale(language.getCode(), language.getCountry());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static boolean isRussianLocale() {
		// Reads the app's resources, so it reflects the last applyLanguage, not the device
		// setting.
		return "ru".equals(MobileDubaApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
	}

	// Device-specific widget workarounds: none of them applies on this host.
	public static boolean useDangerTextLayout() {
		return false;
	}

	public static boolean hasWidgetTextQuirk() {
		return false;
	}

	public static boolean hasWidgetLayoutQuirk() {
		return false;
	}

	public static boolean hasWidgetViewQuirk() {
		return false;
	}

	public static boolean hasWidgetContentQuirk() {
		return false;
	}

	/**
	 * Nothing is ever dismissed: this is always false, and dismissIfNeeded ignores its arguments.
	 */
	public static boolean needToDismiss(Context context) {
		return false;
	}

	public static void dismissIfNeeded(boolean dismiss, Context context) {
	}
}
