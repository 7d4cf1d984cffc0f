/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * DateUtils formats message times for the message lists: "HH:mm" for today, "MM-dd HH:mm" for
 * another day of this year, "yyyy-MM-dd HH:mm" otherwise; two times within 60 s are "close enough"
 * to share one time label.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** 两条消息相隔不超过此毫秒数时只显示一次时间 */
	private static final long CLOSE_ENOUGH_MS = 60 * 1000L;

	private DateUtils() {
	}

	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) <= CLOSE_ENOUGH_MS;
	}
}
