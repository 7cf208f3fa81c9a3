/*
 * These tests build the app's screens from the intents that Lua calls or other screens start,
 * since Robolectric records those intents but starts nothing, and they check what the screens draw
 * and what they start next. Most tests log in against the stub server first, fill the IM client
 * manager's providers directly through alarms() and put(), and read list rows back by position.
 * row() and allText() let the main looper run 50 ms first so pending list changes are laid out.
 * Started screens are compared as text through describe(), which gives the class name and the
 * sorted extras, and chat rows through show(). Effects meant for Lua are read from the bridge's
 * recorded call strings.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.launch.AppStart;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.service.GeniusService;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

/** The screens (message list, portal, groups, friend info, chat), chat rendering, GeniusService. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends TestSupport
{
	private static final String ME = "400001";
	/**
	 * The two query kinds stored() passes to AlarmsHistoryTable: every saved row, or only the
	 * pinned ones.
	 */
	private static final AlarmsHistoryTable.FindHistotyType ALL = AlarmsHistoryTable.FindHistotyType.IncludeAll,
			PINNED = AlarmsHistoryTable.FindHistotyType.OnlyAlwaysTopRecords;

	/** The empty panel without rows; after a new login stored rows load once (a memory-only row stays), pinned first. */
	@Test
	public void alarmsListShowsStoredConversationsOncePinnedFirst() throws Exception
	{
		login();
		AlarmsActivity a = openAlarms();
		// With no rows the empty panel shows in place of the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_alarms_list_noAlarmsLL).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
		alarms().addATempChatMsgAlarm(ctx(), guest("500001", "充值代理", "你好"), 0, 1);
		alarms().addAGroupChatMsgAlarm(ctx(), "900001", "勇者公会", "集合", 0, 1);
		assertEquals(View.GONE, a.findViewById(R.id.main_alarms_list_noAlarmsLL).getVisibility());
		// Index 1 of the data list is the agent row here. Once pinned, it comes first in the final
		// order.
		alarms().setAlwaysTop(ctx(), true, alarms().getAlarmsData().getDataList().get(1));

		// Logging out and back in makes the stored rows load again. Each still appears once, so a
		// reload does not duplicate rows already in memory.
		IMSDKHelper.logout();
		assertEquals("lua 11 <- ", luaLogin(ME, "玩家一"));
		// This row is added after login and never saved, yet it stays in the list beside the
		// reloaded ones.
		alarms().addAddFriendReqMergeAlarm(user("400002", "玩家二"), 1, true, false);
		assertEquals("[充值代理, 验证提醒, 勇者公会]", titles(openAlarms()).toString());
	}

	/** A row's title, last message or "[草稿]" draft, time, unread badge, and its avatar fetched from the server. */
	@Test
	public void alarmsRowShowsTitleMessageDraftTimeBadgeAndAvatar() throws Exception
	{
		login();
		long now = System.currentTimeMillis();
		MsgBody4Guest agent = guest("500001", "充值代理", "在吗");
		// Two messages from the same agent merge into one row showing the latest text and an
		// unread badge of 2.
		alarms().addATempChatMsgAlarm(ctx(), guest("500001", "充值代理", "你好"), now, 1);
		alarms().addATempChatMsgAlarm(ctx(), agent, now, 1);
		// The group row has 0 unread, so its badge is hidden and text() leaves it out.
		alarms().addAGroupChatMsgAlarm(ctx(), "900001", "勇者公会", "集合", now, 0);
		AlarmsActivity a = openAlarms();
		int[] ids = {R.id.main_alarms_list_item_titleView, R.id.main_alarms_list_item_msgView, R.id.main_alarms_list_item_dateView,
				R.id.main_alarms_list_item_flagNumView, R.id.tvTempTxt};
		String hm = new SimpleDateFormat("HH:mm").format(new Date(now));
		assertEquals("勇者公会 集合 " + hm, text(row(a, 0), ids));
		assertEquals("充值代理 在吗 " + hm + " 2", text(row(a, 1), ids));
		// The avatar is fetched from the server, and the file name is set on the same
		// MsgBody4Guest object passed in.
		idleUntil(() -> agent.getUserAvatarFileName() != null, 5000);

		// A draft kept in tempChatMap for the uid replaces the last message text and shows the
		// [草稿] marker.
		IMApp.getInstance().tempChatMap.put("500001", "还没写完");
		assertEquals("充值代理 还没写完 " + hm + " 2 [草稿]", text(row(openAlarms(), 1), ids));
	}

	/** Tapping a row opens what its type says (8, 4, 2, 9, 1). */
	@Test
	public void alarmsRowTapOpensTheScreenOfItsType() throws Exception
	{
		login();
		// Rows are added in this order, and each addition goes on top, so the expected screens
		// below run in the reverse order.
		alarms().addAddFriendReqMergeAlarm(user("400002", "玩家二"), 1, true, false);
		alarms().addAGroupChatMsgAlarm(ctx(), "900001", "勇者公会", "集合", 0, 1);
		alarms().addAddFriendBeRejectAlarm(user("400003", "路人"));
		alarms().addAFriendChatMsgAlarm(ctx(), user("400002", "玩家二"), "hi", 0, 1);
		alarms().addATempChatMsgAlarm(ctx(), guest("500001", "充值代理", "你好"), 0, 1);
		AlarmsActivity a = openAlarms();
		String[] expected = {"TempChatActivity nickname=充值代理 uid=500001", "TempChatActivity nickname=玩家二 uid=400002",
				"FriendInfoActivity friendInfo=400003", "GroupChattingActivity gid=900001 gname=勇者公会", "VerificationRemindersActivity"};
		for(int i = 0; i < expected.length; i++)
		{
			// The click passes a null view, so the list's handler must not need the row's view.
			list(a).performItemClick(null, i, i);
			assertEquals(expected[i], describe(nextStarted(a)));
		}
	}

	/** The long-press menu acts on that row (pin, read/unread, delete), in SQLite too; Lua gets each unread total. */
	@Test
	public void alarmsLongPressMenuActsOnThatRow() throws Exception
	{
		login();
		// Handle 13 is registered for unread totals. lastLua(13) reads the latest total sent to
		// it.
		IMSDKHelper.setOnNewMessage(13);
		// rows without avatars: a finished avatar load redraws the list, which closes open rows mid-gesture
		alarms().addAFriendChatMsgAlarm(ctx(), user("400003", "路人"), "在吗", 0, 2);
		alarms().addAFriendChatMsgAlarm(ctx(), user("400002", "玩家二"), "hi", 0, 1);
		// The two rows hold 2 and 1 unread, so the total is 3.
		assertEquals("lua 13 <- 3", lastLua(13));
		AlarmsActivity a = openAlarms();

		// Row 1 is 路人, the older row. Pinning it moves it to the top and saves it as pinned.
		assertEquals("[置顶聊天, 设为已读, 删除]", menu(a, 1, "置顶聊天").toString());
		assertEquals("[路人, 玩家二]", titles(a).toString());
		assertEquals(1, stored(PINNED).size());
		// Marking the pinned row read clears its 2 unread, leaving a total of 1 and hiding its
		// badge.
		assertEquals("[取消置顶, 设为已读, 删除]", menu(a, 0, "设为已读").toString());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.main_alarms_list_item_flagNumView).getVisibility());
		assertEquals("lua 13 <- 1", lastLua(13));
		// Marking it unread again gives it one unread, so the total becomes 2.
		menu(a, 0, "设为未读");
		assertEquals("lua 13 <- 2", lastLua(13));
		menu(a, 0, "取消置顶");
		assertEquals(0, stored(PINNED).size());

		// Row 1 is now 玩家二. Deleting it leaves 路人's one unread as the total and one saved row.
		menu(a, 1, "删除");
		assertEquals("[路人]", titles(a).toString());
		assertEquals("lua 13 <- 1", lastLua(13));
		assertEquals(1, stored(ALL).size());
	}

	/** A left swipe shows a row's delete area (closing the one open before); tapping it removes the row. */
	@Test
	public void alarmsSlideOutDeleteRemovesTheRow() throws Exception
	{
		login();
		// rows without avatars, as above
		alarms().addAFriendChatMsgAlarm(ctx(), user("400003", "路人"), "在吗", 0, 1);
		alarms().addAFriendChatMsgAlarm(ctx(), user("400002", "玩家二"), "hi", 0, 1);
		AlarmsActivity a = openAlarms();
		// A swipe 150 px to the left shows the row's delete area.
		swipe(a, row(a, 0), -150);
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.holder).getVisibility());
		// Opening a second row's delete area closes the first one.
		swipe(a, row(a, 1), -150);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.holder).getVisibility());
		// Row 1 is 路人, so deleting it leaves only 玩家二, in SQLite as well.
		row(a, 1).findViewById(R.id.holder).performClick();
		assertEquals("[玩家二]", titles(a).toString());
		assertEquals(1, stored(ALL).size());
	}

	/** The tabs are the message list and the groups, each with its label; call requests reach the portal while resumed; pausing drops the observers. */
	@Test
	public void portalHoldsTheMessageTabAndHearsCallsOnlyWhileResumed() throws Exception
	{
		login();
		// The roster must hold 400002 first: the chat screen the call request opens carries that
		// user's nickname.
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid("400002") != null, 5000);
		IMSDKHelper.showAlarmsView();
		ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, nextStarted(game)).setup();
		TabHost tabs = portal.get().getTabHost();
		assertEquals("消息", tabs.getCurrentTabTag());
		assertEquals("AlarmsActivity", describe(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()));
		for(String label : new String[]{"消息", "好友"})
			assertEquals(label, text(shadowOf(shadowOf(tabs).getSpecByTag(label)).getIndicatorAsView(), R.id.main_portal_tab_item_textView));

		// A typeu 31 push from the peer makes the resumed portal start a chat with that peer.
		server.sendFromPeer("400002", ME, 31, "400002");
		idleUntil(() -> shadowOf(portal.get()).peekNextStartedActivity() != null, 5000);
		assertEquals("TempChatActivity nickname=玩家二 uid=400002", describe(nextStarted(portal.get())));
		// typeu 1 followed by typeu 17 leads the portal to start the incoming video call screen.
		server.sendFromPeer("400002", ME, 1, "400002");
		server.sendFromPeer("400002", ME, 17, "400002");
		idleUntil(() -> shadowOf(portal.get()).peekNextStartedActivity() != null, 5000);
		assertEquals("VideoCallComeActivity uid=400002", describe(nextStarted(portal.get())));

		// Pausing the portal clears both request observers, so later requests no longer reach it.
		portal.pause();
		assertNull(im().getTransDataListener().getViodeoChatRequestObserver());
		assertNull(im().getTransDataListener().getRealTimeVoiceChatRequestForNotIntChatUIObserver());
	}

	/** The groups (the portal's second tab); a tap opens the group chat, "create" the members screen for a result; no groups: the create panel. */
	@Test
	public void groupsListOpensGroupChatAndCreatesForAResult() throws Exception
	{
		login();
		// Turning off this group's message tone is what makes the silent icon show on its row.
		ctx().getSharedPreferences("rainbowchat_prefs", 0).edit().putBoolean("group_msg_tone_open_900001", false).commit();
		IMSDKHelper.showAlarmsView();
		TabHost tabs = Robolectric.buildActivity(PortalActivity.class, nextStarted(game)).setup().get().getTabHost();
		// Switching to tab 1 makes the current tab spec the groups tab. Its content intent is then
		// built by hand, because Robolectric leaves a TabActivity's child unstarted.
		tabs.setCurrentTab(1);
		GroupsActivity g = Robolectric.buildActivity(GroupsActivity.class, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()).setup().get();
		// The group list loads after some asynchronous work, so the test waits for exactly one
		// row.
		idleUntil(() -> list(g).getChildCount() == 1, 5000);
		View r = row(g, 0);
		assertEquals("勇者公会 (2人) 创建于：2023-07-01 12:00:00", text(r, R.id.groupchat_groups_list_item_nameView,
				R.id.groupchat_groups_list_item_membernumView, R.id.groupchat_groups_list_item_createTimeView));
		assertEquals(View.VISIBLE, r.findViewById(R.id.groupchat_groups_list_item_ownerView).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.groupchat_groups_list_item_silentIconView).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.groupchat_groups_list_view_addGroupLL).getVisibility());

		r.findViewById(R.id.groupchat_groups_list_item_contentLL).performClick();
		assertEquals("GroupChattingActivity gid=900001 gname=勇者公会", describe(nextStarted(g)));
		// The title bar's right button opens the members screen for a result, with the create
		// request code, editable and no gid.
		g.getCustomeTitleBar().getRightGeneralButton().performClick();
		ShadowActivity.IntentForResult create = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(GroupsActivity.REQUEST_CODE_FOR_CREATE_GROUP, create.requestCode);
		assertEquals("GroupMemberActivity editable=true gid=null usedFor=0", describe(create.intent));

		// Removing the only group from the provider is enough for the screen to show the create
		// panel and hide the list.
		im().getGroupsProvider().remove("900001");
		assertEquals(View.VISIBLE, g.findViewById(R.id.groupchat_groups_list_view_addGroupLL).getVisibility());
		assertEquals(View.GONE, list(g).getVisibility());
	}

	/** The user from the Intent; chat (a toast for oneself), avatar full size, photos and voices open their screens. */
	@Test
	public void friendInfoShowsTheUserAndOpensChatAvatarPhotosAndVoices() throws Exception
	{
		login();
		RosterElementEntity peer = new Gson().fromJson("{\"user_uid\":\"400002\",\"nickname\":\"玩家二\",\"whatsUp\":\"求带\",\"userDesc\":\"\","
				+ "\"register_time\":\"2023-06-18 09:30:00\",\"latest_login_time\":\"2024-03-02 08:00:00\",\"liveStatus\":1}", RosterElementEntity.class);
		Activity f = open(IntentFactory.createFriendInfoIntent(ctx(), peer));
		String shown = allText(f);
		// allText puts each TextView's text on its own line, so wrapping a value in newlines
		// matches only whole texts. The login time is shown only to the minute.
		for(String v : new String[]{"玩家二", "400002", "2023-06-18 09:30:00", "2024-03-02 08:00", f.getString(R.string.sns_friend_list_form_item_status_online), "求带", "-"})
			assertTrue(shown, shown.contains("\n" + v + "\n"));
		f.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
		assertEquals("TempChatActivity nickname=玩家二 uid=400002", describe(nextStarted(f)));
		// The avatar overlay opens a viewer whose url extra is the server's avatar download for
		// that uid.
		f.findViewById(R.id.roster_list_view_myInfoLL_headIconOverlayView).performClick();
		assertTrue(describe(nextStarted(f)).contains("url=" + IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=uavartar_d&user_uid=400002"));

		Activity self = open(IntentFactory.createFriendInfoIntent(ctx(), user(ME, "玩家一")));
		// Asking to chat with oneself starts no screen and shows a warning toast instead.
		self.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
		assertNull(nextStarted(self));
		assertEquals("⚠ " + self.getString(R.string.sns_friend_info_form_tempchat_self_tip), ShadowToast.getTextOfLatestToast());
		// The photo and voice counts for ME come from the server, so the test waits for them.
		idleUntil(() -> "2 2".equals(text(self.getWindow().getDecorView(), R.id.sns_friend_list_form_item_photos_count, R.id.sns_friend_list_form_item_pvoices_count)), 5000);
		self.findViewById(R.id.sns_friend_list_form_item_photos_LL).performClick();
		assertEquals("PhotosViewActivity canMgr=false uid=400001", describe(nextStarted(self)));
		self.findViewById(R.id.sns_friend_list_form_item_profilevoices_LL).performClick();
		assertEquals("PVoiceViewActivity canMgr=false uid=400001", describe(nextStarted(self)));
	}

	/** No server: drafts per user (back button or key) restored; send only with text; copy; "more" toggles; right swipe closes. */
	@Test
	public void tempChatKeepsDraftsCopiesTogglesAndClosesWithoutServer()
	{
		// No server is started, and Lua's setUserInfo and login run directly, so only local
		// behavior is checked.
		startGame();
		IMSDKHelper.setUserInfo(ME, "玩家一");
		IMSDKHelper.login();
		im().getMessagesProvider().putMessage(ctx(), "500001", ChatMsgEntity.createChatMsgEntity_COME_TEXT("充值代理", null, "账号是123"));
		TempChatActivity c = openChat("500001");
		View send = c.findViewById(R.id.temp_chatting_list_view_sendBtn);
		// The send button stays hidden while the input is empty and shows once it has text.
		assertEquals(View.GONE, send.getVisibility());
		input(c).setText("草稿一");
		assertEquals(View.VISIBLE, send.getVisibility());
		// The back button closes the chat and keeps its draft, which is restored when the chat
		// opens again.
		c.findViewById(R.id.temp_chatting_list_view_backBtn).performClick();
		assertTrue(c.isFinishing());

		TempChatActivity other = openChat("400002");
		assertEquals("", input(other).getText().toString());
		input(other).setText("草稿二");
		// The back key keeps the draft too, stored in tempChatMap under the peer's uid.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("草稿二", IMApp.getInstance().tempChatMap.get("400002"));

		// Drafts are kept per user: this chat gets its own text back, and the send button shows
		// because the input is not empty.
		c = openChat("500001");
		assertEquals("草稿一", input(c).getText().toString());
		assertEquals(View.VISIBLE, c.findViewById(R.id.temp_chatting_list_view_sendBtn).getVisibility());
		input(c).setText("");
		assertEquals(View.GONE, c.findViewById(R.id.temp_chatting_list_view_sendBtn).getVisibility());

		// The long-press menu on a text row offers only copying, and choosing it puts the text on
		// the clipboard.
		assertEquals("[复制内容]", menu(c, 0, "复制内容").toString());
		assertEquals("账号是123", ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		View more = c.findViewById(R.id.temp_chatting_list_view_bottomContentFL);
		// The plus button shows the bottom panel and a second tap hides it.
		c.findViewById(R.id.temp_chatting_list_view_plusBtn).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		c.findViewById(R.id.temp_chatting_list_view_plusBtn).performClick();
		assertEquals(View.GONE, more.getVisibility());

		// A right swipe of 200 px on the chat list closes the screen.
		swipe(c, list(c), 200);
		assertTrue(c.isFinishing());
	}

	/** Each type in its own layout; time header on row 0 and after gaps over 5 min; sending/failed marks, 已读/未读. */
	@Test
	public void chatRowsShowEachTypeTimeHeaderAndSendStatus() throws Exception
	{
		login();
		// t is an hour ago and t2 = t + 662 s. The gap from t + 60 s to t + 360 s is exactly 300
		// s, so that row has no time header. The gap from t + 360 s to t + 660.001 s is 300.001 s,
		// so 收到 gets one.
		long t = System.currentTimeMillis() - 3_600_000, t2 = t + 662_000;
		ChatMsgEntity voice = come(2, "v.amr", t2);
		// Download status 1 with progress 40 shows a progress bar, which show() writes as "40%".
		voice.getDownloadStatus().setStatus(1);
		voice.getDownloadStatus().setProgress(40);
		put(sent(0, "发送中", t, 0, false), sent(0, "已读了", t + 60_000, 1, true), sent(0, "失败", t + 360_000, 2, false),
				come(0, "收到", t + 660_001), ChatMsgEntity.createSystemMsgEntity_TEXT("系统通知", t + 661_000), come(4, "1", t2),
				come(6, "{\"PayTypeName\":\"银行卡\",\"Remark\":\"请转账\"}", t2), come(5, "请评价", t2), sent(4, "p.png", t2, 1, false),
				come(1, "q.png", t2), voice, ChatMsgEntity.createChatMsgEntity_COME_FILE("玩家二", "报告.pdf", "md5", 2048, t2),
				ChatMsgEntity.createChatMsgEntity_COME_SHORTVIDEO("玩家二", "a.mp4", "md5", 4096, t2),
				ChatMsgEntity.createChatMsgEntity_COME_GIFT$FOR$SEND("玩家二", "rose", t2));
		TempChatActivity c = openChat("400002");
		// Each string is what show() gives for that row, in the order the messages were put. For
		// example, a sent text with status 2 gives "失败 !".
		String[] expected = {"@ 发送中 ~", "已读了 已读", "失败 !", "@ 收到", "系统通知", "支付宝收款信息，点击查看", "请转账 银行卡", "请评价 提交",
				"[img] 未读", "[img]", "语音 40%", "报告.pdf 2.0 KB", "[video]", "玫瑰 送你礼物：玫瑰 价值10"};
		for(int i = 0; i < expected.length; i++)
			assertEquals(expected[i], show(chatView(c, i)));
	}

	/** Taps open images, files, short videos; a voice plays (tap again: stops); a voice that cannot be fetched says so. */
	@Test
	public void chatTapsOpenViewersAndPlayVoices() throws Exception
	{
		login();
		// The file is copied into the send-image folder, so the sent image opens from its local
		// path.
		File mine = new File(SendImageHelper.getSendPicSavedDirHasSlash(ctx()) + "mine.png");
		Files.copy(new File("stubs/data/files/avatar/400002.png").toPath(), mine.toPath());
		File voice = new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(ctx()) + "here.amr");
		Files.write(voice.toPath(), new byte[]{1, 2, 3});
		// ShadowMediaPlayer plays only sources it knows, so the 3-byte file is registered with a
		// 5000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		long t = System.currentTimeMillis();
		put(sent(4, "mine.png", t, 1, false), come(1, "theirs.png", t), ChatMsgEntity.createChatMsgEntity_COME_FILE("玩家二", "报告.pdf", "md5", 2048, t),
				ChatMsgEntity.createChatMsgEntity_COME_SHORTVIDEO("玩家二", "a.mp4", "md5", 4096, t), come(2, "here.amr", t), come(2, "gone.amr", t));
		TempChatActivity c = openChat("400002");
		String url = "url=" + IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=";
		assertEquals("ImageViewActivity filePath=" + mine.getPath(), describe(tap(c, 0)));
		// A received image opens with the server's download URL for its file name.
		assertTrue(describe(tap(c, 1)).contains(url + "image_d&file_name=theirs.png"));
		String file = describe(tap(c, 2));
		assertTrue(file, file.startsWith("BigFileViewerActivity") && file.contains("fileName=报告.pdf") && file.contains("isCome=true"));
		assertTrue(describe(tap(c, 3)).contains(url + "svideo_d&file_name=a.mp4"));

		tap(c, 4);
		View playing = chatView(c, 4);
		assertTrue(((ImageView) playing.findViewById(R.id.tv_chatcontent_playStatus_for_voice)).getDrawable() instanceof AnimationDrawable);
		// A second tap on the playing voice stops it.
		tap(c, 4);
		// the list hands the row's view back for reuse
		View stopped = list(c).getAdapter().getView(4, playing, list(c));
		assertEquals(R.drawable.chatting_voice_playing_f3, shadowOf(((ImageView) stopped.findViewById(R.id.tv_chatcontent_playStatus_for_voice)).getDrawable()).getCreatedFromResId());
		// gone.amr exists neither locally nor on the server, so playing it fails with the warning
		// toast and the row still reads 语音.
		tap(c, 5);
		idleUntil(() -> ("⚠ " + c.getString(R.string.chat_playvoice_play_faild4)).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("语音", show(chatView(c, 5)));
	}

	/** The service starts and binds after login; its launcher intent (AppStart) brings the game back; logout unbinds. */
	@Test
	public void geniusServiceStartsAndBindsAfterLogin() throws Exception
	{
		startServer();
		startGame();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Before login no service has been started.
		assertNull(app.peekNextStartedService());
		assertEquals("lua 11 <- ", luaLogin(ME, "玩家一"));
		Intent started = app.getNextStartedService();
		assertEquals(GeniusService.class.getName(), started.getComponent().getClassName());
		// Login starts GeniusService and binds it once. The intent is then used to create the
		// service.
		assertEquals(1, app.getBoundServiceConnections().size());
		Robolectric.buildService(GeniusService.class, started).create();

		// FLAG_NO_CREATE returns a PendingIntent only if an equal one already exists, so this
		// finds the launcher intent the app registered. Its saved intent is then opened.
		Activity appStart = open(shadowOf(PendingIntent.getActivity(ctx(), 0, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx(), AppStart.class), PendingIntent.FLAG_NO_CREATE)).getSavedIntent());
		Intent back = nextStarted(appStart);
		assertEquals(AppActivity.class.getName(), back.getComponent().getClassName());
		// AppStart brings the game activity back with REORDER_TO_FRONT instead of starting a new
		// one, and finishes itself.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(appStart.isFinishing());

		// Logout unbinds the one connection and stops the service.
		IMSDKHelper.logout();
		assertEquals(1, app.getUnboundServiceConnections().size());
		assertEquals(GeniusService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	// helpers

	private void login() throws Exception
	{
		startServer();
		startGame();
		assertEquals("lua 11 <- ", luaLogin(ME, "玩家一"));
	}

	private static Context ctx() { return RuntimeEnvironment.getApplication(); }
	private static IMClientManager im() { return IMApp.getInstance().getIMClientManager(); }
	private static AlarmsProvider alarms() { return im().getAlarmsProvider(); }
	private static EditText input(Activity a) { return a.findViewById(R.id.temp_chatting_list_view_msgEdit); }
	/**
	 * The first ListView in a depth-first walk of the window's views. This covers screens whose
	 * list has different ids.
	 */
	private static ListView list(Activity a) { return first(a, ListView.class); }

	private static MsgBody4Guest guest(String from, String nick, String text)
	{
		return MsgBody4Guest.constructGuestChatMsgBody(0, from, nick, ME, text);
	}

	private static RosterElementEntity user(String uid, String nick)
	{
		// A minimal roster entry with only a uid and nickname, built through Gson as the app reads
		// roster JSON.
		return new Gson().fromJson("{\"user_uid\":\"" + uid + "\",\"nickname\":\"" + nick + "\"}", RosterElementEntity.class);
	}

	/** Lua's showAlarmsView: the portal, then its tab's activity (Robolectric leaves a TabActivity's child unstarted). */
	private AlarmsActivity openAlarms()
	{
		IMSDKHelper.showAlarmsView();
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, nextStarted(game)).setup().get();
		Intent tab = shadowOf(shadowOf(portal.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(AlarmsActivity.class, tab).setup().get();
	}

	private TempChatActivity openChat(String uid)
	{
		IMSDKHelper.showChatView(uid);
		return Robolectric.buildActivity(TempChatActivity.class, nextStarted(game)).setup().get();
	}

	private static Activity open(Intent it) throws Exception
	{
		// Builds whichever activity the intent names, so a test can follow any started screen
		// without knowing its class.
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
	}

	/** The i-th laid out row of the screen's list. */
	private static View row(Activity a, int i)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list(a).getChildAt(i);
	}

	private static List<String> titles(Activity a)
	{
		List<String> t = new ArrayList<>();
		// Stops at the first missing child, so only laid-out rows are listed.
		for(int i = 0; row(a, i) != null; i++)
			t.add(text(row(a, i), R.id.main_alarms_list_item_titleView));
		return t;
	}

	/** The visible texts of the given views, space-separated. */
	private static String text(View root, int... ids)
	{
		// Hidden views are skipped, so a hidden badge or marker adds nothing. A space is put only
		// between texts.
		StringBuilder s = new StringBuilder();
		for(int id : ids)
			if(root.findViewById(id).getVisibility() == View.VISIBLE)
				s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
		return s.toString();
	}

	private String lastLua(int handle)
	{
		// The game's GL thread is drained first so calls made there are recorded before the list
		// is read. The result is null if the handle was never called.
		drainGlThread(game);
		String last = null;
		for(String c : Cocos2dxLuaJavaBridge.calls())
			if(c.startsWith("lua " + handle + " <- "))
				last = c;
		return last;
	}

	private static List<AlarmsProvider.AlarmMessageDto> stored(AlarmsHistoryTable.FindHistotyType which)
	{
		// The table is opened and closed around each query, so the test reads what was saved, not
		// the provider's memory.
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(ctx());
		t.open();
		List<AlarmsProvider.AlarmMessageDto> rows = t.findHistory(ME, which);
		t.close();
		return rows;
	}

	/** "Class key=value ..." (extras sorted by key; friendInfo by its uid). */
	private static String describe(Intent it)
	{
		// The regex cuts everything up to the last dot, leaving the bare class name.
		StringBuilder s = new StringBuilder(it.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The TreeSet sorts the keys, so the text does not depend on the order of the extras. An
		// intent with no extras gives the class name alone. The friendInfo extra is JSON and is
		// printed as its uid.
		for(String k : new TreeSet<>(it.getExtras() == null ? Collections.<String>emptySet() : it.getExtras().keySet()))
			s.append(' ').append(k).append('=').append("friendInfo".equals(k)
					? new Gson().fromJson(it.getStringExtra(k), RosterElementEntity.class).getUser_uid() : it.getExtras().get(k));
		return s.toString();
	}

	private static ChatMsgEntity sent(int type, String text, long date, int status, boolean read)
	{
		// A sent message from "我" with the status (0 sending, 1 sent, 2 failed, as show() reads
		// them) and read flag set by hand.
		ChatMsgEntity e = new ChatMsgEntity("我", date, text, type);
		e.setSendStatus(status);
		e.setIsread(read);
		return e;
	}

	/** From 玩家二 as the receive path makes it (ty 0 text, 1 image, 2 voice, 4 pay, 5 rating, 6 new pay). */
	private static ChatMsgEntity come(int ty, String m, long date)
	{
		// Each fingerprint is "fp-" plus the text, so messages with different texts stay distinct.
		return ChatDataHelper.prepareRecievedMessage(m, "玩家二", null, ctx(), date, ty, "fp-" + m);
	}

	private static void put(ChatMsgEntity... messages)
	{
		for(ChatMsgEntity m : messages)
			im().getMessagesProvider().putMessage(ctx(), "400002", m);
	}

	private static View chatView(Activity a, int i)
	{
		// Asks the adapter for a new view with no view to reuse, so rows outside the screen can be
		// checked too.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static Intent tap(Activity a, int i)
	{
		// Returns the screen the tap started, or whatever nextStarted gives when none was started.
		chatView(a, i).findViewById(R.id.tv_chatcontent_main_layout).performClick();
		return nextStarted(a);
	}

	/** A chat row: "@" time header, visible texts, [img]/[video], "~" sending or "!" failed, download %. */
	private static String show(View v)
	{
		// "@" marks a visible time header.
		StringBuilder s = new StringBuilder(v.findViewById(R.id.tv_sendtime).getVisibility() == View.VISIBLE ? "@" : "");
		for(int id : new int[]{R.id.tv_chatcontent, R.id.tv_msg_title, R.id.tv_chatcontent_dialogue_4getgift, R.id.tv_chatcontent_price_4sendgift,
				R.id.tv_chatcontent_filesize_forFile, R.id.btn_msg_submit, R.id.tv_is_read})
		{
			View t = v.findViewById(id);
			// Hidden TextViews are skipped. Any ImageView under these ids counts as "[img]"
			// whether shown or not.
			if(t instanceof TextView && t.getVisibility() == View.VISIBLE)
				s.append(' ').append(((TextView) t).getText());
			else if(t instanceof ImageView)
				s.append(" [img]");
		}
		if(v.findViewById(R.id.tv_chatcontent_previewimg_forShortVideo) != null)
			s.append(" [video]");
		ImageView mark = v.findViewById(R.id.tv_chat_send_faild);
		// The sending animation gives "~" and any other drawable on a visible mark gives "!".
		if(mark != null && mark.getVisibility() == View.VISIBLE)
			s.append(mark.getDrawable() instanceof AnimationDrawable ? " ~" : " !");
		ProgressBar p = v.findViewById(R.id.tv_chatcontent_Progress);
		if(p != null && p.getVisibility() == View.VISIBLE)
			s.append(' ').append(p.getProgress()).append('%');
		return s.toString().trim();
	}

	private static List<View> views(View v, List<View> all)
	{
		// Pre-order walk: each view comes before its children.
		all.add(v);
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), all);
		return all;
	}

	private static <T extends View> T first(Activity a, Class<T> type)
	{
		for(View v : views(a.getWindow().getDecorView(), new ArrayList<>()))
			if(type.isInstance(v))
				return type.cast(v);
		return null;
	}

	private static String allText(Activity a)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		StringBuilder s = new StringBuilder();
		for(View v : views(a.findViewById(android.R.id.content), new ArrayList<>()))
			if(v instanceof TextView)
				s.append(((TextView) v).getText()).append('\n');
		return s.toString();
	}

	/** A long press on a row: the menu must open where the finger is; returns its items and taps pick. */
	private static List<String> menu(Activity a, int row, String pick)
	{
		// Down and up carry the same down time with one second of idle between them, so the press
		// counts as long. Both land 30 px right and 20 px below the row's corner.
		int[] p = new int[2];
		row(a, row).getLocationOnScreen(p);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, p[0] + 30, p[1] + 20));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, p[0] + 30, p[1] + 20));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
		// The popup must sit at the touch point, so its window position is compared with the
		// finger's.
		assertEquals(p[0] + 30 + "," + (p[1] + 20), lp.x + "," + lp.y);
		List<String> items = new ArrayList<>();
		ViewGroup g = (ViewGroup) menu.getContentView();
		for(int i = 0; i < g.getChildCount(); i++)
			items.add(((TextView) g.getChildAt(i)).getText().toString());
		// A pick that is not among the items gives index -1, and getChildAt then fails the test.
		g.getChildAt(items.indexOf(pick)).performClick();
		return items;
	}
}
