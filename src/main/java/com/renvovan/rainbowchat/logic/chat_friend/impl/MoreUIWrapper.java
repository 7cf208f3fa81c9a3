/*
 * Builds the "more" function grid of a chat screen and toggles the visibility of the container it
 * sits in. The constructor creates a SimpleGridView from layout resources with seven entries, each
 * bound to an item action that carries one of the MORE_ACTION_ID constants, and adds it to the
 * given FrameLayout. Tapping an entry calls the abstract fireChatFunctionsAction with that id, so
 * the subclass decides what each button does. show, hide and auto only change the container's
 * visibility; the grid itself is never removed or rebuilt.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.eva.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 聊天界面“更多...”UI面板包装类。
 * 本类中将创建完整的聊天界面“更多...”面板里的UI界面及点击事件的监听处理，
 * 外部可在<code>auto()</code>方法间切换界面。
 */
public abstract class MoreUIWrapper
{
	/**
	 * 更多UI面板中“照片”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_IMAGE = 1;
	/**
	 * 更多UI面板中“拍照”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_PHOTO = 2;
	/**
	 * 更多UI面板中“语音聊天”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_REALTIME_VOICE_CHAT = 3;
	/**
	 * 更多UI面板中“视频聊天”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_REALTIME_VIDEO_CHAT = 4;
	/**
	 * 更多UI面板中“发送礼物”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_GIFT = 5;
	/**
	 * 更多UI面板中“发送文件”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_FILE = 6;
	/**
	 * 更多UI面板中“短视频”按钮的id值.
	 */
	public final static int MORE_ACTION_ID_SHORTVIDEO = 7;

	/**
	 * 聊天界面的activity.
	 */
	protected Activity parentActivity = null;
	/**
	 * 面板的顶级容器父view.
	 */
	protected FrameLayout layoutbottomContentOfParent = null;
	/**
	 * Built once in the constructor and kept as the container's child for the wrapper's lifetime.
	 */
	protected SimpleGridView thisGridView = null;
	
	public MoreUIWrapper(Activity pActivity, FrameLayout pLayoutbottomContentOfParent)
	{
		// Must be assigned before the grid is built, because createChatFunctionsData reads
		// parentActivity for resources and actions.
		this.parentActivity = pActivity;
		this.layoutbottomContentOfParent = pLayoutbottomContentOfParent;
		
		// 创建GridView UI
		thisGridView = new SimpleGridView(parentActivity
				, R.layout.chatting_plus_functions_gridview, R.id.chatting_plus_functions_gridview_id
				, R.layout.chatting_plus_functions_gridview_item
				, R.id.chatting_plus_functions_gridview_item_nameView
				, R.id.chatting_plus_functions_gridview_item_imageView
				, createChatFunctionsData());
		// 去掉选中时的默认背景
		thisGridView.getGridview().setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The grid fills the whole container; the container must be non-null, since every later
		// visibility call goes through it.
		this.layoutbottomContentOfParent.addView(thisGridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
     * 创建功能面板的gridview list数据.
     * 
     * @return
     */
    private ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
    {
		// Entries are added in id order 1 to 7, each pairing an action id with a label and a
		// selector drawable.
		ArrayList<SimpleGridView.DefaultElementDTO> datalist = new ArrayList<SimpleGridView.DefaultElementDTO>();
		
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE)
				, "照片", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO)
				, "拍照", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REALTIME_VOICE_CHAT)
				, "语音聊天", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_audio_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_REALTIME_VIDEO_CHAT)
				, "视频聊天", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_video_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_GIFT)
				, "发送礼物", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_gift_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE)
				, "发送文件", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
		datalist.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO)
				, "短视频", this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
		
		return datalist;
	}
	
    /**
     * 创建聊天界面功能按钮事件.
     * 
     * @param pActivity GridView的parent的activity
     * @param actionId 此action所关联的功能
     * @return
     */
	private SimpleGridView.DefaultItemAction createChatFunctionsAction(final Activity pActivity, final int actionId)
	{
		// actionId is captured by the handler, which ignores the data argument and forwards only
		// the id.
		return new SimpleGridView.DefaultItemAction(actionId)
		{	
			@Override
			public void actionPerformed(Object data)
			{
				fireChatFunctionsAction(actionId);
			}
		};
	}
	
	/**
	 * 由子类实现对应“更多”面板中具体功能按钮的事件处理代码.
	 * 
	 * @param pActionId
	 */
	protected abstract void fireChatFunctionsAction(int pActionId);
	
	/**
	 * 自动显示/隐藏界面切换。
	 */
	public void auto()
	{
		// Any state other than VISIBLE, meaning GONE or INVISIBLE, counts as hidden, so auto shows
		// the panel in that case.
		if(isShowing())
			this.hide();
		else
			this.show();
	}
	
	/**
	 * 显示界面。此界面是<code>layoutbottomContentOfParent</code>中
	 * 默认的“更多”UI面板界面。
	 */
	public void show()
	{
		this.layoutbottomContentOfParent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏界面。此界面是<code>layoutbottomContentOfParent</code>中
	 * 默认的“更多”UI面板界面。
	 */
	public void hide()
	{
		// GONE rather than INVISIBLE, so the hidden container takes no layout space.
		this.layoutbottomContentOfParent.setVisibility(View.GONE);
	}
	
	/**
	 * 此界面是否正在显示.
	 * 
	 * @return
	 */
	public boolean isShowing()
	{
		// An INVISIBLE container is reported as not showing.
		return this.layoutbottomContentOfParent.getVisibility() == View.VISIBLE;
	}
}
