/*
 * Holds six independent flags telling whether two times match at each field, from year down to
 * second. The flags are set through the setters and read through the is-getters, and are false
 * until set. No comparison happens here.
 */
package com.dorrarex.utils;

public class SameTime {
	/**
	 * No setter links the flags to one another, so whoever fills them in decides whether, for
	 * example, sameDay implies sameMonth.
	 */
	private boolean sameYear;// 年份是否相同
	private boolean sameMonth;// 月份是否相同
	private boolean sameDay;// 日期是否相同
	private boolean sameHour;// 小时是否相同
	private boolean sameMinute;// 分钟是否相同
	private boolean sameSecond;// 秒是否相同

	public boolean isSameYear() {
		return sameYear;
	}

	public void setSameYear(boolean sameYear) {
		this.sameYear = sameYear;
	}

	public boolean isSameMonth() {
		return sameMonth;
	}

	public void setSameMonth(boolean sameMonth) {
		this.sameMonth = sameMonth;
	}

	public boolean isSameDay() {
		return sameDay;
	}

	public void setSameDay(boolean sameDay) {
		this.sameDay = sameDay;
	}

	public boolean isSameHour() {
		return sameHour;
	}

	public void setSameHour(boolean sameHour) {
		this.sameHour = sameHour;
	}

	public boolean isSameMinute() {
		return sameMinute;
	}

	public void setSameMinute(boolean sameMinute) {
		this.sameMinute = sameMinute;
	}

	public boolean isSameSecond() {
		return sameSecond;
	}

	public void setSameSecond(boolean sameSecond) {
		this.sameSecond = sameSecond;
	}

}
