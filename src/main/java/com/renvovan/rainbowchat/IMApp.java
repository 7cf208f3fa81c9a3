/*
 * Holds the chat module's one shared state: server addresses from setNetworkConfig, the current
 * user from setUserInfo, the IMClientManager and the observers Lua registers. doLogin creates or
 * re-initialises the IM SDK, sends the login and reports through loginSuccessObs or
 * loginFailedObs. On success it starts and binds GeniusService and loads the group list in the
 * background. logout stops the service and asks the server to log out, and a doLogin that arrives
 * before that finishes is held and replayed from the logout callback. The show and chat methods
 * need a prior login, because they read alarms and the local user from imClientManager.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.im.ChatBaseEventListener;
import com.renvovan.rainbowchat.service.GeniusService;
import com.renvovan.rainbowchat.utils.IntentFactory;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalDataProcess;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天模块的全局入口（单例）：网络配置、当前用户、IM登录/注销、打开聊天界面，以及给Lua的回调observer。
 * 由com.shunwo.xg.App.onCreate()调用initApp(Application)完成初始化。
 */
public class IMApp
{
	private final static String TAG = IMApp.class.getSimpleName();

	/** IM服务器地址（可带http://或https://前缀，IMClientManager会去掉） */
	public static String IM_SERVER_IP = "";
	/** IM服务器UDP端口 */
	public static int IM_SERVER_PORT;
	/** HTTP服务根地址（不带结尾的"/"） */
	public static String HTTP_SERVER_ROOT_URL = "";
	/** 文件下载控制器地址 */
	public static String BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT;
	/** 常见问题页面（中文/英文） */
	public static String RBCHAT_QNA_CN_URL;
	public static String RBCHAT_QNA_EN_URL;

	/**
	 * Created lazily by getInstance; the constructor is private, so this is the only instance.
	 */
	private static IMApp instance = null;

	/** 从横屏游戏切到聊天界面时的“旋转屏幕”提示动画只播放一次 */
	public boolean isScreenRotate = true;
	/** 临时聊天界面输入框的草稿（key为聊天对象uid） */
	public Map<String, String> tempChatMap = new HashMap<String, String>();

	/**
	 * Set by initApp, or taken from the activity in setActivity while still null; used as the
	 * context for the SDK, the service and the tables.
	 */
	private Application application = null;
	/**
	 * When not null, getContext prefers it over application, so screens open in the current task.
	 */
	private Cocos2dxActivity activity = null;
	/**
	 * Null until the first doLogin; logout keeps it, so a later doLogin re-initialises the SDK on
	 * the same manager.
	 */
	private IMClientManager imClientManager = null;

	private String userId = null;
	private String userNick = null;

	/**
	 * Each of these four observers is optional; every notify path checks for null before calling
	 * update.
	 */
	private Observer loginSuccessObs = null;
	private Observer loginFailedObs = null;
	private Observer chatReqFailedObs = null;
	private Observer luaImObserver = null;

	/** 注销（异步：发出注销请求后才release IM SDK）进行中；此间的登录请求等注销完成后再执行 */
	private boolean logoutPending = false;
	/**
	 * Set when doLogin is called while logoutPending is true; the logout callback clears it and
	 * runs doLogin.
	 */
	private boolean loginAfterLogout = false;

	/**
	 * True only after bindService reported success; logout unbinds only then, since unbinding a
	 * connection that was never registered throws IllegalArgumentException.
	 */
	private boolean serviceBound = false;
	/**
	 * The binding only keeps GeniusService tied to the login; both callbacks just log.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG, "GeniusService已绑定");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "GeniusService已断开");
		}
	};

	public static IMApp getInstance()
	{
		if(instance == null)
			instance = new IMApp();
		return instance;
	}

	private IMApp()
	{
	}

	public void initApp(Application application)
	{
		this.application = application;
	}

	public Application getApplication()
	{
		return application;
	}

	public void setActivity(Cocos2dxActivity activity)
	{
		this.activity = activity;
		// Lets setActivity stand in for initApp: if initApp was never called, the application is
		// taken from the first non-null activity.
		if(application == null && activity != null)
			application = activity.getApplication();
	}

	public IMClientManager getIMClientManager()
	{
		return imClientManager;
	}

	/**
	 * 设置服务器地址（由Lua调用）。
	 *
	 * @param root_url HTTP服务根地址，如 http://host:port
	 * @param serverip IM服务器地址
	 * @param port IM服务器UDP端口
	 */
	public void setNetworkConfig(String root_url, String serverip, String port)
	{
		// Trailing slashes are stripped so each derived URL below gets exactly one slash; a root
		// ending in "//" loses both.
		String root = root_url == null ? "" : root_url.trim();
		while(root.endsWith("/"))
			root = root.substring(0, root.length() - 1);

		IM_SERVER_IP = serverip == null ? "" : serverip.trim();
		// A null or non-numeric port throws here, after IM_SERVER_IP has already been replaced but
		// before any HTTP URL changes.
		IM_SERVER_PORT = Integer.parseInt(port.trim());
		HTTP_SERVER_ROOT_URL = root;
		BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT = root + "/BinaryDownloader";
		RBCHAT_QNA_CN_URL = root + "/qna_cn.html";
		RBCHAT_QNA_EN_URL = root + "/qna_en.html";
		Log.i(TAG, "网络配置：http=" + HTTP_SERVER_ROOT_URL + ", im=" + IM_SERVER_IP + ":" + IM_SERVER_PORT);
	}

