/*
 * Binds one conversation's messages to a ListView. getView inflates a row layout for each message
 * type, keeps its child views and click listeners in a ViewHolder, and refills them from the
 * ChatMsgEntity at that position on every bind. A row's look comes from the entity's send status,
 * secondary upload status and download status. Callbacks that change those fields and then refresh
 * the list are what move a row from loading to sent or failed. All rows share one wrapped voice
 * player and one field naming the entity that is playing, so only one voice row can animate at a
 * time. Subclasses supply the message collection, the resend and the send that follows an upload,
 * and forParentDestraoy must run when the host activity is destroyed.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eva.android.ArrayListObservable;
import com.eva.android.HttpFileDownloadHelper;
import com.eva.android.VoicePlayer;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.ImDialog;
import com.eva.android.widget.RatingBarView;
import com.eva.android.widget.WidgetUtils;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.DownloadStatus;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.MsgType;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.SendStatus;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity.SendStatusSecondary;
import com.renvovan.rainbowchat.logic.chat_friend.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_friend.meta.NewPayMsgMetaData;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper.ViewHolder;
import com.renvovan.rainbowchat.logic.chat_friend.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 用途简要说明：在本类中实现消息收发的 统一操作 处理逻辑。
 */
public abstract class ChatListAdapter extends AListAdapter2<ChatMsgEntity>
{
	/**
	 * Log tag used by the adapter and by every inner class that logs through it.
	 */
	private static final String TAG = ChatListAdapter.class.getSimpleName();

	/**
	 * 指向消息显示列表UI控件的引用.
	 */
	protected ListView theListViewBtContact =  null;
	/**
	 * 列表数据是否滑动到最后的一个标志位.
	 * 本标志位在新消息显示时，决定了是否一只滑动列表到底端以保证用户看到最新的消息方面的有用处
	 */
	private boolean lastItemVisible = true;

	// 聊天对象用户UID
	protected String friendUID = null;

	/**
	 * Loader rooted at the sent-picture directory. It serves image content for every message type
	 * except short videos, and it also loads the new-payment logo.
	 */
	protected AsyncBitmapLoader asyncLoader = null;
	/**
	 * Loader rooted at the received short-video directory. getView picks it only for incoming and
	 * outgoing short-video rows, so their preview images resolve against that folder.
	 */
	protected AsyncBitmapLoader asyncLoaderForShortVideo = null;
	/**
	 * Single player wrapper for all voice rows. It is created in the constructor and released by
	 * forParentDestraoy.
	 */
	private VoicePlayerImpl voicePlayerWrapper = null;
	
	/**
	 * The one entity whose voice is playing, or null. It is compared by reference, and each change
	 * made through setPlayingStatus can refresh the list so the play animation moves to the right
	 * row.
	 */
	private ChatMsgEntity _currentVoicePlayingCME = null;
	/**
	 * Handed to every content click listener, and from there into the voice download URL.
	 */
	private boolean needDump = true;
	
	
	/**
	 * Both loaders and the voice player are built here, so the context must already be usable. A
	 * null list view is accepted: the bottom-tracking scroll listener is then never installed and
	 * lastItemVisible keeps its initial true.
	 */
	public ChatListAdapter(final Activity context, ListView theListViewBtContact, String friendUID, boolean needDump)
	{
		super(context, -1);
		
		this.theListViewBtContact = theListViewBtContact;
		this.friendUID = friendUID;
		this.needDump = needDump;
		
		this.asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(context));
		this.asyncLoaderForShortVideo = new AsyncBitmapLoader(ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash());
		this.voicePlayerWrapper = new VoicePlayerImpl();
		
