package bigbrother;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the times that Active Directory keeps (100 ns ticks since
 * 1601-01-01 UTC) to Java times and text.
 */
class TimeConverter {

	/**
	 * Milliseconds from 1601-01-01 to 1970-01-01
	 */
	static final long EPOCH_DIFFERENCE = 11644473600000L;

	/**
	 * Converts an Active Directory time to Java milliseconds since 1970
	 * @param adTime The AD time; 0 (never) stays 0
	 * @return the milliseconds since 1970
	 */
	public static long ADtoLong(String adTime) {
		long ticks = Long.parseLong(adTime);
		if (ticks == 0)
			return 0;
		return ticks / 10000 - EPOCH_DIFFERENCE;
	}

	/**
	 * Formats milliseconds as the local date and time
	 * @param millis The milliseconds since 1970 as text
	 * @return yyyy-MM-dd HH:mm, or "" for "" and "0"
	 */
	public static String formatDate(String millis) {
		if (millis.equals("") || millis.equals("0"))
			return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * Returns the later of two Active Directory times
	 * @param time1 The first AD time; empty counts as 0
	 * @param time2 The second AD time; empty counts as 0
	 * @return the later time
	 */
	public static String getLargerTime(String time1, String time2) {
		return toTicks(time2) > toTicks(time1) ? time2 : time1;
	}

	static long toTicks(String time) {
		return time.equals("") ? 0 : Long.parseLong(time);
	}

	/**
	 * Returns the time elapsed since a moment
	 * @param millis The milliseconds since 1970 as text
	 * @return the elapsed time in days, hours and minutes
	 */
	public static String longToString(String millis) {
		long minutes = (System.currentTimeMillis() - Long.parseLong(millis)) / 60000;
		return minutes / 1440 + " days, " + minutes / 60 % 24 + " hours, " + minutes % 60 + " minutes";
	}
}
