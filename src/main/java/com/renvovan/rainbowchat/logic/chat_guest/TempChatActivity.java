/*
 * Runs a temporary chat with one guest/agent UID. initDataFromIntent reads the UID and nickname,
 * and initViews builds the screen and starts an agent-state request. initToGuest binds the list
 * adapter to the shared message cache for that UID. The agent-state JSON reply can rename the
 * agent, fill the pay-type buttons, and add or remove a client-made warning row. An observer on
 * the cache drives scrolling, the unread balloon and read reports to the server until onDestroy
 * removes it, while unsent input is kept in IMApp.tempChatMap under the UID between visits.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.StatusBarCompat;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.madebycm.hellocordova.AndroidBug5497Workaround;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.ChatListAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_friend.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TReSendHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 临时会话窗口实现类.
 *
 */
public class TempChatActivity extends DataLoadableActivity implements GestureDetector.OnGestureListener, View.OnClickListener
{
	/**
	 * 相应上下文菜单项的ID.
	 * 本页面只实现了复制该功能项.
	 */
	private final int CONTEXT_MENU_ID_COPY = 1;

	/**
	 * 当前浮动菜单（{@link FloatMenu}）的显示位置（屏幕坐标系中）.
	 */
	private Point floatMenuShowPoint = new Point();

	private Button btnBack;
	private TextView viewNickName;
	private EditText txtMsg;
	/**
	 * Hidden while the input box is empty and shown otherwise by the TextWatcher; initViews also
	 * shows it when a cached draft is restored.
	 */
	private Button btnSend;
	/**
	 * Strip where a right fling starts without closing the page; onFling checks the fling's start
	 * point against it.
	 */
	private HorizontalScrollView svQuickReplay;
	/**
	 * Toggles tempMoreUIWrapper's panel after hiding the soft keyboard.
	 */
	private Button btnOpenPlusFunctions;

	/** 
	 * 聊天消息列表显示组件 
	 */
	private ListView listView;

	/**
	 * 聊天消息列表对应的数据适配器.
	 */
	private ChattingListAdapter listAdapter;
	
	/** 
	 * 未读消息数显示气泡UI组件 
	 */
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;	
	
	/**
	 * 是否有新消息尚未向服务器反馈已读的标识.
	 */
	private boolean needReport = false;

	/** 聊天主界面UI的根OuterLayout */
	private LinearLayout layoutChattingRoot = null;
	
	/** 发送图片、拍照按钮ui封装wrapper对象 */
	private SendImageWrapper menuWindowForSendPic = null;
	
	/** 发送语音对话框对象 */
	private SendVoiceDialog sendVoiceDialog = null;
	
	/** 更多功能UI封装wrapper对象 */
	private TMoreUIWrapper tempMoreUIWrapper = null;
	
	/** 该UI关联的聊天数据列表 */
	private ArrayListObservable<ChatMsgEntity> chattingDatas = null;
	/** chattingDatas的观察者，当数据有变化（增删改等）时就会通过它来通知UI刷新 */
	private Observer chattingDatasObserver = null;

	/** 临时聊天对象UID（字符串格式）*/
	private String tempChatUIDForInit = null;
	/** 临时聊天对象昵称（非UID）*/
	private String tempChatFriendName = "";
	/**
	 * Set to this in initViews; the cache observer uses it as the context for read reports and
	 * skips the report while it is null.
	 */
	private Activity activity=null;

	/** 充值类型按钮容器 */
	private LinearLayout llRechargeType;
    /**
     * Created in initViews on the UI thread; the agent-state task sends it an empty message after
     * refilling rechargeTypeArrayList, and any message it gets rebuilds the pay-type buttons.
     */
    public Handler payTypehandler=null;

    /**充值类型列表*/
    ArrayList<payTypeItem> rechargeTypeArrayList=new ArrayList<payTypeItem>();

    /**
     * One pay option read from the agentPayTypes array: payTypeName labels its button and payDesc
     * is the text sent as a chat message when the button is tapped.
     */
    public class payTypeItem {

		private String payTypeName;
		public String getPayTypeName() {
			return payTypeName;
		}

		public void setPayTypeName(String payTypeName) {
			this.payTypeName = payTypeName;
		}

		public String getPayDesc() {
			return payDesc;
		}

		public void setPayDesc(String payDesc) {
			this.payDesc = payDesc;
		}

		private String payDesc;

		public payTypeItem(String payTypeName,String payDesc)
		{
			this.payTypeName=payTypeName;
			this.payDesc=payDesc;

		}



	}

