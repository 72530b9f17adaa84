/*
 * Formats int byte counts as megabyte strings with two decimals.
 */
package ks.cm.antivirus.common.utils;

import java.util.Locale;

/** Byte counts shown in megabytes. */
public class SizeFormatter {

	public static String formatProgress(int bytes) {
		return toMegabytes(bytes) + "MB";
	}

	public static String toMegabytes(int bytes) {
		// The US locale keeps the point: 1572864 bytes gives "1.50".
		return String.format(Locale.US, "%.2f", bytes / 1048576f);
	}
}
