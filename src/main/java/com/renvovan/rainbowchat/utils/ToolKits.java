/*
 * Small static helpers used across the app: creating and locating subdirectories of the app's
 * files directory, converting dp to px, showing toasts and a main-thread alert, formatting the
 * current time, serialising to JSON and cropping a bitmap to a circle. No helper depends on
 * another.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.eva.android.widget.WidgetUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本工程的通用工具方法（注意与com.eva.android.ToolKits区分）。
 */
public class ToolKits
{
	private final static String TAG = ToolKits.class.getSimpleName();

	/**
	 * 应用文件目录下的一个子目录（不存在时创建），返回其绝对路径（不以"/"结尾）.
	 */
	public static String getFilesSubDir(Context context, String name)
	{
		File dir = new File(context.getFilesDir(), name);
		// The returned path is the same whether the directory already existed or had to be
		// created.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** dp转px */
	public static int dip2px(Context context, int dip)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5 → 15, and 3 dp gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 本地用户信息丢失（如未登录）时的致命错误提示。可在任意线程调用。
	 */
	public static void fetalErrorAlert(final Context context)
	{
		Log.e(TAG, "本地用户信息不存在，请重新登录！");
		// Posting to the main looper lets the toast be shown even when this is called from a
		// background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, "登录信息已丢失，请重新登录！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * @return 当前本地时间，格式"yyyy-MM-dd HH:mm:ss"（与SQLite的datetime('now','localtime')一致）
	 */
	public static String getDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** @return 当前时间戳（毫秒） */
	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 * 显示操作结果提示.
	 *
	 * @param ok true为成功提示，否则为警告提示
	 * @param resId 提示文字的资源id
	 * @param duration 0为短时提示，其它为长时提示
	 */
	public static void showCommonTosat(Context context, boolean ok, int resId, int duration)
	{
		String text = context.getString(resId);
		WidgetUtils.ToastType type = ok ? WidgetUtils.ToastType.INFO : WidgetUtils.ToastType.WARN;
		if(duration == Toast.LENGTH_SHORT)
			WidgetUtils.showToast(context, text, type);
		else
			WidgetUtils.showToastLong(context, text, type);
	}

	/** @return 对象的JSON文本（Gson），null时为null */
	public static String toJSON(Object obj)
	{
		return obj == null ? null : new Gson().toJson(obj);
	}

	/**
	 * @return 由原图中心裁出的圆形图片
	 */
	public static Bitmap toRound(Context context, Bitmap src)
	{
		// The circle's diameter is the shorter side, so nothing is scaled and the longer side is
		// cut evenly.
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if(src.getWidth() != src.getHeight())
		{
			android.graphics.Matrix m = new android.graphics.Matrix();
			// Shifting the shader by half the excess centres the crop: a 200×100 bitmap gives size
			// 100 and offsets of -50 on x and 0 on y.
			m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
			shader.setLocalMatrix(m);
		}
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
