package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.duoku.platform.single.DKPlatform;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.logic.chat_guest.TempChatActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.cocos2dx.lua.SDKHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

/** Lua's two bridges (SDKHelper with the Baidu SDK stand-in, IMSDKHelper) and the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends TestSupport
{
	private static final String LOGIN_JSON = "{\"nickName\":\"\",\"unionID\":\"bd7\"}";

	@After
	public void resetSdkStandIn()
	{
		System.clearProperty("bd_uid");
		DKPlatform.setPaidForTest(false);
	}

	private static List<String> calls()
	{
		return Cocos2dxLuaJavaBridge.calls();
	}

	private void awaitCall(String line)
	{
		idleUntil(() -> calls().contains(line), 5000);
	}

	/** Waits for a call to the handle whose string is that JSON (keys in any order). */
	private void awaitJson(int handle, String json)
	{
		String head = "lua " + handle + " <- ";
		idleUntil(() -> calls().stream().anyMatch(l -> l.startsWith(head)
				&& JsonParser.parseString(l.substring(head.length())).equals(JsonParser.parseString(json))), 5000);
	}

	/** Waits until the SDK answered, then until the GL thread ran anything posted meanwhile. */
	private void settle()
	{
		idleUntil(() -> true, 1000);
		idleUntil(() -> true, 1000);
	}

	private void gameWithSdkReady()
	{
		startGame();
		idleUntil(() -> SDKHelper.isInit, 2000);
	}

	/** A login Lua asks for before the SDK's init answer is carried out once init succeeds. */
	@Test
	public void loginAskedBeforeInitAnswerRunsAfterIt()
	{
		SDKHelper.isInit = false;
		SDKHelper.isToLogin = false;
		System.setProperty("bd_uid", "bd7");
		SDKHelper.login(21);
		assertFalse(SDKHelper.isInit);
		startGame();
		awaitJson(21, LOGIN_JSON);
		assertTrue(SDKHelper.isInit);
		assertFalse(SDKHelper.isToLogin);
	}

	/** Signed in, cancelled, and a change of account answering the last login's handle. */
	@Test
	public void loginAndChangeAccountAnswerLua()
	{
		gameWithSdkReady();
		System.setProperty("bd_uid", "bd7");
		SDKHelper.login(21);
		awaitJson(21, LOGIN_JSON);

		System.clearProperty("bd_uid");
		SDKHelper.login(22);
		awaitJson(22, "{\"erroMsg\":\"取消登录\"}");

		System.setProperty("bd_uid", "bd7");
		SDKHelper.changeAccount(23);
		awaitJson(22, LOGIN_JSON);
	}

	@Test
	public void floatingWindowInitialisesGamePayOnce()
	{
		gameWithSdkReady();
		SDKHelper.isGameInit = false;
		int before = DKPlatform.getGameInitCount();
		SDKHelper.showFloatingWindows();
		SDKHelper.showFloatingWindows();
		settle();
		assertEquals(before + 1, DKPlatform.getGameInitCount());
	}

	/** Unpaid → no call; paid → "" to the handle; an incomplete order never reaches the pay center. */
	@Test
	public void rechargeCallsLuaOnlyWhenPaid()
	{
		gameWithSdkReady();
		String order = "{\"goodsId\":\"g1\",\"amount\":\"6\",\"productName\":\"60钻\",\"order\":\"o1\"}";
		SDKHelper.recharge(order, 31);
		settle();
		assertTrue(calls().isEmpty());

		DKPlatform.setPaidForTest(true);
		SDKHelper.recharge(order, 32);
		awaitCall("lua 32 <- ");

		ShadowLog.clear();
		SDKHelper.recharge("{\"goodsId\":\"g1\",\"amount\":\"6\",\"productName\":\"60钻\"}", 33);
		settle();
		assertEquals(1, calls().size());
		assertTrue(ShadowLog.getLogsForTag("DKPlatform").isEmpty());
	}

	@Test
	public void exitFinishesAndKillsTheProcess()
	{
		gameWithSdkReady();
		SDKHelper.exit(41);
		idleUntil(() -> game.isFinishing(), 2000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("baidu", SDKHelper.getSDKType());
	}

	@Test
	public void weChatEntriesReturnToTheGame()
	{
		for(Class<? extends Activity> c : Arrays.asList(
				tv.game.bojueyl.bd.wxapi.WXEntryActivity.class, tv.game.bojueyl3.bd.wxapi.WXEntryActivity.class))
			assertTrue(Robolectric.buildActivity(c).setup().get().isFinishing());
	}

	/** Every setter releases the handle it held before. */
	@Test
	public void settersReleaseThePreviousHandle()
	{
		startGame();
		IMSDKHelper.setOnChatRequestSucceeded(61);
		IMSDKHelper.setOnChatRequestFailed(62);
		IMSDKHelper.setOnChatRequestStarted(63);
		IMSDKHelper.setOnLoginRequestFailed(64);
		IMSDKHelper.setOnLoginRequestSucceeded(65);
		IMSDKHelper.setOnNewMessage(66);
		Cocos2dxLuaJavaBridge.clear();
		IMSDKHelper.setOnChatRequestSucceeded(71);
		IMSDKHelper.setOnChatRequestFailed(72);
		IMSDKHelper.setOnChatRequestStarted(73);
		IMSDKHelper.setOnLoginRequestFailed(74);
		IMSDKHelper.setOnLoginRequestSucceeded(75);
		IMSDKHelper.setOnNewMessage(76);
		assertEquals(Arrays.asList(61, 62, 63, 64, 65, 66), Cocos2dxLuaJavaBridge.releasedHandles());
	}

	/** chatWithAgents before login, with the agent, and with an unknown agent. */
	@Test
	public void chatWithAgentsOpensTheChatOrTellsWhy() throws Exception
	{
		startServer();
		startGame();
		IMSDKHelper.setOnChatRequestSucceeded(51);
		IMSDKHelper.setOnChatRequestFailed(52);
		IMSDKHelper.chatWithAgents("500001");
		awaitCall("lua 52 <- 聊天请求失败：尚未登录");

		assertEquals("lua 11 <- ", luaLogin("400001", "玩家一"));
		IMSDKHelper.chatWithAgents("500001");
		awaitCall("lua 51 <- 500001");
		Intent chat = nextStarted(game);
		assertEquals(TempChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("[500001, 充值代理]", IntentFactory.parseTempChatIntent(chat).toString());

		IMSDKHelper.chatWithAgents("599999");
		awaitCall("lua 52 <- 聊天请求失败：代理599999不存在或服务器无响应");
	}

	/** A peer's message gives Lua the unread total; the chat (named from the message list, else the friend list) and the message list open. */
	@Test
	public void newMessageCountAndChatScreens() throws Exception
	{
		startServer();
		startGame();
		assertFalse(IMSDKHelper.hasNewMessage());
		assertEquals("lua 11 <- ", luaLogin("400001", "玩家一"));
		IMSDKHelper.setOnNewMessage(81);
		server.sendFromPeer("500001", "400001", 43, "{\"f\":\"500001\",\"t\":\"400001\",\"ty\":0,\"m\":\"你好\",\"nickName\":\"充值代理\"}");
		awaitCall("lua 81 <- 1");
		assertTrue(IMSDKHelper.hasNewMessage());

		IMSDKHelper.showChatView("500001");
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 2000);
		assertEquals("[500001, 充值代理]", IntentFactory.parseTempChatIntent(nextStarted(game)).toString());
		// no row in the message list: the nickname comes from the friend list
		idleUntil(() -> IMApp.getInstance().getIMClientManager().getRosterProvider().getFriendInfoByUid("400002") != null, 5000);
		IMSDKHelper.showChatView("400002");
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 2000);
		assertEquals("[400002, 玩家二]", IntentFactory.parseTempChatIntent(nextStarted(game)).toString());

		IMSDKHelper.showAlarmsView();
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 2000);
		assertEquals(PortalActivity.class.getName(), nextStarted(game).getComponent().getClassName());
	}

	/** logout() and the game's onDestroy() both end the IM session. */
	@Test
	public void logoutAndDestroyLogOut() throws Exception
	{
		startServer();
		startGame();
		assertEquals("lua 11 <- ", luaLogin("400001", "玩家一"));
		IMSDKHelper.logout();
		idleUntil(() -> !IMSDKHelper.checkLoginState("400001"), 5000);

		assertEquals("lua 11 <- ", luaLogin("400001", "玩家一"));
		assertTrue(IMSDKHelper.checkLoginState("400001"));
		IMSDKHelper.onDestroy();
		idleUntil(() -> !IMSDKHelper.checkLoginState("400001"), 5000);
	}

	/** The SDK's other sign-in answers (7001 and unknown codes fail, 7007 signs in), a broken one calls nothing. */
	@Test
	public void sdkSignInAnswersOfEveryCode()
	{
		gameWithSdkReady();
		SDKHelper.login(24);
		awaitJson(24, "{\"erroMsg\":\"取消登录\"}");
		SDKHelper.loginlistener.onResponse("{\"function_code\":7001}");
		SDKHelper.loginlistener.onResponse("{\"function_code\":7007,\"bd_uid\":\"bd7\"}");
		SDKHelper.loginlistener.onResponse("{\"function_code\":1}");
		SDKHelper.loginlistener.onResponse("not json");
		settle();
		List<String> c = calls();
		assertEquals(4, c.size());
		assertEquals("lua 24 <- {\"erroMsg\":\"用户登录失败\"}", c.get(1));
		assertEquals(JsonParser.parseString(LOGIN_JSON), JsonParser.parseString(c.get(2).substring(10)));
		assertEquals(c.get(1), c.get(3));
	}
}
