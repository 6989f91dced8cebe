/*
 * Plain holder of six flags, one for each unit from year to second; each is read through an is
 * method and written through a set method, and each starts false. The class does no time
 * comparison of its own.
 */
package com.calrator.wader.struct.diyclasses;

/**
 * No setter checks the other flags, so any combination can be stored, such as sameDay true with
 * sameMonth false.
 */
public class SameTime {

	/**
	 * 年
	 */
	private boolean sameYear;
	/**
	 * 月
	 */
	private boolean sameMonth;
	/**
	 * 日
	 */
	private boolean sameDay;
	/**
	 * 时
	 */
	private boolean sameHour;
	/**
	 * 分
	 */
	private boolean sameMinute;
	/**
	 * 秒
	 */
	private boolean sameSecond;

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
