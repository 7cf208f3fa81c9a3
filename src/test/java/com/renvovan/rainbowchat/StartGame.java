package com.renvovan.rainbowchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;

import stubserver.StubServer;

/**
 * The start: the stub server (unless another copy already runs it on the same ports), then the game from its
 * launcher under Robolectric, with a short example playing the Lua part in order. Prints every Lua callback and
 * the screen in front. Run with `mvn -q test -Dtest=StartGame` (settings in README.md); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		String uid = System.getProperty("uid", "400001");
		String nick = System.getProperty("nick", "玩家一");
		String agent = System.getProperty("agent", "");
		int udp = Integer.parseInt(System.getProperty("udp", "7901"));
		int http = Integer.parseInt(System.getProperty("http", "8080"));
		long staySeconds = Long.parseLong(System.getProperty("stay", "0"));

		StubServer server = null;
		try
		{
			server = StubServer.start(udp, http, new File("stubs/data/data.json"));
			udp = server.getUdpPort();
			http = server.getHttpPort();
			System.out.println("stub server started: udp " + udp + ", http " + http);
		}
		catch (BindException e)
		{
			System.out.println("stub server already running on udp " + udp + ", http " + http);
		}

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		AppActivity game = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
		show(game);

		// the game's own sign-in (Baidu SDK stand-in: -Dbd_uid=... signs in, else cancelled)
		SDKHelper.login(1);
		waitForLua(1);

		// the chat client, as the game's Lua drives it
		IMSDKHelper.networkConfig("http://127.0.0.1:" + http, "127.0.0.1", String.valueOf(udp));
		IMSDKHelper.setUserInfo(uid, nick);
		IMSDKHelper.setOnLoginRequestSucceeded(2);
		IMSDKHelper.setOnLoginRequestFailed(3);
		IMSDKHelper.setOnChatRequestSucceeded(4);
		IMSDKHelper.setOnChatRequestFailed(5);
		IMSDKHelper.setOnNewMessage(6);
		IMSDKHelper.login();
		if(waitForLua(2, 3) == 2)
		{
			IMSDKHelper.showAlarmsView();
			settle(2000);
			if(agent.length() > 0)
			{
				IMSDKHelper.chatWithAgents(agent);
				waitForLua(4, 5);
				settle(2000);
			}
			settle(staySeconds * 1000);
			IMSDKHelper.logout();
			settle(1000);
		}
		if(server != null)
			server.stop();
	}

	/** Idles until one of the Lua handles has been called; returns it. */
	private int waitForLua(int... handles) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end)
		{
			settle(100);
			for(String call : Cocos2dxLuaJavaBridge.calls())
				for(int h : handles)
					if(call.startsWith("lua " + h + " <- "))
						return h;
		}
		System.out.println("no answer from Lua handles " + java.util.Arrays.toString(handles));
		return -1;
	}

	/** Runs the main looper for a while and brings up every screen the app starts, as Android would. */
	private void settle(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if(next != null)
				show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
			Thread.sleep(50);
		}
		while(System.currentTimeMillis() < end);
	}

	private void show(Activity activity)
	{
		System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
	}
}
