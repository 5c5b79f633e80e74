/*
 * Formats the local date a given number of days from today as yyyy-MM-dd.
 */
package com.sydalor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 获取从今天起指定天数之后的日期
	 * 
	 * @param days
	 *            天数
	 * @return yyyy-MM-dd
	 */
	public static String getNextDay(String days) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over months and years: "3" on the 30th of a 31-day month
		// lands on the 2nd. A negative count goes back in time, and non-numeric text throws.
		calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime());
	}
}
