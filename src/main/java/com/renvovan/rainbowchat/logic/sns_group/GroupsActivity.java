/*
 * Shows the groups the local user has joined and opens group chat or group creation from them.
 * queryData wraps the group provider's observable list in an always-successful DataFromServer.
 * refreshToView keeps that list, adds an observer that redraws on changes, and hands the list to
 * the adapter. Every redraw passes through the adapter's notifyDataSetChanged override, which
 * shows either the list or the empty "create group" panel. A broadcast receiver clears one group's
 * cached avatar. initViews creates an empty placeholder list first, so the adapter has data to
 * read before loading finishes.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户个人已经加入的群组列表界面。
 * <p>
 * 群组数据来自 {@link #queryData(String...)}，加载后保存在可观察对象 {@link #staticListData} 中，
 * 并通过 {@link #listDatasObserver} 监听其变化以刷新列表显示；本界面也可跳到“创建群”界面和群聊界面。
 */
public class GroupsActivity extends DataLoadableActivity
{
	/** 跳到“创建群”界面时使用的请求码 */
	public static final int REQUEST_CODE_FOR_CREATE_GROUP = 1;
	
	/** 本类用于调试的log tag */
	private static final String TAG = "GroupsActivity";

	/** 无群聊天列表时的 “创建群聊” ui */
	private ViewGroup addGroupLL = null;
	/** 创建群组按钮 */
	private Button btnCreateGoup = null;
	
	/** 群组列表内容显示列表 */
	private ListView groupListView;
	/** 群组列表内容适配器 */
	private GroupsListAdapter groupListAdapter;
	
	/** 当前已经拥有的群组数据列表对象（为可观察对象，用于动态刷新ui使用） */
	private ArrayListObservable<GroupEntity> staticListData = null;
	/** 将上面的 {@link #staticListData} 设置为监听更新，用于刷新界面ui .*/
	private Observer listDatasObserver = null;
	
	/** 负责重置群组头像本地缓存的全局广播接收器 */
	private BroadcastReceiver resetGroupAvatarCacheBR = null;


	/*************************************************************************************
	 *
	 *
	 * 声生命周期更方法实现
	 *
	 *
	 *************************************************************************************/

	public void onBackPressed()
	{
		// do nothing
	}

	/**
	 * Returning false means no options menu is shown for this screen.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		return false;
	}

	/**
	 * 界面恢复时刷新列表显示。
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Redraws rows on return so per-row state such as the silent icon (read from preferences
		// in getView) is current, and re-checks the empty-state panel.
		groupListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 本activity真实销毁时调用.
	 */
	@Override
	protected void onDestroy()
	{
		// 不用了就销毁掉吧，防止内存泄漏
		if(this.listDatasObserver != null) {
			// The observer only exists once refreshToView has run, so the null check covers a
			// destroy before data arrived.
			this.staticListData.removeObserver(this.listDatasObserver);
		}
		
		// Pairs with the registration in initBroadCastReciever.
		BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, this.resetGroupAvatarCacheBR);
		
