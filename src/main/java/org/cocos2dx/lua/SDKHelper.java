/*
 * Connects Lua's login, recharge, account switch and exit calls to the DKPlatform SDK. init starts
 * SDK setup. When setup reports 5001, the SDK's BD init runs with the shared login listener, and a
 * login is started if Lua already asked for one. login() starts the login at once if setup is
 * done; otherwise it sets isToLogin so the setup callback can start it. Both paths read and write
 * isInit and isToLogin under the class lock. SDK responses are parsed as JSON, and results reach
 * Lua handles on the GL thread. init must run first, since every static method uses mActivity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Process;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.shunwo.MainManager;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {

    /**
     * Created lazily on the first getInstance call.
     */
    private static SDKHelper _instance;
    private static AppActivity mActivity;
    /**
     * Set to false while a Lua login is pending, and back to true when loginCallback reports a
     * result.
     */
    public static boolean isLogincallback = true;
    /**
     * Lets showFloatingWindows act only once.
     */
    public static boolean isGameInit = false;
    public static boolean isInit;
    //是否去登录
    public static boolean isToLogin;

    /**
     * Lua handles, overwritten on each login or recharge call.
     */
    public static int loginCallback;
    public static int rechargeCallback;
	//保存点击登录接口回调
	public static IDKSDKCallBack loginlistener;

	private SDKHelper(){}
    
    public static SDKHelper getInstance() {
        if (_instance == null) {
            _instance = new SDKHelper();
        }
        return _instance;
    }

    public void init(Activity activity) {
        // The activity must be an AppActivity, or this cast throws.
        mActivity = (AppActivity)activity;

        //登录回调
        loginlistener = new IDKSDKCallBack() {
            public void onResponse(String callbackInfo) {
                // 注意，以下代码都需要放到UI线程中执行方可执行成功
                // 解析callbackInfo，具体格式请参考开发者文档
                try {
                    JSONObject jsonObj = new JSONObject(callbackInfo);
                    int statusCode = jsonObj.getInt("function_code");
                    String callbackString = "";
                    // Codes 7000 and 7007 both produce JSON with an empty nickName and the bd_uid
                    // as unionID.
                    if (statusCode == 7000) {
                        String bdUid = jsonObj.getString("bd_uid");
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("nickName", "");
                        data.put("unionID", bdUid);
                        callbackString = MainManager.makeMapParamsJsonStr(data);

                    } else if (statusCode == 7001) {
                        //登录失败
						if(!isToLogin){
							callbackString = "{\"erroMsg\":\"用户登录失败\"}";
						}
                    } else if (statusCode == 7007) {
                        String bdUid = jsonObj.getString("bd_uid");
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("nickName", "");
                        data.put("unionID", bdUid);
                        callbackString = MainManager.makeMapParamsJsonStr(data);

                    } else if (statusCode == 7002) {
                        // 取消登录
						if(!isToLogin){
							callbackString = "{\"erroMsg\":\"取消登录\"}";
						}
                    } else {
						if(!isToLogin){
							callbackString = "{\"erroMsg\":\"用户登录失败\"}";
						}
                    }
                    // Runs for every code that parses, so Lua hears back once per response.
                    loginCallback(callbackString);
                } catch (Exception e) {

                }
            }
        };
        //初始化回调
        IDKSDKCallBack listener = new IDKSDKCallBack() {
            @Override
            public void onResponse(String callbackInfo) {
                // 注意，以下代码都需要放到UI线程中执行方可执行成功
                // 解析callbackInfo，具体格式请参考开发者文档
                try {
                    // 解析callbackInfo
                    JSONObject jsonObj = new JSONObject(callbackInfo);
                    int statusCode = jsonObj.getInt("function_code");

                    if (statusCode == 5001)
                    { // 初始化成功
                        // Under the same lock as login(), so exactly one of the two starts a
                        // login that Lua asked for.
                        synchronized (SDKHelper.class) {
                            isInit = true;
                            // Passes the same loginlistener, so any response from this call
                            // reaches Lua through loginCallback.
                            DKPlatform.getInstance().invokeBDInit(mActivity, loginlistener);
							if(isToLogin){
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Cleared on the UI thread just before the login starts,
										// so failures reported by this login carry error text.
										isToLogin = false;
										DKPlatform.getInstance().invokeBDLogin(mActivity, loginlistener);
									}
								});

							}
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Returns straight away; the listener above runs later, once setup completes.
        DKPlatform.getInstance().init(mActivity, true, DKPlatformSettings.SdkMode.SDK_PAY, listener);
    }

    /**
     * Only the first call has any effect. The bdgameInit response is ignored.
     */
    public static void showFloatingWindows() {
        // 显示“D”浮点框
        if(isGameInit) return;
        isGameInit = true;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // 进入游戏初始化支付
                DKPlatform.getInstance().bdgameInit(mActivity, new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String callbackInfo)
                    {
                        //调用支付请在游戏初始化成功后方可调用。
                    }
                });
            }
        });
    }

    /**
     * Example: if login is called before 5001 arrives, isInit is still false, so nothing is posted
     * here. isToLogin stays true, and the setup callback starts the login instead.
     */
    public static void login(int callback) {
        isLogincallback = false;
        loginCallback = callback;
        synchronized (SDKHelper.class) {
            isToLogin = true;
            if (isInit){
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isToLogin = false;
                        DKPlatform.getInstance().invokeBDLogin(mActivity, loginlistener);
                    }
                });
            }
        }
    }

    /**
     * The result comes through loginlistener, so it reaches the handle stored by the most recent
     * login call.
     */
    public static void changeAccount(int callback) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                isToLogin = false;
                DKPlatform.getInstance().invokeBDChangeAccount(mActivity, loginlistener);
            }
        });
    }
    /**
     * Public so both login responses and other callers can report to Lua. The JSON string is sent
     * unchanged on the GL thread.
     */
    public static void loginCallback(final String jsonStr) {
        isLogincallback = true;
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, jsonStr);
            }
        });
    }

    /**
     * Reads goodsId, amount, productName and order as strings. If any of them is missing, a
     * JSONException is printed and no payment screen opens.
     */
    public static void recharge(final String infoJson, int callback) {
        rechargeCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(infoJson);
                    GamePropsInfo mGpsInfo = new GamePropsInfo(
                            jsonObject.getString("goodsId"), // 道具Id。
                            jsonObject.getString("amount"), // 道具价格
                            jsonObject.getString("productName"), // 道具名字。
                            jsonObject.getString("order"));
                    mGpsInfo.setThirdPay("qpfangshua");
                    DKPlatform.getInstance().invokePayCenterActivity(mActivity, mGpsInfo, null, null, mRechargeCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only status 3010 calls Lua, and it passes an empty string. Any other status produces no
     * callback.
     */
    static IDKSDKCallBack mRechargeCallback = new IDKSDKCallBack() {
        public void onResponse(String arg0) {
            try {
                JSONObject jsonObject = new JSONObject(arg0);
                int statusCode = jsonObject.getInt("function_status_code");
                if (statusCode == 3010) {
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rechargeCallback, "");
                        }
                    });
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Any response from bdgameExit finishes the activity and ends the process; no Lua handle is
     * called.
     */
    public static void exit(int exitCallback) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                DKPlatform.getInstance().bdgameExit(mActivity, new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String callbackInfo) {
                        mActivity.finish();
                        Process.killProcess(Process.myPid());
                    }
                });
            }
        });
    }
    /**
     * Returns a fixed literal that never changes at run time.
     */
    public static String getSDKType() {
        return "baidu";
    }
}
