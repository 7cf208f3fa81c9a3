package com.duoku.platform.single;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for the Baidu (duoku) sign-in/billing SDK: it never takes money. Every answer is a
 * JSON string on the main thread. Sign-in answers the uid in the system property "bd_uid" (none set:
 * cancelled); pay answers unpaid unless a test's own call to setPaidForTest(true) says otherwise.
 */
public class DKPlatform
{
	private static final DKPlatform instance = new DKPlatform();
	private static final AtomicInteger gameInitCount = new AtomicInteger();
	private static volatile boolean paidForTest = false;

	public static DKPlatform getInstance()
	{
		return instance;
	}

	/** How often bdgameInit was called. */
	public static int getGameInitCount()
	{
		return gameInitCount.get();
	}

	/** Tests only: makes invokePayCenterActivity answer paid (3010) instead of unpaid (3015). */
	public static void setPaidForTest(boolean paid)
	{
		paidForTest = paid;
	}

	/** Nothing to set up. */
	public void invokeBDInitApplication(Application application)
	{
	}

	public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callBack)
	{
		answer(callBack, "{\"function_code\":5001}");
	}

	/** Nothing to set up; no answer. */
	public void invokeBDInit(Activity activity, IDKSDKCallBack callBack)
	{
	}

	public void invokeBDLogin(Activity activity, IDKSDKCallBack callBack)
	{
		answerLogin(callBack);
	}

	public void invokeBDChangeAccount(Activity activity, IDKSDKCallBack callBack)
	{
		answerLogin(callBack);
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callBack)
	{
		gameInitCount.incrementAndGet();
		answer(callBack, "{\"function_code\":5001}");
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callBack)
	{
		answer(callBack, "{\"function_code\":0}");
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object unused1, Object unused2, IDKSDKCallBack callBack)
	{
		Log.i("DKPlatform", "pay request " + props + ": " + (paidForTest ? "paid (test)" : "unpaid, this stand-in takes no money"));
		answer(callBack, "{\"function_status_code\":" + (paidForTest ? 3010 : 3015) + "}");
	}

	private void answerLogin(IDKSDKCallBack callBack)
	{
		String uid = System.getProperty("bd_uid");
		if(uid != null && uid.length() > 0)
			answer(callBack, "{\"function_code\":7000,\"bd_uid\":\"" + uid.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		else
			answer(callBack, "{\"function_code\":7002}");
	}

	private void answer(final IDKSDKCallBack callBack, final String json)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callBack.onResponse(json);
			}
		});
	}
}