		super.onDestroy();
	}
	
	/*************************************************************************************
	 *
	 *
	 * ui init 实现
	 *
	 *
	 *************************************************************************************/
	
	@Override
	protected void initViews()
	{
		// Set before any getCustomeTitleBar() call below, which depends on this id.
		this.customeTitleBarResId = R.id.groupchat_groups_list_view_titleBar;
		
		// 初始化基本ui
		this.setContentView(R.layout.groupchat_groups_list);

		this.getCustomeTitleBar().getLeftBackButton().setVisibility(View.GONE);
		this.getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		this.getCustomeTitleBar().getRightGeneralButton().setText("");
		this.getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.groupchat_groups_list_creategroup_btn);

		this.addGroupLL = (ViewGroup)this.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		// The title bar's right button doubles as the create button, and it shares one listener
		// with the empty-state panel.
		this.btnCreateGoup = this.getCustomeTitleBar().getRightGeneralButton();
		
		this.groupListView = (ListView) this.findViewById(R.id.groupchat_groups_list_listView);
		// Empty placeholder so createListData has a list before refreshToView swaps in the
		// provider's list.
		if(this.staticListData == null) {
			this.staticListData = new ArrayListObservable<GroupEntity>();
		}
		this.groupListAdapter = new GroupsListAdapter(this);
		this.groupListView.setAdapter(this.groupListAdapter);

		// Registered after the adapter is built because onReceive uses groupListAdapter.
		this.initBroadCastReciever();
		
		// 设置标题栏名称
		this.setTitle("群组");
	}

	/** 初始化各种事件监听器 */
	@Override
	protected void initListeners()
	{
		// 创建群按钮事件监听器
		View.OnClickListener createGroupListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳到“创建群”界面
				Intent createGroupIntent= IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this
						, 0
						, null, true);

				// The request code lets onActivityResult tell this return apart from others.
				GroupsActivity.this.startActivityForResult(createGroupIntent, REQUEST_CODE_FOR_CREATE_GROUP);
			}
		};
		
		btnCreateGoup.setOnClickListener(createGroupListener);
		addGroupLL.setOnClickListener(createGroupListener);
	}
	
	//----------------------------------------------------------- 各种广播接收器 begin
	
	/**
	 * 注册用于接收重置群头像缓存通知的广播接收器，收到后清除对应群的头像缓存。
	 */
	protected void initBroadCastReciever()
	{		
		// 负责重置群组头像本地缓存的全局广播接收器
		this.resetGroupAvatarCacheBR = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				String gid = intent.getStringExtra("gid");
				// Only the cache entry is cleared here, not the row; the avatar is fetched again
				// the next time getView draws that group.
				Log.i(TAG, "【群组列表界面-收到重置群组"+gid+"头像缓存的广播！】");
				// 通知adapter对应的某一个头像值缓存重置
				groupListAdapter.clearGroupAvatarCache(gid);
			}
		};
		
		BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, this.resetGroupAvatarCacheBR);
		
	}
	
	//----------------------------------------------------------- 各种广播接收器 end
	
	/*************************************************************************************
	 *
	 *
	 * ui data init 实现
	 *
	 *
	 *************************************************************************************/

	/**
	 * 查询本界面要显示的群组列表数据。
	 * 
	 * @param params 查询参数
	 * @see com.eva.android.DataLoadableActivity#queryData(java.lang.String[])
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfs = new DataFromServer();
		// The data is read from the local provider, so this method never reports failure.
		dfs.setSuccess(true);
		
		// refreshToView casts this return value to ArrayListObservable<GroupEntity>, so the
		// provider must return that type.
		dfs.setReturnValue(IMApp.getInstance().getIMClientManager().getGroupsProvider().getGroupsListData(this, false));

		return dfs;
	}

	/**
	 * 页面相应数据异步加载后调用可将数据回填到ui中的通知方法
	 * 
	 * @see com.eva.android.DataLoadableActivity#refreshToView(java.lang.Object)
	 */
	@Override
	protected void refreshToView(Object data)
	{
		// data 即 queryData() 中设置的返回值
		this.staticListData = (ArrayListObservable<GroupEntity>)data;
		
		// The observer only redraws; the adapter already holds the observable's list, so changes
		// to that list show up on the next draw.
		this.listDatasObserver = new Observer(){
			@Override
			public void update(Observable o, Object arg) 
			{
				groupListAdapter.notifyDataSetChanged();
			}
		};
		this.staticListData.addObserver(this.listDatasObserver);
		
		// 更新列表
		groupListAdapter.setListData(staticListData.getDataList());
		// Goes through the override below, so an empty result shows the create-group panel instead
		// of the list.
		groupListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从“创建群”界面返回时，若结果为成功则刷新列表显示。
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// 从“创建群”界面返回时
			case REQUEST_CODE_FOR_CREATE_GROUP:
			{
				// Only a successful create redraws; a cancelled return leaves the list as it was.
				if (resultCode == Activity.RESULT_OK)
        		{					
					this.groupListAdapter.notifyDataSetChanged();
        		}
        		break;
			}
			default:
				// Any other request code is only logged.
				Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}

	
	/*************************************************************************************
	 *
	 *
	 *  内部类 实现
	 *
	 *
	 *************************************************************************************/
	
	/**
	 * 群聊列表适配器类.
	 * <p>
	 * 这里的adapter对应的数据列表为 {@link GroupsActivity#staticListData}。
	 */
	private class GroupsListAdapter extends AListAdapter2<GroupEntity>
	{
		/** 异步图片加载器（负责头像的异步加载和本地缓存等） */
		private AsyncBitmapLoader asyncLoader = null;

		/**
		 * 构造方法。
		 * 
		 * @param context 调用者activity.
		 */
		public GroupsListAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groups_list_item);
			// The loader stores cached avatars under the user avatar directory; the trailing "/"
			// makes the path a directory prefix.
			this.asyncLoader = new AsyncBitmapLoader(
					AvatarHelper.getUserAvatarSavedDir(context)+"/");
		}
		
		/**
		 * 生成并初始化好列表数据对象（将用作本adapter的 {@link #listData}参数引用），
		 * 数据取自 {@link GroupsActivity#staticListData}。
		 */
		@Override
		protected ArrayList<GroupEntity> createListData(){
			// Hands over the observable's list, so the adapter and the observer work on the same
			// data.
			return staticListData.getDataList();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// 定义子view本身
			View rowView = null;	
			
			// True only for freshly inflated rows, so the click listener is created once per row
			// view and recycled rows reuse it.
			boolean isNewAdded = false;
			
			// the userdata for position
			GroupEntity ge = listData.get(position);
			
			// convertView表示上次的缓存holder，如果为空表示需要从layout加载item
			if (convertView == null)
			{
				isNewAdded = true;
				
				rowView = layoutInflater.inflate(this.itemResId, null);
			}
			else
				rowView = convertView;
	

			// 得到容器引用
			ViewGroup contentLL = (ViewGroup)rowView.findViewById(R.id.groupchat_groups_list_item_contentLL);
			TextView nameView = (TextView) rowView.findViewById(R.id.groupchat_groups_list_item_nameView);
			TextView membernumView = (TextView) rowView.findViewById(R.id.groupchat_groups_list_item_membernumView);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.groupchat_groups_list_item_imageView);
			ImageView ownerView = (ImageView) rowView.findViewById(R.id.groupchat_groups_list_item_ownerView);
			TextView createTimeView =  (TextView) rowView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
			ImageView silentView = (ImageView) rowView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
			
			
			// 初始化联系人列表items
			if(isNewAdded)
			{
				// The listener is kept in the tag so recycled rows can fetch it and just change
				// its group.
				ContentOnClickListener cocl = new ContentOnClickListener();
				contentLL.setOnClickListener(cocl);
				contentLL.setTag(cocl);
			}
			
			nameView.setText(ge.getG_name());
			// For example, a member count of 12 shows as "(12人)".
			membernumView.setText("("+ge.getG_member_count()+"人)");
			// 群主标识设置
			ownerView.setVisibility(GroupsProvider.isGroupOwner(ge.getG_owner_user_uid()) ? View.VISIBLE : View.INVISIBLE); 
			// 群创建时间设置
			createTimeView.setText("创建于："+ge.getCreate_time());
			
			// 是否屏蔽群信息（是否显示“群静音”小图标）
			if(PreferencesToolkits.isGroupMsgToneOpen(GroupsActivity.this, ge.getG_id()))
				silentView.setVisibility(View.GONE);
			else
				silentView.setVisibility(View.VISIBLE);

			
			// 先显示默认头像（复用的行里可能还是别的群的头像），加载到的头像再替换它
			imageView.setImageResource(R.drawable.renma);
			// A group with no id skips loading and keeps the default avatar.
			if(ge.getG_id() != null)
			{
				// 从asyncLoader中异步加载头像
				Bitmap bitmap = this.asyncLoader.loadBitmap(
		        		imageView,
		        		getGroupAvatarDownloadURL(GroupsActivity.this, ge.getG_id()),
		        		null,
		        		new AsyncBitmapLoader.ImageCallBack() {
		    				// Runs when a load that was not ready at once finishes; the refresh
		    				// redraws the list so the new image shows.
		    				public void imageLoad(ImageView imageView, Bitmap bitmap)
		    				{
		    					imageView.setImageBitmap(bitmap);
		    					// 本adapter对应的imagview对象的图片加载成功后立即刷新adapter即可即可显示出来
		    					GroupsListAdapter.this.notifyDataSetChanged();
		    				}
		    			}, null, 80, 80, true);

	    		// A non-null return is shown at once; otherwise the default stays until the
	    		// callback above sets the image.
	    		if(bitmap != null)
	    			imageView.setImageBitmap(bitmap);
			}

			// 将item对应的userdata的引用保存的在对应的view对象之中
			((ContentOnClickListener)contentLL.getTag()).setContentData(ge);
			
			return rowView;
		}

		/**
		 * Every refresh path in this screen comes through here, so the list/empty-panel choice
		 * stays in step with the data.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
			// 没有聊天列表条目时提示“创建群聊”
			if(this.getListData().size() > 0){
				// With one or more groups the list is shown and the create panel hidden; with zero
				// the reverse.
				GroupsActivity.this.addGroupLL.setVisibility(View.GONE);
				GroupsActivity.this.groupListView.setVisibility(View.VISIBLE);
			}
			else{
				GroupsActivity.this.addGroupLL.setVisibility(View.VISIBLE);
				GroupsActivity.this.groupListView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 清空移除某个群的头像本地的缓存.
		 * <p>
		 * 注意：本方法只是清除缓存，而并不会去刷新ui，
		 * 要刷新ui需要你去调用 {@link GroupsActivity.GroupsListAdapter#notifyDataSetChanged()}
		 * @param gid 要清除头像缓存的目标群组id
		 */
		public void clearGroupAvatarCache(String gid)
		{
			// The URL is the cache key, so it must be built exactly as in getView; both use
			// getGroupAvatarDownloadURL.
			String url = getGroupAvatarDownloadURL(GroupsActivity.this, gid);
			this.asyncLoader.clearCache(url);
		}
		
		/**
		 * 聊天列表每行内容（群聊天记录视图）的单击事件监听器.
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{				
			/** 本群视图对应的数据对象（其实就是群对象，群的信息全在里面） */
			private GroupEntity contentData = null;
			
			/**
			 * Called on every getView, so a recycled row opens the group it currently shows, not
			 * the one it showed before.
			 */
			public void setContentData(GroupEntity contentData) {
				this.contentData = contentData;
			}
			
			@Override
			public void onClick(View v) 
			{
				// 群详情信息不为null
				if(contentData != null) {
					// 跳到chatting界面
					Intent i = IntentFactory.createGroupChatIntent(GroupsActivity.this, contentData.getG_id(), contentData.getG_name());
					// Opens the group chat with the id and name of the row's group.
					GroupsActivity.this.startActivity(i);
				}
			}
		}
	}
	
	/*************************************************************************************
	 *
	 *
	 *  工具方法
	 *
	 *
	 *************************************************************************************/
	
	/**
	 * 生成群组头像图片下载地址.
	 * @param context
	 * @param gid 群id
	 * @return 本地用户信息不存在时返回null
	 */
	public static String getGroupAvatarDownloadURL(Context context, String gid)
	{
		// The URL is the download root plus the local user's uid and "<gid>.jpg"; for uid u1 and
		// gid g1 the query ends "user_uid=u1&file_name=g1.jpg".
		if(IMApp.getInstance().getIMClientManager().getLocalUserInfo() != null)
			return IMApp.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT+"?action=gavartar_d&user_uid="
					+IMApp.getInstance().getIMClientManager().getLocalUserInfo().getUser_uid()
					+"&file_name="+gid+".jpg";
		
		// Without local user info there is no URL.
		return null;
	}
}
