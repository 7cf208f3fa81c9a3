/*
 * Main tab screen shown after launch, hosting AlarmsActivity and GroupsActivity as two tabs.
 * onCreate registers the activity with AppManager and calls init, which sets window and status-bar
 * styling before building the tabs. onResume hands the video and real-time voice request observers
 * to the transport listener, and onPause sets both back to null, so these requests reach this
 * screen only while it is in front. Back presses are swallowed, and onDestroy removes the activity
 * from AppManager.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eva.android.AppManager;
import com.eva.android.widget.StatusBarCompat;
import com.madebycm.hellocordova.AndroidBug5497Workaround;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;

import java.util.Observer;

/**
 * App主界面（即启动后的首界面）。
 */
public class PortalActivity extends TabActivity
{
		
	/**
	 * Assigned in init; getTabSpec reads it, so no tab spec can be built before that assignment.
	 */
	private TabHost tabNavigator;
	
	/**
	 * Both observers are created once per activity instance, and the same objects are registered
	 * again on every resume.
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(this);

	
	/**
	 * super is not called, so Back never finishes this screen or leaves the app from here.
	 */
	@Override
	public void onBackPressed()
	{
		Log.e("TAG", "按了返回键");
		// 什么也不做，不处理BACK功能
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);

		// Paired with removeActivity in onDestroy so AppManager only tracks live instances.
		AppManager.getAppManager().addActivity(this);
	    
	    // init calls requestWindowFeature, which must come before setContentView, and that is the
	    // order it keeps.
	    init();
	}  
	
	/**
	 * Observers are set before super.onResume, so they are in place by the time the screen is
	 * active.
	 */
	@Override
	protected void onResume()
	{
		// 注册视频请求的Observer
		IMApp.getInstance().getIMClientManager().getTransDataListener()
			.setViodeoChatRequestObserver(viodeoChatRequestObserver);
		// 注册phone/voip实时语音聊天请求的Observer
		IMApp.getInstance().getIMClientManager().getTransDataListener()
			.setRealTimeVoiceChatRequestForNotIntChatUIObserver(realTimeVoiceChatRequestForNotIntChatUIObserver);
		
	    super.onResume();
	}
	
	/**
	 * Clearing to null stops requests from being routed here while another screen is in front.
	 */
	@Override
	protected void onPause()
	{
		// 删除注册的视频请求的Observer
		IMApp.getInstance().getIMClientManager().getTransDataListener()
			.setViodeoChatRequestObserver(null);
		// 删除注册的语音实时聊天请求的Observer
		IMApp.getInstance().getIMClientManager().getTransDataListener()
			.setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);
		
		super.onPause();
	}
	
	/** 进行一些必要的初始化 */
	private void init()
	{
		/* 标题栏样式 */
		//1.截取掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//2.设置界面为窗口样式
		setContentView(R.layout.main_portal); 


		/* 状态栏颜色 */
		StatusBarCompat.translucentStatusBar(this,true);
		StatusBarCompat.changeToLightStatusBar(this);

		//3. 软键盘弹出时的布局调整
		AndroidBug5497Workaround.assistActivity( this );
			
		String portal_tabName_mynotice = getString(R.string.portal_activity_news);
		String portal_tabName_myfriends = getString(R.string.portal_activity_partner);
		String portal_tabName_mymall = getString(R.string.portal_activity_mall);
		String portal_tabName_myother = getString(R.string.portal_activity_more);

		// getTabHost needs the layout set above to contain the TabActivity tab host.
		tabNavigator = this.getTabHost();
		// The first tab added is the one shown at start, which is why the title below is set to
		// the same news label.
		tabNavigator.addTab(this.getTabSpec(portal_tabName_mynotice, R.drawable.main_portal_tab_bg_mynotice, new Intent(this, AlarmsActivity.class)));
		tabNavigator.addTab(this.getTabSpec(portal_tabName_myfriends, R.drawable.main_portal_tab_bg_myfriends, new Intent(this, GroupsActivity.class)));

		initListeners();
		initDatasForSystem();

        this.setTitle(getString(R.string.portal_activity_news));
	}

	/**
	 * 根据参数构建一个tab名片项。
	 * 
	 * @param intent 当切换到此tab时该tab将加载的数据对象
	 * @param drawableId 该tab上显示的图标
	 * @param label 该tab上显示的文本
	 * @return 返回一个tab名片项实例
	 */
	private TabHost.TabSpec getTabSpec(String label, int drawableId, Intent intent)
	{
		// The label is used both as the tab's tag and as its visible text.
		return this.tabNavigator.newTabSpec(label)
		          .setIndicator(getTabItemView(drawableId, label))
		          .setContent(intent);
	}
	
	/**
	 * 系统数据的初始化（当前无操作）。
	 */
	private void initDatasForSystem() 
	{
	}
	
	/**
	 * 根据参数构建一个tab项的View。
	 * 
	 * @param drawableId tab项上显示的图标资源id
	 * @param label tab上显示的文本
	 * @return 返回一个用于自定tab项UI显示的View
	 */
	private View getTabItemView(int drawableId, String label)
	{
		// 关键代码：加载tab项中的资源布局文件
		View view = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);
		
		// 设置tab项中的 显示图标
		ImageView iconImage = (ImageView) view.findViewById(R.id.main_portal_tab_item_iconView);
		// Only the icon is null-checked; the text view below is used directly, so the tab item
		// layout must contain it.
		if(iconImage != null)
			iconImage.setImageResource(drawableId);
		// 设置tab项中的 显示文本
		((TextView) view.findViewById(R.id.main_portal_tab_item_textView)).setText(label);
		
		return view;
	}
	 
	/**
	 * 设置界面监听器的方法。
	 */
	private void initListeners()
	{
	}
 
	/**
	 * 绑定远程通信服务的方法（当前无操作）。
	 */
	protected void doBindService()
	{
	}

	
	/**
	 * 解绑远程通信服务的方法（当前无操作）。
	 * @see #doBindService()
	 */
	protected void doUnbindService()
	{
	}
	
	@Override 
	protected void onDestroy() 
	{      
		super.onDestroy();

		// Runs after super.onDestroy, undoing the addActivity call made in onCreate.
		AppManager.getAppManager().removeActivity(this);
	}  
}
