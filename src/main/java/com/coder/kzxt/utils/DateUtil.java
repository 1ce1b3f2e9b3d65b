/*
 * Converts server seconds to milliseconds for Date and formats the result in the device's default
 * time zone.
 */
package com.coder.kzxt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 服务器的时间（秒）转为 yyyy-MM-dd HH:mm
	 */
	public static String getDateSecond(long second) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(second * 1000));
	}
}
