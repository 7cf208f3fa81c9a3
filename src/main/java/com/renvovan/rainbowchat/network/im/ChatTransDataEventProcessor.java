/*
 * Handles group-related data pushed by the server, with one static handler for each message type
 * from MT45 to MT51. Each handler takes the raw dataContent string and parses it with
 * GMessageHelper. MT45, MT47, MT48, MT49 and MT50 share one path: they parse a MsgBody4Group,
 * resolve the group from its T field to either the built-in world-chat entity or the entry in the
 * shared GroupsProvider, and store the message through GChatDataHelper only when a group was
 * found. MT48 and MT49 then drop the group from the provider, and MT50 resets its avatar cache.
 * MT46 adds the invited group to the same provider the other handlers search, and MT51 renames a
 * cached group before recording a system notice.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.eva.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;

/**
 * 当收到服务器发过来的群聊消息或群系统指令时，根据协议类型进行相应
 * 的业务处理。
 */
public class ChatTransDataEventProcessor
{
	private final static String TAG = "ChatTransDataEventProcessor";
	
	/**
	 * 处理服务器的发来的消息：MT45服务器端<b>转发</b>过来的群聊消息<br>
	 */
	public static void processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(Context context, String dataContent)
	{
		// Parses dataContent a second time just for logging; the object used below comes from the
		// separate parse on the next statement.
		Log.d(TAG, GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent).toString());
		
