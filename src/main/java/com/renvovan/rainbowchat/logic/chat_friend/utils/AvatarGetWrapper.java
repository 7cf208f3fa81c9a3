/*
 * Loads two avatar bitmaps for a chat screen: the local user's and one friend's. refreshAvatar
 * looks up the local user and starts one ShowUserAvatar request for each uid it has. Each
 * request's avatarUpdate callback stores its bitmap in the matching field and then calls the
 * overridable localAvatarGot or friendAvatarGot hook, which subclasses use to react.
 * releaseAvatarBitmap recycles whatever bitmaps are held.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;

/**
 * 用于聊天界面中同时获取：1）本地用户头像、2）指定聊天者头像的辅助类。
 *
 */
public class AvatarGetWrapper {
	private Context context = null;

	protected Bitmap localAvatarBitmap = null;
	protected Bitmap friendAvatarBitmap = null;

	protected String friendUIDForInit = null;
	
	public AvatarGetWrapper(Context context, String friendUIDForInit)
	{
		this.context = context;
		this.friendUIDForInit = friendUIDForInit;
	}
	
	/**
	 * @param ignoreCache 是否忽略磁盘缓存，true 缓存（即只使用内存缓存，否则默认仍会用一级磁盘缓存）
	 */
	public void refreshAvatar(boolean ignoreCache)
	{
		// If there is no local user info, the local avatar is skipped, and a null friend uid skips
		// the friend avatar, so the matching field keeps its previous value.
		RosterElementEntity localUser_rosterElementEntity = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		
		// 获取本地用户头像
		if(localUser_rosterElementEntity != null)
		{
			tryToGetAvatar(true, localUser_rosterElementEntity.getUser_uid(), ignoreCache);
		}
		// 获取对方头像
		if(friendUIDForInit != null)
		{
			tryToGetAvatar(false, friendUIDForInit, ignoreCache);
		}
	}

	private void tryToGetAvatar(final boolean destToLocal, final String uid, final boolean ignoreCache)
	{
		// The context is cast to Activity, so it must be one or this throws ClassCastException;
		// both avatars are requested at 139 by 139.
		new ShowUserAvatar((Activity)context, uid, null, ignoreCache, 139, 139)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBitmap)
			{
				if(destToLocal){
					AvatarGetWrapper.this.localAvatarBitmap = avatarBitmap;
					AvatarGetWrapper.this.localAvatarGot(AvatarGetWrapper.this.localAvatarBitmap);
				}
				else{
					AvatarGetWrapper.this.friendAvatarBitmap = avatarBitmap;
					AvatarGetWrapper.this.friendAvatarGot(AvatarGetWrapper.this.friendAvatarBitmap);
				}
			}
		}
		.showCahedAvatar();
	}
	
	public void releaseAvatarBitmap()
	{
		// Missing or already recycled bitmaps are skipped, and the fields still hold their
		// references afterwards.
		if(localAvatarBitmap != null && !localAvatarBitmap.isRecycled())
			localAvatarBitmap.recycle();
		if(friendAvatarBitmap != null && !friendAvatarBitmap.isRecycled())
			friendAvatarBitmap.recycle();
	}
	
	public Bitmap getLocalAvatarBitmap() {
		return localAvatarBitmap;
	}

	public Bitmap getFriendAvatarBitmap() {
		return friendAvatarBitmap;
	}
	
	protected void friendAvatarGot(Bitmap bitmap) {}	
	protected void localAvatarGot(Bitmap bitmap) {}
}
