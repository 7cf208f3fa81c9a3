package com.renvovan.rainbowchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The IM side, each job run as Lua or a user runs it against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends TestSupport
{
	static final String A = "400001", B = "400002", AGENT = "500001";

	static String guestMsg(String f, String t, String m)
	{
		return "{\"f\":\"" + f + "\",\"t\":\"" + t + "\",\"ty\":0,\"m\":\"" + m + "\",\"nickName\":\"" + f + "\"}";
	}

	/** MsgBodyRoot / MsgBody4Group JSON (for a group t is the gid). */
	static String body(String f, String t, int ty, String m)
	{
		return "{\"f\":\"" + f + "\",\"t\":\"" + t + "\",\"ty\":" + ty + ",\"m\":\"" + m + "\"}";
	}

	IMClientManager im()
	{
		return IMApp.getInstance().getIMClientManager();
	}

	List<ChatMsgEntity> messages(String uid)
	{
		return im().getMessagesProvider().getMessages(RuntimeEnvironment.getApplication(), uid).getDataList();
	}

	List<AlarmMessageDto> alarms()
	{
		return im().getAlarmsProvider().getAlarmsData().getDataList();
	}

	AlarmMessageDto alarm(int type, String title)
	{
		for(AlarmMessageDto d : alarms())
			if(d.getMessageType() == type && title.equals(d.getTitle()))
				return d;
		return null;
	}

	/** The stub server, the game, and Lua logging in player one. */
	void startAsA() throws Exception
	{
		startServer();
		startGame();
		assertEquals("lua 11 <- ", luaLogin(A, "玩家一"));
	}

	void awaitLua(String call)
	{
		idleUntil(() -> Cocos2dxLuaJavaBridge.calls().contains(call), 8000);
	}

	void awaitRoster(String uid)
	{
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(uid) != null, 5000);
	}

	<T extends Activity> T open(Activity from, Class<T> type)
	{
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
		Intent it = nextStarted(from);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	TempChatActivity openChat(String uid)
	{
		IMSDKHelper.showChatView(uid);
		return open(game, TempChatActivity.class);
	}

	AlarmsActivity openAlarms()
	{
		IMSDKHelper.showAlarmsView();
		// the portal's first tab; Robolectric can't embed tab activities, so it is started as the tab starts it
		return Robolectric.buildActivity(AlarmsActivity.class, new Intent(open(game, PortalActivity.class), AlarmsActivity.class)).setup().get();
	}

	void send(TempChatActivity chat, String text)
	{
		((EditText) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText(text);
		chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
	}

	static View row(Activity screen, int listId, int position)
	{
		ListView list = screen.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static View chatRow(TempChatActivity chat)
	{
		return row(chat, R.id.temp_chatting_list_view_listView, 0);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void switchUser(String uid, String nick)
	{
		String was = im().getLocalUserInfo().getUser_uid();
		IMSDKHelper.logout();
		idleUntil(() -> !IMSDKHelper.checkLoginState(was), 5000);
		assertEquals("lua 11 <- ", luaLogin(uid, nick));
	}

	/** No user info, an unknown user, no server: the failure callback with a reason; login right after logout waits for it. */
	@Test
	public void loginFailuresTellLuaWhy() throws Exception
	{
		startServer();
		startGame();
		IMSDKHelper.setOnLoginRequestFailed(12);
		IMSDKHelper.login();
		awaitLua("lua 12 <- 登录失败：未设置用户信息");

		assertEquals("lua 12 <- 登录IM服务器失败，错误码：1", luaLogin("499999", "无此人"));
		assertFalse(IMSDKHelper.checkLoginState("499999"));

		assertEquals("lua 11 <- ", luaLogin(A, "玩家一"));
		int before = Cocos2dxLuaJavaBridge.calls().size();
		IMSDKHelper.logout();
		IMSDKHelper.login();
		idleUntil(() -> Cocos2dxLuaJavaBridge.calls().size() > before && IMSDKHelper.checkLoginState(A), 8000);
		assertEquals("lua 11 <- ", Cocos2dxLuaJavaBridge.calls().get(before));

		DatagramSocket free = new DatagramSocket();
		int deadPort = free.getLocalPort();
		free.close();
		IMSDKHelper.logout();
		IMSDKHelper.networkConfig("http://127.0.0.1:" + server.getHttpPort(), "127.0.0.1", String.valueOf(deadPort));
		assertEquals("lua 12 <- 登录IM服务器失败，错误码：205", luaLogin(A, "玩家一"));
	}

	/** A sends B a temp chat message (sending, then sent on the ack); B gets it at its next login: stored, listed with its unread count, Lua told the total. */
	@Test
	public void tempChatReachesThePeer() throws Exception
	{
		startAsA();
		TempChatActivity chat = openChat(B);
		send(chat, "你好，玩家二");
		List<ChatMsgEntity> sent = messages(B);
		idleUntil(() -> sent.size() == 1 && sent.get(0).getSendStatus() == 1, 5000);
		assertEquals(View.GONE, chatRow(chat).findViewById(R.id.tv_chat_send_faild).getVisibility());

		IMSDKHelper.setOnNewMessage(13);
		switchUser(B, "玩家二");
		awaitLua("lua 13 <- 1");
		assertTrue(IMSDKHelper.hasNewMessage());
		AlarmsActivity list = openAlarms();
		View row = row(list, R.id.main_alarms_list_listView, 0);
		assertEquals("玩家一", text(row, R.id.main_alarms_list_item_titleView));
		assertEquals("你好，玩家二", text(row, R.id.main_alarms_list_item_msgView));
		assertEquals("1", text(row, R.id.main_alarms_list_item_flagNumView));
		assertEquals(8, alarms().get(0).getMessageType());
		// stored in SQLite: a fresh provider (as after a restart) reads it back
		assertEquals("你好，玩家二", new MessagesProvider().getMessages(list, A).getDataList().get(0).getText());
	}

	/** A message whose ack never comes shows sending, then failed; tapping the mark and confirming resends it: the row shows sending, then sent. */
	@Test
	public void unackedMessageFailsAndIsResent() throws Exception
	{
		startAsA();
		TempChatActivity chat = openChat(B);
		int udp = server.getUdpPort(), http = server.getHttpPort();
		server.stop();
		server = null;
		send(chat, "还在吗");
		List<ChatMsgEntity> sent = messages(B);
		idleUntil(() -> sent.size() == 1, 3000);
		ImageView mark = chatRow(chat).findViewById(R.id.tv_chat_send_faild);
		assertEquals(R.drawable.common_loading_small1, shadowOf(mark.getDrawable()).getCreatedFromResId());
		idleUntil(() -> sent.get(0).getSendStatus() == 2, 15000);
		mark = chatRow(chat).findViewById(R.id.tv_chat_send_faild);
		assertEquals(R.drawable.chatting_list_view_item_msg_send_error, shadowOf(mark.getDrawable()).getCreatedFromResId());

		server = StubServer.start(udp, http, new File("stubs/data/data.json"));
		idleUntil(() -> IMSDKHelper.checkLoginState(A), 10000);
		mark.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> sent.get(0).getSendStatus() == 1, 5000);
		assertEquals(View.GONE, chatRow(chat).findViewById(R.id.tv_chat_send_faild).getVisibility());
		assertEquals(1, sent.size());

		switchUser(B, "玩家二");
		idleUntil(() -> messages(A).size() == 1, 5000);
		assertEquals("还在吗", messages(A).get(0).getText());
	}

	/** typeu 101 from the peer marks A's sent messages 已读. */
	@Test
	public void peerReadMarksSentMessagesRead() throws Exception
	{
		startAsA();
		TempChatActivity chat = openChat(B);
		send(chat, "看到了吗");
		List<ChatMsgEntity> sent = messages(B);
		idleUntil(() -> sent.size() == 1 && sent.get(0).getSendStatus() == 1, 5000);
		assertEquals("未读", text(chatRow(chat), R.id.tv_is_read));
		server.sendFromPeer("0", A, 101, B);
		idleUntil(() -> sent.get(0).isIsread(), 5000);
		assertEquals("已读", text(chatRow(chat), R.id.tv_is_read));
		assertTrue(new MessagesProvider().getMessages(chat, B).getDataList().get(0).isIsread());
	}

	/** Presence 1/2 marks the friend on/offline; a lost link marks all offline and shows the bar; the client logs in again by itself and the bar hides. */
	@Test
	public void presenceLinkLossAndRelogin() throws Exception
	{
		startAsA();
		awaitRoster(B);
		RosterElementEntity friend = im().getRosterProvider().getFriendInfoByUid(B);
		AlarmsActivity list = openAlarms();
		View bar = list.findViewById(R.id.main_alarms_list_netFaildRL);
		assertEquals(View.GONE, bar.getVisibility());
		server.sendFromPeer("0", A, 1, B);
		idleUntil(friend::isOnline, 5000);
		server.sendFromPeer("0", A, 2, B);
		idleUntil(() -> !friend.isOnline(), 5000);
		server.sendFromPeer("0", A, 1, B);
		idleUntil(friend::isOnline, 5000);

		int udp = server.getUdpPort(), http = server.getHttpPort();
		server.stop();
		idleUntil(() -> bar.getVisibility() == View.VISIBLE, 10000);
		assertFalse(friend.isOnline());
		server = StubServer.start(udp, http, new File("stubs/data/data.json"));
		idleUntil(() -> bar.getVisibility() == View.GONE, 10000);
		assertTrue(IMSDKHelper.checkLoginState(A));
	}

	/** The add-friend request from FriendInfoActivity reaches the other user (merged alarm, type 1); typeu 10 / 12 from a peer add the friend / record the rejection. */
	@Test
	public void addFriendRequestAcceptAndReject() throws Exception
	{
		startAsA();
		RosterElementEntity agent = new RosterElementEntity();
		agent.setUser_uid(AGENT);
		agent.setNickname("充值代理");
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, IntentFactory.createFriendInfoIntent(game, agent)).setup().get();
		info.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()), 3000);

		switchUser(AGENT, "充值代理");
		idleUntil(() -> alarm(1, "验证提醒") != null, 5000);
		assertEquals("\"玩家一\"请求加你为好友", alarm(1, "验证提醒").getMsgContent());
		assertEquals("1", alarm(1, "验证提醒").getFlagNum());

		server.sendFromPeer(A, AGENT, 10, "{\"user_uid\":\"400001\",\"nickname\":\"玩家一\"}");
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(A) != null, 5000);
		assertEquals("我们已经是好友了，开始聊天吧！", alarm(4, "玩家一").getMsgContent());
		server.sendFromPeer(B, AGENT, 12, "{\"user_uid\":\"400002\",\"nickname\":\"玩家二\"}");
		idleUntil(() -> alarm(2, "玩家二") != null, 5000);
		assertNull(im().getRosterProvider().getFriendInfoByUid(B));
	}

	/** Group traffic from a peer: a message is stored and listed (type 9), an invitation adds a group, a rename renames it, dismissal and kick remove groups, a member's removal resets GroupsActivity's avatar cache. */
	@Test
	public void groupTraffic() throws Exception
	{
		startAsA();
		awaitRoster(B);
		idleUntil(() -> im().getGroupsProvider().getGroupInfoByGid("900001") != null, 5000);
		server.sendFromPeer(B, A, 45, body(B, "900001", 0, "集合打boss"));
		idleUntil(() -> alarm(9, "勇者公会") != null, 5000);
		assertEquals("玩家二: 集合打boss", alarm(9, "勇者公会").getMsgContent());
		assertEquals("集合打boss", im().getGroupsMessagesProvider().getMessages(game, "900001").getDataList().get(0).getText());

		server.sendFromPeer(B, A, 46, "{\"g_id\":\"900002\",\"g_name\":\"新公会\",\"g_owner_user_uid\":\"400002\",\"initveBeNickName\":\"玩家二\"}");
		idleUntil(() -> im().getGroupsProvider().getGroupInfoByGid("900002") != null, 5000);
		server.sendFromPeer(B, A, 51, "{\"gid\":\"900002\",\"nnewGroupName\":\"老公会\",\"notificationContent\":\"群名改为老公会\"}");
		idleUntil(() -> "老公会".equals(im().getGroupsProvider().getGroupInfoByGid("900002").getG_name()), 5000);
		server.sendFromPeer(B, A, 47, body(B, "900002", 90, "欢迎新人"));
		idleUntil(() -> "欢迎新人".equals(alarm(9, "老公会").getMsgContent()), 5000);
		server.sendFromPeer(B, A, 48, body(B, "900002", 90, "群已解散"));
		idleUntil(() -> im().getGroupsProvider().getGroupInfoByGid("900002") == null, 5000);

		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		File avatarDir = new File(AvatarHelper.getUserAvatarSavedDir(groups));
		idleUntil(() -> avatarDir.list() != null && avatarDir.list().length > 0, 5000);
		server.sendFromPeer(B, A, 50, body(B, "900001", 90, "某人已被移出"));
		idleUntil(() -> avatarDir.list().length == 0, 5000);
		server.sendFromPeer(B, A, 49, body(B, "900001", 90, "你已被移出"));
		idleUntil(() -> im().getGroupsProvider().getGroupInfoByGid("900001") == null, 5000);
	}

	/** Friend chat from a roster member is stored and listed, one from a stranger is dropped, a gift updates the gift package. */
	@Test
	public void friendChatStrangerAndGift() throws Exception
	{
		startAsA();
		awaitRoster(B);
		server.sendFromPeer(AGENT, A, 3, body(AGENT, A, 0, "陌生人"));
		server.sendFromPeer(B, A, 3, body(B, A, 0, "在吗"));
		idleUntil(() -> alarm(4, "玩家二") != null, 5000);
		assertEquals("在吗", alarm(4, "玩家二").getMsgContent());
		assertEquals("在吗", messages(B).get(0).getText());
		assertTrue(messages(AGENT).isEmpty());
		assertEquals(1, alarms().size());

		android.content.SharedPreferences gifts = game.getSharedPreferences("gifts_in_package", 0);
		server.sendFromPeer(B, A, 3, body(B, A, 3, "rose"));
		idleUntil(() -> gifts.getInt(A + "_rose", 0) == 1, 5000);
		server.sendFromPeer(B, A, 3, body(B, A, 3, "rose"));
		idleUntil(() -> gifts.getInt(A + "_rose", 0) == 2, 5000);
	}

	/** A video request from an online friend opens the incoming-call screen, which the caller's cancel closes; a voice request opens the chat; a voice request of ours is answered. */
	@Test
	public void videoAndVoiceRequestsReachPortal() throws Exception
	{
		startAsA();
		awaitRoster(B);
		server.sendFromPeer("0", A, 1, B);
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(B).isOnline(), 5000);
		IMSDKHelper.showAlarmsView();
		PortalActivity portal = open(game, PortalActivity.class);
		server.sendFromPeer(B, A, 17, B);
		VideoCallComeActivity call = open(portal, VideoCallComeActivity.class);
		assertEquals(B, call.getIntent().getStringExtra("uid"));
		server.sendFromPeer(B, A, 18, B);
		idleUntil(call::isFinishing, 5000);
		server.sendFromPeer(B, A, 31, B);
		assertEquals("[400002, 玩家二]", IntentFactory.parseTempChatIntent(open(portal, TempChatActivity.class).getIntent()).toString());
		// the answers to this user's own real-time voice request: accepted (1), rejected (0)
		List<Object> answers = new ArrayList<>();
		im().getTransDataListener().setRealTimeVoiceCallOutObserver((o, d) -> answers.add(d));
		server.sendFromPeer(B, A, 33, B);
		server.sendFromPeer(B, A, 34, B);
		idleUntil(() -> answers.size() == 2, 5000);
		assertEquals("[1, 0]", answers.toString());
	}

	/** Quick messages all end up sent (the ack may come before the send call returns); one sent after link loss is not kept, in memory or SQLite. */
	@Test
	public void sendingRules() throws Exception
	{
		startAsA();
		TempChatActivity chat = openChat(B);
		List<ChatMsgEntity> sent = messages(B);
		for(int i = 1; i <= 10; i++)
		{
			send(chat, "第" + i + "条");
			int n = i;
			idleUntil(() -> sent.size() == n, 3000);
		}
		idleUntil(() -> sent.stream().allMatch(m -> m.getSendStatus() == 1), 5000);
		assertEquals("第10条", sent.get(9).getText());

		server.stop();
		idleUntil(() -> !IMSDKHelper.checkLoginState(A), 10000);
		send(chat, "断线了");
		idleUntil(() -> "✖ 消息发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals(10, sent.size());
		assertEquals(10, new MessagesProvider().getMessages(chat, B).getDataList().size());
	}

	/** The server turns 42 into 43 for an online peer; the open chat's sender is not counted unread, opening it clears the count (Lua told). */
	@Test
	public void unreadCountRules() throws Exception
	{
		startServer();
		startGame();
		IMSDKHelper.setOnNewMessage(13);
		luaLogin(A, "玩家一");
		server.sendFromPeer(AGENT, "0", 42, guestMsg(AGENT, A, "在吗"));
		awaitLua("lua 13 <- 1");
		int before = Cocos2dxLuaJavaBridge.calls().size();
		openChat(AGENT);
		idleUntil(() -> Cocos2dxLuaJavaBridge.calls().subList(before, Cocos2dxLuaJavaBridge.calls().size()).contains("lua 13 <- 0"), 3000);
		assertFalse(IMSDKHelper.hasNewMessage());
		server.sendFromPeer(AGENT, "0", 42, guestMsg(AGENT, A, "还在吗"));
		idleUntil(() -> messages(AGENT).stream().anyMatch(m -> "还在吗".equals(m.getText())), 5000);
		// (the row is looked up by uid: opening the chat renames it to the agent's nickname meanwhile)
		assertEquals("0", alarms().stream().filter(d -> d.getMessageType() == 8 && AGENT.equals(d.getExtraObj_for_tempChatMessage().getF())).findFirst().get().getFlagNum());
		server.sendFromPeer(B, "0", 42, guestMsg(B, A, "嗨"));
		idleUntil(() -> alarm(8, B) != null, 5000);
		assertTrue(IMSDKHelper.hasNewMessage());
	}

	/** Friend and group messages kept while offline arrive at the next login (roster and groups are loaded first); a message for a group not in the list is dropped, the world chat's is kept. */
	@Test
	public void offlineFriendAndGroupMessagesAndUnknownGroups() throws Exception
	{
		startServer();
		startGame();
		server.sendFromPeer(B, A, 3, body(B, A, 0, "离线时的话"));
		server.sendFromPeer(B, A, 45, body(B, "900001", 0, "离线群消息"));
		luaLogin(A, "玩家一");
		idleUntil(() -> alarm(4, "玩家二") != null && alarm(9, "勇者公会") != null, 5000);
		assertEquals("离线时的话", messages(B).get(0).getText());

		server.sendFromPeer(B, A, 45, body(B, "999999", 0, "别的群"));
		server.sendFromPeer(B, A, 45, body(B, "-1", 0, "世界你好"));
		idleUntil(() -> alarm(9, "世界频道") != null, 5000);
		assertEquals("玩家二: 世界你好", alarm(9, "世界频道").getMsgContent());
		assertEquals(3, alarms().size());
	}

	/** A video request from a friend shown offline, or from a stranger, opens nothing; once the portal is paused requests open nothing. */
	@Test
	public void callRequestsThatOpenNothing() throws Exception
	{
		startAsA();
		awaitRoster(B);
		IMSDKHelper.showAlarmsView();
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 3000);
		ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, nextStarted(game)).setup();
		server.sendFromPeer(B, A, 17, B);
		server.sendFromPeer(AGENT, A, 17, AGENT);
		server.sendFromPeer("0", A, 1, B);
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(B).isOnline(), 5000);
		// the listener only logs what its observer throws, so the stranger's request is also handed to it here
		im().getTransDataListener().getViodeoChatRequestObserver().update(null, AGENT);
		assertNull(shadowOf(portal.get()).getNextStartedActivity());

		portal.pause();
		server.sendFromPeer(B, A, 17, B);
		server.sendFromPeer(B, A, 31, B);
		server.sendFromPeer("0", A, 2, B);
		idleUntil(() -> !im().getRosterProvider().getFriendInfoByUid(B).isOnline(), 5000);
		assertNull(shadowOf(portal.get()).getNextStartedActivity());
	}

	/** Requests from two users (relayed live by the server as typeu 7) merge into one 验证提醒 row counting both; adding yourself or a friend is refused. */
	@Test
	public void addFriendRules() throws Exception
	{
		startAsA();
		server.sendFromPeer(B, "0", 5, "{\"local_user_uid\":\"400002\",\"friend_user_uid\":\"400001\",\"desc\":\"hi\"}");
		idleUntil(() -> alarm(1, "验证提醒") != null, 5000);
		server.sendFromPeer(AGENT, "0", 5, "{\"local_user_uid\":\"500001\",\"friend_user_uid\":\"400001\",\"desc\":\"hi\"}");
		idleUntil(() -> "2".equals(alarm(1, "验证提醒").getFlagNum()), 5000);
		assertEquals("\"充值代理\"请求加你为好友", alarm(1, "验证提醒").getMsgContent());
		assertEquals(1, alarms().size());

		FriendInfoActivity self = Robolectric.buildActivity(FriendInfoActivity.class, IntentFactory.createFriendInfoIntent(game, im().getLocalUserInfo())).setup().get();
		self.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
		assertEquals("⚠ " + self.getString(R.string.sns_friend_info_form_add_self_tip), ShadowToast.getTextOfLatestToast());

		awaitRoster(B);
		FriendInfoActivity friend = Robolectric.buildActivity(FriendInfoActivity.class, IntentFactory.createFriendInfoIntent(game, im().getRosterProvider().getFriendInfoByUid(B))).setup().get();
		assertEquals(View.GONE, friend.findViewById(R.id.sns_friend_info_form_addFriendBtn).getVisibility());
		friend.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "⚠ 玩家二 已经是你的好友了".equals(ShadowToast.getTextOfLatestToast()), 3000);
	}
}
