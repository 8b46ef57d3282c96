package com.jaltalio.mobile.android.util;

import android.util.Log;

/**
 * Hours kept as a decimal number (7.5) and shown as a time (7:30), as the timesheet lines do.
 */
public class TimeUtils {

	/** "7:30" gives 7.5; a plain number ("7.5") is read as hours; an empty or wrong value gives 0. */
	public static double timeToDouble(String time) {
		try {
			String[] parts = time.trim().replaceAll(",", ".").split(":");
			if (parts.length == 1)
				return Double.parseDouble(parts[0]);
			return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0;
		} catch (Exception e) {
			Log.d("TimeUtils", "Not a time: " + time);
			return 0;
		}
	}

	/** 7.5 gives "7:30", to the nearest minute. */
	public static String doubleToTime(double hr) {
		long minutes = Math.round(hr * 60);
		long m = minutes % 60;
		return (minutes / 60) + ":" + (m < 10 ? "0" : "") + m;
	}
}
