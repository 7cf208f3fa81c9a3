/*
 * Bridges Lua script calls to the IMApp singleton's chat client, and reports chat events back to
 * Lua. Commands are posted to the Android UI thread through the stored Cocos2dxActivity. Results
 * arrive as Observer notifications, which are reposted to the GL thread and handed to Lua function
 * handles kept in static fields. setCocosActivity must run before any method that posts, because
 * those methods use _cocosActivity. Each setter releases the Lua handle it replaces, and 0 means
 * no handle is set.
 */
package org.cocos2dx.lib;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;

import java.util.Observable;
import java.util.Observer;

public class IMSDKHelper {
	/**
	 * Gives access to both the UI thread and the GL thread; it is set by setCocosActivity and
	 * shared by every method here.
	 */
	private static Cocos2dxActivity _cocosActivity;
	/**
	 * Lua function handles from Cocos2dxLuaJavaBridge. A value of 0 means none is registered,
	 * which is why callers check for 0 before releasing or calling.
	 */
	private static int onChatRequestSucceededcallback=0;
	private static int onLoginRequestFailedcallback=0;
	private static int onLoginRequestSucceededcallback=0;
	private static int onChatRequestFailedcallback=0;
	private static int onChatRequestStartedcallback=0;
	private static int onNewMessagecallback=0;


	public static void setCocosActivity(Cocos2dxActivity cocosActivity) {
		_cocosActivity = cocosActivity;
		IMApp.getInstance().setActivity(_cocosActivity);
	}

	public static void onDestroy() {
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().logout();
			}
		});
	}

	/**
	 * Unlike login, this runs on the caller's thread.
	 */
	public static void setUserInfo(String user_id, String chatnick) {
		IMApp.getInstance().setUserInfo(user_id, chatnick);
	}

	public static void login() {
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().doLogin();
			}
		});

	}

	public static void logout() {
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().logout();
			}
		});
	}

	public static void showChatView(final String otherUid) {
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().showChatView(otherUid);
			}
		});
	}

	public static void showAlarmsView() {
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().showAlarmsView();
			}
		});
	}

	public static void chatWithAgents(final String agentId){
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The observer fires for any chat result. It only calls Lua when the uid it is
				// handed equals the requested agentId and a success handle is set. For example,
				// after chatWithAgents("a1"), a notification carrying "a2" is ignored.
				IMApp.getInstance().chatWithAgents(agentId, new Observer() {
					@Override
					public void update(Observable observable, Object o) {
						// The notification payload must be a String uid.
						String uid = (String) o;
						if(uid.equals(agentId)) {
							if(onChatRequestSucceededcallback!=0) {
								_cocosActivity.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onChatRequestSucceededcallback, agentId);
									}
								});
							}
						}
					}
				});
			}
		});
	}

	public static boolean checkLoginState(String user_id) {
		return IMApp.getInstance().checkLoginState(user_id);
	}

	/**
	 * Returns true only when the client manager and alarms provider both exist and the unread
	 * count is above 0. It returns false whenever either of them is null.
	 */
	public static boolean hasNewMessage() {
		boolean result = false;
		IMClientManager imClientManager = IMApp.getInstance().getIMClientManager();
		if(imClientManager !=null) {
			AlarmsProvider alarmsProvider = imClientManager.getAlarmsProvider();
			if (alarmsProvider != null && alarmsProvider.getUnReadMsg() > 0) {
				result = true;
			}
		}
		return result;

	}

	public static void networkConfig(String root_url, String serverip, String port) {
		// On the UI thread like login(), so a login that Lua asks for next already sees the addresses.
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMApp.getInstance().setNetworkConfig(root_url, serverip, port);
			}
		});
	}

	/**
	 * Only stores the handle. The observer that reads it is created on each chatWithAgents call.
	 */
	public static void setOnChatRequestSucceeded(int callback) {
		if(onChatRequestSucceededcallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onChatRequestSucceededcallback);
		}
		onChatRequestSucceededcallback=callback;
	}

	public static  void setOnChatRequestFailed(int callback) {
		if(onChatRequestFailedcallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onChatRequestFailedcallback);
		}
		onChatRequestFailedcallback=callback;
		// Registers a fresh observer on each call. The observer reads the static field when the
		// notification is delivered, so it always uses the most recently set handle.
		IMApp.getInstance().setChatReqFailedObs(new Observer() {
			@Override
			public void update(Observable observable, final Object o) {
				_cocosActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The failure reason must be a String. The cast runs on the GL thread,
						// inside the posted task.
						String reason = (String) o;
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onChatRequestFailedcallback, reason);
					}
				});
			}
		});
	}


	public static  void setOnLoginRequestStarted(int loginRequestStartedCallback) {
	}

	public static  void setOnChatRequestStarted(int chatRequestStartedCallback) {
		if(onChatRequestStartedcallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onChatRequestStartedcallback);
		}
		onChatRequestStartedcallback=chatRequestStartedCallback;
	}

	public static  void setOnLoginRequestFailed(int loginRequestFailedCallback ) {
		if(onLoginRequestFailedcallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onLoginRequestFailedcallback);
		}
		onLoginRequestFailedcallback=loginRequestFailedCallback;

		IMApp.getInstance().setLoginFailedObs(new Observer() {
			@Override
			public void update(Observable observable, final Object o) {
				_cocosActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						String reason = (String) o;
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onLoginRequestFailedcallback, reason);
					}
				});
			}
		});
	}

	public static  void setOnLoginRequestSucceeded(int loginRequestSucceededCallback ) {
		if(onLoginRequestSucceededcallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onLoginRequestSucceededcallback);
		}
		onLoginRequestSucceededcallback=loginRequestSucceededCallback;

		// Any payload is dropped, and Lua is called with an empty string.
		IMApp.getInstance().setLoginSuccessObs(new Observer() {
			public void update(Observable observable, final Object o) {
				_cocosActivity.runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onLoginRequestSucceededcallback, "");
					}
				});
			}
		});
	}

	public static  void setOnNewMessage(int newMessageCallback ) {
		if(onNewMessagecallback!=0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(onNewMessagecallback);
		}
		onNewMessagecallback = newMessageCallback;
		IMApp.getInstance().setluaImObserver(new Observer() {
			@Override
			public void update(Observable observable, final Object o) {
				// Checked on the notifying thread before posting, so no task is queued while no
				// handle is set.
				if (onNewMessagecallback != 0) {
					_cocosActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a null payload into the text "null" instead of
							// throwing.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onNewMessagecallback, String.valueOf(o));
						}
					});
				}
			}
		});
	}
}
