package com.renvovan.rainbowchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.IMSDKHelper;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared test plumbing: the stub server on free ports, the game started from its launcher, the Lua side played
 * through IMSDKHelper, and waiting by idling the main looper. Static singletons of the app are reset after each
 * test, because Robolectric gives every test a new Application but keeps the classes' static state.
 */
public abstract class TestSupport
{
	protected StubServer server;
	protected AppActivity game;

	protected StubServer startServer() throws Exception
	{
		server = StubServer.start(0, 0, new File("stubs/data/data.json"));
		return server;
	}

	/** Starts the launcher as Android would and points the chat client at the stub server, as Lua does. */
	protected AppActivity startGame()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		game = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
		if(server != null)
			IMSDKHelper.networkConfig("http://127.0.0.1:" + server.getHttpPort(), "127.0.0.1", String.valueOf(server.getUdpPort()));
		return game;
	}

	/** Lua's login: user info, the two callbacks (handles 11 ok, 12 failed), login; waits for either callback. */
	protected String luaLogin(String uid, String nick)
	{
		IMSDKHelper.setUserInfo(uid, nick);
		IMSDKHelper.setOnLoginRequestSucceeded(11);
		IMSDKHelper.setOnLoginRequestFailed(12);
		int before = Cocos2dxLuaJavaBridge.calls().size();
		IMSDKHelper.login();
		idleUntil(() -> Cocos2dxLuaJavaBridge.calls().size() > before, 8000);
		return Cocos2dxLuaJavaBridge.calls().get(before);
	}

	protected static void drainGlThread(Cocos2dxActivity activity)
	{
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(done::countDown);
		try
		{
			done.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper (and lets the GL thread run) until the condition holds, failing after the timeout. */
	protected void idleUntil(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while(true)
		{
			if(game != null)
				drainGlThread(game);
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return;
			if(System.currentTimeMillis() > end)
				fail("condition not reached within " + timeoutMs + " ms");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the app started last from the given one. */
	protected static Intent nextStarted(Activity from)
	{
		return shadowOf(from).getNextStartedActivity();
	}

	protected static MotionEvent event(long down, int action, float x, float y)
	{
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A quick horizontal swipe across v (dx > 0: to the right). */
	protected static void swipe(Activity a, View v, int dx)
	{
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		float x = p[0] + v.getWidth() / 2f, y = p[1] + 20;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
		for(int i = 1; i <= 5; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			a.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y));
		}
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x + dx, y));
	}

	@After
	public void tearDownSupport() throws Exception
	{
		ClientCoreSDK.getInstance().release();
		if(server != null)
			server.stop();
		Cocos2dxLuaJavaBridge.clear();
		for(String[] f : new String[][]{
				{"com.renvovan.rainbowchat.IMApp", "instance"},
				{"com.renvovan.rainbowchat.sqlite.ChatHistoryTable", "instance"},
				{"com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable", "instance"},
				{"com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable", "instance"},
				{"com.renvovan.rainbowchat.sqlite.MyDataBase", "sInstance"},
				{"com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider", "instance"},
				{"org.cocos2dx.lua.SDKHelper", "_instance"},
				{"org.cocos2dx.lib.IMSDKHelper", "_cocosActivity"}})
		{
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
