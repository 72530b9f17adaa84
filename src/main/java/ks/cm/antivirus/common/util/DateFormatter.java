package ks.cm.antivirus.common.util;

import java.text.DateFormat;
import java.util.Date;

public class DateFormatter {

	/** The date of a millisecond time in the default locale's medium style. */
	public static String formatDate(long time) {
		// A new formatter on each call, because DateFormat instances are not thread-safe.
		return DateFormat.getDateInstance().format(new Date(time));
	}
}
