/*
 * Loads a user's avatar through AsyncBitmapLoader, using the avatar cache directory and the server
 * download address, and hands the bitmap to avatarUpdate, which by default sets it on the given
 * ImageView. A caller constructs it with uid, target view, cache flag and size, then calls
 * showCahedAvatar; subclasses override avatarUpdate to use the bitmap elsewhere.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.eva.android.widget.AsyncBitmapLoader;

/**
 * 异步加载并显示用户头像（本地头像目录中有缓存时用缓存，否则从服务端下载并缓存）。
 * 加载成功后调用{@link #avatarUpdate(Bitmap)}，子类可重写它自行使用头像。
 */
public class ShowUserAvatar
{
	protected Activity activity = null;
	protected String uid = null;
	/** 显示头像的控件，可为null */
	protected ImageView viewAvatar = null;
	/** true表示不用磁盘缓存，总是重新下载 */
	protected boolean ignoreCache = false;
	protected int width = 0;
	protected int height = 0;

	public ShowUserAvatar(Activity activity, String uid, ImageView viewAvatar, boolean ignoreCache, int width, int height)
	{
		this.activity = activity;
		this.uid = uid;
		this.viewAvatar = viewAvatar;
		this.ignoreCache = ignoreCache;
		this.width = width;
		this.height = height;
	}

	/** 加载头像，成功后（UI线程中）调用avatarUpdate */
	public void showCahedAvatar()
	{
		// A null uid would turn into the text "null" in both the URL and the file name "null.jpg",
		// so loading is skipped and avatarUpdate is not called.
		if(uid == null)
			return;
		new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(activity)).loadBitmap(viewAvatar
				, AvatarHelper.getUserAvatarDownloadURL(activity, uid), AvatarHelper.getUserAvatarCachedFileName(uid)
				, new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						avatarUpdate(bitmap);
					}
				}, null, width, height, ignoreCache);
	}

	/** 头像加载成功后被调用，默认显示到viewAvatar中 */
	protected void avatarUpdate(Bitmap avatar)
	{
		if(viewAvatar != null)
			viewAvatar.setImageBitmap(avatar);
	}
}
