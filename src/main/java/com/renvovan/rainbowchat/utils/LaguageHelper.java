/*
 * Decides whether the default locale is Simplified Chinese: the language must be zh; an explicit
 * Hans or Hant script decides; otherwise country CN, SG or none counts, so zh-TW gives false.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

/**
 * 系统语言判断.
 */
public class LaguageHelper
{
	/**
	 * @return 当前系统语言是否为简体中文
	 */
	public static boolean isChinese_SimplifiedChinese()
	{
		Locale locale = Locale.getDefault();
		if(!"zh".equals(locale.getLanguage()))
			return false;
		if("Hans".equals(locale.getScript()))
			return true;
		if("Hant".equals(locale.getScript()))
			return false;
		String country = locale.getCountry();
		return "CN".equals(country) || "SG".equals(country) || country.length() == 0;
	}
}
