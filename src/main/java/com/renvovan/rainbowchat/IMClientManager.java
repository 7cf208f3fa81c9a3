/*
 * Sets up and tears down the MobileIMSDK client and holds shared chat state for the app.
 * Construction runs initMobileIMSDK. Each call copies the server host and port into the SDK's
 * static ConfigEntity. Only while the _init flag is false does it also build the three event
 * listeners, initialize ClientCoreSDK, register the listeners and create fresh roster, group,
 * message and alarm providers. releaseMobileIMSDK releases the SDK, clears the flag and detaches
 * the listeners, so a later initMobileIMSDK builds new objects. doLogoutIMServer sends the logout
 * on a background thread and then releases the SDK on the UI thread.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.RosterProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsMessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.ProhibitSpeechCheckerProvider;
import com.renvovan.rainbowchat.network.im.ChatBaseEventListener;
import com.renvovan.rainbowchat.network.im.ChatTransDataEventListener;
import com.renvovan.rainbowchat.network.im.MessageQoSListener;

import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.core.LocalDataProcess;

public class IMClientManager {
    private static String TAG = "IMClientManager";
    private Context context;
    /**
     * Guards the one-time setup in initMobileIMSDK; it is false after construction until setup
     * finishes, and false again after releaseMobileIMSDK.
     */
    private boolean _init;

    private ChatBaseEventListener baseEventListener = null;
    private ChatTransDataEventListener transDataListener = null;
    private MessageQoSListener messageQoSListener = null;



    /**
     * Never set by this class itself; it stays null until setLocalUserInfo runs and is not cleared
     * by releaseMobileIMSDK. doLogoutIMServer sends the logout only while it is non-null.
     */
    private RosterElementEntity localUserInfo = null;
    private MessagesProvider messagesProvider = null;
    /**
     * Typed as MessagesProvider but assigned a GroupsMessagesProvider, so callers of
     * getGroupsMessagesProvider see only the base type.
     */
    private MessagesProvider groupsMessagesProvider = null;
    private AlarmsProvider alarmsProvider = null;
    private RosterProvider rosterProvider = null;
    private GroupsProvider groupsProvider = null;


    /**
     * These hold whatever IDs callers set; they are null until then and are not reset by
     * releaseMobileIMSDK.
     */
    private String currentFrontChattingUserUID = null;
    private String currentFrontTempChattingUserUID = null;
    private String currentFrontGroupChattingGroupID = null;

    public IMClientManager(Context context)
    {
        this.context = context;
        this.init();
    }

    private void init()
    {
        this.initMobileIMSDK();
    }

    public void initMobileIMSDK()
    {
        if (IMApp.IM_SERVER_IP.startsWith("https://")) {
            ConfigEntity.serverIP = IMApp.IM_SERVER_IP.substring("https://".length());
        } else if (IMApp.IM_SERVER_IP.startsWith("http://"))
            ConfigEntity.serverIP = IMApp.IM_SERVER_IP.substring("http://".length());
        else {
            ConfigEntity.serverIP = IMApp.IM_SERVER_IP;
        }

        // Assigned outside the _init check, so a repeated call still updates host and port when
        // the SDK is already set up.
        ConfigEntity.serverUDPPort = IMApp.IM_SERVER_PORT;

        // Setup runs only on the first call, or on the first call after releaseMobileIMSDK.
        // Otherwise the existing listeners and providers are kept.
        if(!this._init) {

            baseEventListener = new ChatBaseEventListener(context);
            transDataListener = new ChatTransDataEventListener(context);
            messageQoSListener = new MessageQoSListener(context);

            ClientCoreSDK.getInstance().init(context);
            ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
            ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);

            rosterProvider = new RosterProvider();
            groupsProvider = new GroupsProvider();
            messagesProvider = new MessagesProvider();
            groupsMessagesProvider = new GroupsMessagesProvider();
            alarmsProvider = new AlarmsProvider(context);

            //** 初始化 IMClientManager成功 */
            this._init = true;// 标识已经正常init完成啦
        }
    }

    public void releaseMobileIMSDK()
    {

        // The SDK is released first, then the flag is cleared so the next initMobileIMSDK rebuilds
        // everything, then the listeners are detached. The provider fields keep their old objects
        // until that rebuild.
        ClientCoreSDK.getInstance().release();
        resetInitFlag();

        ClientCoreSDK.getInstance().setChatBaseEvent(null);
        ClientCoreSDK.getInstance().setChatTransDataEvent(null);
        ClientCoreSDK.getInstance().setMessageQoSEvent(null);

        // Also empties the shared ProhibitSpeechCheckerProvider singleton as part of teardown.
        ProhibitSpeechCheckerProvider.getInstance().clear();

    }

    private void resetInitFlag()
    {
        this._init = false;
    }



    public ChatTransDataEventListener getTransDataListener()
    {
        return this.transDataListener;
    }


    public ChatBaseEventListener getBaseEventListener()
    {
        return this.baseEventListener;
    }


    public MessageQoSListener getMessageQoSListener()
    {
        return this.messageQoSListener;
    }

    public String getCurrentFrontChattingUserUID() {
        return currentFrontChattingUserUID;
    }

    public void setCurrentFrontChattingUserUID(String currentFrontChattingUserUID) {
        this.currentFrontChattingUserUID = currentFrontChattingUserUID;
    }

    public String getCurrentFrontTempChattingUserUID() {
        return currentFrontTempChattingUserUID;
    }

    public void setCurrentFrontTempChattingUserUID(String currentFrontTempChattingUserUID) {
        this.currentFrontTempChattingUserUID = currentFrontTempChattingUserUID;
    }
    public String getCurrentFrontGroupChattingGroupID() {
        return currentFrontGroupChattingGroupID;
    }

    public void setCurrentFrontGroupChattingGroupID(String currentFrontGroupChattingGroupID) {
        this.currentFrontGroupChattingGroupID = currentFrontGroupChattingGroupID;
    }

    public RosterElementEntity getLocalUserInfo() {
        return localUserInfo;
    }

    public void setLocalUserInfo(RosterElementEntity localUserInfo) {
        this.localUserInfo = localUserInfo;
    }

    public RosterProvider getRosterProvider(){
        return rosterProvider;
    }

    public GroupsProvider getGroupsProvider(){
        return groupsProvider;
    }

    public AlarmsProvider getAlarmsProvider() {
        return alarmsProvider;
    }

    public MessagesProvider getMessagesProvider() {
        return messagesProvider;
    }

    public MessagesProvider getGroupsMessagesProvider(){
        return groupsMessagesProvider;
    }



    /** * * *
     * 异步调用的方式注销/登出IM服务器(执行本方法前，请务必确保当前已经与IM服务器建立了连接哦，否则本方法将没有任何意义).
     * * * *
     *
     * @param context android上下文对象
     * @param observer 异步任务的监听对象，不为null则自动在注销/登出请求发出后回调：update(Observable observable, Object data)方法，否则不回调
     */
    public static void doLogoutIMServer(final Context context, Observer observer)
    {
        // The observer reaches the task as its first execute parameter. With a null observer the
        // array holds one null element, so no callback follows.
        AsyncTask<Object, Integer, Integer> logoutTask = new AsyncTask<Object, Integer, Integer>(){

            private Observer obsForSucess = null;

            @Override
            protected Integer doInBackground(Object... params) {
                // Stays -1 when nothing is sent, either because there is no manager or local user,
                // or because sendLoginout threw. Otherwise it holds the SDK's return code, which
                // onPostExecute treats as success only when it is 0.
                int code = -1;
                try {
                    if(params != null)
                        obsForSucess = (Observer)params[0];

                    if(IMApp.getInstance().getIMClientManager() != null
                            && IMApp.getInstance().getIMClientManager().getLocalUserInfo() != null)
                        code = LocalDataProcess.getInstance(context).sendLoginout();
                } catch (Exception e) {
                    Log.e(TAG, "错误发生于doLogout:sendLoginout时：" +e.getMessage(), e);
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                // The result is logged only while a local user is set, so a -1 from a missing user
                // is not reported as a failure.
                if(IMApp.getInstance().getIMClientManager() != null
                        && IMApp.getInstance().getIMClientManager().getLocalUserInfo() != null)
                {
                    if(code == 0)
                    {
                        Log.d(TAG, "注销登陆请求已成功发出！");
                    }
                    else
                    {
                        Log.w(TAG, "注销登陆请求发送失败。错误码是："+ code +"");
                    }
                }

                // Runs whatever the code, so the SDK is released even when the logout was skipped
                // or failed. Errors here are logged and do not stop the observer callback.
                try
                {
                    if(IMApp.getInstance().getIMClientManager() != null)
                      IMApp.getInstance().getIMClientManager().releaseMobileIMSDK();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "错误发生于logoutMobileIMSDK:onPostExecute:releaseMobileIMSDK()时：" +e.getMessage(), e);
                }

                // Called with two nulls after the release; the observer gets no result code.
                if(obsForSucess != null)
                    obsForSucess.update(null, null);
            }
        };
        logoutTask.execute(observer);
    }


}
