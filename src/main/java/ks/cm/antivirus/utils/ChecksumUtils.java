/*
 * Hashes a file or a stream with MD5 in 8 KB chunks and formats the digest as hex, turning any
 * exception into null.
 */
package ks.cm.antivirus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits; null when the input is null or cannot be read.
 */
public class ChecksumUtils {

	public static String checksum(File file) {
		// try-with-resources closes the file; the stream overload leaves closing to its caller.
		try (InputStream in = new FileInputStream(file)) {
			return checksum(in);
		} catch (Exception e) {
			return null;
		}
	}

	public static String checksum(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				md.update(buf, 0, n);
			}
			// Sign 1 keeps the number positive, and %032x pads leading zeros so the 16 digest
			// bytes always give 32 digits.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			return null;
		}
	}
}
