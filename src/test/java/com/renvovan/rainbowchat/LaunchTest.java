package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.IMSDKHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKHelper;
import org.cocos2dx.lua.SwtestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport
{
	/** The launcher starts from the manifest and connects both Lua bridges to the game activity. */
	@Test
	public void launcherStartsTheGameAndConnectsTheBridges()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof SwtestApp);
		AppActivity activity = startGame();
		assertTrue(activity.getWindow() != null && !activity.isFinishing());

		// IMSDKHelper reaches IMApp through the activity
		IMSDKHelper.networkConfig("http://127.0.0.1:1", "127.0.0.1", "2");
		idleUntil(() -> IMApp.IM_SERVER_PORT == 2, 2000);
		assertEquals("http://127.0.0.1:1", IMApp.HTTP_SERVER_ROOT_URL);

		// SDKHelper initialised the SDK with this activity: the init answer arrived
		idleUntil(() -> SDKHelper.isInit, 2000);
	}
}
