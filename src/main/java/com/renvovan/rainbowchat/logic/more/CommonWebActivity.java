/*
 * Single-page web viewer whose window title is the requested url and whose whole content is a
 * WebView.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 通用网页界面：显示Intent中"url"指定的网页。
 */
public class CommonWebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		setTitle(url);

		WebView webView = new WebView(this);
		// 页面内的链接仍在本界面中打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Without a "url" extra, the WebView stays blank.
		if(url != null)
			webView.loadUrl(url);
	}
}
