package com.eva.epc.common.util;

/** Stand-in for com.eva.epc.common.util.CommonUtils (outside library, not served): string/number helpers. */
public class CommonUtils
{
	public static int getIntValue(String s)
	{
		return getIntValue(s, 0);
	}

	/** The number in s, or def when s is null or not a number. */
	public static int getIntValue(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static boolean isStringEmpty(String s)
	{
		return isStringEmpty(s, false);
	}

	public static boolean isStringEmpty(String s, boolean trim)
	{
		return s == null || (trim ? s.trim() : s).length() == 0;
	}
}