		// 解析群聊消息内容
		MsgBody4Group body4Group = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent); 
		// 发来当前消息的群ID
		String gid = body4Group.getT();
		
		// 取群ID对应的的群信息
		// 本方法中，统一用 groupEntity 来代替目前正在观察的目标群相关
		// 的信息对象，因为群的目前可能来自世界聊天的默认群信息，
		// 也可能来自 GroupsProvider，但不管来自哪里，都暂称之为 
		// groupEntity ，以便更方便描述处理逻辑
		GroupEntity groupEntity = null;
		// 如果 gid 是世界聊天的GID，那么取默认的世界聊天群信息
		if(GroupEntity.isWorldChat(gid))
			groupEntity = GroupsProvider.getDefaultWordChatEntity();
		// gid 不是世界聊天的 GID，那么就从本地群列表中取
		else
			groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		
		// 本地群列表中找到对应目的群的信息时（只要找到，说明当前用户中就是此群的成员）
		if(groupEntity != null)
		{
			//* 入库 & 更新
			GChatDataHelper.addChatMessageData(context, groupEntity.getG_id(), groupEntity.getG_name(), body4Group, 0, true, true);
		}
		// 说明此条群消息对应的群ID我的本地群列表中找不到，此条消息将被忽略
		else
		{
			// Any gid that is neither the world-chat ID nor present in GroupsProvider ends here,
			// so the message is logged with the sender ID from the body's F field and dropped
			// without being stored.
			Log.w(TAG, "来自userid="+body4Group.getF()+"的群聊消息虽收到，但目标群组"+gid+"并不在我的群组列表里，本条群消息将被忽略！！");
		}
	}

	/**
	 * 处理服务器的发来的消息：MT46服务器端<b>推送</b>过来的系统指令消息/通知消息：我已被邀请加入群聊<br>
	 */
	public static void processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(Context context, String dataContent)
	{
		// The parsed response serves directly as the group record: it is put into GroupsProvider,
		// and its g_id and g_name label the stored notice.
		CMDBody4MyselfBeInvitedGroupResponse response = GMessageHelper.parseResponse4GroupSysCMD4MyselfBeInvited(dataContent);
		Log.d(TAG, response!=null?response.toString():null);
		
		// A null parse result skips both the provider update and the notice, so nothing about the
		// invitation is kept.
		if(response != null)
		{
			// 加到本地缓存中，以便收取群消息提供数据中的方便
			IMApp.getInstance().getIMClientManager().getGroupsProvider().putGroup(response);
			
			// 展示为一条本地系统消息
			String tipsMsg = "\""+response.getInitveBeNickName()+"\"邀请您加入了群聊";
			// 入库 & 更新
			GChatDataHelper.addSystemInfoData(context, response.getG_id(), response.getG_name(), tipsMsg, 0, true, true);
		}
		else
		{
			Log.w(TAG, "来自gid=null的加群成功后通知，但ge==null，本条通知将被忽略！！");
		}
	}
	
	/**
	 * 处理服务器的发来的消息：MT47服务器端<b>推送</b>过来的群通用系统指令消息/通知消息<br>
	 */
	public static void processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(Context context, String userId, String dataContent)
	{
		// Uses the same parser and group lookup as the MT45 handler; the notice is stored as an
		// ordinary group chat message and the provider is not changed.
		MsgBody4Group body4Group = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent);
		Log.d(TAG, body4Group!=null?body4Group.toString():null);
		
		// 发来当前消息的群ID
		String gid = body4Group.getT();
		
		// 取群ID对应的的群信息
		// 本方法中，统一用 groupEntity 来代替目前正在观察的目标群相关
		// 的信息对象，因为群的目前可能来自世界聊天的默认群信息，
		// 也可能来自 GroupsProvider，但不管来自哪里，都暂称之为 
		// groupEntity ，以便更方便描述处理逻辑
		GroupEntity groupEntity = null;
		// 如果 gid 是世界聊天的GID，那么取默认的世界聊天群信息
		if(GroupEntity.isWorldChat(gid))
			groupEntity = GroupsProvider.getDefaultWordChatEntity();
		// gid 不是世界聊天的 GID，那么就从本地群列表中取
		else
			groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		
		// 本地群列表中找到对应目的群的信息时（只要找到，说明当前用户中就是此群的成员）
		if(groupEntity != null)
		{
			//* 入库 & 更新
			GChatDataHelper.addChatMessageData(context, groupEntity.getG_id(), groupEntity.getG_name(), body4Group, 0, true, true);
		}
		// 说明此条群消息对应的群ID我的本地群列表中找不到，此条消息将被忽略
		else
		{
			// This warning names the userId argument passed in by the caller, not the body's
			// sender field that the MT45 warning uses.
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT47指令/通知虽收到，但目标群组"+gid+"并不在我的群组列表里，本条群消息将被忽略！！");
		}
	}
	
	/**
	 * 处理服务器的发来的消息：MT48服务器端<b>推送</b>过来的系统指令消息/通知消息：XXX群被解散<br>
	 */
	public static void processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(Context context, String userId, String dataContent)
	{
		// The notice is stored before the group is removed, so it is written while the group's ID
		// and name are still at hand; after removal, further messages for this gid fall into the
		// warning branch.
		MsgBody4Group body4Group = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent);
		Log.d(TAG, body4Group!=null?body4Group.toString():null);
		
		// 发来当前消息的群ID
		String gid = body4Group.getT();
		
		// 取群ID对应的的群信息
		// 本方法中，统一用 groupEntity 来代替目前正在观察的目标群相关
		// 的信息对象，因为群的目前可能来自世界聊天的默认群信息，
		// 也可能来自 GroupsProvider，但不管来自哪里，都暂称之为 
		// groupEntity ，以便更方便描述处理逻辑
		GroupEntity groupEntity = null;
		// 如果 gid 是世界聊天的GID，那么取默认的世界聊天群信息
		if(GroupEntity.isWorldChat(gid))
			groupEntity = GroupsProvider.getDefaultWordChatEntity();
		// gid 不是世界聊天的 GID，那么就从本地群列表中取
		else
			groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		
		// 本地群列表中找到对应目的群的信息时（只要找到，说明当前用户中就是此群的成员）
		if(groupEntity != null)
		{
			//* 入库 & 更新
			GChatDataHelper.addChatMessageData(context, groupEntity.getG_id(), groupEntity.getG_name(), body4Group, 0, true, true);
			
			// 从我的群本地列表里清除它
			IMApp.getInstance().getIMClientManager().getGroupsProvider().remove(groupEntity.getG_id());
		}
		// 说明此条群消息对应的群ID我的本地群列表中找不到，此条消息将被忽略
		else
		{
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT48指令/通知虽收到，但目标群组"+gid+"并不在我的群组列表里，本条群消息将被忽略！！");
		}
	}
	
	/**
	 * 处理服务器的发来的消息：MT49服务器端<b>推送</b>过来的系统指令消息/通知消息：你被踢出群<br>
	 */
	public static void processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(Context context, String userId, String dataContent)
	{
		// Handled like the MT48 dismissal: the notice is stored first, then the group is dropped
		// from the local list.
		MsgBody4Group body4Group = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent);
		Log.d(TAG, body4Group!=null?body4Group.toString():null);
		
		// 发来当前消息的群ID
		String gid = body4Group.getT();
		
		// 取群ID对应的的群信息
		// 本方法中，统一用 groupEntity 来代替目前正在观察的目标群相关
		// 的信息对象，因为群的目前可能来自世界聊天的默认群信息，
		// 也可能来自 GroupsProvider，但不管来自哪里，都暂称之为 
		// groupEntity ，以便更方便描述处理逻辑
		GroupEntity groupEntity = null;
		// 如果 gid 是世界聊天的GID，那么取默认的世界聊天群信息
		if(GroupEntity.isWorldChat(gid))
			groupEntity = GroupsProvider.getDefaultWordChatEntity();
		// gid 不是世界聊天的 GID，那么就从本地群列表中取
		else
			groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		
		// 本地群列表中找到对应目的群的信息时（只要找到，说明当前用户中就是此群的成员）
		if(groupEntity != null)
		{
			//* 入库 & 更新
			GChatDataHelper.addChatMessageData(context, groupEntity.getG_id(), groupEntity.getG_name(), body4Group, 0, true, true);
			
			// 从我的群本地列表里清除它
			IMApp.getInstance().getIMClientManager().getGroupsProvider().remove(groupEntity.getG_id());
		}
		// 说明此条群消息对应的群ID我的本地群列表中找不到，此条消息将被忽略
		else
		{
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT49指令/通知虽收到，但目标群组"+gid+"并不在我的群组列表里，本条群消息将被忽略！！");
		}
	}
	
	/**
	 * 处理服务器的发来的消息：MT50服务器端<b>推送</b>过来的系统指令消息/通知消息：XXX群的成员B被移出了群<br>
	 */
	public static void processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(Context context, String userId, String dataContent)
	{
		// When another member is removed, the group stays in the list; only the stored notice and
		// a broadcast to reset this group's cached avatar follow, since its member set has
		// changed.
		MsgBody4Group body4Group = GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent);
		Log.d(TAG, body4Group!=null?body4Group.toString():null);
		
		// 发来当前消息的群ID
		String gid = body4Group.getT();
		
		// 取群ID对应的的群信息
		// 本方法中，统一用 groupEntity 来代替目前正在观察的目标群相关
		// 的信息对象，因为群的目前可能来自世界聊天的默认群信息，
		// 也可能来自 GroupsProvider，但不管来自哪里，都暂称之为 
		// groupEntity ，以便更方便描述处理逻辑
		GroupEntity groupEntity = null;
		// 如果 gid 是世界聊天的GID，那么取默认的世界聊天群信息
		if(GroupEntity.isWorldChat(gid))
			groupEntity = GroupsProvider.getDefaultWordChatEntity();
		// gid 不是世界聊天的 GID，那么就从本地群列表中取
		else
			groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		
		// 本地群列表中找到对应目的群的信息时（只要找到，说明当前用户中就是此群的成员）
		if(groupEntity != null)
		{
			//* 入库 & 更新
			GChatDataHelper.addChatMessageData(context, groupEntity.getG_id(), groupEntity.getG_name(), body4Group, 0, true, true);
			
			// 重置群头像缓存
			BroadcastToolKits.resetGroupAvatarCache_SEND(context, groupEntity.getG_id());
		}
		// 说明此条群消息对应的群ID我的本地群列表中找不到，此条消息将被忽略
		else
		{
			Log.w(TAG, "来自userid="+userId+"的群聊系统MT50指令/通知虽收到，但目标群组"+gid+"并不在我的群组列表里，本条群消息将被忽略！！");
		}
	}
	
	/**
	 * 处理服务器的发来的消息：MT51服务器端<b>推送</b>过来的系统指令消息/通知消息：group新名称<br>
	 */
	public static void processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(Context context, String dataContent)
	{
		// The name-change notice has its own DTO, which carries the gid, the new name and
		// ready-made notice text.
		CMDBody4GroupNameChangedNotification notification = GMessageHelper.parseResponse4GroupSysCMD4GroupNameChanged(dataContent);
		Log.d(TAG, notification != null ? notification.toString() : null);
		
		String gid = notification.getGid();
		// 从本地群列表中查找对应id的群信息
		GroupEntity groupEntity = IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		// Unlike the other handlers, this one has no world-chat branch, so only groups held in
		// GroupsProvider can be renamed and any other gid goes to the warning.
		if(groupEntity != null)
		{
			// 通知中的新群名不为空时才覆盖原群名
			if(!CommonUtils.isStringEmpty(notification.getNnewGroupName(), true))
			{
    			// 更新本地缓存中的群名
    			groupEntity.setG_name(notification.getNnewGroupName());
			}
			
			//* 入库 & 更新：
			String tipsMsg = notification.getNotificationContent();
			// g_name is read after the possible rename, so the notice is stored under the new
			// name; when isStringEmpty reports the new name as empty, the old cached name is kept
			// and used here.
			GChatDataHelper.addSystemInfoData(context, groupEntity.getG_id(), groupEntity.getG_name(), tipsMsg, 0, true, true);
		}
		else
		{
			Log.w(TAG, "来自gid="+gid+"的群名被改通知，但ge==null，本条通知将被忽略！！");
		}
	}
}
