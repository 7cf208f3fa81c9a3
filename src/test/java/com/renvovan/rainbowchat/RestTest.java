/*
 * These tests drive the app through the Lua-facing IMSDKHelper calls against the in-process stub
 * server, then read the results back through the IM client manager's providers, the screens' views
 * and Robolectric shadows. Each test starts the server and the game activity and logs in through
 * Lua, either with startAs or with the same steps written inline. The peer's side comes either
 * from the server pushing messages with sendFromPeer or from logging out and back in as the other
 * uid on the same device. Answers arrive over HTTP and UDP after the call returns, so nearly every
 * step waits with idleUntil on a condition and a time limit before asserting. State is shared
 * through static singletons such as IMApp, ClientCoreSDK and ConfigEntity, and through the
 * bridge's recorded Lua calls.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ImageViewActivity;
import com.eva.android.widget.RatingBarView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_guest.RechargeActivity;
import com.renvovan.rainbowchat.logic.chat_guest.RechargeAdapter;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.pvoice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.utils.AlbumUtils;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** The REST answers reach their screens (stub server in-process; the agent 500001 and peers played through it). */
@RunWith(RobolectricTestRunner.class)
public class RestTest extends TestSupport
{
	/**
	 * ME and FRIEND are the two player uids that take turns logging in on this one device. AGENT
	 * is the uid whose messages the tests treat as the recharge agent's, and says() gives it its
	 * own nickname.
	 */
	private static final String ME = "400001", FRIEND = "400002", AGENT = "500001";
	/**
	 * The path is relative, so the tests need the project directory as their working directory.
	 * The tests expect this image to load as a bitmap 8 pixels wide.
	 */
	private static final File PHOTO = new File("stubs/data/files/image/logo_alipay.png");

	/**
	 * The order matters: the server must run before login can reach it, and the game activity must
	 * exist before the bridges can act. The answer "lua 11 <- " with an empty payload is what
	 * every test here treats as a successful login.
	 */
	private void startAs(String uid, String nick) throws Exception
	{
		startServer();
		startGame();
		assertEquals("lua 11 <- ", luaLogin(uid, nick));
	}

	/**
	 * Waiting until ClientCoreSDK reports no connection lets a following login start from a closed
	 * session instead of racing the old one.
	 */
	private void logout()
	{
		IMSDKHelper.logout();
		idleUntil(() -> !ClientCoreSDK.getInstance().isConnectedToServer(), 5000);
	}

	private void relogin(String uid, String nick)
	{
		// Logging out first lets the same device switch uid, so one side of a conversation can be
		// checked as the other user.
		logout();
		assertEquals("lua 11 <- ", luaLogin(uid, nick));
	}

	private static IMClientManager im()
	{
		return IMApp.getInstance().getIMClientManager();
	}

	private ArrayList<ChatMsgEntity> messages(String uid)
	{
		// The conversation list is keyed by the peer's uid and read with the game activity as
		// context; callers call it again on each poll, so each check sees later arrivals.
		return im().getMessagesProvider().getMessages(game, uid).getDataList();
	}

	private ChatMsgEntity last(String uid)
	{
		// Index size - 1 fails on an empty conversation. Each caller reaches it only after waiting
		// for at least one message.
		return messages(uid).get(messages(uid).size() - 1);
	}

	/** A temp-chat message of type ty from a peer (typeu 43 through the server). */
	private void says(String from, int ty, String m)
	{
		// The body is built the way a guest chat message is, then pushed by the server as if sent
		// from `from`. The nickname depends on the sender, so a test can later see the server's
		// agent name replace 老代理.
		server.sendFromPeer(from, ME, 43, new Gson().toJson(MsgBody4Guest.constructGuestChatMsgBody(ty, from, AGENT.equals(from) ? "老代理" : "玩家二", ME, m)));
	}

	private void agentSays(int ty, String m)
	{
		says(AGENT, ty, m);
	}

