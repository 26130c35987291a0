/*
 * Formats a duration in seconds as HH:mm:ss and a byte count as a size in binary units from B to
 * TB.
 */
package com.galderix.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Strings {
	/**
	 * Binary multiples: K = 1024, M = 1,048,576, and so on up to T.
	 */
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;

	public static String getDurationString(long durationSeconds) {
		Locale locale =Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", locale);

		TimeZone tz = TimeZone.getDefault();
		// The input is read as seconds. The zone's offset at that time is subtracted so the local
		// formatter prints the plain duration, e.g. 253 becomes 00:04:13.
		long utc = durationSeconds * 1000 - tz.getOffset(durationSeconds * 1000);

		return sdf.format(new Date(utc));
	}

	/**
	 * Picks the largest unit not above the value, e.g. 1536 gives 1536 / 1024 = 1.5 KB. Any value
	 * below 1 gives "0 KB".
	 */
	public static String convertToStringRepresentation(final long value) {
		final long[] dividers = new long[] { T, G, M, K, 1 };
		final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
		if (value < 1)
			return "0 KB";

		String result =null;
		for (int i = 0; i < dividers.length; i++) {
			final long divider = dividers[i];
			if (value >= divider) {
				result = format(value, divider, units[i]);
				break;
			}
		}
		return result;
	}

	private static String format(final long value, final long divider,
			final String unit) {
		final double result = divider > 1 ? (double) value / (double) divider
				: (double) value;
		// Keeps at most one decimal and groups thousands, e.g. 1234 × M formats as "1,234 MB".
		return new DecimalFormat("#,##0.#").format(result) + " " + unit;
	}
}
