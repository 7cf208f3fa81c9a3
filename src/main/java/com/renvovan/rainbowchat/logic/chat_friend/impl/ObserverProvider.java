/*
 * Turns observable chat events into screen changes, with one Observer per event kind, each
 * unpacking its payload by cast in update. The voice-invite and video-request observers keep the
 * Activity given at construction. They use it as the Context for IntentFactory and to start the
 * next screen, and the video one first looks the caller up in the roster held by RosterProvider.
 * The friend-status observer keeps no state and routes a three-string payload to one of two empty
 * hooks meant for subclasses.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.Observable;
import java.util.Observer;

public class ObserverProvider {
    //**************************************************************************************
    // 1、观察者：收到实时语音的邀请
    //**************************************************************************************
    public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer
    {
        /**
         * Null unless the constructor set it; update checks it and drops the notification when it
         * is null.
         */
        private Activity activity = null;

        public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity activity)
        {
            this.activity = activity;
        }

        /**
         * The payload is cast to String as the inviter's uid. A chat intent is built for that uid
         * with the flag true and the current time in milliseconds, then started from the held
         * activity.
         */
        @Override
        public void update(Observable o, Object A_UID)
        {
            // 执行真正的跳转
            if(activity != null)
            {
                Intent intent = IntentFactory.createChatIntent(activity,
                        (String) A_UID, true, System.currentTimeMillis());
                activity.startActivity(intent);
            }
        }
    }

    //**************************************************************************************
    // 3、观察者：收到视频聊天请求
    //**************************************************************************************
    public static class ViodeoChatRequestObserver implements Observer
    {
        private static final String TAG = "ObserverProvider$ViodeoChatRequestObserver";

        private Activity activity = null;

        public ViodeoChatRequestObserver(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public void update(Observable o, Object A_UID)
        {
            String uid = (String) A_UID;
            RosterElementEntity rEntity = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
            System.out.println(">>>>Integer.parseInt(A_UID)=" + Integer.parseInt(uid));

            // getFriendInfoByUid returns null for a uid not in the local roster; such a sender is
            // taken as offline.
            boolean isFirendOnline = rEntity != null && rEntity.isOnline();

            // Requests from strangers and from friends that the roster marks offline are only
            // logged, and no screen is shown.
            if(isFirendOnline)
            {
                Log.i(TAG, "！接收到的视频请求用户的UID是："+uid + ",user_id=" + rEntity.getUser_uid());
                // 进入视频来电界面
                Intent intent = IntentFactory.createVideoCallComeIntent(activity, rEntity.getUser_uid());
                activity.startActivity(intent);
            }
            else
            {
                Log.w(TAG, "！！！！！！！！！接收到的视频请求用户的UID是："+uid + "，但他现在不在线，视频聊天取消！");
            }
        }
    }

    //**************************************************************************************
    // 4、观察者：收到礼物消息
    //**************************************************************************************
    public static class ReceivedGiftObserverForCommonUI implements Observer
    {
        private Activity activity = null;

        public ReceivedGiftObserverForCommonUI(Activity activity)
        {
            this.activity = activity;
        }

        /**
         * The payload must be an Object array holding the sender uid at index 0 and the gift
         * metadata at index 1; any other shape fails on the casts.
         */
        @Override
        public void update(Observable o, Object data)
        {
            Object[] datas = (Object[])data;
            String from_user_uid = (String)datas[0];
            GiftInPackageMeta gm = (GiftInPackageMeta)datas[1];

            // 在此执行收到任何人的礼物消息时都要统一处理的地方
        }
    }


    //**************************************************************************************
    // 5、观察者：好友在线离线状态发生变化时的监听观察者
    //**************************************************************************************
    public static class FriendLiveStatusChangeObs implements Observer
    {
        /**
         * A null payload is ignored. Otherwise it is a String array of uid, status and nickname:
         * status "1" calls fireOnline, "0" calls fireOffline, and any other value, null included,
         * calls neither.
         */
        @Override
        public void update(Observable o, Object data)
        {
            if(data != null)
            {
                String[] datas = (String[]) data;
                String friendsUid = datas[0];
                String liveStatus = datas[1];
                String friendsNickName = datas[2];

                if ("1".equals(liveStatus))
                    fireOnline(friendsUid, friendsNickName);
                else if ("0".equals(liveStatus))
                    fireOffline(friendsUid, friendsNickName);
            }
        }

        /**
         * Both hooks are empty, so this class reacts to nothing by itself; a subclass overrides
         * the one it needs, e.g. fireOnline for a status arriving as "1".
         */
        protected void fireOnline(String friendsUid, String friendsNickName) {}
        protected void fireOffline(String friendsUid, String friendsNickName) {}
    }
}