	/** Lua opens the chat with uid. */
	private TempChatActivity openChat(String uid)
	{
		// Lua's showChatView only asks the game activity to start TempChatActivity. Robolectric
		// records that intent without launching anything, so the next line takes the intent and
		// builds the activity through create, start and resume.
		IMSDKHelper.showChatView(uid);
		return Robolectric.buildActivity(TempChatActivity.class, nextStarted(game)).setup().get();
	}

	private static View row(Activity chat, int position)
	{
		ListView lv = chat.findViewById(R.id.temp_chatting_list_view_listView);
		// A ListView has children only for its laid-out rows, so the adapter position is shifted
		// by the first visible position. Rows scrolled out of view give null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void tap(Activity chat, int position)
	{
		// The click goes to the bubble's main layout, where a chat row handles taps.
		row(chat, position).findViewById(R.id.tv_chatcontent_main_layout).performClick();
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Intent started(Activity from)
	{
		// The one-element array lets the lambda hand out the intent it found. Waiting up to 5 s
		// covers taps that start their screen only after some asynchronous work.
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted(from)) != null, 5000);
		return next[0];
	}

	private static int bitmapWidth(ImageView v)
	{
		// The result is -1 while the view holds no BitmapDrawable, for example a placeholder or
		// nothing loaded yet. Waits for a width of 8 or 4 therefore pass only once a real image
		// has been set.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	private String imageUrl(String file)
	{
		// This is the stub server's image download URL for a file name. Tests compare it with the
		// URLs the app shows and passes on.
		return "http://127.0.0.1:" + server.getHttpPort() + "/BinaryDownloader?action=image_d&file_name=" + file;
	}

	/** Taps item n of the chat's "more" panel (0 album, 1 camera); returns the intent the host is asked to answer. */
	private static Intent more(Activity chat, int n)
	{
		// The plus button must be clicked first so the function grid is shown and has children to
		// click. performItemClick gets n as the view index, the position and the id.
		chat.findViewById(R.id.temp_chatting_list_view_plusBtn).performClick();
		GridView grid = chat.findViewById(R.id.chatting_plus_functions_gridview_id);
		grid.performItemClick(grid.getChildAt(n), n, n);
		// The item must have called startActivityForResult. The caller answers that intent later
		// with receiveResult.
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	private String lua(Runnable call)
	{
		int before = Cocos2dxLuaJavaBridge.calls().size();
		call.run();
		idleUntil(() -> Cocos2dxLuaJavaBridge.calls().size() > before, 5000);
		return Cocos2dxLuaJavaBridge.calls().get(before);
	}

	/** The agent's nickname (title and list row), pay-type buttons (2 s cooldown) and warn message come from the server. */
	@Test
	public void agentChatShowsTheServersAgentState() throws Exception
	{
		startAs(ME, "玩家一");
		// A single agent message has to be stored before its conversation row can be read from the
		// alarms provider.
		agentSays(0, "你好");
		idleUntil(() -> messages(AGENT).size() == 1, 5000);
		// The row object is captured before the chat opens. The assert on it at the later line
		// shows that this same object takes the server's agent name in place.
		AlarmsProvider.AlarmMessageDto listRow = im().getAlarmsProvider().getAlarmsData().get(0);
		assertEquals("老代理", listRow.getTitle());

		TempChatActivity chat = openChat(AGENT);
		// Opening the chat adds a second message: the warn text from the agent's record on the
		// server, checked two lines down.
		idleUntil(() -> messages(AGENT).size() == 2, 5000);
		assertEquals("充值代理", text(chat.getWindow().getDecorView(), R.id.temp_chatting_list_view_nickNameView));
		assertEquals("充值代理", listRow.getTitle());
		assertEquals("请只向本代理公布的收款账户付款，切勿私下交易。", last(AGENT).getText());

		// the agent's record loses its warn message: the next visit removes the trailing one
		agentRecord().addProperty("warnMessage", "");
		chat = openChat(AGENT);
		idleUntil(() -> messages(AGENT).size() == 1, 5000);

		LinearLayout types = chat.findViewById(R.id.llRechargeType);
		// Each pay type the server lists for the agent becomes one child row holding a
		// btnRechargeType button. Two are expected here.
		assertEquals(2, types.getChildCount());
		Button alipay = types.getChildAt(0).findViewById(R.id.btnRechargeType);
		Button wechat = types.getChildAt(1).findViewById(R.id.btnRechargeType);
		assertEquals("支付宝充值", alipay.getText().toString());
		// A pay-type button sends an outgoing text message in the chat, which is why the count
		// goes up to 2.
		alipay.performClick();
		idleUntil(() -> messages(AGENT).size() == 2, 5000);
		assertTrue(last(AGENT).isOutgoing());
		assertEquals("我想用支付宝充值", last(AGENT).getText());
		// A second button pressed within the cooldown only shows a toast and sends nothing, so the
		// count stays at 2.
		wechat.performClick();
		assertEquals("您的操作太过频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Moving the main looper's clock forward 2 s passes the cooldown, so the next click sends
		// its message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		wechat.performClick();
		idleUntil(() -> messages(AGENT).size() == 3, 5000);
		assertEquals("我想用微信充值", last(AGENT).getText());
	}

	@SuppressWarnings("unchecked")
	private JsonObject agentRecord() throws Exception
	{
		// StubServer keeps agent records in a private map, so reflection is needed. The JsonObject
		// returned is the server's own entry, so edits to it change the server's next answers.
		Field f = StubServer.class.getDeclaredField("agents");
		f.setAccessible(true);
		return ((Map<String, JsonObject>) f.get(server)).get(AGENT);
	}

	private static String accountId(Intent recharge)
	{
		// The rechargeType extra carries the account as a JSON string. Only its ID field is
		// compared.
		return JsonParser.parseString(recharge.getStringExtra("rechargeType")).getAsJsonObject().get("ID").getAsString();
	}

	/** The agent sends a pay message (ty 4, PayType 1) and a new pay message (ty 6, account A1004); the chat opens. */
	private TempChatActivity chatWithPayMessages()
	{
		// The order matters: the type-4 pay message comes first and so lands at row 0, and the
		// type-6 body then lands at row 1. Its PayTypeLogo points at the stub server, so the logo
		// load can be checked.
		agentSays(4, "1");
		agentSays(6, "{\"PayColor\":\"#09BB07\",\"PayTypeName\":\"微信支付\",\"PayTypeLogo\":\"" + imageUrl("logo_wechat.png")
				+ "\",\"ID\":\"A1004\",\"PayType\":\"4\",\"Remark\":\"请扫码付款\"}");
		// Both messages must be stored before the chat opens. Opening the chat then adds the warn
		// message as the third.
		idleUntil(() -> messages(AGENT).size() == 2, 5000);
		TempChatActivity chat = openChat(AGENT);
		idleUntil(() -> messages(AGENT).size() == 3, 5000);
		return chat;
	}

	/** Tapping a pay message (type 1) or a new pay message (type 17, logo and title shown) opens RechargeActivity with the server's account. */
	@Test
	public void payMessagesOpenRechargeWithTheServersAccount() throws Exception
	{
		startAs(ME, "玩家一");
		TempChatActivity chat = chatWithPayMessages();
		// Row 0 is the type-4 message whose text is "1". The server's answer for it is account
		// A1001, not anything carried in the message itself.
		tap(chat, 0);
		Intent pay = started(chat);
		assertEquals(RechargeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("A1001", accountId(pay));

		assertEquals(17, messages(AGENT).get(1).getMsgType());
		assertEquals("微信支付", text(row(chat, 1), R.id.tv_msg_title));
		// The logo in row 1 is fetched from the stub server. An 8-pixel width shows the real image
		// replaced the placeholder.
		idleUntil(() -> bitmapWidth(row(chat, 1).findViewById(R.id.img_msg_icon)) == 8, 5000);
		// a new pay message answers taps from 5 s after its row was built
		Intent[] newPay = new Intent[1];
		// The row is tapped again on each poll until one tap starts a screen. The 9 s limit covers
		// the 5 s delay with some margin.
		idleUntil(() -> {
			tap(chat, 1);
			return (newPay[0] = nextStarted(chat)) != null;
		}, 9000);
		assertEquals(RechargeActivity.class.getName(), newPay[0].getComponent().getClassName());
		assertEquals("A1004", accountId(newPay[0]));
		// The logo URL from the message body is passed on to RechargeActivity as an extra.
		assertEquals(imageUrl("logo_wechat.png"), newPay[0].getStringExtra("logoUrl"));
	}

	/** RechargeActivity shows the account: highlight, title, QR code, folding rows, copy, tips; saves the loaded QR code (also into DCIM/Camera); a right swipe closes it. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void rechargeShowsTheAccountAndSavesTheQrCode() throws Exception
	{
		startAs(ME, "玩家一");
		TempChatActivity chat = chatWithPayMessages();
		tap(chat, 0);
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, started(chat)).setup().get();

		// Only the background of the account's own pay type is shown. The title bar takes that pay
		// type's color, 0xFF1677FF here.
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_icon_alipay_bg).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.iv_icon_wechat_bg).getVisibility());
		assertEquals(0xFF1677FF, ((ColorDrawable) r.getCustomeTitleBar().getMainLayout().getBackground()).getColor());
		assertEquals("支付宝扫码付款", text(r.getWindow().getDecorView(), R.id.tv_recharge_title));
		// The QR code is downloaded from the stub server. The save step further down needs it
		// loaded first.
		idleUntil(() -> bitmapWidth(r.findViewById(R.id.iv_recharge_qrcode)) == 8, 5000);

		ListView rows = r.findViewById(R.id.lv_recharge_detail);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("支付宝账户", text(rows.getChildAt(0), R.id.tv_recharge_title));
		// The first detail row starts unfolded and every later row starts folded.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_recharge_detail).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_recharge_detail).getVisibility());
		// a list that draws its second row first (a restored scroll position) still folds each row as above
		RechargeAdapter shown = (RechargeAdapter) rows.getAdapter(), fresh = new RechargeAdapter(r, shown.mData, shown.mLogoUrl, shown.hasQrcode);
		assertEquals(View.GONE, fresh.getView(1, null, rows).findViewById(R.id.ll_recharge_detail).getVisibility());
		assertEquals(View.VISIBLE, fresh.getView(0, null, rows).findViewById(R.id.ll_recharge_detail).getVisibility());
		// Tapping a row's header folds it. The fold button opens it again, and each change is
		// awaited because it is not seen at once.
		rows.getChildAt(0).findViewById(R.id.rl_parent).performClick();
		idleUntil(() -> rows.getChildAt(0).findViewById(R.id.ll_recharge_detail).getVisibility() == View.GONE, 2000);
		rows.getChildAt(0).findViewById(R.id.btn_fold).performClick();
		idleUntil(() -> rows.getChildAt(0).findViewById(R.id.ll_recharge_detail).getVisibility() == View.VISIBLE, 2000);

		// Child 1 of the row's item list is the account line. The text shown there is what the
		// copy button puts on the clipboard.
		View account = ((ViewGroup) rows.getChildAt(0).findViewById(R.id.ll_view_items)).getChildAt(1);
		assertEquals("*理", text(account, R.id.tv_account));
		account.findViewById(R.id.btn_copy_account).performClick();
		assertEquals("*理", ((ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		ListView tips = r.findViewById(R.id.lv_recharge_tips);
		assertEquals(3, tips.getAdapter().getCount());
		assertEquals("2. 付款后把截图发给代理", tips.getAdapter().getItem(1));

		// Saving needs the QR bitmap loaded above. The count of exactly one file in DCIM/Camera
		// assumes the folder starts empty for this test.
		r.findViewById(R.id.btn_recharge_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AlbumUtils.getPhotoFile().length() > 0);
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length);

		// A right swipe of 200 px across the decor view closes the screen.
		swipe(r, r.getWindow().getDecorView(), 200);
		assertTrue(r.isFinishing());
	}

	/** Rating an evaluation and tapping 提交: 评价成功, locked, stars in SQLite; zero stars: nothing; the same evaluation again: 已评价. */
	@Test
	public void evaluationIsSubmittedOnce() throws Exception
	{
		startAs(ME, "玩家一");
		// Two rating messages with the same text. The second one is treated as the same evaluation
		// when it is rated later.
		agentSays(5, "请为本次服务评分");
		agentSays(5, "请为本次服务评分");
		idleUntil(() -> messages(AGENT).size() == 2, 5000);
		TempChatActivity chat = openChat(AGENT);

		// Submitting row 1 with no stars chosen must store nothing, so its isEvaluation flag stays
		// false.
		row(chat, 1).findViewById(R.id.btn_msg_submit).performClick();
		assertFalse(messages(AGENT).get(1).isEvaluation());
		((RatingBarView) row(chat, 0).findViewById(R.id.custom_ratingbar)).getChildAt(3).performClick();
		Button submit = row(chat, 0).findViewById(R.id.btn_msg_submit);
		submit.performClick();
		idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// After a successful submit the button reads 已提交 and ignores clicks, so the same row
		// cannot be sent twice.
		assertEquals("已提交", submit.getText().toString());
		assertFalse(submit.isClickable());
		String fp = messages(AGENT).get(0).getFingerPrintOfProtocal();
		// A new MessagesProvider reads the conversation again instead of the in-memory list. The
		// row is matched by protocol fingerprint, so this checks the stored copy.
		ChatMsgEntity stored = new MessagesProvider().getMessages(chat, AGENT).getDataList().stream()
				.filter(m -> fp.equals(m.getFingerPrintOfProtocal())).findFirst().get();
		assertTrue(stored.isEvaluation());
		assertEquals(4, stored.getStarCount());

		((RatingBarView) row(chat, 1).findViewById(R.id.custom_ratingbar)).getChildAt(1).performClick();
		// Row 1 is rated and submitted this time. The server's answer for an evaluation already
		// rated shows as the 已评价 toast.
		row(chat, 1).findViewById(R.id.btn_msg_submit).performClick();
		idleUntil(() -> "已评价".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Entering the chat reports read; the peer then sees its message marked 已读. */
	@Test
	public void readingIsReportedToThePeer() throws Exception
	{
		// FRIEND sends first, so the message ME receives later is the one whose read state is
		// reported.
		startAs(FRIEND, "玩家二");
		TempChatActivity chat = openChat(ME);
		((TextView) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText("在吗");
		chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
		idleUntil(() -> messages(ME).size() == 1, 5000);
		assertEquals("未读", text(row(chat, 0), R.id.tv_is_read));
		// The chat is closed before switching users so it does not stay open while another uid is
		// logged in.
		chat.finish();

		relogin(ME, "玩家一");
		idleUntil(() -> messages(FRIEND).size() == 1, 5000);
		openChat(FRIEND);
		// Opening the chat is what reports the message as read. No scrolling or tapping is needed.
		idleUntil(() -> messages(FRIEND).get(0).isIsread(), 5000);

		relogin(FRIEND, "玩家二");
		// Back as the sender, the read state has to come from the server, and the row's 已读 text
		// follows it.
		idleUntil(() -> messages(ME).size() == 1 && messages(ME).get(0).isIsread(), 5000);
		assertEquals("已读", text(row(openChat(ME), 0), R.id.tv_is_read));
	}

	/** A photo picked from the album in the "more" panel is uploaded, then sent; the peer receives it and views it. */
	@Test
	public void photoFromTheMorePanelReachesThePeer() throws Exception
	{
		startAs(ME, "玩家一");
		TempChatActivity chat = openChat(FRIEND);
		// Item 0 of the more panel must ask for content with ACTION_GET_CONTENT. The test answers
		// that request with the photo's file URI.
		Intent pick = more(chat, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
		// Status 1 is reached only after the upload and the IM send finish. Status 2, used in the
		// failure test, marks a failed send.
		idleUntil(() -> messages(FRIEND).size() == 1 && messages(FRIEND).get(0).getSendStatus() == 1, 8000);
		assertEquals(8, bitmapWidth(row(chat, 0).findViewById(R.id.tv_chatcontent)));

		// the peer's device has none of the sender's files
		new File(chat.getFilesDir(), "sendpic/" + messages(FRIEND).get(0).getText()).delete();
		chat.finish();
		relogin(FRIEND, "玩家二");
		idleUntil(() -> messages(ME).size() == 1, 5000);
		// On the receiving side the same photo is stored as message type 5.
		assertEquals(5, messages(ME).get(0).getMsgType());
		TempChatActivity peer = openChat(ME);
		idleUntil(() -> bitmapWidth(row(peer, 0).findViewById(R.id.tv_chatcontent)) == 8, 5000);
		tap(peer, 0);
		// Tapping the received image starts ImageViewActivity. Its root view's first child is
		// expected to hold the full image once downloaded.
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, started(peer)).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		idleUntil(() -> bitmapWidth((ImageView) root.getChildAt(0)) == 8, 5000);
	}

	/** Login fetches the roster and the messages kept while offline (handed over once). */
	@Test
	public void loginFetchesRosterAndOfflineMessages() throws Exception
	{
		startServer();
		// The message is pushed before the game starts or ME logs in, so it can only reach ME as
		// an offline message kept by the server.
		says(FRIEND, 0, "上线了吗");
		startGame();
		assertEquals("lua 11 <- ", luaLogin(ME, "玩家一"));
		// Both the roster and the offline message arrive after login. The condition waits for both
		// before either is checked.
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(FRIEND) != null
				&& messages(FRIEND).size() == 1, 5000);
		assertEquals("玩家二", im().getRosterProvider().getFriendInfoByUid(FRIEND).getNickname());
		assertEquals("上线了吗", messages(FRIEND).get(0).getText());

		logout();
		// A second message while logged out. Exactly two stored messages afterwards shows the
		// first one was not handed over again at the next login.
		says(FRIEND, 0, "又下线了");
		assertEquals("lua 11 <- ", luaLogin(ME, "玩家一"));
		idleUntil(() -> "又下线了".equals(last(FRIEND).getText()), 5000);
		assertEquals(2, messages(FRIEND).size());
	}

	/** FriendInfoActivity (from a rejected add-friend row) shows profile, avatar, photo previews and counts; opens photos (full size, one under the other) / voices. */
	@Test
	public void friendInfoShowsTheProfileFromTheServer() throws Exception
	{
		startAs(FRIEND, "玩家二");
		// FRIEND needs ME's roster entry to build the typeu 12 message the server pushes next, so
		// the roster must load first.
		idleUntil(() -> im().getRosterProvider().getFriendInfoByUid(ME) != null, 5000);
		server.sendFromPeer(ME, FRIEND, 12, new Gson().toJson(im().getRosterProvider().getFriendInfoByUid(ME)));
		idleUntil(() -> im().getAlarmsProvider().getAlarmsData().getDataList().size() > 0, 5000);
		// the message list (PortalActivity's tab; Robolectric runs no tab content): tap the row
		AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
		ListView list = alarms.findViewById(R.id.main_alarms_list_listView);
		// The tap goes through the list's item click with the laid-out child as the view, as a
		// user tap would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		FriendInfoActivity f = Robolectric.buildActivity(FriendInfoActivity.class, nextStarted(alarms)).setup().get();
		View v = f.getWindow().getDecorView();

		assertEquals("玩家一", text(v, R.id.sns_friend_info_form_nickNameView));
		assertEquals(ME, text(v, R.id.sns_friend_info_form_uidView));
		assertEquals("今天也要刷副本", text(v, R.id.sns_friend_list_form_item_whatsupView));
		// Counts and images all come from the server. The second photo preview is expected 4
		// pixels wide and the avatar 8.
		idleUntil(() -> "2".equals(text(v, R.id.sns_friend_list_form_item_photos_count))
				&& "2".equals(text(v, R.id.sns_friend_list_form_item_pvoices_count))
				&& bitmapWidth(v.findViewById(R.id.sns_friend_list_form_item_photos_preview2View)) == 4
				&& bitmapWidth(v.findViewById(R.id.sns_friend_info_form_friendAdavarImageView)) == 8, 5000);
		// With two photos the third preview slot is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.sns_friend_list_form_item_photos_preview3View).getVisibility());

		v.findViewById(R.id.sns_friend_list_form_item_photos_LL).performClick();
		Intent photos = nextStarted(f);
		assertEquals(PhotosViewActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(ME, photos.getStringExtra("uid"));
		ViewGroup content = Robolectric.buildActivity(PhotosViewActivity.class, photos).setup().get().findViewById(android.R.id.content);
		// The photos screen's content holds a container whose children are the full-size images,
		// one under the other.
		ViewGroup shown = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		idleUntil(() -> shown.getChildCount() == 2 && bitmapWidth((ImageView) shown.getChildAt(0)) == 8
				&& bitmapWidth((ImageView) shown.getChildAt(1)) == 8, 5000);
		v.findViewById(R.id.sns_friend_list_form_item_profilevoices_LL).performClick();
		assertEquals(PVoiceViewActivity.class.getName(), nextStarted(f).getComponent().getClassName());
	}

	/** A message arriving while scrolled up waits (unread bubble) until the bottom is reached; at the bottom it is reported at once. */
	@Test
	public void readIsReportedWhenTheBottomIsReached() throws Exception
	{
		startAs(ME, "玩家一");
		// Clearing the warn message keeps the conversation to the agent's own twenty messages.
		agentRecord().addProperty("warnMessage", "");
		for(int i = 0; i < 20; i++)
			agentSays(0, "第" + i + "条");
		idleUntil(() -> messages(AGENT).size() == 20, 8000);
		TempChatActivity chat = openChat(AGENT);
		// Opening the chat shows the bottom, so the last message is reported read without
		// scrolling.
		idleUntil(() -> last(AGENT).isIsread(), 5000);
		ListView lv = chat.findViewById(R.id.temp_chatting_list_view_listView);
		lv.setSelection(0);
		// Idling 100 ms lets the list handle the scroll before the next message arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		agentSays(0, "在上面");
		idleUntil(() -> "在上面".equals(last(AGENT).getText()), 5000);
		ChatMsgEntity up = last(AGENT);
		TextView bubble = chat.findViewById(R.id.temp_chatting_list_view_unreadBallonBtn);
		// A message that arrives while the list is scrolled up shows the unread bubble with a
		// count of 1 and stays unread.
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("1", bubble.getText().toString());
		assertFalse(up.isIsread());

		// Scrolling back to the last row hides the bubble and reports the waiting message as read.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, bubble.getVisibility());
		idleUntil(up::isIsread, 5000);
		// With the list already at the bottom, a new message is reported read as soon as it
		// arrives.
		agentSays(0, "到底了");
		idleUntil(() -> "到底了".equals(last(AGENT).getText()) && last(AGENT).isIsread(), 5000);
	}

	/** Confirms a resend from the mark of the row at position. */
	private static void resend(Activity chat, int position)
	{
		// The failure mark asks for confirmation first. Only the dialog's positive button starts
		// the resend.
		row(chat, position).findViewById(R.id.tv_chat_send_faild).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Other paths: a cancelled pick sends nothing; a failed upload shows 上传失败 and is resent from its mark; a camera photo is sent too;
	 *  with the IM link lost (HTTP up) a photo and its resend fail, and its resend once the link is back is sent (peer gets it once). */
	@Test
	public void photoUploadFailureAndCamera() throws Exception
	{
		startAs(ME, "玩家一");
		TempChatActivity chat = openChat(FRIEND);
		// A cancelled pick must add no message. The later wait for exactly one message relies on
		// this.
		shadowOf(chat).receiveResult(more(chat, 0), Activity.RESULT_CANCELED, null);
		// The HTTP root points at port 1 while the IM link stays on the server, so only the upload
		// fails, giving status 2 and the 上传失败 hint.
		IMSDKHelper.networkConfig("http://127.0.0.1:1", "127.0.0.1", String.valueOf(server.getUdpPort()));
		shadowOf(chat).receiveResult(more(chat, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
		idleUntil(() -> messages(FRIEND).size() == 1 && messages(FRIEND).get(0).getSendStatus() == 2, 8000);
		assertEquals("上传失败", text(row(chat, 0), R.id.tv_sendstatus_sencondary_viewHint));

		// The real HTTP root comes back before the resend, so the same row can reach status 1.
		IMSDKHelper.networkConfig("http://127.0.0.1:" + server.getHttpPort(), "127.0.0.1", String.valueOf(server.getUdpPort()));
		resend(chat, 0);
		idleUntil(() -> messages(FRIEND).get(0).getSendStatus() == 1, 8000);

		// the camera writes to the EXTRA_OUTPUT file (sendpic/camera_temp.jpg behind the FileProvider uri)
		Intent camera = more(chat, 1);
		// The camera result carries no data. The app reads the file it gave as EXTRA_OUTPUT, so
		// the test writes the photo there before delivering the result.
		Files.copy(PHOTO.toPath(), new File(chat.getFilesDir(), "sendpic/camera_temp.jpg").toPath());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// (acked: no row waits in the ghost list; status 1 alone is set before the IM send)
		idleUntil(() -> messages(FRIEND).size() == 2 && im().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().isEmpty(), 8000);

		// Changing the UDP port in ConfigEntity cuts only the IM link; HTTP still works. The wait
		// then confirms the client counts ME as logged out.
		ConfigEntity.serverUDPPort = 1;
		idleUntil(() -> !IMSDKHelper.checkLoginState(ME), 10000);
		shadowOf(chat).receiveResult(more(chat, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
		// The upload succeeds but the IM send cannot, so the new row ends at status 2.
		idleUntil(() -> messages(FRIEND).size() == 3 && messages(FRIEND).get(2).getSendStatus() == 2, 8000);
		resend(chat, 2);
		// A resend while the link is still down fails again, and the mark shows the error drawable
		// instead of the sending animation.
		idleUntil(() -> messages(FRIEND).get(2).getSendStatus() == 2 && shadowOf(((ImageView) row(chat, 2)
				.findViewById(R.id.tv_chat_send_faild)).getDrawable()).getCreatedFromResId() == R.drawable.chatting_list_view_item_msg_send_error, 8000);
		// The real port is restored, and the resend waits until the client reports ME logged in
		// again.
		ConfigEntity.serverUDPPort = server.getUdpPort();
		idleUntil(() -> IMSDKHelper.checkLoginState(ME), 10000);
		resend(chat, 2);
		idleUntil(() -> messages(FRIEND).get(2).getSendStatus() == 1 && row(chat, 2).findViewById(R.id.tv_chat_send_faild).getVisibility() == View.GONE
				&& im().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().isEmpty(), 8000);
		// The resend reuses its row instead of adding a new one.
		assertEquals(3, messages(FRIEND).size());
		chat.finish();
		relogin(FRIEND, "玩家二");
		// Waiting for at least three and then asserting exactly three means a duplicated resend
		// would show up as a fourth message.
		idleUntil(() -> messages(ME).size() >= 3, 5000);
		assertEquals(3, messages(ME).size());
	}
}
