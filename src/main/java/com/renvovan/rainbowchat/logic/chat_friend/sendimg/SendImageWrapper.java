/*
 * Starts the system picker or the camera from a chat screen and turns the result into a pending
 * image message. Both paths end with a file in the send-picture directory, named after a fresh
 * fingerprint. A picked image is copied there through the content resolver; a camera shot is first
 * written to a fixed temporary file and then renamed. onParantActivityResult then adds the message
 * through TChatDataHelper, and the upload happens later. The parent Activity must route both
 * request codes' results here, and the camera path needs a FileProvider with the matching
 * authority that covers that directory.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.LinearLayout;

import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 聊天界面中"相册选图"和"拍照"发图片的封装：选好（或拍好）的图片以新消息指纹命名存入发图片目录，
 * 并作为一条待上传的图片消息加入聊天（ChatListAdapter随后自行上传并发出）。
 * <p>
 * 父Activity须把请求码{@link #REQUEST_CODE_CHOOSE_PHOTO}、{@link #REQUEST_CODE_TAKE_PHOTO}的结果
 * 转给{@link #onParantActivityResult(int, int, Intent)}。
 */
public class SendImageWrapper
{
	private final static String TAG = SendImageWrapper.class.getSimpleName();

	/**
	 * Both codes must not clash with any other request code the parent Activity uses.
	 */
	public final static int REQUEST_CODE_CHOOSE_PHOTO = 991;
	public final static int REQUEST_CODE_TAKE_PHOTO = 996;

	/** 拍照时相机写入的临时文件名（在发图片目录中） */
	private final static String CAMERA_TEMP_FILE_NAME = "camera_temp.jpg";
	/** 须与AndroidManifest中FileProvider的authorities一致 */
	public final static String FILE_PROVIDER_AUTHORITY = "com.renvovan.rainbowchat.fileprovider";

	private Activity parentActivity = null;
	private String toUid = null;

	/**
	 * @param parentActivity 聊天界面
	 * @param rootLL 聊天界面的根布局（选图与拍照都交给系统界面，不需在其上弹出界面）
	 * @param toUid 聊天对象uid
	 * @param chatType "1"表示临时聊天，本项目中唯一的聊天方式（图片消息加入临时聊天记录）
	 */
	public SendImageWrapper(Activity parentActivity, LinearLayout rootLL, String toUid, String chatType)
	{
		this.parentActivity = parentActivity;
		this.toUid = toUid;
	}

	/** 从相册选一张图片 */
	public void doChoosePhoto()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
	}

	/** 拍一张照片（相机把照片写入发图片目录中的临时文件） */
	public void doTakePhoto()
	{
		File out = new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + CAMERA_TEMP_FILE_NAME);
		// A leftover file from an earlier shot is removed first, so a missing or empty file
		// afterwards means the camera wrote nothing.
		out.delete();
		// The camera app gets a content URI with temporary read and write permission instead of a
		// raw file path.
		Uri outUri = FileProvider.getUriForFile(parentActivity, FILE_PROVIDER_AUTHORITY, out);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/** 处理相册选图或拍照的结果 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Rebuilt from the same path that doTakePhoto uses.
		File cameraTemp = new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + CAMERA_TEMP_FILE_NAME);
		if(resultCode != Activity.RESULT_OK)
		{
			// A cancelled camera shot has its temp file removed; a cancelled pick needs no
			// cleanup.
			if(requestCode == REQUEST_CODE_TAKE_PHOTO)
				cameraTemp.delete();
			return;
		}

		// A fresh fingerprint both names the file and identifies the message; fingerprint "f1"
		// gives "f1.jpg".
		String fingerPrint = Protocal.genFingerPrint();
		String fileName = SendImageHelper.fileNameOf(fingerPrint);
		File dest = new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + fileName);
		boolean ok = false;
		// renameTo moves the temp file away, so the next shot starts from an empty slot; an empty
		// file counts as failure.
		if(requestCode == REQUEST_CODE_TAKE_PHOTO)
			ok = cameraTemp.length() > 0 && cameraTemp.renameTo(dest);
		else if(requestCode == REQUEST_CODE_CHOOSE_PHOTO && data != null && data.getData() != null)
			ok = copy(data.getData(), dest);

		// Unknown request codes and picks without a data URI also leave ok false and reach this
		// warning toast.
		if(!ok)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild), WidgetUtils.ToastType.WARN);
			return;
		}
		// 作为待上传的图片消息加入聊天（ChatListAdapter显示时会上传并发出）
		TChatDataHelper.addMsgItemToChat_TO_IMAGE(parentActivity, toUid, fileName, fingerPrint);
	}

	/**
	 * When no app handles the intent, a warning toast is shown instead of letting the exception
	 * escape.
	 */
	private void startForResult(Intent intent, int requestCode)
	{
		try
		{
			parentActivity.startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
			Log.w(TAG, "没有可处理的应用：" + e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.WARN);
		}
	}

	private boolean copy(Uri from, File dest)
	{
		// try-with-resources closes both streams on every exit path.
		try(InputStream in = parentActivity.getContentResolver().openInputStream(from);
			OutputStream out = new FileOutputStream(dest))
		{
			if(in == null)
				return false;
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		}
		catch (Exception e)
		{
			Log.w(TAG, "图片复制失败：" + e);
			// A partly written copy is removed, so no broken image is left under the new name.
			dest.delete();
			return false;
		}
	}
}