	public void setUserInfo(String uid, String nick)
	{
		this.userId = uid;
		this.userNick = nick;
	}

	/**
	 * 登录IM服务器。结果异步通过loginSuccessObs / loginFailedObs通知（失败时参数为原因文本）。
	 */
	public void doLogin()
	{
		// A logout is still waiting for the server's reply, so the request is remembered and the
		// logout callback calls doLogin again.
		if(logoutPending)
		{
			loginAfterLogout = true;
			return;
		}
		if(userId == null || userId.length() == 0)
		{
			notifyLoginFailed("登录失败：未设置用户信息");
			return;
		}

		// 第一次登录时创建；以后的登录（注销时已release）重新初始化IM SDK
		if(imClientManager == null)
			imClientManager = new IMClientManager(application);
		else
			imClientManager.initMobileIMSDK();

		// The local user carries only uid and nick; the SDK login below sends the uid with an
		// empty second argument.
		RosterElementEntity localUser = new RosterElementEntity();
		localUser.setUser_uid(userId);
		localUser.setNickname(userNick);
		imClientManager.setLocalUserInfo(localUser);

		final ChatBaseEventListener baseEventListener = imClientManager.getBaseEventListener();
		// Both observers are installed before sendLogin so they are in place when the reply
		// arrives.
		baseEventListener.setLoginOkForLaunchObserver(new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 登录已成功：此后的重连失败不再当作“登录失败”通知Lua
				baseEventListener.setConnect301FailObserver(null);
				if(loginSuccessObs != null)
					loginSuccessObs.update(null, null);

				// Service binding and group loading happen only after the server has accepted the
				// login.
				startAndBindService();
				loadGroupsAsync();
			}
		});
		// Reports the SDK's connect failure code to Lua as a login failure, until the success
		// observer above removes it.
		baseEventListener.setConnect301FailObserver(new Observer()
		{
			@Override
			public void update(Observable observable, Object code)
			{
				notifyLoginFailed("登录IM服务器失败，错误码：" + code);
			}
		});

		int code = LocalDataProcess.getInstance(application).sendLogin(userId, "");
		// A non-zero code means the login was not sent and no reply will come, so both observers
		// are cleared for this attempt.
		if(code != 0)
		{
			baseEventListener.setLoginOkForLaunchObserver(null);
			baseEventListener.setConnect301FailObserver(null);
			notifyLoginFailed("登录请求发送失败，错误码：" + code);
		}
	}

	private void notifyLoginFailed(String reason)
	{
		Log.w(TAG, reason);
		if(loginFailedObs != null)
			loginFailedObs.update(null, reason);
	}

	private void startAndBindService()
	{
		Intent intent = new Intent(application, GeniusService.class);
		application.startService(intent);
		// startService keeps the service running on its own, while BIND_AUTO_CREATE also ties it
		// to this binding; the result records whether unbindService is needed later.
		serviceBound = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void loadGroupsAsync()
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				try
				{
					// Runs on the AsyncTask worker thread, and any exception is only logged, so a
					// failed load leaves the login unaffected.
					imClientManager.getGroupsProvider().getGroupsListData(application, true);
				}
				catch (Exception e)
				{
					Log.w(TAG, "加载群组列表失败：" + e.getMessage(), e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 是否已以该uid登录且与IM服务器保持连接。
	 */
	public boolean checkLoginState(String uid)
	{
		if(imClientManager == null || imClientManager.getLocalUserInfo() == null)
			return false;
		// True only when the SDK's local user has exactly this uid and the connection is still up;
		// a null uid gives false.
		return uid != null && uid.equals(imClientManager.getLocalUserInfo().getUser_uid())
				&& ClientCoreSDK.getInstance().isConnectedToServer();
	}

	public void logout()
	{
		// Nothing to do before the first login, since no manager, service or session exists yet.
		if(imClientManager == null)
			return;

		if(serviceBound)
		{
			application.unbindService(serviceConnection);
			application.stopService(new Intent(application, GeniusService.class));
			serviceBound = false;
		}
		// Set before the request, so a doLogin during the round trip is deferred instead of
		// re-initialising the SDK mid-logout.
		logoutPending = true;
		IMClientManager.doLogoutIMServer(application, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				logoutPending = false;
				if(loginAfterLogout)
				{
					loginAfterLogout = false;
					doLogin();
				}
			}
		});
	}

	/**
	 * 打开与指定用户的聊天界面（昵称取消息列表中该会话的标题，没有则同{@link IntentFactory#createChatIntent(Context, String)}取好友列表中的昵称）。
	 */
	public void showChatView(String uid)
	{
		if(imClientManager == null)
		{
			Log.w(TAG, "showChatView：尚未登录");
			return;
		}
		// A non-empty title from the alarm list wins and opens the temporary chat screen with that
		// nick; otherwise createChatIntent is used.
		String nick = findAlarmTitle(uid);
		startActivity(nick != null ? IntentFactory.createTempChatIntent(getContext(), uid, nick) : IntentFactory.createChatIntent(getContext(), uid));
	}

	private String findAlarmTitle(String uid)
	{
		AlarmsProvider alarmsProvider = imClientManager.getAlarmsProvider();
		alarmsProvider.loadDatasOnce();
		// uid must be non-null because uid.equals is called on each row; rows of other types leave
		// rowUid null and never match.
		for(AlarmsProvider.AlarmMessageDto dto : alarmsProvider.getAlarmsData().getDataList())
		{
			String rowUid = null;
			if(dto.getMessageType() == AlarmsProvider.TYPE_TEMP_CHAT)
			{
				MsgBody4Guest body = dto.getExtraObj_for_tempChatMessage();
				rowUid = body != null ? body.getF() : null;
			}
			else if(dto.getMessageType() == AlarmsProvider.TYPE_FRIEND_CHAT)
			{
				RosterElementEntity ree = dto.getExtraObj_for_reviceMessage();
				rowUid = ree != null ? ree.getUser_uid() : null;
			}
			// The first matching row with a non-empty title is returned; a row with an empty title
			// does not stop the search.
			if(uid.equals(rowUid) && dto.getTitle() != null && dto.getTitle().length() > 0)
				return dto.getTitle();
		}
		return null;
	}

	/**
	 * 打开消息列表（PortalActivity，其唯一的tab为AlarmsActivity）。
	 */
	public void showAlarmsView()
	{
		if(imClientManager == null)
		{
			Log.w(TAG, "showAlarmsView：尚未登录");
			return;
		}
		startActivity(new Intent(getContext(), PortalActivity.class));
	}

	/**
	 * 与代理（充值商）聊天：先向服务器查询代理信息，代理存在则打开临时聊天界面并回调observer(agentId)，
	 * 否则通过chatReqFailedObs通知原因。
	 */
	public void chatWithAgents(final String agentId, final Observer observer)
	{
		// Without a local user there is no session to chat from, so this fails at once through
		// chatReqFailedObs.
		if(imClientManager == null || imClientManager.getLocalUserInfo() == null)
		{
			notifyChatFailed("聊天请求失败：尚未登录");
			return;
		}

		new AsyncTask<Object, Object, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				// Runs off the main thread; onPostExecute then runs on the main thread, where
				// starting an activity is allowed.
				return HttpRestHelper.submitProxyStateInfoRequest(agentId);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				if(dfs == null || !dfs.isSuccess())
				{
					notifyChatFailed("聊天请求失败：代理" + agentId + "不存在或服务器无响应");
					return;
				}

				String nick = null;
				try
				{
					// The return value is cast to a JSON string. A missing key, bad JSON or a
					// failed cast leaves nick null or empty; for example {"agentNickName":""}
					// makes agentId the nick.
					nick = new JSONObject((String) dfs.getReturnValue()).optString("agentNickName", null);
				}
				catch (Exception e)
				{
					Log.w(TAG, "代理信息解析失败：" + e.getMessage());
				}
				if(nick == null || nick.length() == 0)
					nick = agentId;

				startActivity(IntentFactory.createTempChatIntent(getContext(), agentId, nick));
				if(observer != null)
					observer.update(null, agentId);
			}
		}.execute();
	}

	private void notifyChatFailed(String reason)
	{
		Log.w(TAG, reason);
		if(chatReqFailedObs != null)
			chatReqFailedObs.update(null, reason);
	}

	private Context getContext()
	{
		// The activity is used when it is set, otherwise the Application context.
		return activity != null ? activity : application;
	}

	private void startActivity(Intent intent)
	{
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context such as the Application.
		if(!(getContext() instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public void setLoginSuccessObs(Observer loginSuccessObs)
	{
		this.loginSuccessObs = loginSuccessObs;
	}

	public void setLoginFailedObs(Observer loginFailedObs)
	{
		this.loginFailedObs = loginFailedObs;
	}

	public void setChatReqFailedObs(Observer chatReqFailedObs)
	{
		this.chatReqFailedObs = chatReqFailedObs;
	}

	public void setluaImObserver(Observer luaImObserver)
	{
		this.luaImObserver = luaImObserver;
	}

	/**
	 * 把未读消息总数交给Lua的observer。
	 */
	public void callluaImObserver(int unreadTotal)
	{
		// The count is passed boxed as an Integer; without a registered observer nothing happens.
		if(luaImObserver != null)
			luaImObserver.update(null, unreadTotal);
	}
}
