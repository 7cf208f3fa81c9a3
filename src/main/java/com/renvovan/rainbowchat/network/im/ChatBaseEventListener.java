/*
 * Receives connection callbacks from the IM SDK and passes them on to up to three observers that
 * callers register through the setters. A successful login notifies the one-shot launch observer,
 * then starts a roster refresh and an offline-message query. A failed login goes to the failure
 * observer. A closed link tells the roster provider to take everyone offline. Login results and
 * link closure also notify the network-status observer with null arguments, so that observer must
 * re-read connection state itself.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;

import java.util.Observer;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

/**
 * 消息事件处理者.
 * <p>
 * 基础事件，监听成功连接到Server和断开事件的处理.
 * <br>
 *
 */
public class ChatBaseEventListener implements ChatBaseEvent
{
	private final static String TAG = ChatBaseEventListener.class.getSimpleName();
	/**
	 * Kept for the asynchronous roster refresh and offline-message query started after a
	 * successful login.
	 */
	private Context context = null;

	/**
	 * 登录成功时的通知observer.
	 * 此observer只被使用1次，使用完后即被清空.
	 */
	private Observer loginOkForLaunchObserver = null;
	/** 登录失败（服务器返回错误码）时的处理observer */
	private Observer connect301FailObserver = null;
	/** 网络状态变化通知处理observer */
	private Observer networkStatusObserver = null;

	public ChatBaseEventListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onLinkCloseMessage(int error)
	{
		Log.e(TAG, "服务器连接已断开，error："+error);
		
		// The network-status observer gets no payload, so it only learns that the link state
		// changed.
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, null);

		// 通知通讯录界面(刷新所有人为下线状态)
		IMApp.getInstance().getIMClientManager().getRosterProvider().offlineAll();
	}

	@Override
	public void onLoginMessage(int dwErrorCode)
	{
		// Zero is the only success code. Any other value goes unchanged to the failure observer as
		// its update argument; for example, code 5 arrives as Integer 5.
		if (dwErrorCode == 0)
		{
			Log.i(TAG, "连接IM服务器成功！"+"服务端响应码="+dwErrorCode);
			
			if(loginOkForLaunchObserver != null)
			{
				loginOkForLaunchObserver.update(null, dwErrorCode);
				// Cleared after one use, so a later reconnect does not run the launch flow again;
				// a new observer must be set before the next login for it to be notified.
				loginOkForLaunchObserver = null;
			}
			
			// Runs whether or not a launch observer was registered.
			afterLinkSucess();
		}
		else
		{
			if(connect301FailObserver != null)
				connect301FailObserver.update(null, dwErrorCode);
		}
		
		// Runs on success and on failure, after the outcome-specific observer.
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, null);
	}
	
	private void afterLinkSucess()
	{
		// 在连接成功后马上刷新好友列表
		IMApp.getInstance().getIMClientManager().getRosterProvider().refreshRosterAsync(context);
		
		// 查询离线消息
		new QueryOfflineChatMsgAsync(context).execute();
	}
	
	public Observer getLoginOkForLaunchObserver()
	{
		return loginOkForLaunchObserver;
	}

	public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver)
	{
		this.loginOkForLaunchObserver = loginOkForLaunchObserver;
	}

	public Observer getNetworkStatusObserver()
	{
		return networkStatusObserver;
	}

	public void setNetworkStatusObserver(Observer networkStatusObserver)
	{
		this.networkStatusObserver = networkStatusObserver;
	}

	public Observer getConnect301FailObserver() {
		return connect301FailObserver;
	}

	public void setConnect301FailObserver(Observer connect301FailObserver) {
		this.connect301FailObserver = connect301FailObserver;
	}
}
