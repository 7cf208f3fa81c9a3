/*
 * Saves a bitmap as a JPEG in two places: a "yingtan" folder at the root of external storage, and
 * DCIM/Camera. The path of the first copy is kept in a static field for later reads. The Camera
 * copy is then registered with MediaStore and announced by a scan broadcast, and the user sees a
 * success or failure toast.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.eva.android.widget.WidgetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相关功能的工具类。
 * 
 */
public class AlbumUtils {
	
	/**
	 * Holds the file most recently written by saveImageToGallery; it is shared by every caller in
	 * the process.
	 */
	private static File mPhotoFile;
	
	// 下面示意用户把照片设置到自己的相册类
    public static void setPhotoFile(File file) {
    	mPhotoFile = file;
    }

    // 下面示意用户获取到保存到自己的相册类
    public static File getPhotoFile() {
    	return mPhotoFile;
    }
    
    /**
     * A second save with the same filename overwrites the first. Write failures are only printed,
     * and the file is still recorded in mPhotoFile.
     */
    public static void saveImageToGallery(Bitmap bmp, String filename) 
    {
    	// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), "yingtan");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = filename + ".jpg";
		File file = new File(appDir, fileName);
		try (FileOutputStream fos = new FileOutputStream(file)) {  
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
            fos.flush();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
		
		// 保存完毕后缓存到AlbumUtils.java中
		AlbumUtils.setPhotoFile(file);
    }


    /**
     * 把截好的图保存到sdcard
     */
    public static void saveBmp2Gallery(Context context, Bitmap bmp, String filename) {
    	// This first copy is written no matter whether the Camera copy below succeeds.
    	saveImageToGallery(bmp, filename);

        String storePath = Environment.getExternalStorageDirectory() + File.separator
        		+ Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        FileOutputStream fos = null;
        String imagePath = null;
        File imageFile = null;
        try {
        	// mkdirs creates any missing parent folders along the path.
        	new File(storePath).mkdirs();
        	imageFile = new File(storePath, filename+".jpg");  
            imagePath = imageFile.toString();
            fos = new FileOutputStream(imagePath);
            if (fos != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 没有写成功就不通知图库，也不提示保存成功
            WidgetUtils.showToast(context, "保存失败", false);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Inserts the bitmap again through the media provider, passing the path as its title.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, imagePath, null);
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(imageFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
        
        WidgetUtils.showToast(context, "保存成功", false);
    }
}