	/** 聊天对象头像获取（本地与远程服务器） */
	private AvatarGetWrapper avatarGetWrapper = null;

	/** 是否为出于临时聊天界面标识 */
	public static boolean isInTempActivity = false;
	/** 电源管理器及唤醒锁（界面显示期间保持屏幕常亮）.
	 */
	private PowerManager powerManager = null;
	/**
	 * FULL_WAKE_LOCK built in initViews; onResume acquires it and onPause releases it, so each
	 * visible period holds exactly one acquire.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Its background is an AnimationDrawable, started once in initViews when IMApp.isScreenRotate
	 * is set.
	 */
	private ImageView ivScreenRotate;
	/**
	 * 用户手势识别，用于实现用户右滑返回功能
	 */
	private GestureDetector detector;

	//为充值类型按钮加2秒cd，避免用户过于频繁点击
    private boolean isCd=false;

	/**
	 * Marks this UID as the front temp chat, keeps the screen on, clears this chat's notification
	 * count and reports the messages as read; the read task gets a null context here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		//更新本次进入的聊天对象
		IMApp.getInstance().getIMClientManager().setCurrentFrontTempChattingUserUID(this.tempChatUIDForInit);
		// 加锁避免屏幕休眠
		wakeLock.acquire();
		
		// 进入此界面时，所有与此好友会话的信息全部从系统“通知栏”中清除
		IMApp.getInstance().getIMClientManager().getAlarmsProvider().resetTempChatMessageFlagNum(tempChatUIDForInit);
		
		// 告诉服务器：消息已被用户阅读
		new submitProxyUserReadNewMsgAsyncTask(null).execute();
	}

	/**
	 * Undoes onResume: clears the front UID, releases the wake lock and hides an open voice
	 * dialog.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Cleared here so an agent-state reply that arrives after the page leaves the front still
		// saves a new nickname but no longer writes it to the title view.
		isInTempActivity = false;
		// 更新本次“退出”的聊天对象
		IMApp.getInstance().getIMClientManager().setCurrentFrontTempChattingUserUID(null);
		// 解锁
		wakeLock.release();
		// 录音会话窗口不为空时隐藏之
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	/**
	 * Frees the avatar bitmaps, dismisses the voice dialog, lets the adapter clean up and detaches
	 * the cache observer before the superclass teardown.
	 */
	@Override
	protected void onDestroy()
	{
		// 页面退出时清空界面标识
		isInTempActivity = false;

		// 释放头像资源
		avatarGetWrapper.releaseAvatarBitmap();
		
		// 销毁录音窗口ui对象
		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		
		// 数据适配器生命周期结束处理
		if(listAdapter != null)
		{
			listAdapter.forParentDestraoy();
		}
		
		// 从dataProvider回收数据引用
		deInitToGuest(tempChatUIDForInit);

		super.onDestroy();
	}

 	/**
 	 * IntentFactory returns a list whose index 0 is the chat UID and index 1 the display nickname;
 	 * initViews and every later step read these two fields.
 	 */
 	@Override
 	protected void initDataFromIntent()
 	{
		Intent intent = this.getIntent();
		// 第一步：从intent中解析数据
		ArrayList<String> dataFromIntent = IntentFactory.parseTempChatIntent(intent);
		tempChatUIDForInit = dataFromIntent.get(0);
		tempChatFriendName = dataFromIntent.get(1);
 	}
 	
