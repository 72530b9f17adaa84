package ks.cm.antivirus.language;

import android.content.Context;

import java.util.Locale;

/**
 * A language (code, country), named by its language in that language itself, e.g. "Deutsch".
 */
public class LanguageItem {
	private final String code;
	private final String country;

	/**
	 * The context is not kept.
	 */
	public LanguageItem(Context context, String code, String country) {
		this.code = code;
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public String getName() {
		Locale locale = new Locale(code, country);
		String name = locale.getDisplayLanguage(locale);
		// Capitalised by that language's own rules, e.g. "русский" becomes "Русский". An empty
		// name throws.
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}
}
