/*
 * Builds the Intents that open each screen of the app and, for two of them, reads the extras back.
 * Each create method pairs an Activity class with a fixed set of extra keys, so the receiving
 * screen must read exactly those keys; the parse methods return the extras in an ArrayList whose
 * index order is part of that contract. Friend information travels as Gson JSON text rather than
 * as a Parcelable object.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupMemberActivity;
import com.renvovan.rainbowchat.logic.chat_guest.RechargeActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.more.CommonWebActivity;
import com.renvovan.rainbowchat.logic.more.HelpActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.pvoice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns.VerificationRemindersActivity;

import java.util.ArrayList;

/**
 * 各界面的Intent构造（create*）及解析（parse*）.
 */
public class IntentFactory
{
	/**
	 * 与指定用户聊天（好友聊天与临时聊天共用TempChatActivity），昵称取好友列表中的昵称，没有则用uid.
	 */
	public static Intent createChatIntent(Context context, String uid)
	{
		// The uid stays the display name when the client manager is missing, no friend entry is
		// returned, or the entry has no nickname.
		String nickname = uid;
		if(IMApp.getInstance().getIMClientManager() != null)
		{
			RosterElementEntity friend = IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid(uid);
			if(friend != null && friend.getNickname() != null)
				nickname = friend.getNickname();
		}
		return createTempChatIntent(context, uid, nickname);
	}

	/**
	 * 因对方的实时语音请求而打开的聊天界面（本工程没有实时语音界面，同{@link #createChatIntent(Context, String)}）.
	 */
	public static Intent createChatIntent(Context context, String uid, boolean fromRealTimeVoiceRequest, long requestTime)
	{
		return createChatIntent(context, uid);
	}

	public static Intent createTempChatIntent(Context context, String uid, String nickname)
	{
		// The "uid" and "nickname" keys must match the ones parseTempChatIntent reads back.
		Intent intent = new Intent(context, TempChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("nickname", nickname);
		return intent;
	}

	/**
	 * @return [0]=uid, [1]=昵称
	 */
	public static ArrayList<String> parseTempChatIntent(Intent intent)
	{
		ArrayList<String> data = new ArrayList<String>();
		// Missing extras become null entries, so the list always has exactly two elements in this
		// order.
		data.add(intent.getStringExtra("uid"));
		data.add(intent.getStringExtra("nickname"));
		return data;
	}

	public static Intent createFriendInfoIntent(Context context, RosterElementEntity friendInfo)
	{
		Intent intent = new Intent(context, FriendInfoActivity.class);
		// The entity is stored as JSON text under "friendInfo"; parseFriendInfoIntent maps it back
		// with Gson, so both sides must use RosterElementEntity.
		intent.putExtra("friendInfo", new Gson().toJson(friendInfo));
		return intent;
	}

	/**
	 * @return [0]=用户信息（RosterElementEntity）
	 */
	public static ArrayList<Object> parseFriendInfoIntent(Intent intent)
	{
		ArrayList<Object> data = new ArrayList<Object>();
		// If the extra is absent, Gson.fromJson receives a null string and returns null, so index
		// 0 holds null.
		data.add(new Gson().fromJson(intent.getStringExtra("friendInfo"), RosterElementEntity.class));
		return data;
	}

	/**
	 * @param json 代理的收款账号信息（ParseAccoutInfo的JSON）
	 */
	public static Intent createRechargeIntent(Context context, String json)
	{
		Intent intent = new Intent(context, RechargeActivity.class);
		// The payment-account JSON travels under the key "rechargeType", which is the name the
		// recharge screen has to read.
		intent.putExtra("rechargeType", json);
		return intent;
	}

	public static Intent createNewRechargeIntent(Context context, String json, String logoUrl)
	{
		Intent intent = createRechargeIntent(context, json);
		// Adds only the logo address on top of the regular recharge extras, so both intents share
		// one key set apart from "logoUrl".
		intent.putExtra("logoUrl", logoUrl);
		return intent;
	}

	public static Intent createGroupChatIntent(Context context, String gid, String gname)
	{
		Intent intent = new Intent(context, GroupChattingActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("gname", gname);
		return intent;
	}

	public static Intent createGroupMemberActivityIntent(Context context, int usedFor, String gid, boolean editable)
	{
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("usedFor", usedFor);
		intent.putExtra("gid", gid);
		intent.putExtra("editable", editable);
		return intent;
	}

	public static Intent createVerificationRemindersActivityIntent(Context context)
	{
		// Carries no extras, so the reminders screen starts with no Intent data of its own.
		return new Intent(context, VerificationRemindersActivity.class);
	}

	public static Intent createHelpActivityIntent(Context context, int helpType, boolean canGoBack)
	{
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("helpType", helpType);
		intent.putExtra("canGoBack", canGoBack);
		return intent;
	}

	public static Intent createCommonWebActivityIntent(Context context, String url)
	{
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	public static Intent createVideoCallComeIntent(Context context, String uid)
	{
		Intent intent = new Intent(context, VideoCallComeActivity.class);
		intent.putExtra("uid", uid);
		return intent;
	}

	public static Intent createBigFileViewerIntent(Context context, String fileName, String fileDir, String fileMd5, long fileLength, boolean isCome)
	{
		Intent intent = new Intent(context, BigFileViewerActivity.class);
		// Every file detail is a separate extra; fileLength is a long and isCome a boolean, so the
		// receiver must read them with getLongExtra and getBooleanExtra.
		intent.putExtra("fileName", fileName);
		intent.putExtra("fileDir", fileDir);
		intent.putExtra("fileMd5", fileMd5);
		intent.putExtra("fileLength", fileLength);
		intent.putExtra("isCome", isCome);
		return intent;
	}

	public static Intent createPhotosViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		Intent intent = new Intent(context, PhotosViewActivity.class);
		intent.putExtra("uid", uid);
		// The "uid" extra is what PhotosViewActivity reads to decide whose photos to list.
		intent.putExtra("canMgr", canMgr);
		return intent;
	}

	public static Intent createPVoiceViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		Intent intent = new Intent(context, PVoiceViewActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("canMgr", canMgr);
		return intent;
	}
}