	/**
	 * Order matters here: payTypehandler exists before the state task that posts to it,
	 * setContentView precedes every findViewById, and the adapter is built before initToGuest
	 * binds data to it.
	 */
	@Override
	protected void initViews()
	{
		activity=this;
		// Whatever message arrives, the handler only redraws the pay-type buttons, on the UI
		// thread it was created on.
		payTypehandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreshRechargeType();
            }
        };

		//进入界面时先请求代理状态信息
		new submitProxyStateInfoRequestAsyncTask(this).execute(tempChatUIDForInit);

		// Android only accepts requestWindowFeature before setContentView, so this call must stay
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.temp_chatting_list_view);
		// 设置为沉浸式状态栏
		StatusBarCompat.translucentStatusBar(this, true);
		StatusBarCompat.changeToLightStatusBar(this);

		// 解决全屏主题下软键盘遮挡文本输入框的问题
		AndroidBug5497Workaround.assistActivity(this);

		// 屏幕旋转动画提示控件
		ivScreenRotate = findViewById(R.id.iv_screen_rotate);

		btnSend = findViewById(R.id.temp_chatting_list_view_sendBtn);
		txtMsg = findViewById(R.id.temp_chatting_list_view_msgEdit);
		// Together with the next two lines, lets the input wrap onto many lines and grow up to
		// 92dp before it scrolls.
		txtMsg.setHorizontallyScrolling(false);
		txtMsg.setMaxLines(Integer.MAX_VALUE);
		txtMsg.setMaxHeight(ToolKits.dip2px(this, 92));
		//恢复Edittext最后状态
		String tempChattingCachedString = "";
		// Restores a draft: a non-empty entry for this UID, such as "hi", goes into the box and
		// shows the send button; a missing or empty entry leaves the box "".
		if(null!=IMApp.getInstance().tempChatMap.get(tempChatUIDForInit)&&!"".equals(IMApp.getInstance().tempChatMap.get(tempChatUIDForInit))){

			tempChattingCachedString = IMApp.getInstance().tempChatMap.get(tempChatUIDForInit);
			btnSend.setVisibility(View.VISIBLE);
		}
		txtMsg.setText(tempChattingCachedString);
		btnOpenPlusFunctions = findViewById(R.id.temp_chatting_list_view_plusBtn);

		btnBack = findViewById(R.id.temp_chatting_list_view_backBtn);
		// Saves the current input as this UID's draft before closing; an empty box stores "",
		// which the restore check treats as no draft.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先将输入框内已输入的内容缓存起来，
				//等用户下次打开界面的时候再显示出来
				if (null!=IMApp.getInstance().tempChatMap.get(tempChatUIDForInit)){

					IMApp.getInstance().tempChatMap.remove(tempChatUIDForInit);
				}
				IMApp.getInstance().tempChatMap.put(tempChatUIDForInit, txtMsg.getText().toString());

				TempChatActivity.this.finish();
			}
		});
		viewNickName = findViewById(R.id.temp_chatting_list_view_nickNameView);
		viewNickName.setText(tempChatFriendName);
		
		// 自已和对方的头像获取wrapper对象
		avatarGetWrapper = new AvatarGetWrapper(this, tempChatUIDForInit);
		// 更新头像资源
		avatarGetWrapper.refreshAvatar(true);

		listView = findViewById(R.id.temp_chatting_list_view_listView);

		// 初是化listView
		initListViewAndAdapter();

		// UI根布局
		layoutChattingRoot = findViewById(R.id.chatting_list_view_rootLL);

		// Looked up before initChatFunctionsUI, which hands this container to TMoreUIWrapper.
		layoutbottomContent = findViewById(R.id.temp_chatting_list_view_bottomContentFL);
		// 发送图片、拍照ui封装对象
		menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, tempChatUIDForInit, "1");

        svQuickReplay = findViewById(R.id.svQuickReplay);
		llRechargeType=findViewById(R.id.llRechargeType);

		// 初始化聊天快捷功能界面ui
		initChatFunctionsUI();
		// 初始化本activity数据与数据使用者的衔接
		initToGuest();

		// 获取电源管理器对象来实现锁屏
		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE); 
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock"); 
		
		// 不在onCreate时自动加载数据
		setLoadDataOnCreate(false);

		// The rotate hint plays once: the flag is cleared right after the animation starts.
		if (IMApp.getInstance().isScreenRotate) {
			((AnimationDrawable) ivScreenRotate.getBackground()).start();
			IMApp.getInstance().isScreenRotate = false;
		}

		// Draws buttons for whatever the list holds now; payTypehandler repeats this once a state
		// reply refills it.
		refreshRechargeType();
	}

	/**
	 * Clears the container and inflates one button per pay type, tagging each with its list index
	 * and routing its click to onClick; for three items the tags are 0, 1 and 2, and tapping tag 1
	 * sends item 1's payDesc. Does nothing while the container is unset.
	 */
	public void refreshRechargeType()
    {
        if(llRechargeType!=null)
        {
            llRechargeType.removeAllViews();
            for(int i=0;i<rechargeTypeArrayList.size();i++)
            {
				View view= LayoutInflater.from(this).inflate(R.layout.temp_chatting_recharge_type_list_item, null,true);
				Button btnRechargeType=(Button)(view.findViewById(R.id.btnRechargeType));
				btnRechargeType.setText(rechargeTypeArrayList.get(i).getPayTypeName());
				btnRechargeType.setOnClickListener(this);
				btnRechargeType.setTag(i);
                llRechargeType.addView(view);
            }
        }
    }

	/**
	 * The GestureDetector uses this activity as its listener, so onFling gets the events fed in
	 * dispatchTouchEvent and onTouchEvent.
	 */
	@Override
	protected void initListeners()
	{
		detector = new GestureDetector(this,this);

		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Runs once the send finishes: empties the box and deletes this UID's draft so it
				// isn't restored next time.
				sendPlainTextMessage(new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						txtMsg.setText("");
						//发送消息后删除数据
						if(null!=IMApp.getInstance().tempChatMap.get(tempChatUIDForInit)){

							IMApp.getInstance().tempChatMap.remove(tempChatUIDForInit);
						}
					}
				});
			}
		});
		
		initChatFunctionsLisnter();
		
		// checkIndexValid guards against positions that no longer exist during fast scrolling
		// before the row's entity is read.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// checkIndexValid()的判断防止在快速滑动列表时点点导致crash的漏洞
				if(listAdapter.checkIndexValid(position))
				{
					// 获得被选中的item数据对象
					final ChatMsgEntity entity = listAdapter.getListData().get(position);	
					if(entity != null)
					{
						final ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
						// Only incoming and outgoing text rows get the copy item; other row types
						// show the menu with no items.
						if(entity.getMsgType() == ChatMsgEntity.MsgType.comeText || entity.getMsgType() == ChatMsgEntity.MsgType.toText)
							menuItemList.add(new MenuItem().setItem("复制内容").setItemActionId(CONTEXT_MENU_ID_COPY));
						
						FloatMenu floatMenu = new FloatMenu(TempChatActivity.this);
						floatMenu.items(menuItemList );
						floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener()
						{
							@Override
							public void onClick(View view, int index)
							{
								MenuItem mi = menuItemList.get(index);
								if(mi != null)
								{
									if(mi.getItemActionId() == CONTEXT_MENU_ID_COPY)
									{
										com.eva.android.ToolKits.copyTextToClipborad(TempChatActivity.this, entity.getText());
										// 内容复制成功提示
										WidgetUtils.showToast(TempChatActivity.this, "复制成功", true);
									}
							  	}
							}
						});
						// floatMenuShowPoint holds the raw screen point of the ACTION_DOWN that
						// began this long press, so the menu opens at the finger.
						floatMenu.show(floatMenuShowPoint);
					}
				}

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	
	/**
	 * 初始化聊天内容列表组件和它的数据适配器组件.
	 */
	private void initListViewAndAdapter()
	{
		// 初始化缓存列表
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<ChatMsgEntity>();

		// 初始化未读消息气泡ui
		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.temp_chatting_list_view_unreadBallonBtn)
		{
			// Scrolling to the end fires onScrollToBottom, which sends any pending read report and
			// clears the balloon count.
			@Override
			protected void fireOnClickBallon()
			{
				if(listAdapter != null)
					listAdapter.showLastItem();
			}
		};
		
		// The adapter only knows the chat UID here; its data list is attached later in
		// initToGuest.
		listAdapter = new ChattingListAdapter(this, listView, tempChatUIDForInit);
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * Bottom container in which TMoreUIWrapper shows the more-functions panel.
	 */
	private FrameLayout layoutbottomContent = null;
	/**
	 * 初始化聊天“更多功能”用UI.
	 */
	private void initChatFunctionsUI()
	{
		// Only the choose-photo and take-photo IDs act, each handing off to menuWindowForSendPic
		// and closing the panel; any other ID is ignored.
		tempMoreUIWrapper = new TMoreUIWrapper(this, layoutbottomContent)
		{
			@Override
			protected void fireChatFunctionsAction(int fuctionsID) 
			{
 				switch (fuctionsID) 
				{
					case MoreUIWrapper.MORE_ACTION_ID_IMAGE:
						menuWindowForSendPic.doChoosePhoto();
						this.hide();
						break;
					case MoreUIWrapper.MORE_ACTION_ID_PHOTO:
						menuWindowForSendPic.doTakePhoto();
						this.hide();
						break;
					default:
						break;
				}
			}
		};
	}
	
	/**
	 * 初始化聊天快捷功能界面的单击事件监听和输入框事件监听器.
	 */
	private void initChatFunctionsLisnter()
	{
		// 更多功能按钮事件
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			// Hides the keyboard first so it and the panel aren't shown together, then keeps the
			// newest message in view.
			@Override
			public void onClick(View v)
			{
				// 隐藏软键盘
				com.eva.android.ToolKits.hideInputMethod(TempChatActivity.this);
				// 显示或隐藏聊天快捷功能界面
				tempMoreUIWrapper.auto();
				// 底部页脚自动滚动到最后一行
				listAdapter.showLastItem();
			}
		});
		
		// Tapping the box and giving it focus both hide the panel, so the keyboard never shares
		// the bottom area with it.
		txtMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 底部页脚自动滚动到最后一行
				listAdapter.showLastItem();
				// 隐藏聊天快捷功能界面
				tempMoreUIWrapper.hide();
			}
		});
		
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					// 隐藏聊天快捷功能界面
					tempMoreUIWrapper.hide();
				}
			}
		});
		
		// 键盘事件监听：发送消息
   		txtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{        
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only IME_ACTION_SEND sends, but true is returned for every action, so the
				// editor's default handling of other actions is skipped too.
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{    
					//发送消息
					sendPlainTextMessage(new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							txtMsg.setText("");
							//发送消息后删除数据
							if(null!=IMApp.getInstance().tempChatMap.get(tempChatUIDForInit)){

								IMApp.getInstance().tempChatMap.remove(tempChatUIDForInit);
							}
						}
					});
				} 
				return true;  
			} 
		});
		
		// All three callbacks call the same check, so the send button tracks whether the box
		// currently holds any text.
		txtMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				autoSwitchSendAndPlusBtn();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				autoSwitchSendAndPlusBtn();
			}
			
			private void autoSwitchSendAndPlusBtn()
			{
				String text = TempChatActivity.this.txtMsg.getText().toString();
				if(text == null || text.length() <= 0)
				{
					btnSend.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.VISIBLE);
				} 
			}
		});
		
		// 聊天消息列表的触摸事件监听
		listView.setOnTouchListener(new View.OnTouchListener() 
		{
			// Any down, up or move on the list hides the keyboard and the panel; returning false
			// lets the list still scroll and take long presses.
			@Override
			public boolean onTouch(View touchedView, MotionEvent touchEvent)
			{
				switch(touchEvent.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						//隐藏输入法
						com.eva.android.ToolKits.hideInputMethod(TempChatActivity.this);
						//隐藏聊天快捷功能界面
						tempMoreUIWrapper.hide();
						break;
				}
				return false;
			}
		});
	}

	/**
	 * 初始化本activity数据与数据使用者的衔接.
	 * <p>
	 * 本方法含的代码不可随意调换顺序.
	 *
	 */
	private void initToGuest()
	{
		// 好友昵称
 		setTitle(this.tempChatFriendName);
 		//消息会话数据加观察者
 		chattingDatasObserver = new Observer()
		{
			// Built before the cache is fetched because it is registered on that list right after.
			// Each change refreshes the adapter. An outgoing message scrolls to the end.
			// Otherwise, an added row while the end is out of view sets needReport and adds 1 to
			// the balloon; with the end in view it scrolls and, for an add, reports read. For
			// example, two incoming rows while the user reads older ones leave the balloon at 2
			// until they reach the bottom.
			@Override
			public void update(Observable o, final Object arg)
			{
				listAdapter.notifyDataSetChanged();
				
				if(arg != null) 
				{
					// The observer argument carries the update type and, as extra data, the
					// ChatMsgEntity that changed.
					ArrayListObservable.UpdateDataToObserver ud = (ArrayListObservable.UpdateDataToObserver)arg;
					if(ud.getExtraData() != null && ((ChatMsgEntity)ud.getExtraData()).isOutgoing())
					{
						// 有新消息要显示时，将聊天UI滚到最后一行哟
						if(listAdapter != null)
							listAdapter.showLastItem();
					}
					else
					{
						// Decides between counting the message as unread and scrolling to it,
						// based on whether the last row is currently on screen.
						if(!listAdapter.isLastItemVisible())
						{
							// 仅新增消息时才更新未读消息数
							if((ud != null && ud.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add))
							{
								needReport = true;
								
								// 增加未读数并显示气泡ui
								if(unreadMessageBallonWrapper != null)
									unreadMessageBallonWrapper.addUnreadCount(1);
							}
						}
						else
						{
							// 将listView滚到最后一行哟
							if(listAdapter != null)
							{
								listAdapter.showLastItem();

								// 仅新增消息时才反馈已读
								if((ud != null && ud.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add))
								{									
									// 处理消息已读标识
									if(activity != null)
									{
										new submitProxyUserReadNewMsgAsyncTask(activity).execute();
									} 
								}
						    }
						}
					}
				}
			}
		};
		
		//取得消息列表在内存缓存中的数据哟
		chattingDatas = IMApp.getInstance().getIMClientManager().getMessagesProvider().getMessages(TempChatActivity.this, this.tempChatUIDForInit);
		// 给数据（缓存哟）添加数据改变监听器，每次数据发生变化时都会通知UI
		chattingDatas.addObserver(chattingDatasObserver);

 		// 开始将界面上显示的内容列表绑定到本地数据缓存
		listAdapter.setListData(chattingDatas.getDataList());
		// 立即调用适配器的刷新方法以使ui的显示立即生效哟
		listAdapter.notifyDataSetChanged();
		// 进入此页面时需要立即将聊天内容列表滚动到最后一行
		listAdapter.showLastItem();
	}
	
	/**
	 * 移除第一参数指定的聊天对象的聊天数据上的观察者.
	 * 
	 * @param tempChaterId 被清理的聊天对象用户id
	 */
	private void deInitToGuest(String tempChaterId)
	{
		// Fetches the list again from the provider by UID rather than relying on the field, then
		// detaches the observer; nothing is removed if the observer was never created.
		chattingDatas = IMApp.getInstance().getIMClientManager().getMessagesProvider().getMessages(TempChatActivity.this, tempChaterId);
		if(chattingDatas != null && chattingDatasObserver != null)
			chattingDatas.removeObserver(chattingDatasObserver);
 	}

	/**
	 * 发文本消息.
	 * @param afterSend 消息发送结束后监听器
	 */
	protected void sendPlainTextMessage(Observer afterSend)
	{
		// Sends the box text exactly as typed.
		sendPlainTextMessage(this.txtMsg.getText().toString(), afterSend);
	}

	public void sendPlainTextMessage(String content, Observer afterSend)
	{
		// Each call creates a fresh protocol fingerprint for the new message and sends it to this
		// chat's UID and nickname.
		TMessageHelper.sendPlainTextMessageAsync(this, tempChatUIDForInit, tempChatFriendName, content, Protocal.genFingerPrint(), afterSend, false);
	}

	/**
	 * Only photo-choice and camera results are forwarded to the image wrapper; other request codes
	 * are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 拍照或选择相册返回
		if (requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO || requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO)
		{
			this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs before any child view sees the event: it records the raw screen point of every press
	 * for the float menu and feeds every event to the gesture detector, so a right swipe is seen
	 * even over the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 第一步：获取按下时的坐标x、y
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			floatMenuShowPoint.x = (int) ev.getRawX();
			floatMenuShowPoint.y = (int) ev.getRawY();
		}
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Touches that no view consumed also reach the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	/**
	 * Of the gesture callbacks, only onFling acts; this one and the other empty ones are required
	 * by OnGestureListener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Closes the page on a right swipe: x must grow by more than 50, y change by under 100, and x
	 * speed exceed 200. For example, (100,500) to (260,540) at 800 gives dx 160 and dy 40, so the
	 * page finishes unless the start point falls inside svQuickReplay. Always returns true.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// x轴右滑距离过滤
		if ((e2.getX() - e1.getX()) > 50
				// y轴距离过滤
				&& Math.abs(e1.getY() - e2.getY()) < 100
				// 速度过滤
				&& Math.abs((velocityX)) > 200) {
			if (!isTouchPointInView(svQuickReplay, (int) e1.getX(), (int) e1.getY())) {
				finish();
			}
		}
		return true;
	}

	/**
	 * Every key press first stores the box text as this UID's draft, so leaving with the back key
	 * keeps it, then default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		//按键时缓存用户在输入框中输入的内容
		if (null != IMApp.getInstance().tempChatMap.get(tempChatUIDForInit)) {

			IMApp.getInstance().tempChatMap.remove(tempChatUIDForInit);
		}
		IMApp.getInstance().tempChatMap.put(tempChatUIDForInit, txtMsg.getText().toString());

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 判断点击点是否在view之内
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		if (y >= top && y <= bottom && x >= left && x <= right) {
			return true;
		}
		return false;
	}

	/**
	 * Not used for loading: it returns null and refreshToView does nothing.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object result) {
	}

	/**
	 * 点击充值文本
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		//取到点击按钮的 tag  根据tag 来确定充值类型
		if(!isCd)
		{
			isCd=true;
			sendPlainTextMessage(rechargeTypeArrayList.get(((Integer)view.getTag())).getPayDesc(), new Observer() {
				@Override
				public void update(Observable observable, Object data) {
				}
			});
			// Posts to the UI thread's looper, so isCd is reset there 2000 ms after the accepted
			// tap.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isCd=false;
				}
			}, 2000);

		}
		else{
		WidgetUtils.showToast(this, "您的操作太过频繁，请稍后再试");
		}

	}




	/**
	 * 用于异步获取代理状态信息的AsyncTask实现.
	 */
	private class submitProxyStateInfoRequestAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{

		/**
		 * Construction marks the page as open, which allows the reply to update the title view;
		 * onPause and onDestroy clear the flag.
		 */
		public submitProxyStateInfoRequestAsyncTask(Context pContext)
		{
			super(pContext);
			isInTempActivity = true;
		}
		
		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// params[0] is the chat UID passed in initViews.
			return HttpRestHelper.submitProxyStateInfoRequest(params[0]);
		}

		@Override
		protected void onPostExecuteImpl(Object dataFromServer)
		{
			// The reply is read as a JSON string with three optional keys. Any exception while
			// reading it, such as malformed JSON or a missing or wrongly typed field, is logged
			// and the remaining steps are skipped.
			boolean b = (dataFromServer != null);
			try {
				if (b&!dataFromServer.equals("")) {
					JsonParser parser = new JsonParser();
					JsonElement agentStateElement = parser.parse((String) dataFromServer);
					if (agentStateElement.isJsonObject()) {
						JsonObject newAgentStateObject = agentStateElement.getAsJsonObject();
						// The list and its size are taken once, before any row is added, so the
						// warning checks below look at the last row as it was before this reply.
						ArrayListObservable<ChatMsgEntity> data = IMApp.getInstance().getIMClientManager().getMessagesProvider().getMessages(context, tempChatUIDForInit);
						ArrayList<ChatMsgEntity> dataChatMsgEntityList = data.getDataList();
						int dataSize = dataChatMsgEntityList.size();
						//首先更新商家昵称
						if (newAgentStateObject.has("agentNickName")) {
							// A non-empty name that differs from the current one is saved through
							// the alarms provider, kept in tempChatFriendName and shown in the
							// title while the page is open.
							String newAgentNickName = newAgentStateObject.get("agentNickName").getAsString();

							if (newAgentNickName != null && !newAgentNickName.equals("")) {
								//判断两次商家昵称是否一致
								if (!tempChatFriendName.equals(newAgentNickName)) {
									//更新本地数据库中该商家数据
									IMApp.getInstance().getIMClientManager().getAlarmsProvider().updateNickName(context, tempChatUIDForInit, newAgentNickName);
									//更新聊天详情的商家昵称
									tempChatFriendName = newAgentNickName;
									//如果是在本界面则更改
									if (isInTempActivity) {
										viewNickName = findViewById(R.id.temp_chatting_list_view_nickNameView);
										viewNickName.setText(tempChatFriendName);
									}

								}
							}


						}
						if (newAgentStateObject.has("agentPayTypes")) {

							// This value is itself JSON text holding an array, so it is parsed a
							// second time. Each element needs payTypeName and payDesc; an element
							// missing either throws after the clear, so the list keeps only the
							// items read before it and no redraw message is sent.
							String agentPayTypes = newAgentStateObject.get("agentPayTypes").getAsString();

							JsonParser jsonParser = new JsonParser();

							JsonElement jsonElement = jsonParser.parse(agentPayTypes);

							JsonArray jsonArray = jsonElement.getAsJsonArray();
							rechargeTypeArrayList.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								JsonElement je = jsonArray.get(i);
								JsonObject jo = je.getAsJsonObject();

								String payTypeName = jo.get("payTypeName").getAsString();
								String payDesc = jo.get("payDesc").getAsString();
								payTypeItem pti = new payTypeItem(payTypeName, payDesc);
								rechargeTypeArrayList.add(pti);

							}
							// The empty message makes payTypehandler rebuild the buttons from the
							// refilled list.
							payTypehandler.sendEmptyMessage(0);
						}
						// A non-empty warning appends one incoming text row marked with the chat
						// API id "addbyclient", unless the last row already has that id. An empty
						// or absent warning removes the last row if it carries that id. For
						// example, with 5 rows the warning becomes the 6th, and a later reply
						// without one removes it. An empty list gets no warning row.
						if (newAgentStateObject.has("warnMessage")) {
							String warnMessage = newAgentStateObject.get("warnMessage").getAsString();
							if (warnMessage != null && !warnMessage.equals("")) {
								// The row has an empty sender and the current timestamp, and its
								// "addbyclient" id is what the checks below look for.
								ChatMsgEntity warnMsgEntity = ChatMsgEntity.createChatMsgEntity_COME_TEXT("", "addbyclient", warnMessage, ToolKits.getTimeStamp());
								//最后一项不是提示消息时才添加
								if (dataSize > 0) {
									if (!dataChatMsgEntityList.get(dataSize - 1).getChatApiId().equals("addbyclient")) {
										data.add(warnMsgEntity);
									}
								}
							} else {
								//没有提示消息则移除
								if (dataSize > 0) {
									if (dataChatMsgEntityList.get(dataSize - 1).getChatApiId().equals("addbyclient")) {
										data.remove(dataSize - 1, true);
									}
								}

							}
						} else {
							//没有提示消息则移除
							if (dataSize > 0) {
								if (dataChatMsgEntityList.get(dataSize - 1).getChatApiId().equals("addbyclient")) {
									data.remove(dataSize - 1, true);
								}
							}

						}
					}
				}
			}catch  (Exception e)
			{
				// Errors only reach the log; the page keeps its current nickname, buttons and
				// rows.
				Log.e("DDDDDD","返回的代理状态数据有异常");
			}
		}
	}
	
	/**
	 * 用于异步提交消息已读反馈的AsyncTask实现.
	 */
	private class submitProxyUserReadNewMsgAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * The context may be null, as onResume passes.
		 */
		public submitProxyUserReadNewMsgAsyncTask(Context pContext)
		{
			super(pContext, false);
		}
		
		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// With an empty UID no request is made and the result is null.
			if(!tempChatUIDForInit.equals(""))
				return HttpRestHelper.submitProxyUserReadNewMsg(tempChatUIDForInit);
			else
				return null;
		}

		/**
		 * Whatever the outcome, needReport is cleared and the provider marks this chat's messages
		 * read locally; a failure in that update is only logged.
		 */
		@Override
		protected void onPostExecuteImpl(Object dataFromServer)
		{
			// 不管是否成功，都重置此标识
			needReport = false;
			
			// 本地缓存已读信息标识更新
			try
			{
				IMApp.getInstance().getIMClientManager().getMessagesProvider().updateProxyUserRead(context, tempChatUIDForInit);
			}
			catch (Exception e)
			{
				Log.e("DDDDDD", "update已读接口有问题");
			}
		}
	}
	
	/** 当前聊天列表UI对应的适配器对象 */
	private class ChattingListAdapter extends ChatListAdapter
	{
		/** 
		 * 构造函数.  
		 */
		public ChattingListAdapter(Activity context, ListView listView, String chattingUserUid)
		{
			super(context, listView, chattingUserUid, true);
		}
		
		/**
		 * Routes image and voice sends to TMessageHelper with this chat's UID and nickname; other
		 * content types send nothing.
		 */
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int pContentType, String text, String fingerPrintOfProtocal)
		{
			// 发图片消息
			if(pContentType == ChatMsgEntity.MsgType.toImage)
			{
				TMessageHelper.sendImageMessageAsync((Activity)context, tempChatUIDForInit, 
						tempChatFriendName, text, fingerPrintOfProtocal, null, false);
			}
			// 发语音消息
			else if (pContentType == ChatMsgEntity.MsgType.toVoice)
			{
				TMessageHelper.sendVoiceMessageAsync((Activity)context, tempChatUIDForInit, 
						tempChatFriendName, text, fingerPrintOfProtocal, null);
			}
		}

		/**
		 * Returns the activity's field, which initToGuest points at the provider's cached list for
		 * this UID.
		 */
		@Override
		protected ArrayListObservable<ChatMsgEntity> getChattingDatas()
		{
			return chattingDatas;
		}
		
		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			return avatarGetWrapper.getLocalAvatarBitmap();
		}
		
		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		/**
		 * Reaching the bottom sends a read report only if a message arrived out of view, and
		 * always clears the balloon.
		 */
		@Override
		protected void onScrollToBottom()
		{
			// 列表滚动到最后一行时（说明用户已看到了最后的内容）
			// 立即处理消息已读服务器反馈过程
			if(needReport)
			{
				new submitProxyUserReadNewMsgAsyncTask(context).execute();
			}
			
			// 未读消息气泡清零
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}
		
		@Override
		protected void reSendImpl(ChatMsgEntity entity)
		{
			// Resending goes through TReSendHelper with this chat's UID and nickname.
			TReSendHelper.reSend((Activity)context, entity, tempChatUIDForInit, tempChatFriendName);
		}
	}
}