		if(theListViewBtContact != null)
		{
			theListViewBtContact.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount)
				{
					// The last row counts as on screen when the visible window ends at the item
					// count. First 10 plus 5 visible against 15 items is the bottom; against 16 it
					// is not. An empty list gives 0 + 0 == 0 and also counts as the bottom.
					if(firstVisibleItem + visibleItemCount == totalItemCount)
					{
						ChatListAdapter.this.setLastItemVisible(true);
						// Runs on every scroll callback while the list sits at the bottom, not
						// only once on arrival, so subclass work here must tolerate repeated
						// calls.
						onScrollToBottom();
					}
					else
						ChatListAdapter.this.setLastItemVisible(false);
				}
			});
		}
	
	}

	/**
	 * 列表数据是否滑动到最后的一个标志位getter
	 * 本标志位在新消息显示时，决定了是否一只滑动列表到底端以保证用户看到最新的消息方面的有用处
	 *
	 * @return
	 */
	public boolean isLastItemVisible()
	{
		return lastItemVisible;
	}

	/**
	 * 列表数据是否滑动到最后的一个标志位setter
	 * 本标志位在新消息显示时，决定了是否一只滑动列表到底端以保证用户看到最新的消息方面的有用处
	 * @param lastItemVisible
	 */
	private void setLastItemVisible(boolean lastItemVisible)
	{
		this.lastItemVisible = lastItemVisible;
	}


	@Override
	public int getItemViewType(int position) 
	{
		// The row view type is the message type itself. ListView hands a recycled view back only
		// for the same type, which is why getView can trust the ViewHolder stored in the view's
		// tag.
		return getChattingDatas().get(position).getMsgType();
	}
	
	@Override
	protected ArrayList<ChatMsgEntity> createListData()
	{
		// Item data comes from the subclass's collection, not from a list held by this adapter.
		return this.getChattingDatas().getDataList();
	}

	/**
	 * 消息数据集合.
	 * <p>
	 * 给子类提供的抽象方法。即，此方法子类必须实现.
	 *
	 * @return
	 */
	protected abstract ArrayListObservable<ChatMsgEntity> getChattingDatas();
	/**
	 * 用于处理消息发送失败后的重新发送.
	 * <p>
	 * 给子类提供的抽象方法。即，此方法子类必须实现.
	 *
	 * @param fEn
	 */
	protected abstract void reSendImpl(ChatMsgEntity fEn);
	 /**
	  * 当消息列表UI滑到最底时.
	  * <p>
	  * 留待子类处理.方法空实现.
	  */
	protected void onScrollToBottom()
	{
	}

	/**
	 * 设置listitem的数据，并执行数据的合理性检查等.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// 当前的一条消息数据entity
		ChatMsgEntity fEn = getChattingDatas().get(position);

		// Read once. It selects the layout, the holder wiring and each type-specific branch below.
		final int msgtype = fEn.getMsgType();
		boolean isShowTime = false;
		if(position > 0)
		{
			ChatMsgEntity prev = getChattingDatas().get(position-1);
			// A time header shows on the first row and wherever a message comes more than five
			// minutes (300000 ms) after the previous one. A gap of 300001 ms shows it; exactly
			// 300000 ms does not.
			if(fEn.getDate() - prev.getDate()  > 1000*60*5)
			{
				isShowTime = true;
			}
		}
		else
		{
			isShowTime = true;
		}

		// 功能要求，系统通知和普通消息需要单独显示
		ViewHolder holder = null;

		// A new view has its child views looked up and its listeners attached once. A recycled
		// view reuses the holder from its tag, and only the data-dependent state is refreshed
		// further down.
		if (view == null)
		{
			// 为每条消息申请一个View对象
			view = ChatDataHelper.inflateChattingListItemView(layoutInflater, msgtype);
			// When no layout exists for the type, getView returns no view.
			if(view == null)
				return null;
			
			// 系统消息
			if(msgtype == MsgType.systemText)
			{
				// System notices need only the time and text views. They get no listeners, so the
				// listener rebinding further down is skipped for them.
				holder = new ViewHolder();
				holder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
				holder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			}
			else
			{
				holder = new ViewHolder();
				holder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
				// 消息内容容器布局 
				holder.tvContentMainLayout = (ViewGroup) view.findViewById(R.id.tv_chatcontent_main_layout);
				// 消息内容视图
				holder.tvContent = view.findViewById(R.id.tv_chatcontent);
				// 消息内容发送失败标志视图
				holder.tvChatSendFaild = (ImageView) view.findViewById(R.id.tv_chat_send_faild);
				holder.msgType = msgtype;
					
				holder.tvUserHead = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tvIsRead = (TextView)view.findViewById(R.id.tv_is_read);
				// 二级发送内容状态布局
				holder.tvSendstatusSencondaryLayout = view.findViewById(R.id.tv_sendstatus_sencondary_ll);
				// 二级发送状态文本描述视图
				holder.tvSendstatusSencondaryHintView = (TextView)view.findViewById(R.id.tv_sendstatus_sencondary_viewHint);
				// 语音播放状态视图
				holder.tvContent_playStatus = (ImageView) view.findViewById(R.id.tv_chatcontent_playStatus_for_voice);
				//礼物旋转效果视图
				holder.tvGiftRotateEfectView = (ImageView) view.findViewById(R.id.tv_chatcontent_gift_rotate_efectView);
				//礼物文字
				holder.tvDialogueForGiftView = (TextView) view.findViewById(R.id.tv_chatcontent_dialogue_4getgift);
				holder.tvPriceForSendView = (TextView) view.findViewById(R.id.tv_chatcontent_price_4sendgift);
				
				// 文件图标视图
				holder.tv_chatcontent_fileicon_forFile = (ImageView)view.findViewById(R.id.tv_chatcontent_fileicon_forFile);
				// 文件大小视图
				holder.tv_chatcontent_filesize_forFile = (TextView)view.findViewById(R.id.tv_chatcontent_filesize_forFile);
				// 短视频预览图显示视图
				holder.tv_chatcontent_previewimg_forShorVideo = (ImageView)view.findViewById(R.id.tv_chatcontent_previewimg_forShortVideo);
				// 进度条视图
				holder.tvProgressBar = (ProgressBar)view.findViewById(R.id.tv_chatcontent_Progress);

				//codes for user rate begin
				holder.rbvUserAppraise = (RatingBarView)view.findViewById(R.id.custom_ratingbar);
				holder.btnAppraise = (Button)view.findViewById(R.id.btn_msg_submit);
				//codes for user rate end
				
				if(holder.tvContentMainLayout != null)
				{
					// One listener per row view is kept in the holder. Later binds only update its
					// position instead of creating a new listener.
					ContentOnClickListener ocl = new ContentOnClickListener(needDump);
					holder.tvContentMainLayout.setOnClickListener(ocl);
					holder.contentOnClickListener = ocl;
				}
					
				HeadIconOnClickListener hicl = new HeadIconOnClickListener();
				// tvUserHead is used without a null check, so every non-system row layout must
				// contain the head image view.
				holder.tvUserHead.setOnClickListener(hicl);
				holder.headIconOnClickListener = hicl;
				
				if(holder.tvChatSendFaild != null)
				{
					SendFailedImageOnClickListener sficl = new SendFailedImageOnClickListener();
					holder.tvChatSendFaild.setOnClickListener(sficl);
					holder.sendFialedOnClickListener = sficl;					
				}
			}

			// The holder travels with the view, so a recycled view can be refilled without more
			// lookups.
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		if (msgtype == MsgType.comePay) {
			int gridNumber = Integer.parseInt(fEn.getText());
		}


        // 新支付消息
        if (msgtype == MsgType.comeNewPay) {
            // New-payment rows keep JSON in the message text. It is parsed, and the title and icon
            // views are looked up again, on every bind rather than once at creation.
            NewPayMsgMetaData fmd = NewPayMsgMetaData.fromJSON(fEn.getText());
            // 设置交易提示框
            holder.tvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
            holder.imgMsgIcon = (ImageView) view.findViewById(R.id.img_msg_icon);
            holder.tvMsgTitle.setText(fmd.getPayTypeName());
            holder.tvMsgTitle.getPaint().setFakeBoldText(true);
            // The logo is requested at 100 by 100. If loadBitmap returns a bitmap at once it is
            // set just below; otherwise the callback sets it later and refreshes the whole list.
            Bitmap logo = asyncLoader.loadBitmap(holder.imgMsgIcon, fmd.getPayTypeLogo(), null, new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    notifyDataSetChanged();
                }
            }, null, 100, 100, false);
            if (logo != null) holder.imgMsgIcon.setImageBitmap(logo);

        }


		//最后一条给最大padding
		if(position == getChattingDatas().getDataList().size()-1){
					// Padding is given in dp and converted to pixels for this context: 15, 5, 15
					// and 14 dp for the last row, 6 dp on every side for all others.
					view.setPadding(ToolKits.dip2px(context, 15), ToolKits.dip2px(context, 5),
								 	ToolKits.dip2px(context, 15), ToolKits.dip2px(context, 14));
		}
		// 其余行（包括复用了原最后一条的View）恢复布局里的padding
		else
			view.setPadding(ToolKits.dip2px(context, 6), ToolKits.dip2px(context, 6),
					ToolKits.dip2px(context, 6), ToolKits.dip2px(context, 6));


		// show time or not 是否要显示时间
		if (isShowTime)
			holder.tvSendTime.setVisibility(View.VISIBLE);
		else
			holder.tvSendTime.setVisibility(View.GONE);		
	
		if (msgtype == MsgType.systemText)
		{
			// System rows show only time and text. Their time view's visibility was already set
			// above.
			holder.tvSendTime.setText(fEn.getDateHuman());
			((TextView)holder.tvContent).setText(fEn.getText());
		}
		else
		{
			// These listeners outlive a single bind of this view. Pointing them at the current
			// position makes a click act on the row now shown, not on the message the view held
			// before.
			if(holder.contentOnClickListener != null)
				((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
				
			if(holder.headIconOnClickListener != null)
				((HeadIconOnClickListener)holder.headIconOnClickListener).setPosition(position);
			
			if(holder.tvChatSendFaild != null)
				((SendFailedImageOnClickListener)holder.sendFialedOnClickListener).setPosition(position);
			
			if(holder.tvSendTime != null)
				holder.tvSendTime.setText(fEn.getDateHuman());
				
			// The result decides the read label just below. For outgoing rows the read label and
			// the send indicator take turns; incoming rows always show the label.
			boolean isLoading = this.setupSendStatusForGetView(fEn, holder.tvChatSendFaild);
			
			if(holder.tvIsRead != null)
			{
				if(isLoading)
					holder.tvIsRead.setVisibility(View.GONE);
				else
					holder.tvIsRead.setVisibility(View.VISIBLE);
					
				if(fEn.isIsread())
					holder.tvIsRead.setText("已读");
				else
					holder.tvIsRead.setText("未读");
			}
			
			// Both helpers act only on voice types and leave the views of other rows untouched.
			this.setupPlayStatusForVoiceView(fEn, holder.tvContent_playStatus);
			this.setupDownloadStatusForVoiceView(fEn, holder.tvProgressBar);
			
			ImageView localSendFaild = holder.tvChatSendFaild;
			
			// setup message content开始设置消息内容实体（包括文字、表情、图片及语音等）
			//判断是否短视频消息
			int objectType = (fEn.getMsgType() == MsgType.comeShortVideo || fEn.getMsgType() == MsgType.toShortVideo)?1:0;
			ChatDataHelper.setChatMessageItemContentValue(context, this, holder, fEn.getText(), fEn.getMsgType(), objectType == 1?asyncLoaderForShortVideo:asyncLoader);

			// 发送消息内容（图片或语音）
            if (fEn.getMsgType() == MsgType.toImage
                    || fEn.getMsgType() == MsgType.toVoice) {
                // Outgoing images and voices are uploaded before the message itself is sent. This
                // call drives that upload state and passes an observer that starts the send once
                // the upload reports its file name.
                ChatListAdapter.processImageOrVoiceMessageOfSentForGetView(context, fEn,
                        holder.tvSendstatusSencondaryLayout,
                        holder.tvSendstatusSencondaryHintView,
                        createObserverForImageOrVoiceUploadProcessOK(fEn.getMsgType()), fEn.getMsgType(), localSendFaild);
            }

            // 发送大文件消息内容
            if (fEn.getMsgType() == MsgType.toFile) {
                // Big-file and short-video rows only show the progress stored on the entity;
                // nothing is started from these calls.
                ChatListAdapter.processBigFileMessageOfSentForGetView(context, fEn, holder);
            }

            // 发送短视频消息内容
            if (fEn.getMsgType() == MsgType.toShortVideo) {
                ChatListAdapter.processShortVideoMessageOfSentForGetView(context, fEn, holder);
            }

			
			//setup head icon
			setupHeadIconForGetView(fEn, holder.tvUserHead);
			
			//gift animation begin
			if(fEn.getMsgType() == MsgType.comeGiftForSend)
			{
				((AnimationDrawable)holder.tvGiftRotateEfectView.getBackground()).start();
			}
			//gift animation end
			
			//codes for user rate begin
			if(holder.btnAppraise != null)
			{
				// Captured for the click handler, which reads the stars chosen on this row's bar.
				final RatingBarView fRbv = holder.rbvUserAppraise;
				// Both branches set every state of the button and the rating bar, because a
				// recycled row may carry the other state from a previous message.
				if(fEn.isEvaluation())
				{
					holder.btnAppraise.setBackgroundDrawable(null);
					holder.btnAppraise.setText("已提交");
					holder.btnAppraise.setTextColor(Color.parseColor("#9b9b9b"));
					holder.btnAppraise.setClickable(false);
					
					if(holder.rbvUserAppraise != null)
					{
						holder.rbvUserAppraise.setClickable(false);
						holder.rbvUserAppraise.setStar(fEn.getStarCount(), false);
						// The no-op listener replaces whatever listener an earlier bind left on
						// this bar.
						holder.rbvUserAppraise.setOnRatingListener(new RatingBarView.OnRatingListener()
						{
							@Override
							public void onRating(Object rateModel, int curRating)
							{}
						});
					}
				}
				else
				{
					holder.btnAppraise.setBackgroundResource(R.drawable.im_btn_submit);
					holder.btnAppraise.setText("提交");
					holder.btnAppraise.setTextColor(Color.parseColor("#f26e32"));
					holder.btnAppraise.setClickable(true);
					
					if(holder.rbvUserAppraise != null)
					{
						holder.rbvUserAppraise.setClickable(true);
						// A message that has not been rated starts at zero stars.
						holder.rbvUserAppraise.setStar(0, false);
						holder.rbvUserAppraise.setOnRatingListener(new RatingBarView.OnRatingListener()
						{
							@Override
							public void onRating(Object rateModel, int curRating)
							{}
						});
					}

					final Button btn = holder.btnAppraise;					
					holder.btnAppraise.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v)
						{						
							// Nothing is submitted until at least one star is chosen.
							if(fRbv.getStarCount() <= 0){
								return;
							}
							
							// The entity is marked as rated and the list refreshed before the
							// request starts, so the row redraws as submitted at once. The request
							// gets friend UID, star count as text and message text, in the order
							// doInBackground reads them.
							ChatMsgEntity entity = getChattingDatas().get(position);
							entity.setEvaluation(true);
							entity.setStarCount(fRbv.getStarCount());
							getChattingDatas().set(position, entity);
							notifyDataSetChanged();
							new submitProxyEvaluationAsyncTask(ChatListAdapter.this.context, fRbv, btn, fEn).
									execute(ChatListAdapter.this.friendUID, fRbv.getStarCount()+"", fEn.getText());	
						}
					});					
				}
				
			}

		}
		return view;
	}
	
	/**
	 * 设置语音消息的播放状态视图.
	 *
	 * @param fEn
	 * @param playStatusView
	 */
	protected void setupPlayStatusForVoiceView(ChatMsgEntity fEn, ImageView playStatusView)
	{
		// The animation runs only for a voice message that is the one currently playing. Incoming
		// (7) uses the left-facing animation, outgoing (6) the right-facing one. Any other voice
		// row gets its still icon back, as the list reuses row views.
		if((fEn.getMsgType() == MsgType.comeVoice || 
				fEn.getMsgType() == MsgType.toVoice) 
				&& voicePlayerWrapper.isEntityVoicePlaying(fEn))
		{
			int animID = 0;
			if(fEn.getMsgType() == MsgType.comeVoice)
				animID = R.drawable.chatting_voice_playing_anim_l;
			else if(fEn.getMsgType() == MsgType.toVoice)
				animID = R.drawable.chatting_voice_playing_anim_r;
			
			if(animID != 0)
			{
				playStatusView.setImageResource(animID);
				((AnimationDrawable)playStatusView.getDrawable()).start();			
			}
		}
		else if(fEn.getMsgType() == MsgType.comeVoice || fEn.getMsgType() == MsgType.toVoice)
			playStatusView.setImageResource(R.drawable.chatting_voice_playing_f3);
	}
	
	/**
	 * Only incoming voice messages have a download progress bar. PROCESSING shows it at the stored
	 * progress; the idle, finished and failed states hide it.
	 */
	protected void setupDownloadStatusForVoiceView(ChatMsgEntity fEn, ProgressBar progressBar)
	{
		if(fEn.getMsgType() == MsgType.comeVoice)
		{
			switch(fEn.getDownloadStatus().getStatus())
			{
				// 下载中
				case DownloadStatus.PROCESSING:
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(fEn.getDownloadStatus().getProgress());
					break;
				case DownloadStatus.NONE:
				case DownloadStatus.PROCESS_OK:
				case DownloadStatus.PROCESS_FAILD:
					progressBar.setVisibility(View.GONE);
					break;
			}
		}
	}
	
	/**
	 * Create an observer using for example which triggers image and voice upload is done.
	 * 
	 * @param msgType
	 * @return
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType)
	{
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// The data is the two-element array built in processOk(String): uploaded file name
				// first, then the message fingerprint.
				Object[] params = (Object[])data;
				String filename = (String)params[0];
				String fingerPrint = (String)params[1];
				sendImageOrVoiceMessageAsyncImpl(msgType, filename, fingerPrint);
			}
		};
	}
	
	/**
	 * Called after an image or voice upload succeeds. It receives the message type, the file name
	 * the upload reported and the fingerprint the message had when the upload started.
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int reqType, String filename, String fingerPrintOfProtocal);
	
	/**
	 * Sets the outgoing send indicator from the send status and returns true while that indicator
	 * shows an error or a loading icon. Incoming messages leave the view untouched and return
	 * false; only outgoing rows need a non-null view.
	 */
	protected boolean setupSendStatusForGetView(final ChatMsgEntity en, ImageView localSendFaild)
	{
		boolean isLoading = false;
		if(en.isOutgoing())
		{
			int sendStatusResult = en.getSendStatus();
			// A recycled view may still be running the loading animation from another row, so that
			// animation is stopped before the new state is applied.
			if(localSendFaild.getDrawable() != null && localSendFaild.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)localSendFaild.getDrawable()).stop();
			
			// 发送失败
			if(sendStatusResult == SendStatus.sendFaild)
			{
				// A failed send also returns true, which hides the read label.
				isLoading = true;
				localSendFaild.setVisibility(View.VISIBLE);
				localSendFaild.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
			}
			// 发送成功
			else if(sendStatusResult == SendStatus.beReceived)
			{
				isLoading = false;
				localSendFaild.setImageDrawable(null);
				localSendFaild.setVisibility(View.GONE);
			}
			else
			{
				// Any status other than failed or received counts as still sending and shows the
				// animated loading icon.
				isLoading = true;
				localSendFaild.setImageResource(R.drawable.common_loading_small1);
				localSendFaild.setVisibility(View.VISIBLE);
				if(localSendFaild.getDrawable() != null && localSendFaild.getDrawable() instanceof AnimationDrawable)
					((AnimationDrawable)localSendFaild.getDrawable()).start();
			}
		}
		return isLoading;
	}
	
	/**
	 * Setup the head image view.
	 * 
	 * @param en
	 * @param userHeadImv
	 */
	protected void setupHeadIconForGetView(ChatMsgEntity en, ImageView userHeadImv)
	{
		// Two resource images are decoded on every call and set as foreground and background, each
		// with an 8-pixel corner radius. The foreground is replaced only when the matching avatar
		// hook returns a bitmap.
		RoundedBitmapDrawable result = RoundedBitmapDrawableFactory.create(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.renma));
		RoundedBitmapDrawable fRbd = RoundedBitmapDrawableFactory.create(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.xiaohei));
		fRbd.setCornerRadius(8f);
		result.setCornerRadius(8f);
		userHeadImv.setImageDrawable(fRbd);
		userHeadImv.setBackgroundDrawable(result);

		if (en.isOutgoing()) {
			// The hooks in this class return null, so without a subclass override the resource
			// images stay.
			Bitmap localAvatarBitmap = getLocalAvatarBitmap();
			if (localAvatarBitmap != null) {
				result = RoundedBitmapDrawableFactory.create(context.getResources(), localAvatarBitmap);
				result.setCornerRadius(8f);
				userHeadImv.setImageDrawable(result);
			}
		}
		else
		{
			Bitmap friendAvatarBitmap = getFriendAvatarBitmap();
			if (friendAvatarBitmap != null) {
				result = RoundedBitmapDrawableFactory.create(context.getResources(), friendAvatarBitmap);
				result.setCornerRadius(8f);
				userHeadImv.setImageDrawable(result);
			}
		}
	}
	
	/**
	 * 如果本地用户自已的头像被变更过了，需要覆盖本地用户自已头像，否则可以返回null.
	 * @return
	 */	
	protected Bitmap getLocalAvatarBitmap()
	{
		// 如果为非null表明UI层的代码需要根据这里返回的图片来更新自已的头像imageview
		Bitmap result = null;
		
		return result;
	}
	
	/**
	 * 如果当前聊天对象的头像被变更过了，需要覆盖原有对象头像，否则可以返回null.
	 * @return 如果return了null，则表明不需要ui层去更新头像
	 */
	protected Bitmap getFriendAvatarBitmap()
	{
		// 如果为非null表明UI层的代码需要根据这里返回的图片来更新自已的头像imageview
		Bitmap result = null;
		
		return result;
	}

	/**
	 * 滚动列表到最底部.
	 */
	protected void selectionLastLine()
	{
		//如果当前的数据项是在最底部，则再添加新数据后，让其继续滚动至新的最底部
		if(this.isLastItemVisible())
			showLastItem();
	}
	
	/**
	 * 滑动ListView到底部最新项.
	 */
	public void showLastItem()
	{
		// Needs the list view passed to the constructor.
		final int lastIndex = theListViewBtContact.getCount()-1;
		theListViewBtContact.setSelection(lastIndex);
	}
	
	/**
	 * 本方法需要对应Actiivty层的onDestory()方法中被执行的东西.
	 * <p>
	 * adapter类维护了VoicePlayer对象（仅有一个实例哦），为节约资源，当UI Activity的onDestory()被
	 * 执行时，本方法也要被及时执行才行。
	 */
	public void forParentDestraoy()
	{
		// After this the shared player is released and voice rows cannot play again, so it belongs
		// only in the host's destroy step.
		voicePlayerWrapper.release();
	}

	/**
	 * 刷新列表数据（不滚动到最后一行）.
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		// Refreshes without scrolling. Neither refresh method here scrolls; scrolling is left to
		// selectionLastLine and showLastItem.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * 处理发出的图片或语音消息的二级发送状态（即文件上传）.
	 */
	private static void processImageOrVoiceMessageOfSentForGetView(final Context context, final ChatMsgEntity entity
			, final View tvSendstatusSencondaryLayout, final TextView tvSendstatusSencondaryHintView
			, final Observer observerForImageAndVoiceUploadProcessOK, int msgType, final ImageView viewSendFaild)
	{
		// The secondary status is the upload step of an outgoing image or voice. none and
		// processOk hide the progress layout, pending starts the upload, and processing and
		// processFaild only show the matching hint.
		switch(entity.getSendStatusSecondary())
		{
			case SendStatusSecondary.none:
			case SendStatusSecondary.processOk:
				setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout
						, tvSendstatusSencondaryHintView, false);
				break;
			// 等待上传
			case SendStatusSecondary.pending:
				// Every bind of a pending row reaches this branch. Once the upload calls
				// processing(), the entity leaves pending, so later binds show progress instead of
				// starting another upload.
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));
				if(entity.getText() != null)
				{
					// The message text holds the local file name to upload. The fingerprint is
					// captured now so that the later send matches this message.
					String fileName = entity.getText();
					final String fingerPrint = entity.getFingerPrintOfProtocal();
					ChatMsgEntity.SendStatusSecondaryResult result = new ChatMsgEntity.SendStatusSecondaryResult()
					{
						@Override
						public void processing()
						{
							// The callbacks change the entity and the views captured in this bind
							// directly, without refreshing the list.
							entity.setSendStatusSecondary(SendStatusSecondary.processing);
							entity.setSendStatus(SendStatus.sending);
							viewSendFaild.setImageResource(R.drawable.common_loading_small1);
							viewSendFaild.setVisibility(View.VISIBLE);
							if(viewSendFaild.getDrawable() != null && viewSendFaild.getDrawable() instanceof AnimationDrawable)
								((AnimationDrawable)viewSendFaild.getDrawable()).start();
							setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
									, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
						}

						@Override
						public void processFaild()
						{
							if(viewSendFaild.getDrawable() != null && viewSendFaild.getDrawable() instanceof AnimationDrawable)
								((AnimationDrawable)viewSendFaild.getDrawable()).stop();
							viewSendFaild.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
							viewSendFaild.setVisibility(View.VISIBLE);
							entity.setSendStatusSecondary(SendStatusSecondary.processFaild);
							entity.setSendStatus(SendStatus.sendFaild);
							// On failure the layout is hidden but the failure hint is still
							// written. The entity becomes sendFaild, so the next bind shows the
							// error icon that opens the resend dialog.
							setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
									, false, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
						}

						@Override
						public void processOk()
						{
							// This variant only updates state and views. It does not call the
							// observer, so no message send follows from it.
							if(viewSendFaild.getDrawable() != null && viewSendFaild.getDrawable() instanceof AnimationDrawable)
								((AnimationDrawable)viewSendFaild.getDrawable()).stop();
							viewSendFaild.setImageDrawable(null);
							viewSendFaild.setVisibility(View.GONE);
							entity.setSendStatusSecondary(SendStatusSecondary.processOk);
							entity.setSendStatus(SendStatus.beReceived);
							setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout
									, tvSendstatusSencondaryHintView, false);
						}

						@Override
						public void processOk(String uploadedFileName)
						{
							entity.setSendStatusSecondary(SendStatusSecondary.processOk);
							entity.setSendStatus(SendStatus.beReceived);
							setVisibleForImageAndVoiceMessageSecondaryProgress(tvSendstatusSencondaryLayout
									, tvSendstatusSencondaryHintView, false);
							// 上传完成后通知发送消息
							if(observerForImageAndVoiceUploadProcessOK != null)
								observerForImageAndVoiceUploadProcessOK.update(null, new Object[]{uploadedFileName, fingerPrint});
						}
					};

					// Only the image and voice types start an upload. For any other type only the
					// pending hint is shown.
					if(msgType == MsgType.toImage)
						SendImageHelper.processImageUpload(context, fileName, result, false);
					else if(msgType == MsgType.toVoice)
						SendVoiceHelper.processVoiceUpload(context, fileName, result, false);
				}
				break;
			// 上传中
			case SendStatusSecondary.processing:
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
				break;
			// 上传失败
			case SendStatusSecondary.processFaild:
				// A failed upload keeps the layout visible with the failure hint.
				setVisibleForImageMessageSecondaryProgress(tvSendstatusSencondaryLayout, tvSendstatusSencondaryHintView
						, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理发出的大文件消息的二级发送状态.
	 */
	private static void processBigFileMessageOfSentForGetView(Context context, ChatMsgEntity entity, ViewHolder holder)
	{
		switch(entity.getSendStatusSecondary())
		{
			case SendStatusSecondary.processOk:
				// processOk writes the final progress and then falls through to none. That hides
				// the layout and resets the stored progress to 0.
				holder.tvProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
				// 继续执行下面的隐藏逻辑
			case SendStatusSecondary.none:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				entity.setSendStatusSecondaryProgress(0);
				break;
			case SendStatusSecondary.pending:
				// pending shows the layout but leaves the bar at whatever progress the view last
				// had.
				holder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				break;
			case SendStatusSecondary.processing:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				holder.tvProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
				break;
			case SendStatusSecondary.processFaild:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理发出的短视频消息的二级发送状态.
	 */
	private static void processShortVideoMessageOfSentForGetView(Context context, ChatMsgEntity entity, ViewHolder holder)
	{
		switch(entity.getSendStatusSecondary())
		{
			case SendStatusSecondary.none:
			case SendStatusSecondary.processOk:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				// The text is cleared because the view may be reused by a row that still shows an
				// old percentage.
				holder.tvSendstatusSencondaryHintView.setText("");
				break;
			case SendStatusSecondary.pending:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				holder.tvSendstatusSencondaryHintView.setText("%0");
				break;
			case SendStatusSecondary.processing:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				// The hint is a percent sign followed by the number: progress 42 shows %42, and
				// pending shows %0.
				holder.tvSendstatusSencondaryHintView.setText("%" + entity.getSendStatusSecondaryProgress());
				break;
			case SendStatusSecondary.processFaild:
				holder.tvSendstatusSencondaryLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	private static void setVisibleForImageAndVoiceMessageSecondaryProgress(View layout, TextView hintView, boolean visible)
	{
		// A null hint leaves the hint view's current text in place.
		setVisibleForImageMessageSecondaryProgress(layout, hintView, visible, null);
	}
	
	private static void setVisibleForImageMessageSecondaryProgress(View layout, TextView hintView, boolean visible, String hint)
	{
		// A null layout or hint view is skipped, since not every row layout has them.
		if(layout != null)
		{
			if(visible)
				layout.setVisibility(View.VISIBLE);
			else
				layout.setVisibility(View.GONE);
		}
		
		if(hintView != null && hint != null)
			hintView.setText(hint);
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Every message type value must be below this count, because getItemViewType returns the
		// type directly and ListView expects types in 0..17.
		return 18;
	}
	
	/**
	 * 声音播放器的操作逻辑包装类（之所以包装，单纯是为方便声音播放操作）.
	 */
	private class VoicePlayerImpl
	{
		/**
		 * One player for the whole list; every voice row plays through this same instance.
		 */
		private VoicePlayer voicePlayer = null;
		
		public VoicePlayerImpl()
		{
			voicePlayer = new VoicePlayerEx(context, true);
			// When playback ends, the playing mark is cleared with a refresh, which stops the
			// row's animation.
			voicePlayer.setOnCompletionObserver(new Observer()
			{
				@Override
				public void update(Observable observable, Object data)
				{
					clearPlayingStatus(true);					
				}
			});
		}

		private void release()
		{
			this.voicePlayer.release();
		}
		
		/**
		 * 指定msgEntity的消息是否正在播放语中.
		 * 
		 * @param msgEntity
		 * @return
		 */
		private boolean isEntityVoicePlaying(ChatMsgEntity msgEntity)
		{
			// Reference comparison: only the exact entity object that was marked counts as
			// playing.
			return _currentVoicePlayingCME != null && _currentVoicePlayingCME == msgEntity;
		}
		
		private void clearPlayingStatus(boolean refresh)
		{
			setPlayingStatus(null, refresh);
		}

		private void setPlayingStatus(ChatMsgEntity msgEntity, boolean refresh)
		{
			// The refresh is optional. The download success path sets the mark without one and
			// refreshes on its own right after.
			_currentVoicePlayingCME = msgEntity;
			if(refresh)
				notifyDataSetChangedNotSelectLastLine();
		}
		
		/**
		 * 播放语音，仅在本地文件已存在且开始播放时返回true.
		 */
		private boolean playVoice(final ChatMsgEntity msgEntity, boolean needDump)
		{
			boolean started = false;
			
			// The file name comes from the marked entity, not from the argument. The caller must
			// therefore call setPlayingStatus with this entity first, as ContentOnClickListener
			// does.
			if(_currentVoicePlayingCME != null)
			{
				String filename = _currentVoicePlayingCME.getText();
				if(filename != null)
				{
					// The message text is the file name inside the voice directory.
					String savedFile = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context) + filename;
					File f = new File(savedFile);
					if(f.exists())
					{
						try
						{
							voicePlayer.play(savedFile);
							started = true;
						}
						catch(Exception e)
						{
							WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
						}
					}
					else
					{
						//对方发过来的语音消息，本地还未下载时需先下载
						boolean isCome = msgEntity.getMsgType() == MsgType.comeVoice;

						// Only incoming voices can be downloaded. A missing outgoing voice file
						// only shows an info toast.
						if(isCome)
						{
							// This branch returns false at once, so the caller clears the playing
							// mark; the success callback sets it again once playback starts. The
							// download status set here drives the row's progress bar through each
							// refresh.
							new HttpFileDownloadHelper.DownloadAsyncRoot((Activity)context, SendVoiceHelper.getVoiceDownloadURL(context, filename, needDump), SendVoiceHelper.getSendVoiceSavedDir(context))
							{
								@Override
								protected void onPreExecute()
								{
									msgEntity.getDownloadStatus().setStatus(DownloadStatus.PROCESSING);
									notifyDataSetChangedNotSelectLastLine();
								}
								
								@Override
								protected void onProgressUpdate(Integer... values)
								{
									msgEntity.getDownloadStatus().setProgress(values[0]);
									notifyDataSetChangedNotSelectLastLine();
								}

								@Override
								protected void onPostExecute_onSucess(String tempDownloadedFile)
								{
									try
									{
										voicePlayer.play(tempDownloadedFile);
										setPlayingStatus(msgEntity, false);
										msgEntity.getDownloadStatus().setStatus(DownloadStatus.PROCESS_OK);
										notifyDataSetChangedNotSelectLastLine();
									}
									catch(Exception e)
									{
										WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
										clearPlayingStatus(true);
									}
								}

								@Override
								protected void onPostExecute_onException(Exception cause)
								{
									WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);
									// PROCESS_FAILD hides the progress bar on the next bind.
									msgEntity.getDownloadStatus().setStatus(DownloadStatus.PROCESS_FAILD);
									clearPlayingStatus(true);
								}
							}.execute();

						}
						else
						{
							started = false;
							WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild2), WidgetUtils.ToastType.INFO);
						}
					}
				}
			}	
			
			return started;
		}
		
		private void stopVoice()
		{
			// The mark is cleared before stopping, so the row stops animating even if stop throws;
			// such an exception is only logged.
			clearPlayingStatus(true);
			try
			{
				voicePlayer.stop();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
	}
	
	/**
	 * 重发点击监听器逻辑类.
	 */
	private class SendFailedImageOnClickListener implements View.OnClickListener
	{
		private int position = 0;
		
		public void setPosition(int position)
		{
			// Set on every bind, so the listener targets the message currently shown in its view.
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// getItem may give null for the position; that case is logged and nothing is resent.
			final ChatMsgEntity entity = getItem(position);
			if(entity != null)
			{
				// Only outgoing messages get a resend dialog; a click on an incoming one does
				// nothing.
				if(entity.isOutgoing())
				{
					// Nothing changes until the positive button is pressed; the negative button
					// only closes the dialog.
					new ImDialog.Builder(context)
					.setTitle("发送失败")
					.setMessage("是否重新发送？")
					.setPositiveButton("是", new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							// A resent row is sending (0) again and waits for its ack in the ghost
							// list under its own fingerprint, so the ack or a failed send finds it.
							entity.setSendStatus(SendStatus.sending);
							IMApp.getInstance().getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().put(entity.getFingerPrintOfProtocal(), entity);
							//如果是图片需要先上传至服务器了
							if(entity.getMsgType() == MsgType.toImage)
							{
								// Images go back to pending, so the next bind uploads them again
								// before sending; the notifyDataSetChanged below triggers that
								// bind. Every other type, voice included, is resent directly.
								entity.setSendStatusSecondary(SendStatusSecondary.pending);
							}
							else
								reSendImpl(entity);
							notifyDataSetChanged();
						}
					})
					.setNegativeButton("否", null)
					.create()
					.show();
					
					
				}
			}
			else
			{
				Log.w(TAG, "entity是null，消息重发不能继续哦。");
			}
		}
	}
	
	/**
	 * 内容点击监听器逻辑类.
	 */
	private class ContentOnClickListener implements View.OnClickListener
	{
		private int position = 0;
		/**
		 * Starts at construction, so a new-payment click within 5 seconds of the row view being
		 * created is also ignored.
		 */
		private long curTime = System.currentTimeMillis();
		private boolean needDump = true;
		
		public ContentOnClickListener(boolean needDump)
		{
			this.needDump = needDump;
		}

		public void setPosition(int position) 
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			ChatMsgEntity entity = getItem(position);
			
			//图片消息点击事件
			if(entity.getMsgType() == MsgType.toImage)
			{
				String filename = entity.getText();
				// Outgoing images open from the sent-picture directory, with no download fallback.
				if(filename != null)
					((Activity)context).startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(context
						, (SendImageHelper.getSendPicSavedDirHasSlash(context) + filename)));
			}
			else if(entity.getMsgType() == MsgType.comeImage)
			{
				String filename = entity.getText();
				// The thumbnail path is the file name with the th_ prefix in the same directory.
				// It is used only by the URL viewer.
				String savedFileTh = SendImageHelper.getSendPicSavedDirHasSlash(context) + "th_" + filename;
				if(filename != null)
				{
					File ftemp = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + filename);
					// A full local copy opens directly. Otherwise the viewer loads the image from
					// its download URL and stores it in the picture directory.
					if(ftemp.exists())
					{
						((Activity)context).startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(context
							, ftemp.getAbsolutePath()));
					}
					else
					{
						((Activity)context).startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromUrl(context
								, SendImageHelper.getImageDownloadURL(context, filename, false),
								  SendImageHelper.getSendPicSavedDir(context), savedFileTh));
					}
				}
			}
			else if(entity.getMsgType() == MsgType.toVoice
					|| entity.getMsgType() == MsgType.comeVoice)
			{
				// A second click on the playing voice stops it. A click on another voice replaces
				// the mark, so only one row shows the play animation.
				if(voicePlayerWrapper.isEntityVoicePlaying(entity))
					voicePlayerWrapper.stopVoice();
				else
				{
					// The mark comes before playVoice, because playVoice reads the file name from
					// the marked entity.
					voicePlayerWrapper.setPlayingStatus(entity, true);
					boolean started = voicePlayerWrapper.playVoice(entity, needDump);
					if(!started)
						voicePlayerWrapper.clearPlayingStatus(true);
				}
			}
			else if(entity.getMsgType() == MsgType.comeFile
					|| entity.getMsgType() == MsgType.toFile)
			{
				// FileMeta supplies name, MD5, length and path, and the viewer gets the folder of
				// that path. A path without a parent makes getParentFile return null, which throws
				// inside the try and is only logged.
				FileMeta fmd = (FileMeta)entity.getTextObject();
				if(fmd != null)
				{
					try
					{
						String fileName = fmd.getFileName();
						String md5 = fmd.getFileMd5();
						long fileLength = fmd.getFileLength();
						String filePath = fmd.getFilePath();
						boolean isComMsg = (entity.getMsgType() == MsgType.comeFile);
						
						File f = new File(filePath);
						String savedDirOfThisMessage = f.getParentFile().getAbsolutePath();
						
						Intent intent = IntentFactory.createBigFileViewerIntent((Activity)context, fileName, 
								savedDirOfThisMessage, md5, fileLength, isComMsg);
						
						((Activity)context).startActivity(intent);
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
				}
			}
			else if(entity.getMsgType() == MsgType.comeShortVideo
					|| entity.getMsgType() == MsgType.toShortVideo)
			{
				FileMeta fmd = (FileMeta)entity.getTextObject();
				if(fmd != null)
				{
					try
					{
						String fileName = fmd.getFileName();
						String md5 = fmd.getFileMd5();
						long fileLength = fmd.getFileLength();
						String filePath = fmd.getFilePath();
						
						File file = new File(filePath);	
						String savedDirOfThisMessage = file.getParentFile().getAbsolutePath();
						
						// A local file counts as complete only when its length equals the expected
						// length. 3000000 bytes on disk against 5000000 expected goes to the URL
						// player, which saves into the same folder.
						if(file.exists() && file.length() == fileLength)
						{
							Log.d(TAG, "点击的视频文件："+fileName+"已经存在，直接播放之！");
							Intent intent = com.eva.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(context, filePath);
							((Activity)context).startActivity(intent);
						}
						else
						{
							Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");
							Intent intent = com.eva.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context
								, ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, md5)
								, savedDirOfThisMessage);
							((Activity)context).startActivity(intent);
						}	
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
				}
			}
			else if(entity.getMsgType() == MsgType.comePay)
			{
				// 开始支付
				Log.v("ImSDK", "onclick comePay:"+ position);
				// Sends the message text with the friend UID; the response opens the recharge
				// screen.
				new submitProxyPayInfoRequestAsyncTask(ChatListAdapter.this.context).execute(ChatListAdapter.this.friendUID, entity.getText());
			}
            else if (entity.getMsgType() == MsgType.comeNewPay){

                // Clicks are limited to one per 5000 ms per listener. Created at 0, a click at
                // 3000 is ignored; one at 6000 runs and resets the mark, so the next runs only
                // after 11000. The listener belongs to the row view, so a recycled view carries
                // its timer to another message.
                if (System.currentTimeMillis() - curTime > 5000){
                    curTime = System.currentTimeMillis();
                    NewPayMsgMetaData fmd = NewPayMsgMetaData.fromJSON(entity.getText());
                    // Sends the friend UID, the payment ID and the logo URL; the task keeps the
                    // logo URL for the screen it opens.
                    new submitProxyNewPayInfoRequestAsyncTask(ChatListAdapter.this.context).execute(ChatListAdapter.this.friendUID, fmd.getID(), fmd.getPayTypeLogo());
                }
            }

		}
	}
	
	/**
	 * 头像点击监听器逻辑类（空实现）.
	 */
	private class HeadIconOnClickListener implements View.OnClickListener
	{
		public void setPosition(int position) 
		{}

		@Override
		public void onClick(View v)
		{}
	}

	/**
	 * Submits a star rating for one message. Afterwards it locks the row's button in the submitted
	 * look and stores the rating locally.
	 */
	private class submitProxyEvaluationAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> 
	{
		private RatingBarView ratingBarView = null;
		private ChatMsgEntity chatMsgEntity = null;
		private Button btn = null;
		
		public submitProxyEvaluationAsyncTask(Context context, RatingBarView ratingBarView, Button btn, ChatMsgEntity chatMsgEntity) 
		{
			super(context);
			this.ratingBarView = ratingBarView;
			this.chatMsgEntity = chatMsgEntity;
			this.btn = btn;
		}

		@Override
		protected DataFromServer doInBackground(String... params) 
		{
            // Arguments arrive as friend UID, star count text and message text.
            return HttpRestHelper.submitProxyEvaluation(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecuteImpl(Object ps) 
		{
			// The result is treated as a String: 1 means accepted, 2 means already rated, and
			// anything else, null included, is reported as an unknown error.
			String s = (String)ps;
			if(s != null && s.equals("1"))
			{
				Log.d(TAG, "评价成功");
				WidgetUtils.showToast(context, "评价成功", false);
			}
			else if(s != null && s.equals("2"))
			{
				Log.d(TAG, "已经评价过");
				WidgetUtils.showToast(context, "已评价", false);
			}
			else
			{
				Log.d(TAG, "未知错误");
				WidgetUtils.showToast(context, "未知错误", false);
			}	
			
			//显示“已提交”效果
			ratingBarView.setClickable(false);
			// The row is locked and the rating saved for every result, errors included, matching
			// the entity that was marked as rated before the request.
			btn.setBackgroundDrawable(null);
			btn.setText("已提交");
			btn.setTextColor(Color.parseColor("#9b9b9b"));
			btn.setClickable(false);
			
			//更新db中的评价数据
			String fp = chatMsgEntity.getFingerPrintOfProtocal();
			int starCount = ratingBarView.getStarCount();
			// The stored rating is keyed by friend UID and message fingerprint and uses the stars
			// currently on the bar.
			IMApp.getInstance().getIMClientManager().getMessagesProvider().updateEvaluation(context, friendUID, fp, starCount);
		}
	}

    /**
     * 提交代理交易信息请求的异步逻辑.
     */
    private class submitProxyPayInfoRequestAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
    {

        public submitProxyPayInfoRequestAsyncTask(Context context)
        {
            super(context);
        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            return HttpRestHelper.submitProxyPayInfoRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecuteImpl(Object dfs)
        {

            // The returned data is passed to the recharge intent as a String, without checks.
            Intent intent = IntentFactory.createRechargeIntent(context, (String) dfs);
            context.startActivity(intent);
        }
    }

    /**
     * Requests new-payment details for one payment ID and opens the new recharge screen with the
     * returned data and the logo URL.
     */
    private class submitProxyNewPayInfoRequestAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        String logoUrl = "";
        public submitProxyNewPayInfoRequestAsyncTask(Context context) {
            super(context);
        }
        @Override
        protected DataFromServer doInBackground(String... params) {
            String friendUid = params[0];
            String id = params[1];
            // Kept in a field so that the post-execute step can pass it to the recharge screen.
            logoUrl = params[2];  // 新支付有用
            return HttpRestHelper.submitProxyNewPayInfoRequest(friendUid, id);
        }
        @Override
        protected void onPostExecuteImpl(Object dfs) {
            try {
                // Only a non-empty String result opens the screen. Any other result, or an
                // exception while building or starting the intent, opens nothing and is only
                // logged.
                if (dfs != null && dfs instanceof String && !dfs.equals("")) {
                    Intent intent = IntentFactory.createNewRechargeIntent(context, (String) dfs, logoUrl);
                    context.startActivity(intent);
                }
            } catch (Exception exception) {
                Log.e("DDDDDD", "收到新支付返回的logourl 进行跳转异常");
            }
        }
    }


}
