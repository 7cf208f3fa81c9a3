/*
 * Shows another user's profile and lets the viewer add them as a friend, open a chat, enlarge the
 * avatar, or browse their photos and voice posts. The user record arrives through the launching
 * intent and is rendered straight away by refreshToView, since on-create data loading is switched
 * off and queryData returns nothing. The avatar, photo previews and photo/voice counts then load
 * in the background and fill their views when done. The add-friend flow is static and can be
 * reused by other activities: a dialog collects an optional greeting, checks run on the UI thread,
 * and the request is sent in the background.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * 朋友资料展示页。
 * 
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	/**
	 * Log tag. It is also used as the prefix of the warning toast when refreshToView gets
	 * something other than a user record.
	 */
	private static String TAG = FriendInfoActivity.class.getSimpleName();	

	/**
	 * User record read from the intent in initDataFromIntent. Every listener, the preview task and
	 * the count query read the uid from it, so it must be set before initViews runs.
	 */
	private RosterElementEntity friendInfoForInit = null;

	/**
	 * Clickable photo and voice sections. refreshToView shows each one only when its count from
	 * the server is above zero.
	 */
	private ViewGroup layoutOfPhotos = null;
	private ViewGroup layoutOfPVoices = null;
	private TextView viewPhotosCount = null; 
	private TextView viewPVoicesCount = null; 
	private TextView viewNickname = null;
	private TextView viewUid = null;
	private TextView viewRegisterTime = null;
	private TextView viewStatus = null;
	private TextView viewLatestLoginTime = null;
	private TextView viewWhatsup = null;
	private TextView viewOtherCaption = null;
	private ImageView viewAvadar = null;
	private Button btnAddFriend = null;
	private Button btnOpenChat = null;

	@Override
	protected void initDataFromIntent()
	{
		// Takes element 0 of the list the intent parser returns. An empty list would throw here
		// rather than leave the field null.
		this.friendInfoForInit = (RosterElementEntity)IntentFactory.parseFriendInfoIntent(getIntent()).get(0);
	}

	@Override
	protected void initViews()
	{
		// The title bar id is assigned before setContentView so the base activity can find the
		// custom title bar in the inflated layout.
		this.customeTitleBarResId = R.id.sns_friend_info_form_titleBar;
		this.setContentView(R.layout.sns_friend_info);
		
		this.viewNickname = (TextView)findViewById(R.id.sns_friend_info_form_nickNameView);
		this.viewUid = (TextView)findViewById(R.id.sns_friend_info_form_uidView);
		this.viewRegisterTime = (TextView)findViewById(R.id.sns_friend_info_form_registerTimeView);
		this.viewLatestLoginTime = (TextView)findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
		this.btnAddFriend = (Button)findViewById(R.id.sns_friend_info_form_addFriendBtn);
		this.btnOpenChat = (Button)findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn);
		this.viewAvadar = (ImageView)findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
		this.viewStatus = (TextView)findViewById(R.id.sns_friend_list_form_item_status);
		this.viewWhatsup = (TextView)findViewById(R.id.sns_friend_list_form_item_whatsupView);
		this.viewOtherCaption = (TextView)findViewById(R.id.sns_friend_list_form_item_othercaptionView);
		this.layoutOfPhotos = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_LL);
		this.layoutOfPVoices = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);
		this.viewPhotosCount = (TextView)findViewById(R.id.sns_friend_list_form_item_photos_count);
		this.viewPVoicesCount = (TextView)findViewById(R.id.sns_friend_list_form_item_pvoices_count);
		
		// For a user already in the local roster, the add button is hidden and the chat button is
		// relabelled. The roster provider is null-checked because it may not be ready yet; when it
		// is null, both buttons keep their defaults.
		if(friendInfoForInit != null && 
				IMApp.getInstance().getIMClientManager().getRosterProvider() != null 
				&& IMApp.getInstance().getIMClientManager().getRosterProvider().isUserInRoster(friendInfoForInit.getUser_uid())) {
			// 已添加过的好友，好友按钮不需要再显示了
			btnAddFriend.setVisibility(View.GONE);
			// 并将样式改成显示“进入聊天界面”
			btnOpenChat.setText("进入聊天界面");
		}
		
		this.setTitle(R.string.sns_friend_info_form_title);

		// Because startDataLoading is never triggered, queryData's null result is never used; the
		// screen depends only on the record passed in the intent.
		this.setLoadDataOnCreate(false);   // 指示本Activity不需要调用startDataLoading()
		
		// Renders the intent record synchronously, then starts the avatar and photo-preview loads.
		// Both need only the uid, not a server round trip.
		refreshToView(friendInfoForInit);
		
		// 异步加载头像
		new ShowUserAvatar(this, friendInfoForInit.getUser_uid(), viewAvadar, true, 197, 197)
		{
			// Called with the raw avatar bitmap once loaded. The bitmap is cropped round before
			// display, and the null check on viewAvatar skips the update if the view is gone.
			@Override
			protected void avatarUpdate(Bitmap rawAvatarBM)
			{
				if (this.viewAvatar != null)
					this.viewAvatar.setImageBitmap(ToolKits.toRound(FriendInfoActivity.this, rawAvatarBM));
			}
		}.showCahedAvatar();

		// 异步加载照片预览图像等
		new FriendInfoActivity.PreviewPhotosAsyncTask(this).execute();
	}

	@Override
	protected void initListeners()
	{
		btnAddFriend.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				// Reads the local user's friend limit. Without local user info the limit falls
				// back to "1", so the check in sendAddFriendRequest then blocks adding once the
				// roster has one entry. A stored value of "200" becomes 200.
				RosterElementEntity u = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
				int maxFriend = CommonUtils.getIntValue(u==null?"1":u.getMaxFriend());
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname(), maxFriend);
			}
		});
		btnOpenChat.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// 用户是自己
				if (!checkValidForTempChat(true, false))
					return;
				
				// 对方是好友哦，那我们就直接进入正式的聊天界面就好了
				if(IMApp.getInstance().getIMClientManager().getRosterProvider() != null && IMApp.getInstance().getIMClientManager().getRosterProvider().isUserInRoster(FriendInfoActivity.this.friendInfoForInit.getUser_uid())) {
					// The roster is checked again at click time, not at layout time, so a friend
					// added while this page is open still opens the regular chat.
					startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid()));
				}
				// 对方不是好友，我们就以临时聊天形式进入
				else {
					startActivity(IntentFactory.createTempChatIntent(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid()
							, friendInfoForInit.getNickname()));
				}
			}
		});

		// 头像点击后可放大
		findViewById(R.id.roster_list_view_myInfoLL_headIconOverlayView)
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 显示全尺寸、可浏览的好友头像
						AvatarHelper.showAvatarImage(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid(), null);
					}
				});

		// 进入朋友的相册界面
		layoutOfPhotos.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(FriendInfoActivity.this.friendInfoForInit != null)
				{
					startActivity(IntentFactory.createPhotosViewActivityIntent(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid(), false));
				}
			}
		});

		// 进入朋友的语音圈界面
		layoutOfPVoices.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(FriendInfoActivity.this.friendInfoForInit != null)
				{
					startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendInfoActivity.this, FriendInfoActivity.this.friendInfoForInit.getUser_uid(), false));
				}
			}
		});
	}
	
	/**
	 * 检查是否可以与该用户聊天（不能是自己、或已是好友）。
	 * 
	 * @param markAsSelf 是否检查对方是自己
	 * @param markAsHasAdd 是否检查对方已是好友
	 */
	private boolean checkValidForTempChat(boolean markAsSelf, boolean markAsHasAdd)
	{
		// Checks run in order, and each failure shows a warning toast and returns false, so the
		// caller only needs to test the result. Both the local user info and the roster provider
		// are dereferenced without null checks.
		if (markAsSelf && friendInfoForInit.getUser_uid().equals(IMApp.getInstance().getIMClientManager().getLocalUserInfo().getUser_uid()))
		{
			WidgetUtils.showToastLong(FriendInfoActivity.this
									, getString(R.string.sns_friend_info_form_tempchat_self_tip)
									, WidgetUtils.ToastType.WARN);
            return false;
		}
		if (markAsHasAdd && IMApp.getInstance().getIMClientManager().getRosterProvider().isUserInRoster(friendInfoForInit.getUser_uid()))
		{
			WidgetUtils.showToastLong(FriendInfoActivity.this
					, MessageFormat.format($$(R.string.sns_friend_info_form_tempchat_hasadd_tip), friendInfoForInit.getNickname())
					, WidgetUtils.ToastType.WARN);
			return false;
		}
		
		return true;
	}

	/**
	 * Converts the stored login timestamp to the default time zone and formats it with minute
	 * precision, e.g. 2020-03-05 14:07.
	 */
	private static String getLatestLoginTimeStr(String latestLoginTime)
	{
		return OfflineMsgDTO.convertTimstampToDefaultTimeZone(latestLoginTime, "yyyy-MM-dd HH:mm");
	}
	
	@Override
	protected DataFromServer queryData(String... params)
	{
		// Never called while on-create loading is disabled in initViews.
		return null;
	}
	
	@Override
	protected void refreshToView(Object dataObject)
	{
		// Anything that is not a RosterElementEntity, including null, goes to the else branch,
		// which only logs and toasts. The roster-count lookup below still runs as long as
		// friendInfoForInit is set.
		if(dataObject != null && dataObject instanceof RosterElementEntity)
		{
			RosterElementEntity info = ((RosterElementEntity)dataObject);
			viewNickname.setText(info.getNickname());
			viewUid.setText(info.getUser_uid());
			viewRegisterTime.setText(info.getRegister_time());
			// 从未有过登陆、登陆时间已存在
			viewLatestLoginTime.setText(CommonUtils.isStringEmpty(info.getLatest_login_time()) ? "从未登陆" : getLatestLoginTimeStr(info.getLatest_login_time()));
			viewStatus.setText($$(info.isOnline()?R.string.sns_friend_list_form_item_status_online:R.string.sns_friend_list_form_item_status_offline));
			viewStatus.setTextColor(info.isOnline()?getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_online): getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_offline));
			// An empty or blank status line leaves the layout's default text in place, while an
			// empty description is shown as "-". The second argument of isStringEmpty presumably
			// makes whitespace count as empty.
			if (!CommonUtils.isStringEmpty(info.getWhatsUp(), true))
				viewWhatsup.setText(info.getWhatsUp());
			if (!CommonUtils.isStringEmpty(info.getUserDesc(), true))
				viewOtherCaption.setText(info.getUserDesc());
			else
				viewOtherCaption.setText("-");

			// 设置状态栏文本字符右侧的icon
			Drawable iconOnllineOfflineDraw = getResources().getDrawable(R.drawable.icon_online_status_dot);
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to the icon's minimum size first; otherwise the dot would not appear to the right of
			// the status text.
			iconOnllineOfflineDraw.setBounds(0, 0, iconOnllineOfflineDraw.getMinimumWidth(), iconOnllineOfflineDraw.getMinimumHeight());
			viewStatus.setCompoundDrawables(null, null, iconOnllineOfflineDraw, null);
		}
		else {
			Log.w(TAG, "dateToView="+dataObject);
			WidgetUtils.showToast(this, "dateToView="+dataObject, WidgetUtils.ToastType.WARN);
		}
		
		// The record from the intent, not the dataObject argument, decides this check. When it is
		// missing, an error dialog is shown and the count query is skipped, since that query needs
		// the uid.
		if (this.friendInfoForInit == null) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("APP出现了未知异常，请退出后再重新启动应用！")
					.setPositiveButton($$(R.string.general_ok), null).show();
            return;
		}

		// 加载照片和语音圈的条目数量
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(this, this.friendInfoForInit.getUser_uid())
		{
			@Override
			protected void onPostExecute_findPhotoCount(int found)
			{
				// Example: 3 photos makes the section visible with the text "3", and 0 hides it,
				// so an empty album cannot be opened by tapping.
				if (found > 0){
					layoutOfPhotos.setVisibility(View.VISIBLE);
					viewPhotosCount.setText(String.valueOf(found));
				}else{
					layoutOfPhotos.setVisibility(View.GONE);
				}
			}
			@Override
			protected void onPostExecute_findPVoiceCount(int found)
			{
				if (found > 0){
					layoutOfPVoices.setVisibility(View.VISIBLE);
					viewPVoicesCount.setText(String.valueOf(found));
				}else{
					layoutOfPVoices.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * 异步加载朋友的照片预览列表。
	 */
	public class PreviewPhotosAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Context used only to build the download URL for each preview.
		 */
		private Context parentActivity = null;
		/**
		 * Bitmap loader rooted at the photo save directory. It is created once per task and reused
		 * for every preview slot.
		 */
		private AsyncBitmapLoader asyncLoader = null;

		public PreviewPhotosAsyncTask(Context parentActivity)
		{
			this.parentActivity = parentActivity;
			// The 1024 argument is passed through unchanged to AsyncBitmapLoader.
			this.asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(parentActivity), 1024);
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Runs on a worker thread and reads the outer activity's friendInfoForInit. This inner
			// class therefore depends on the activity field being set before execute is called.
			DataFromServer dfs = null;
			// 请求服务端并获取数据（注意这是同步方法的调用，在后台线程中执行）
			dfs = HttpRestHelper.queryPhotosPreviewListFromServer(friendInfoForInit.getUser_uid());
			return dfs;
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			// Runs on the UI thread, where findViewById and view updates are allowed. A null or
			// failed response leaves the preview area untouched.
			if(dfs != null && dfs.isSuccess())
			{
		    	try
		        {
					String dataStr = (String)dfs.getReturnValue();
			    	Gson gson = new Gson();
					// The return value is a JSON string holding an array of rows, each a string
					// array. Only the first entry of each row is used, as the photo file name.
					Vector<Vector<String>> dataObjArray = gson.fromJson(dataStr
					        , new TypeToken<Vector<Vector>>(){}.getType());
			    	
			    	if(dataObjArray.size() > 0)
			    	{
				    	// 预览照片显示区域
			    		ViewGroup photosPreviewContainer = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_previewLL);
						// 注意：这里我们最多显示四张图像
						ImageView[] views = new ImageView[]{
								(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview1View)
							,	(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview2View)
							,	(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview3View)
							,	(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview4View)
						};
						
			    		// The preview container is made visible only when the server sent at least
			    		// one row; an empty list keeps it at its layout default.
			    		photosPreviewContainer.setVisibility(View.VISIBLE);
			    		int pIndex = 0;
			    		
				    	for(Vector<String> aScene:dataObjArray)
						{  
				    		// pIndex moves forward once per row, so row N fills slot N in server
				    		// order. The layout provides four slots.
				    		String photoName = aScene.get(0);
				    		
				    		ImageView aView = views[pIndex];
				    		aView.setVisibility(View.VISIBLE);
				    		
				    		// The file name is prefixed with "th_", and the same prefixed name is
				    		// used to build the download URL and as the loader's name argument.
				    		// Each preview is requested at 100 by 100.
				    		asyncLoader.loadBitmap(aView, UploadPhotoHelper.getPhotoDownloadURL(parentActivity, "th_"+photoName), "th_"+photoName, new AsyncBitmapLoader.ImageCallBack()
				        	{
				    			// On a failed load the slot is left as it is: visible, with
				    			// whatever image it already had.
				    			@Override
				    			public void imageLoadFaild(ImageView imageView)
				    			{}
				    			@Override
				    			public void imageLoad(ImageView imageView, Bitmap bitmap)
				    			{
				    				imageView.setImageBitmap(bitmap);
				    			}
				    		}, 100, 100);
				    		
				    		pIndex++;
				    	}
			    	}
	            }
				catch(Exception e)
	            {
					// Any failure in parsing or filling the previews is only logged, so the
					// profile page still works without previews.
					Log.w(PreviewPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Entry point for the add-friend flow. The dialog collects a greeting, and its submit button
	 * hands the text to sendAddFriendRequest along with the same uid, nickname and limit, which is
	 * why all of them are captured by the anonymous subclass.
	 */
	public static void sendAddFriendRequestWidthDialog(Activity activity, String friendUserUid, String nickNameOfFriend, int maxFriend)
	{
		new SendLoverRequestUIWrapper(activity, nickNameOfFriend)
		{
			@Override
			protected void sendRequest(String saySomethingToHim)
			{
				sendAddFriendRequest(activity, friendUserUid, nickNameOfFriend, maxFriend, saySomethingToHim);
			}
		}.show();
	}
	
	/**
	 * Checks run on the caller's UI thread, in order: null uid (silent return), adding oneself,
	 * already a friend, then the friend limit. Only after all of them pass is the server request
	 * started.
	 */
	public static void sendAddFriendRequest(final Activity activity, final String friendUserUid, String nickNameOfFriend, final int maxFriend, final String saySomethingToHim)
	{
		// step 1.检查参数
		if (friendUserUid == null)
            return;

		// step 2.检查自己尝试添加的是否是自己
        if (friendUserUid.equals(IMApp.getInstance().getIMClientManager().getLocalUserInfo().getUser_uid()))
		{
			WidgetUtils.showToastLong(activity
									, activity.getString(R.string.sns_friend_info_form_add_self_tip)
									, WidgetUtils.ToastType.WARN);
            return;
		}
		if (IMApp.getInstance().getIMClientManager().getRosterProvider().isUserInRoster(friendUserUid))
		{
			WidgetUtils.showToastLong(activity
					, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_has_friend_tip), nickNameOfFriend)
					, WidgetUtils.ToastType.WARN);
			return;
		}

		// step 3.检查好友个数是否已到上限
		if (maxFriend > 0)
		{
			// A limit of zero or less skips this check. Example: maxFriend 1 with one roster entry
			// gives 1 >= 1, so the limit dialog is shown and nothing is sent.
			if (IMApp.getInstance().getIMClientManager().getRosterProvider().size() >= maxFriend)
			{
				new AlertDialog.Builder(activity)
				.setTitle(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_title), maxFriend))
				.setMessage(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_info_more_than_one_hint_msg), maxFriend))
				.setPositiveButton(R.string.general_ok, null)
				.show();
				return;
			}
		}
		
		// The send is a blocking call, so it runs off the UI thread; the result toast is shown in
		// onPostExecute back on the UI thread.
		new AsyncTask<Object, Integer, Integer>(){
			@Override
			protected Integer doInBackground(Object... params)
			{
				int code = MessageHelper.sendAddFriendRequestToServerMessage(activity, friendUserUid, saySomethingToHim);
				return code; // 0表示成功
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// Only code 0 counts as success; any other value shows the failure toast.
				if(code == 0)
				{
					ToolKits.showCommonTosat(activity, true, R.string.sns_friend_info_form_request_success, Toast.LENGTH_SHORT);
				}
				else
				{
					ToolKits.showCommonTosat(activity, false, R.string.sns_friend_info_form_request_fialure, Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	/**
	 * Builds the greeting form and the dialog around it, leaving the actual send to the subclass
	 * through sendRequest. This lets the static add-friend flow run from any activity.
	 */
	private static abstract class SendLoverRequestUIWrapper
	{
		private Activity activity = null;
		private View layoutOfSendForm = null;
		private TextView editSaySomething = null;
		private String nickNameOfFriend = null;

		public SendLoverRequestUIWrapper(Activity activity, String nickNameOfFriend)
		{
			this.activity = activity;
			this.nickNameOfFriend = nickNameOfFriend;
			// The form is inflated in the constructor, so show() always has a ready view and a
			// hint that includes the nickname.
			initViews();
		}

		private void initViews()
		{
			// The form layout is inflated through the activity's inflater, with a container looked
			// up in that activity as the root.
			this.layoutOfSendForm = this.activity.getLayoutInflater().inflate(R.layout.sns_friend_request_send_form,
					(LinearLayout) this.activity.findViewById(R.id.sns_friend_request_send_form_LL));
			this.editSaySomething = (TextView) this.layoutOfSendForm.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);

			this.editSaySomething.setHint(MessageFormat.format(this.activity.getString(R.string.sns_friend_request_send_form_request_saysomething_hint), this.nickNameOfFriend));
		}

		public void show()
		{
			new AlertDialog.Builder(this.activity)
					.setTitle(this.activity.getString(R.string.sns_friend_request_send_form_title))
					.setView(this.layoutOfSendForm)
					.setPositiveButton(this.activity.getString(R.string.sns_friend_request_send_form_submit_btn_txt)
							, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The text is read when submit is pressed, not when the dialog
									// opens. String.valueOf turns a null text into "null" rather
									// than throwing.
									String saySomething = String.valueOf(editSaySomething.getText());
									sendRequest(saySomething);
								}
							})
					.setNegativeButton(this.activity.getString(R.string.general_cancel)
							, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
		}

		/**
		 * Called once per submit click with the text as entered. It is not trimmed, and it is not
		 * checked for being empty.
		 */
		protected abstract void sendRequest(String saySomething);
	}

}
