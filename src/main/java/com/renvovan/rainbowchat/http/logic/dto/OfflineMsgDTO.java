/*
 * Holds one offline message from the server and offers static helpers that reformat server time
 * strings and turn millisecond stamps into short list labels.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 服务端返回的一条离线消息（REST action "offline_msgs" 的数组元素），以及消息时间的格式化工具.
 */
public class OfflineMsgDTO
{
	/** 服务端时间字符串的格式 */
	private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private String friend_user_uid = null;
	private int typeu = 0;
	private String fingerprint = null;
	/** 仍是密文 */
	private String msg_content = null;
	/** 毫秒 */
	private long history_time = 0;

	public String getFriend_user_uid()
	{
		return friend_user_uid;
	}

	public int getTypeu()
	{
		return typeu;
	}

	public String getFingerprint()
	{
		return fingerprint;
	}

	public String getMsg_content()
	{
		return msg_content;
	}

	/**
	 * 把服务端的时间字符串（"yyyy-MM-dd HH:mm:ss"）按本机默认时区的给定格式输出
	 * （服务端给出的是与本机相同时区的时间）.
	 *
	 * @return 解析失败时原样返回
	 */
	public static String convertTimstampToDefaultTimeZone(String timestamp, String pattern)
	{
		if(timestamp == null)
			return null;
		try
		{
			// Parsing and formatting both use the device's default time zone, so the clock time is
			// only reformatted, never shifted. Null input gives null, and any parse failure
			// returns the input as is.
			Date d = new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.US).parse(timestamp);
			return new SimpleDateFormat(pattern, Locale.US).format(d);
		}
		catch (Exception e)
		{
			return timestamp;
		}
	}

	/**
	 * 毫秒时间戳 → Date.
	 */
	public static Date getDateTime(long timestamp)
	{
		return new Date(timestamp);
	}

	/**
	 * 今天的显示 "HH:mm"，昨天的显示 "昨天 HH:mm"，更早的显示 "MM-dd HH:mm".
	 */
	public static String getTimeStringAutoShort(Date date)
	{
		if(date == null)
			return "";

		// Midnight today is built by zeroing the time fields, and one day back from it is midnight
		// yesterday; Calendar handles month and year boundaries.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		today.add(Calendar.DAY_OF_MONTH, -1);
		long startOfYesterday = today.getTimeInMillis();

		long t = date.getTime();
		String hm = new SimpleDateFormat("HH:mm", Locale.US).format(date);
		// Anything at or after midnight today, future times included, shows only HH:mm; a message
		// at 23:59 the day before falls between the two bounds and shows as 昨天 23:59.
		if(t >= startOfToday)
			return hm;
		if(t >= startOfYesterday)
			return "昨天 " + hm;
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
	}
}
