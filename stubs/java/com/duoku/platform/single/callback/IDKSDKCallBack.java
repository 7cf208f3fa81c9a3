package com.duoku.platform.single.callback;

/** Plain stand-in for the Baidu (duoku) game SDK's callback: every answer is a JSON string. */
public interface IDKSDKCallBack
{
	void onResponse(String callbackInfo);
}
