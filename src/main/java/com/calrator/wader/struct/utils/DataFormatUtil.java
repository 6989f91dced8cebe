/*
 * Formats a time into Chinese display text: a weekday name plus a morning (上午) or afternoon (下午)
 * marker and HH:mm:ss, a 今天 prefix for same-day times, or the full yyyy-MM-dd HH:mm:ss. Both
 * methods compute three values and choose a branch from them: the current weekday w1, the target
 * weekday w2 (0 for Sunday through 6 for Saturday) and the whole-day difference i. The methods
 * share no state, since each call builds its own formatters and calendars.
 */
package com.calrator.wader.struct.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <strong>时间、日期格式化工具类</strong><br>
 * 根据给定日期与当前日期的星期关系，把日期格式化为"星期X上午/下午HH:mm:ss"、"今天..."或完整日期。
 */
public class DataFormatUtil {
	/**
	 * <strong>按照时间格式化规则来格式化时间日期</strong><br>
	 * 相差小于七天时，按当前星期数(w1)与表中日期的星期数(w2)的关系显示星期和上午/下午时间，
	 * 否则显示完整的日期时间。<br>
	 * 
	 * @param Datetime
	 *            表中获取到的日期(以秒为单位的时间戳)
	 * @return 格式化后的时间字符串
	 * @throws ParseException
	 */
	public String getWeekOfMillisecond(long Datetime) throws ParseException {
		String weekDays[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// The argument is in seconds, and multiplying by 1000 gives the milliseconds Date expects;
		// for example, 1700000000 becomes 1700000000000.
		long time1 = Datetime * 1000;
		String res = null;

		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sp2 = new SimpleDateFormat("HH:mm:ss");

		Date date = new Date(); // 系统日期
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int w1 = 0;
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives
		// 0..6, which matches the weekDays index.
		w1 = cal.get(Calendar.DAY_OF_WEEK) - 1; // 获得当前的星期数返回值是从0-6
		if (w1 < 0) // 如果w1<0也就是w1=-1那么不好意思请把w1=0
			w1 = 0;

		Date ss = new Date(time1);
		// Hour of day in the default time zone, 0 to 23; a value below 12 selects 上午.
		int temp = ss.getHours(); // 获得表中获取到的日期的小时数
		long t = ss.getTime(); // 获得表中获取到的日期的毫秒
		long a = System.currentTimeMillis(); // 获得当前时间的毫秒
		long c = a - t; // 获得当前时间与表中获取到的日期的时间差
		// Counts whole days and truncates toward zero, so a gap of 2.9 days gives i = 2. A future
		// timestamp gives i of zero or less, which still passes the i < 7 test.
		int i = (int) (c / 86400000);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(ss);

		int w2 = 0;
		w2 = cal2.get(Calendar.DAY_OF_WEEK) - 1; // 获取表中获取到的日期的星期数
		if (w2 < 0) // 如果w2<0也就是w2=-1那么不好意思请把w2=0
			w2 = 0;
		String weekDays2 = weekDays[w2];

		// 如果两个日期相差的天数小于七天
		if (i < 7) {
			// On Sunday, every time within the last seven days shows as weekday plus marker,
			// whatever w2 is.
			if (w1 == 0) { // 如果w1等于0(星期天的数值为0)
				if (temp < 12) {
					// 如果表中获取到的日期的小时数早于中午12:00
					res = weekDays2 + "上午" + sp2.format(ss);
				} else if (temp >= 12) {
					// 如果表中获取到的日期的小时数为中午12:00或以后
					res = weekDays2 + "下午" + sp2.format(ss);
				}
			} else if (w1 == 1) { // 如果w1等于1(星期一的数值为1)
				// On Monday, every recent time, including today's, falls back to the full date.
				res = sp.format(ss);
			} else if (w1 > w2) {
				// 这个判断与上面同理，不过是当前的星期数大于表中获取到的日期的星期数
				if (w2 == 0) {
					res = sp.format(ss);
				} else if (temp < 12) {
					res = weekDays2 + "上午" + sp2.format(ss);
				} else if (temp >= 12) {
					res = weekDays2 + "下午" + sp2.format(ss);
				}
			} else if (w1 == w2 && i == 0) { // 如果是今天
				if (temp < 12) {
					res = "今天" + weekDays2 + "上午" + sp2.format(ss);
				} else if (temp >= 12) {
					res = "今天" + weekDays2 + "下午" + sp2.format(ss);
				}
			} else {
				// Covers the remaining cases, such as w2 greater than w1 (a day from the previous
				// week).
				res = sp.format(ss);
			}
		} else { // 如果i大于等于七天
			res = sp.format(ss);
		}
		return res;
	}

	/**
	 * 获取格式规则同上的时间
	 * 
	 * @param Datetime
	 *            格式如"2010-04-10 15:10:00"
	 * @return 按照时间格式化规则来格式化时间日期
	 * @throws ParseException
	 */
	public String getWeekOfDate(String Datetime) throws ParseException {

		String week_of_day_china[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		String result = null;

		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sp3 = new SimpleDateFormat("HH:mm:ss");

		Date date = new Date(); // 系统日期
		android.util.Log.d("getWeekOfDate", sp.format(date));
		System.out.println(sp.format(date));

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int w1 = 0;
		w1 = cal.get(Calendar.DAY_OF_WEEK) - 1; // 获得当前的星期数返回值是从0-6
		if (w1 < 0) // 如果w1<0也就是w1=-1那么不好意思请把w1=0
			w1 = 0;


		// Input must match yyyy-MM-dd HH:mm:ss; any other shape throws ParseException to the
		// caller.
		Date ss = sp.parse(Datetime);
		int temp = ss.getHours(); // 获得表中获取到的日期的小时数
		long t = ss.getTime(); // 获得表中获取到的日期的毫秒
		// Reuses the Date that w1 came from, so both values refer to one moment.
		long a = date.getTime(); // 获得当前时间的毫秒
		long c = a - t; // 获得当前时间与表中获取到的日期的时间差
		int i = (int) (c / 86400000);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(ss);

		int w2 = 0;
		w2 = cal2.get(Calendar.DAY_OF_WEEK) - 1; // 获取表中获取到的日期的星期数
		if (w2 < 0) // 如果w2<0也就是w2=-1那么不好意思请把w2=0
			w2 = 0;
		String weekDays = week_of_day_china[w2];

		// 如果两个日期相差的天数小于七天
		if (i < 7) {
			// 如果w1等于0(星期天的数值为0)
			if (w1 == 0) {
				if (temp < 12)
					result = new StringBuilder(String.valueOf(weekDays)).append("上午")
							.append(sp3.format(ss)).toString();
				else if (temp >= 12)
					result = new StringBuilder(String.valueOf(weekDays)).append("下午")
							.append(sp3.format(ss)).toString();
			} else {
				// Monday gets no special case here. An earlier weekday shows weekday plus marker
				// unless it was Sunday. The same weekday within a day shows 今天 plus the time only,
				// without the weekday. Later weekdays from last week also show weekday plus
				// marker.
				if (w1 > w2) { // 这个判断与上面同理，不过是当前的星期数大于表中获取到的日期的星期数
					if (w2 == 0)
						result = sp.format(ss);
					else if (temp < 12)
						result = new StringBuilder(String.valueOf(weekDays)).append("上午")
								.append(sp3.format(ss)).toString();
					else if (temp >= 12)
						result = new StringBuilder(String.valueOf(weekDays)).append("下午")
								.append(sp3.format(ss)).toString();
				} else if (w1 == w2 && i == 0)
					result = "今天" + sp3.format(ss);
				else {
					if (temp < 12)
						result = new StringBuilder(String.valueOf(weekDays)).append("上午")
								.append(sp3.format(ss)).toString();
					else if (temp >= 12)
						result = new StringBuilder(String.valueOf(weekDays)).append("下午")
								.append(sp3.format(ss)).toString();
				}
			}
		} else { // 如果i大于等于七天
			result = sp.format(ss);
		}
		return result;
	}
}
