/*
 * Loads only the local user's avatar bitmap for a chat screen. refreshAvatar reads the local
 * user's uid and starts a ShowUserAvatar request. Its avatarUpdate callback stores the bitmap in
 * localAvatarBitmap and then calls the overridable localAvatarGot hook, and releaseAvatarBitmap
 * recycles that bitmap.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;

/**
 * 本类作用：用于聊天界面中仅获取：本地用户头像的辅助类。
 *
 */
public class AvatarGetWrapperJustLocal {
	private Context context = null;

	protected Bitmap localAvatarBitmap = null;

	public AvatarGetWrapperJustLocal(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param ignoreCache 是否忽略磁盘缓存，true 缓存（即只使用内存缓存，否则默认仍会用一级磁盘缓存）
	 */
	public void refreshAvatar(boolean ignoreCache)
	{
		// With no local user info nothing is requested, and localAvatarBitmap keeps its previous
		// value.
		RosterElementEntity localUser_rosterElementEntity = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		
		// 获取本地用户头像
		if(localUser_rosterElementEntity != null)
		{
			tryToGetAvatar(localUser_rosterElementEntity.getUser_uid(), ignoreCache);
		}
	}

	private void tryToGetAvatar(final String localUid,final  boolean ignoreCache)
	{
		// The context must be an Activity because of this cast; the avatar is requested at 139 by
		// 139.
		new ShowUserAvatar((Activity)context, localUid, null, ignoreCache, 139, 139)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBitmap)
			{
				AvatarGetWrapperJustLocal.this.localAvatarBitmap = avatarBitmap;
				AvatarGetWrapperJustLocal.this.localAvatarGot(AvatarGetWrapperJustLocal.this.localAvatarBitmap);

			}
		}
		.showCahedAvatar();
	}
	
	public void releaseAvatarBitmap()
	{
		// A null or already recycled bitmap is left alone.
		if(localAvatarBitmap != null && !localAvatarBitmap.isRecycled())
			localAvatarBitmap.recycle();
	}
	
	public Bitmap getLocalAvatarBitmap() {
		return localAvatarBitmap;
	}

	protected void localAvatarGot(Bitmap bitmap) {}
}
