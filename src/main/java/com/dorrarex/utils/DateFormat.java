/*
 * Three static formatters turn a timestamp into Chinese display text, all using the default time
 * zone. getDate takes epoch seconds as a string and returns year, month, day, hour and minute. It
 * switches to weekday plus time when the date falls in the current Monday-to-Sunday week, even
 * across a month boundary. getWeekOfMillisecond takes epoch seconds and getWeekOfDate takes
 * "yyyy-MM-dd HH:mm:ss" text. Both compare today's and the timestamp's day of week, plus whole
 * days elapsed, to choose between a weekday label with morning or afternoon and the full
 * date-time.
 */
package com.dorrarex.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormat {

	/**
	 * Pads to two digits. For example, 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	public static String getDate(String strTime) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(new Date().getTime());
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMonth = mCalendar.get(Calendar.MONTH) + 1;
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Day of week runs 0 for Sunday to 6 for Saturday.
		int mWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		// 秒级别的long
		long longTimeSecond = Long.parseLong(strTime);
		// The same Calendar is reused, so today's fields above must be read before this call
		// overwrites its time.
		mCalendar.setTimeInMillis(longTimeSecond * 1000);
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int week = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);
		String cYear = year + "年";
		String cMonth = pad(month) + "月";
		String cDay = pad(day) + "日";
		String cWeek = "星期" + week;
		String cHour = " " + pad(hour);
		String cMin = ":" + pad(min);

		String result = cYear + cMonth + cDay + cHour + cMin;

		// Mapping Sunday to 7 makes the week run Monday to Sunday. start and end are then the
		// day-of-month numbers of this week's Monday and Sunday, and may fall outside the month.
		// Example: Wednesday the 2nd gives mWeek 3, start 0 and end 6.
		if (mWeek == 0)
			mWeek = 7; // 一至六 1-6 星期日 0=7
		int start = mDay - mWeek + 1;
		int end = mDay - mWeek + 7;

		switch (week) {
			case 0:
				cWeek = "星期日";
				break;
			case 1:
				cWeek = "星期一";
				break;
			case 2:
				cWeek = "星期二";
				break;
			case 3:
				cWeek = "星期三";
				break;
			case 4:
				cWeek = "星期四";
				break;
			case 5:
				cWeek = "星期五";
				break;
			case 6:
				cWeek = "星期六";
				break;
		}
		if (year == mYear) {
			if (month == mMonth) {
				// Within the same month, the date only has to fall between start and end.
				if (day >= start && day <= end)
					result = cWeek + " " + cHour + cMin;
			}
			else {
				// monthEndDay is the length of the earlier of the two months (the one the week runs
				// out of), with the Gregorian leap rule for February.
				int monthEndDay = 31;
				switch (Math.min(month, mMonth)) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						monthEndDay = 31;
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						monthEndDay = 30;
						break;
					case 2:
						if ((year % 4 == 0) && (year % 100 != 0) || year % 400 == 0)
							monthEndDay = 29;
						else
							monthEndDay = 28;
						break;
					default:
						monthEndDay = 31;
						break;
				}
				// Two cases cross a month boundary. In the first, the timestamp is in the next
				// month and the week runs past the month's end. In the second, it is in the
				// previous month and start is below 1. Example: Wednesday 2 March in a common year
				// gives start 0 and monthEndDay 28; February 28 passes, since 28 ≥ 28 + 0, but
				// February 27 keeps the full date.
				if ((month == mMonth + 1 && day <= end - monthEndDay)
						|| (month == mMonth - 1 && start < 1 && day >= monthEndDay + start)) {
					if (end > monthEndDay)
						result = cWeek + " " + cHour + cMin;
					else if (start < 1)
						result = cWeek + " " + cHour + cMin;
				}
			}
		}
		return result;
	}

	/**
	 * 返回秒数指定时间的星期时分秒
	 * 
	 * @param second
	 * @return
	 * @throws ParseException
	 */
	public static String getWeekOfMillisecond(long second) throws ParseException {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		long millisecond = second * 1000; // 换成毫秒
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sp2 = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w1 = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w1 < 0)
			w1 = 0;
		Date ss = new Date(millisecond); // 根据毫秒数换成星期时分秒
		String result = null;
		int hours = ss.getHours();
		long timeMillisecond = ss.getTime();
		long currentMillisecond = System.currentTimeMillis();
		// Counts whole 24-hour periods elapsed, truncated. For example, 30 hours ago gives 1. A
		// future timestamp gives zero or a negative number, which also passes day < 7.
		int day = (int) ((currentMillisecond - timeMillisecond) / (1000 * 60 * 60 * 24));
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(ss);
		int w2 = cal2.get(Calendar.DAY_OF_WEEK) - 1;
		if (w2 < 0)
			w2 = 0;
		String weekDay = weekDays[w2];
		// On Sunday every timestamp within the range gets a weekday label. On Monday it gets the
		// full date-time. On other days, an earlier weekday except Sunday gets a label, the same
		// weekday with day 0 gets the 今天 prefix, and the rest get the full date-time.
		if (day < 7) {
			if (w1 == 0) {
				// Hours below 12 are labelled 上午 and the rest 下午. The two conditions cover every
				// hour, so result is set on this path.
				if (hours < 12) {
					result = weekDay + "上午" + sp2.format(ss);
				}
				else if (hours >= 12) {
					result = weekDay + "下午" + sp2.format(ss);
				}
			}
			else if (w1 == 1) {
				result = sp.format(ss);
			}
			else if (w1 > w2) {
				if (w2 == 0) {
					result = sp.format(ss);
				}
				else if (hours < 12) {
					result = weekDay + "上午" + sp2.format(ss);
				}
				else if (hours >= 12) {
					result = weekDay + "下午" + sp2.format(ss);
				}
			}
			else if (w1 == w2 && day == 0) {
				if (hours < 12) {
					result = "今天" + weekDay + "上午" + sp2.format(ss);
				}
				else if (hours >= 12) {
					result = "今天" + weekDay + "下午" + sp2.format(ss);
				}
			}
			else {
				result = sp.format(ss);
			}
		}
		else {
			result = sp.format(ss);
		}
		return result;
	}

	/**
	 * 根据字符串型式上传时间，返回星期时分秒
	 * 
	 * @param Datetime
	 * @return
	 * @throws ParseException
	 */
	public static String getWeekOfDate(String Datetime) throws ParseException {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sp3 = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date(); // 当前时间
		// Logs the current time in the same pattern, to compare with the parsed input.
		Log.d("getWeekOfDate", sp.format(date));
		//得到当前的星期
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w1 = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w1 < 0)
			w1 = 0;
		// Throws ParseException when the text does not start with the pattern "yyyy-MM-dd
		// HH:mm:ss".
		Date ss = sp.parse(Datetime); // 上传时间
		String result = null;
		int hours = ss.getHours(); //得到小时
		//得到上传时间的毫秒数
		long timeMillisecond = ss.getTime();
		//得到此刻的毫秒数
		long currentMillisecond = date.getTime();
		//得到天数
		int day = (int) ((currentMillisecond - timeMillisecond) / (1000 * 60 * 60 * 24));
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(ss);
		int w2 = cal2.get(Calendar.DAY_OF_WEEK) - 1;
		if (w2 < 0)
			w2 = 0;
		String weekDay = weekDays[w2];

		//如果是七天内的，返回星期时分秒
		if (day < 7) {
			// Unlike getWeekOfMillisecond, there is no Monday branch, and the final else gives a
			// weekday label instead of the full date-time.
			if (w1 == 0) {
				if (hours < 12) {
					result = weekDay + "上午" + sp3.format(ss);
				}
				else if (hours >= 12) {
					result = weekDay + "下午" + sp3.format(ss);
				}
			}
			else if (w1 > w2) {
				if (w2 == 0) {
					result = sp.format(ss);
				}
				else if (hours < 12) {
					result = weekDay + "上午" + sp3.format(ss);
				}
				else if (hours >= 12) {
					result = weekDay + "下午" + sp3.format(ss);
				}
			}
			else if (w1 == w2 && day == 0) {
				// Only a timestamp of the same day is shown as today.
				result = "今天" + sp3.format(ss);
			}
			else {
				if (hours < 12) {
					result = weekDay + "上午" + sp3.format(ss);
				}
				else if (hours >= 12) {
					result = weekDay + "下午" + sp3.format(ss);
				}
			}
		}
		else {
			result = sp.format(ss);
		}

		return result;
	}
}
