/*
 * Shows the alarm list held by the app's AlarmsProvider and routes taps on it. The adapter takes
 * its rows from the provider's data list. An Observer on that list, and onResume, call
 * notifyDataSetChanged, which also swaps the list for an empty-state layout. A tap opens the
 * screen that fits the row's message type. A long press shows a float menu at the touch point
 * recorded in dispatchTouchEvent, and the chosen entry acts on the row saved in
 * current_position_index. A wrapper shows a hint bar while the IM client is not connected, and
 * onDestroy detaches the observers set up here.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.CustomeTitleBar;
import com.eva.android.widget.SlideView;
import com.eva.android.widget.StatusBarCompat;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.madebycm.hellocordova.AndroidBug5497Workaround;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider.AlarmMessageDto;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

/**
 * “提醒”列表界面。
 * 
 * <b>本类中包含有对列表项Item的左侧滑动出现“删除按钮”特效的实现</b>。
 */
public class AlarmsActivity extends DataLoadableActivity implements SlideView.OnSlideListener
{
	/**
	 * Log tag, used when a group chat row is tapped.
	 */
	private static final String TAG = AlarmsActivity.class.getSimpleName();

	/** 没有消息时界面背景图 */
	private LinearLayout llNoAlarms = null;
	/** 列表界面容器 */
	private ListView listView;

	/** 消息列表数据的适配器 */
	private AlarmsListAdapter listAdapter;

	/**
	 * 当前正处于向左滑动状态的SlideView：当另一个列表项开始滑动时，
	 * 先将此列表项恢复原位.
	 * */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Action ids carried by the menu items built in addContextMenuItems and matched by the switch
	 * in fireContextMenuItemSelected, so each must stay distinct.
	 */
	private final int CONTEXT_MENU_ID_DELETE$ALARMS = 1;
	private final int CONTEXT_MENU_ID_ALWAYSTOP$ALARMS = 2;
	private final int CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS = 3;
	private final int CONTEXT_MENU_ID_SETUP$HAS$READ = 4;
	private final int CONTEXT_MENU_ID_SETUP$UN$READ = 5;

	/** 用户手指按下时的屏幕座标，用于弹出菜单的定位 */
	private Point floatMenuShowPoint = new Point();

	// 消息列表数据变动的观察者.
	private Observer listDatasObserver = null;

	/** 网络连接异常时提示UI的包装类 */
	private NetConnectionFaildHintWrapper netConnectionFaildHintWrapper = null;
	/**
	 * 屏幕旋转提示动画
	 */
	private ImageView ivScreenRotate;

	/** 当前选中的item position_index */
	private int current_position_index = -1;

	@Override
	protected void initViews(){

		this.customeTitleBarResId = R.id.main_alarms_list_titleBar;

		setContentView(R.layout.main_alarms_list_view);
		StatusBarCompat.translucentStatusBar(this, true);
		StatusBarCompat.cancelLightStatusBar(this);
		AndroidBug5497Workaround.assistActivity(this);

		// title bar
		this.setTitle(R.string.portal_activity_news);
		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getMainLayout().setBackgroundResource(R.drawable.im_title_bar_bg);
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.im_title_bar_back_white);
		titleBar.getTitleView().setTextColor(Color.WHITE);
		
		llNoAlarms = (LinearLayout)findViewById(R.id.main_alarms_list_noAlarmsLL);

		// Must run before _initContexMenu, which puts its long-click listener on the listView
		// found here.
		_initListView();
		
		// 初始化预设数据
		_initExtraDatas();
		
		// 初始化其它UI
		_initOtherUI();
		
		_initContexMenu();

