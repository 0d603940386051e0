/*
 * Turns numeric time, date and duration fields into display strings, adding a leading zero to each
 * field below 10.
 */
package com.galralia.android.util;

public class DateHelper {

	public static String getTime(int hour, int minutes) {
		String formatDate = "";
		formatDate += (hour >= 10) ? hour : "0" + hour;
		formatDate += ":";
		formatDate += (minutes >= 10) ? minutes : "0" + minutes;
		return formatDate;
	}

	/**
	 * The year is appended as given, with no padding.
	 */
	public static String getDate(int day, int month, int year) {
		String formatDate = "";
		formatDate += (day >= 10) ? day : "0" + day;
		formatDate += "/";
		formatDate += (month >= 10) ? month : "0" + month;
		formatDate += "/";
		formatDate += year;
		return formatDate;
	}

	/**
	 * Duration is in seconds: 3725 gives "1h 2min 5s". Any part that is zero is skipped, so 0
	 * returns an empty string and 3600 returns "1h " with a trailing space.
	 */
	public static String getDuration(long duration) {
		StringBuilder s = new StringBuilder();
		int secondes = (int) (duration % 60);
		int minutes = (int) ((duration / 60) % 60);
		int heures = (int) (duration / 3600);
		if (heures > 0) {
			s.append(heures).append("h ");
		}
		if (minutes > 0) {
			s.append(minutes).append("min ");
		}
		if (secondes > 0) {
			s.append(secondes).append("s");
		}
		return s.toString();
	}
}
