/*
 * Compares a millisecond time with the current clock field by field, in the default zone and
 * locale, and records the result in a SameTime.
 */
package com.dorrarex.utils;

import java.util.Calendar;

/**
 * 时间工具类
 */
public class TimeUtil {

	/**
	 * 与当前时间比较：某一位相同的前提是它之前的各位都相同（同日即同年同月同日）
	 */
	public static SameTime compareWithCurrent(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		SameTime st = new SameTime();
		st.setSameYear(now.get(Calendar.YEAR) == time.get(Calendar.YEAR));
		// Each flag requires the one before it. At 10:05:30 against 11:05:30 on the same day,
		// sameHour is false, so sameMinute and sameSecond are also false even though those fields
		// match.
		st.setSameMonth(st.isSameYear()
				&& now.get(Calendar.MONTH) == time.get(Calendar.MONTH));
		st.setSameDay(st.isSameMonth()
				&& now.get(Calendar.DAY_OF_MONTH) == time.get(Calendar.DAY_OF_MONTH));
		st.setSameHour(st.isSameDay()
				&& now.get(Calendar.HOUR_OF_DAY) == time.get(Calendar.HOUR_OF_DAY));
		st.setSameMinute(st.isSameHour()
				&& now.get(Calendar.MINUTE) == time.get(Calendar.MINUTE));
		st.setSameSecond(st.isSameMinute()
				&& now.get(Calendar.SECOND) == time.get(Calendar.SECOND));
		return st;
	}
}
