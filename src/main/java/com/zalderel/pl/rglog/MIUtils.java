package com.zalderel.pl.rglog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date helpers of the event log.
 */
public class MIUtils {

	/**
	 * The calendar's time as UTC, in the pattern of the local "t" field.
	 */
	public static String stringFromDate(Calendar calendar) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(calendar.getTime());
	}
}
