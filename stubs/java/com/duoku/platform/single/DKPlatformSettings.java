package com.duoku.platform.single;

/** Plain stand-in for the Baidu (duoku) game SDK's settings: only the SDK mode. */
public class DKPlatformSettings
{
	public enum SdkMode
	{
		SDK_PAY
	}
}