		// The rotate hint animation plays only while the app-wide isScreenRotate flag is set, and
		// the flag is cleared right after so later creations of this screen skip it.
		ivScreenRotate = (ImageView) findViewById(R.id.iv_screen_rotate);
		if (IMApp.getInstance().isScreenRotate) {
			AnimationDrawable anim = (AnimationDrawable) ivScreenRotate.getBackground();
			anim.start();  //开始动画
			IMApp.getInstance().isScreenRotate = false;
		}

	}

	/**
	 * 初始化页面的ListView相关代码.
	 */
	private void _initListView()
	{
		// 消息列表数据变动时刷新列表
		this.listDatasObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// Any change in the provider's alarm list redraws the rows; the overridden
				// notifyDataSetChanged also switches between the list and the empty-state layout.
				listAdapter.notifyDataSetChanged();
			}
		};
		// Registered on the shared list here and removed again in onDestroy, so a finished
		// activity stops getting change notices.
		IMApp.getInstance().getIMClientManager().getAlarmsProvider()
				.getAlarmsData().addObserver(listDatasObserver);
		
		listView = (ListView)findViewById(R.id.main_alarms_list_listView);
		
		listAdapter = new AlarmsListAdapter(this);
		listView.setAdapter(listAdapter);
		// Called once right away so the empty-state layout matches whatever data is already in the
		// list.
		listAdapter.notifyDataSetChanged();

	}
	
	/**
	 * 初始化页面的其它UI控件代码.
	 */
	private void _initOtherUI()
	{
		// The wrapper looks up its bar by id, so setContentView in initViews must already have
		// run.
		netConnectionFaildHintWrapper = new NetConnectionFaildHintWrapper(this);
		
		// 用于通知“网络连接状态提示”UI状态刷新的观察者对象
		Observer o = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if(netConnectionFaildHintWrapper != null)
					netConnectionFaildHintWrapper.refreshUI();
			}
		}; 
		// 更新BaseEventListener的网络状态监听者
		IMApp.getInstance().getIMClientManager().getBaseEventListener()
				.setNetworkStatusObserver(o);
	}

	/**
	 * 初始化页面的列表项点击事件代码.
	 */
	@Override
	protected void initListeners()
	{
		// Taps dispatch on the row's message type: each known type opens its own screen, and any
		// other type only shows a toast.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// The position is stored on the adapter and then read back to pick the row; a null
				// row ends the handler.
				listAdapter.setSelectedListViewIndex(position);
				AlarmMessageDto alarm = listAdapter.getItem(listAdapter.getSelectedListViewIndex());
				if (alarm == null) return;

				if (alarm.getMessageType() == AlarmsProvider.TYPE_VERIFICATION_REMINDERS) {
					// 好友添加响应提醒的话，要进入响应提醒界面
					Intent it = IntentFactory.createVerificationRemindersActivityIntent(AlarmsActivity.this);
					startActivity(it);
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_TEMP_CHAT) { // 临时聊天Msg
					MsgBody4Guest msgBody4Guest = alarm.getExtraObj_for_tempChatMessage();
					if(msgBody4Guest != null)
					{
						// 进入临时聊天界面
						String  u_uid = msgBody4Guest.getF();
						// Opens the temp chat for the sender id and nickname taken from the
						// message body; a row with no body does nothing.
						Intent it = IntentFactory.createTempChatIntent(AlarmsActivity.this, u_uid, msgBody4Guest.getNickName());
						startActivity(it);
					}
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_FRIEND_CHAT) { // 普通聊天Msg
					RosterElementEntity ree = alarm.getExtraObj_for_reviceMessage();
					if(ree != null)
					{
						// Roster membership picks the screen: a roster member gets the normal
						// chat, and anyone else gets the temp chat under their nickname.
						if(IMApp.getInstance().getIMClientManager().getRosterProvider().isUserInRoster(ree.getUser_uid()))
						{
							// 好友：进入正式聊天界面
							Intent it = IntentFactory.createChatIntent(AlarmsActivity.this, ree.getUser_uid());
							startActivity(it);
						}
						else
						{
							// 非好友：进入临时聊天界面
							Intent it = IntentFactory.createTempChatIntent(AlarmsActivity.this, ree.getUser_uid(), ree.getNickname());
							startActivity(it);
						}
					}
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_ADD_FRIEND_BE_REJECT) { // 被拒绝加好友提醒
					RosterElementEntity re = alarm.getExtraObj_for_addFriendBeReject();
					if(re != null)
					{
						// 被拒绝信息的话，要进入信息详情界面，以方便用户重新申请
						Intent it = IntentFactory.createFriendInfoIntent(AlarmsActivity.this, re);
						startActivity(it);
					}
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_GROUP_CHAT) {

					// Group rows need both the group id and the row title, which is passed as the
					// group name; if either is null, nothing opens.
					String  gid = alarm.getExtraObj_for_groupChatMessage();
					String gname = alarm.getTitle();
					Log.i(TAG, "从首页点击进入群聊：gid="+gid+", gname="+gname);
					if(gid != null && gname != null)
						startActivity(IntentFactory.createGroupChatIntent(AlarmsActivity.this, gid, gname));
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_HELP) {
					Intent it = IntentFactory.createHelpActivityIntent(AlarmsActivity.this, 0, true);
					startActivity(it);
				} else if (alarm.getMessageType() == AlarmsProvider.TYPE_QNA) {
					// The Q&A URL follows the app language: the Chinese URL for simplified
					// Chinese, the English one otherwise.
					String url = LaguageHelper.isChinese_SimplifiedChinese()? IMApp.RBCHAT_QNA_CN_URL: IMApp.RBCHAT_QNA_EN_URL;
					Intent it = IntentFactory.createCommonWebActivityIntent(AlarmsActivity.this, url);
					startActivity(it);
				} else {
					WidgetUtils.showToast(AlarmsActivity.this, "Temporarily do not have this function.");
				}
			}

		});
	}

	/**
	 * 初始化预设数据.
	 */
	protected void _initExtraDatas(){
		// Runs from initViews after _initListView has attached the observer and the adapter.
		IMApp.getInstance().getIMClientManager().getAlarmsProvider().loadDatasOnce();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知adapter刷新UI，因为有可能在ChatActivity中时，
		// 对应的friend的昵称、最新状态等内容已被更新了（因而需要立即刷新列表UI）
		this.listAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy()
	{	
		// 解除网络状态更新的观察者（否则可能会出现窗口已结束而监听者却仍在收到网络状态改变的消息）
		IMApp.getInstance().getIMClientManager().getBaseEventListener()
				.setNetworkStatusObserver(null);
		
		// 解除消息列表数据变动的观察者
		ArrayListObservable<AlarmMessageDto> al = IMApp.getInstance().getIMClientManager()
				.getAlarmsProvider().getAlarmsData();
		// The observer is removed only when both the list and the observer exist.
		if(al != null && listDatasObserver != null){
			al.removeObserver(listDatasObserver);
		}

		IMApp.getInstance().getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(null);
		
		super.onDestroy();
	}


    /** 弹出菜单的位置在dispatchTouchEvent()中记录 */
    private void _initContexMenu()
    {
        // 长按列表项时在手指按下处弹出该项的菜单
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved for fireContextMenuItemSelected, which runs later when a menu entry is
                // tapped and reads the row at this index.
                current_position_index = position;
                // Kept final so the click listener can map the tapped index back to the MenuItem
                // it was built from.
                final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
                addContextMenuItems(items, listAdapter.getItem(position));
                FloatMenu floatMenu = new FloatMenu(AlarmsActivity.this);
                floatMenu.items(items);
                floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                    @Override
                    public void onClick(View v, int index) {
                        fireContextMenuItemSelected(items.get(index));
                    }
                });
                // floatMenuShowPoint holds the raw screen coordinates of the ACTION_DOWN that
                // started this press, so the menu opens under the finger.
                floatMenu.show(floatMenuShowPoint);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Recorded on every ACTION_DOWN before normal dispatch; raw values are relative to the
		// screen, not to the touched view.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			floatMenuShowPoint.x = (int)ev.getRawX();
			floatMenuShowPoint.y = (int)ev.getRawY();
		}

		return super.dispatchTouchEvent(ev);
	}

    protected void addContextMenuItems(ArrayList<MenuItem> items, AlarmMessageDto dto) {
		// A null list is ignored, but dto is read without a check and must not be null.
		if(items == null)
			return;

		// 只有单聊、临时聊天和群聊才可置顶
		if (dto.getMessageType() == AlarmsProvider.TYPE_GROUP_CHAT ||
				dto.getMessageType() == AlarmsProvider.TYPE_FRIEND_CHAT ||
				dto.getMessageType() == AlarmsProvider.TYPE_TEMP_CHAT) {
			// For the three chat types, the pin state picks one of the two pin entries. The value
			// read from getFlagNum then picks mark-read when it is above zero, and mark-unread
			// otherwise.
			if (dto.isAlwaysTop()) {
				items.add(new MenuItem().setItem("取消置顶").setItemActionId(CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS));
			} else {
				items.add(new MenuItem().setItem("置顶聊天").setItemActionId(CONTEXT_MENU_ID_ALWAYSTOP$ALARMS));
			}
			// 聊天消息显示未读 已读
			if (CommonUtils.getIntValue(dto.getFlagNum(), 0) > 0) {
				items.add(new MenuItem().setItem("设为已读").setItemActionId(CONTEXT_MENU_ID_SETUP$HAS$READ));
			} else {
				items.add(new MenuItem().setItem("设为未读").setItemActionId(CONTEXT_MENU_ID_SETUP$UN$READ));
			}
		}

        // 所有类型都有删除功能
		items.add(new MenuItem().setItem($$(R.string.general_delete)).setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS));
    }

	protected void fireContextMenuItemSelected(MenuItem item) {
		// Reads the row from the provider's data list, which is also the adapter's source, at the
		// index saved by the long press; onItemLongClick must have set current_position_index
		// first.
		AlarmMessageDto dto = IMApp.getInstance().getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().get(current_position_index);

		switch (item.getItemActionId()) {
			case CONTEXT_MENU_ID_DELETE$ALARMS: {
				// 系统预定义的提醒不允许删除
				if(dto != null && AlarmsProvider.isSystemDefineAlarm(dto.getMessageType()))
				{
					// System-defined alarm types are refused with a toast and stay in the list.
					WidgetUtils.showToast(this, getString(R.string.main_alarms_list_view_cant_delete_systemdefine), WidgetUtils.ToastType.INFO);
					return;
				}

				// Removal goes through the provider by position rather than by dto.
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().removeAlarm(this, current_position_index, true);
				break;
			}
			// 置顶
			case CONTEXT_MENU_ID_ALWAYSTOP$ALARMS: {
				// Pin changes go through the provider with the dto, and the adapter is then
				// redrawn so the row shows its new state.
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().setAlwaysTop(this, true, dto);
				listAdapter.notifyDataSetChanged();
				break;
			}
			// 取消置顶
			case CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS: {
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().setAlwaysTop(this, false, dto);
				listAdapter.notifyDataSetChanged();
				break;
			}
			// 设为已读
			case CONTEXT_MENU_ID_SETUP$HAS$READ: {
				// true marks the row read and false marks it unread; a redraw follows, as in the
				// pin cases.
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, dto, true);
				listAdapter.notifyDataSetChanged();
				break;
			}
			// 设为未读
			case CONTEXT_MENU_ID_SETUP$UN$READ: {
				IMApp.getInstance().getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, dto, false);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// **********************************************************************************************
	// START滑动事件接口实现
	// **********************************************************************************************
	@Override
	public void onSlide(View view, int status)
	{
		// 如果已有另一个处于展开状态的SlideView，先让它复位
		if(mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) 
			mLastSlideViewWithStatusOn.shrink();
		
		// 记住当前处于展开状态的SlideView
		if (status == 2) {
			// Only a status of 2 stores this view, so when a different row slides next, this one
			// is shrunk first.
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
	// **********************************************************************************************
	// END滑动事件接口实现
	// **********************************************************************************************
	
	/**
	 * 未连接到服务器时，提示用户检查网络设置的UI控件包装类.
	 */
	private static class NetConnectionFaildHintWrapper
	{
		/** 父activity，主要用于访问UI控件 */
		private Activity parentActivity = null;
		
		/** 网络连接异常时的提示栏 */
		private ViewGroup layoutOfNetFaild = null;
		
		/**
		 * Order matters here: initViews must find the bar before initListeners and refreshUI use
		 * it.
		 */
		public NetConnectionFaildHintWrapper(Activity parentActivity)
		{
			this.parentActivity = parentActivity;
			
			initViews();
			
			initListeners();
			
			// 第一次调用，用于初始化提示栏的初始状态
			refreshUI();
		}
		
		private void initViews()
		{
			// Found in the parent activity's layout, so the content view must be set before the
			// wrapper is built.
			layoutOfNetFaild = (ViewGroup)parentActivity.findViewById(R.id.main_alarms_list_netFaildRL);
		}
		
		private void initListeners()
		{
			// 让提示条可以点击，以方便用户操作
			layoutOfNetFaild.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 打开到系统设置界面
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
					parentActivity.startActivity(intent);
				}
			});
		}

		/**
		 * Called once by the constructor and again by the network status observer from
		 * _initOtherUI on each notice; the bar shows only while ClientCoreSDK reports no server
		 * connection.
		 */
		public void refreshUI()
		{
			// 根据与IM服务器的连接状态显示或隐藏提示栏
			if (!ClientCoreSDK.getInstance().isConnectedToServer())
			{
				layoutOfNetFaild.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutOfNetFaild.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Adapter whose rows wrap the item layout in a SlideView and whose data comes from the
	 * provider's alarm list.
	 */
	private class AlarmsListAdapter extends AListAdapter2<AlarmMessageDto>
	{
		/** * 图片异步加载器，主要用于头像显示 */
		private AsyncBitmapLoader asyncLoader = null;

		public AlarmsListAdapter(Activity context)
		{
			super(context, R.layout.main_alarms_list_item2);
			// Avatars are cached and loaded under the user avatar directory passed here.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}

		/**
		 * Index of the last tapped row, -1 until a row is tapped; the item click handler sets it
		 * and reads it back.
		 */
		protected int selectedListViewIndex = -1;
		
		@Override
		protected ArrayList<AlarmMessageDto> createListData()
		{
			// Rows come from the provider's alarm data list, the same source that
			// fireContextMenuItemSelected indexes into.
			return IMApp.getInstance().getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A recycled row arrives as convertView; only SlideViews built below are ever
			// returned, so the cast holds.
			SlideView slideView = (SlideView) convertView;
			boolean needLoadAvatar = false;
			String loadAvatarRosterUid = null;
			String loadAvatarUserawatarFileName = null;
			// 头像文件名异步获取后用于回写的观察者
			Observer loadAvatarObserver = null;
			// null == convertView表示是第一次创建itemview
			if (null == slideView) {
				View itemView = layoutInflater.inflate(this.itemResId, null);
				slideView = new SlideView(AlarmsActivity.this);
				// The inflated item layout becomes the SlideView's content, at full width and its
				// own height.
				slideView.setContentView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				// Each row reports its slides to the activity, which shrinks any other open row.
				slideView.setOnSlideListener(AlarmsActivity.this);
			}
			final AlarmMessageDto dto = listData.get(position);
			// The dto keeps a link to its current view, and shrink resets a recycled view that
			// another row may have left open.
			dto.slideView = slideView;
			dto.slideView.shrink();

			TextView titleView = (TextView) slideView.findViewById(R.id.main_alarms_list_item_titleView);
			TextView msgView = (TextView) slideView.findViewById(R.id.main_alarms_list_item_msgView);
			TextView tempTxtView = (TextView) slideView.findViewById(R.id.tvTempTxt);
			TextView dateView = (TextView) slideView.findViewById(R.id.main_alarms_list_item_dateView);
			TextView flagNumView = (TextView) slideView.findViewById(R.id.main_alarms_list_item_flagNumView);
			ImageView iconView = (ImageView) slideView.findViewById(R.id.main_alarms_list_item_iconView);
			ImageView silentIconView = (ImageView) slideView.findViewById(R.id.main_alarms_list_item_silentIconView);
			ViewGroup holderView = ((ViewGroup) slideView.findViewById(R.id.holder));

			// The row's delete area carries the row's current position as a tag, reset on every
			// bind; its click removes the alarm at that index through the provider.
			holderView.setTag(position);
			holderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IMApp.getInstance().getIMClientManager().getAlarmsProvider().removeAlarm(AlarmsActivity.this, (int)v.getTag(), true);
				}
			});

			titleView.setText(dto.getTitle());
			// Only temp chat rows (type 8) carry a message body; other rows have no draft key.
			MsgBody4Guest tempChatBody = dto.getExtraObj_for_tempChatMessage();
			String f = tempChatBody == null ? null : tempChatBody.getF();
			// A non-empty draft saved in tempChatMap under the sender id replaces the message text
			// and shows the draft tag. Otherwise the message content is shown and the tag is
			// hidden.
			if (IMApp.getInstance().tempChatMap.get(f) == null || "".equals(IMApp.getInstance().tempChatMap.get(f))) {
				tempTxtView.setVisibility(View.GONE);
				msgView.setText(dto.getMsgContent());
			} else {
				tempTxtView.setVisibility(View.VISIBLE);
				tempTxtView.setText("[草稿]");
				msgView.setText(IMApp.getInstance().tempChatMap.get(f));
			}
			// 日期以“人类”可读的形式显示
			dateView.setText(dto.getDateHuman());

			// The badge shows only for a positive number: "5" shows 5, while null, "" or "0" hide
			// it.
			if(dto.getFlagNum() == null || dto.getFlagNum().length() <=0 || Integer.parseInt(dto.getFlagNum()) <= 0) {
				flagNumView.setVisibility(View.GONE);
			} else {
				flagNumView.setVisibility(View.VISIBLE);
				flagNumView.setText(dto.getFlagNum());
			}

			// 先显示默认头像（复用的行里可能还是别的行的头像），加载到的头像再替换它
			iconView.setImageResource(R.drawable.xiaohei);
			// 单个人信息
			if(dto.getMessageType() == AlarmsProvider.TYPE_FRIEND_CHAT || dto.getMessageType() == AlarmsProvider.TYPE_ADD_FRIEND_BE_REJECT) {
				// Friend chat and rejected-request rows both take the roster entry from
				// getExtraObj_for_reviceMessage, and they load an avatar only when it names a
				// non-blank avatar file.
				RosterElementEntity ree = dto.getExtraObj_for_reviceMessage();
				if(ree != null) {
					loadAvatarUserawatarFileName = ree.getUserAvatarFileName();
					// 只有存在头像文件名时才加载头像
					if (!CommonUtils.isStringEmpty(loadAvatarUserawatarFileName, true)) {
						needLoadAvatar = true;
						loadAvatarRosterUid = ree.getUser_uid();
					}
				}
			} else if(dto.getMessageType() == AlarmsProvider.TYPE_TEMP_CHAT) {
				// Temp chat rows first show the temp chat icon, which a loaded avatar later
				// replaces.
				iconView.setImageResource(R.drawable.main_alarms_tenpchat_message_icon);
				final MsgBody4Guest msgBody4Guest = dto.getExtraObj_for_tempChatMessage();
				if (msgBody4Guest != null) {
					// A load is requested even when no file name is known; the observer copies any
					// non-null file name the loader passes back onto the message body, where later
					// binds find it.
					needLoadAvatar = true;
					loadAvatarRosterUid = msgBody4Guest.getF();
					loadAvatarUserawatarFileName = msgBody4Guest.getUserAvatarFileName();
					loadAvatarObserver = new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							String avatarFileName = (String) data;
							if (avatarFileName != null) {
								msgBody4Guest.setUserAvatarFileName(avatarFileName);
							}
						}
					};
				}
			} else if(dto.getMessageType() == AlarmsProvider.TYPE_GROUP_CHAT) {
				String gid = dto.getExtraObj_for_groupChatMessage();
				if(gid != null) {
					// The silent icon shows only when the group's message tone is turned off.
					silentIconView.setVisibility(PreferencesToolkits.isGroupMsgToneOpen(AlarmsActivity.this, gid)? View.GONE: View.VISIBLE);
					// The group avatar URL is built from the group id. A cached bitmap is returned
					// at once, while the callback sets a later-loaded one and redraws the list.
					Bitmap cacheBitmap = asyncLoader.loadBitmap(iconView, GroupsActivity.getGroupAvatarDownloadURL(AlarmsActivity.this, gid), null, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
							notifyDataSetChanged();
						}
					}, null/*Observer*/, 100, 100, true);

					// 缓存中已有图片时立即显示
					if (cacheBitmap != null) {
						iconView.setImageBitmap(cacheBitmap);
					}
				}
			}

			// A single load serves both the friend and the temp chat cases, using the uid and file
			// name gathered above at 100 by 100.
			if (needLoadAvatar && loadAvatarRosterUid != null) {
				Bitmap cacheBitmap = asyncLoader.loadBitmap(iconView, AvatarHelper.getUserAvatarDownloadURL(context, loadAvatarRosterUid), loadAvatarUserawatarFileName, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						notifyDataSetChanged();
					}
				}, loadAvatarObserver, 100, 100, false);

				// 缓存中已有图片时立即显示
				if (cacheBitmap != null) {
					iconView.setImageBitmap(cacheBitmap);
				}
			}
			return slideView;
		}

		public int getSelectedListViewIndex() {
			return selectedListViewIndex;
		}

		public void setSelectedListViewIndex(int selectedListViewIndex) {
			this.selectedListViewIndex = selectedListViewIndex;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// With zero rows the empty-state layout replaces the list; otherwise the list shows
			// and the layout hides. This runs on every refresh, including the observer and
			// onResume calls.
			if(getCount() <= 0)
			{
				llNoAlarms.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else
			{
				llNoAlarms.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}


		public void clearGroupAvatarCache(String groupId)
		{
			// Uses the same URL builder as the group avatar load in getView, so the cache key
			// matches the one that load used.
			String url = GroupsActivity.getGroupAvatarDownloadURL(AlarmsActivity.this, groupId);
			asyncLoader.clearCache(url);
		}
	}
}
