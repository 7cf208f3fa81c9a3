/*
 * Synchronous HTTP calls to the app's server: each query method names an action and its parameters
 * and goes through submitRest, which posts JSON to /rest and turns the reply into a
 * DataFromServer, while submitFileUpload streams a raw file to /BinaryUploader. Both paths open
 * the connection with openPost, read replies through readText and copy, send the local uid from
 * getLocalUid, and disconnect in finally. Failures are logged and returned as a failed
 * DataFromServer or a null file name rather than thrown.
 */
package com.renvovan.rainbowchat.network.http;

import android.net.Uri;
import android.util.Log;

import com.eva.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与HTTP服务端交互的Helper类：REST调用（POST {root}/rest，JSON请求体，应答读成{@link DataFromServer}）
 * 以及文件上传（POST {root}/BinaryUploader）。
 * <p>
 * 所有方法均为同步调用，必须在后台线程中执行。网络或HTTP错误时返回success为false的DataFromServer。
 */
public class HttpRestHelper
{
	private final static String TAG = HttpRestHelper.class.getSimpleName();

	/** 获取好友列表，returnValue为RosterElementEntity的JSON数组 */
	public static DataFromServer submitGetRosterToServer(String uid)
	{
		return submitRest("roster", "uid", uid);
	}

	/**
	 * 获取离线消息（服务端交出后即删除），returnValue为OfflineMsgDTO的JSON数组。
	 *
	 * @param uid 本地用户uid
	 * @param fromUid 只取该发送者的离线消息，null表示全部
	 */
	public static DataFromServer queryOfflineChatMsgsFromServer(String uid, String fromUid)
	{
		return submitRest("offline_msgs", "uid", uid, "from", fromUid);
	}

	/** 获取用户所在的群组列表，returnValue为GroupEntity的JSON数组 */
	public static DataFromServer queryGroupsList(String uid)
	{
		return submitRest("groups", "uid", uid);
	}

	/** 查询代理（临时聊天对象）的状态：昵称、充值方式、提示信息 */
	public static DataFromServer submitProxyStateInfoRequest(String tempChatUid)
	{
		return submitRest("proxy_state", "uid", tempChatUid);
	}

	/** 通知服务端本地用户已读该代理的新消息（服务端会通知对方） */
	public static DataFromServer submitProxyUserReadNewMsg(String tempChatUid)
	{
		return submitRest("proxy_read", "uid", tempChatUid);
	}

	/** 提交对代理的评价，returnValue："1"评价成功、"2"已评价过 */
	public static DataFromServer submitProxyEvaluation(String friendUid, String starCount, String messageText)
	{
		return submitRest("proxy_evaluation", "uid", friendUid, "star", starCount, "text", messageText);
	}

	/** 按支付类型获取代理的收款账号信息（ParseAccoutInfo JSON） */
	public static DataFromServer submitProxyPayInfoRequest(String friendUid, String messageText)
	{
		return submitRest("proxy_pay_info", "uid", friendUid, "text", messageText);
	}

	/** 按账号ID获取代理的收款账号信息（ParseAccoutInfo JSON） */
	public static DataFromServer submitProxyNewPayInfoRequest(String friendUid, String id)
	{
		return submitRest("proxy_new_pay_info", "uid", friendUid, "id", id);
	}

	/** 获取照片预览列表，returnValue形如 [["p1.jpg"],["p2.jpg"]] */
	public static DataFromServer queryPhotosPreviewListFromServer(String friendUid)
	{
		return submitRest("photos_preview", "uid", friendUid);
	}

	/** 获取照片数和语音介绍数，returnValue形如 {"photoCount":n,"pvoiceCount":m} */
	public static DataFromServer queryPhotosAndPVoiceCount(String uid)
	{
		return submitRest("photos_pvoice_count", "uid", uid);
	}

	/**
	 * 上传一个文件到文件服务器。
	 *
	 * @param action "image_u" 或 "voice_u"
	 * @param fileName 文件名
	 * @param file 本地文件
	 * @return 服务端保存的文件名，失败时返回null
	 */
	public static String submitFileUpload(String action, String fileName, File file)
	{
		HttpURLConnection conn = null;
		try
		{
			String uid = getLocalUid();
			// Action, uid and file name are URL-encoded into the query; with no local user,
			// user_uid is sent empty rather than as the text "null".
			URL url = new URL(IMApp.HTTP_SERVER_ROOT_URL + "/BinaryUploader?action=" + Uri.encode(action)
					+ "&user_uid=" + Uri.encode(uid == null ? "" : uid) + "&file_name=" + Uri.encode(fileName));
			conn = openPost(url, "application/octet-stream");
			// Fixed-length streaming sends the file without buffering it in memory and sets
			// Content-Length from file.length(); writing a different number of bytes makes the
			// request fail with an IOException.
			conn.setFixedLengthStreamingMode(file.length());
			try(InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream())
			{
				copy(in, out);
			}
			// The body stream is closed before getResponseCode, which completes the request and
			// waits for the reply.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, "上传" + fileName + "失败，HTTP " + conn.getResponseCode());
				return null;
			}
			// The reply body is the saved file name; it is trimmed, and an empty reply is treated
			// as failure just like a non-200 status.
			String saved = readText(conn).trim();
			return saved.length() > 0 ? saved : null;
		}
		catch (IOException e)
		{
			Log.w(TAG, "上传" + fileName + "失败：" + e);
			return null;
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}

	/**
	 * REST调用的公共实现：请求体为 {"action", "local_uid", 参数...} 的JSON对象。
	 *
	 * @param params 参数名与参数值交替排列（值为null的参数不发送）
	 */
	private static DataFromServer submitRest(String action, String... params)
	{
		JsonObject body = new JsonObject();
		body.addProperty("action", action);
		body.addProperty("local_uid", getLocalUid());
		// Parameters are read as name/value pairs; the i + 1 < length test drops an unpaired
		// trailing name, e.g. ("uid","7","x") sends only uid.
		for(int i = 0; i + 1 < params.length; i += 2)
			body.addProperty(params[i], params[i + 1]);

		HttpURLConnection conn = null;
		try
		{
			conn = openPost(new URL(IMApp.HTTP_SERVER_ROOT_URL + "/rest"), "application/json; charset=UTF-8");
			try(OutputStream out = conn.getOutputStream())
			{
				// Encoded as UTF-8 to match the charset declared in the Content-Type header.
				out.write(body.toString().getBytes("UTF-8"));
			}
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, "REST " + action + " 失败，HTTP " + conn.getResponseCode());
				return DataFromServer.createDefaultFailed();
			}
			// Gson returns null for an empty body, which is turned into a failed result so callers
			// get a failed DataFromServer instead of null.
			DataFromServer dfs = new Gson().fromJson(readText(conn), DataFromServer.class);
			return dfs != null ? dfs : DataFromServer.createDefaultFailed();
		}
		catch (Exception e)
		{
			// Catching Exception rather than only IOException also covers malformed JSON from
			// Gson.
			Log.w(TAG, "REST " + action + " 失败：" + e);
			return DataFromServer.createDefaultFailed();
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}

	private static String getLocalUid()
	{
		// A missing client manager or local user yields null; submitFileUpload then sends an empty
		// user_uid.
		IMClientManager m = IMApp.getInstance().getIMClientManager();
		RosterElementEntity u = m == null ? null : m.getLocalUserInfo();
		return u == null ? null : u.getUser_uid();
	}

	private static HttpURLConnection openPost(URL url, String contentType) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Connecting may take up to 10 s and each read up to 20 s; a timeout surfaces as an
		// IOException in the caller's catch.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String readText(HttpURLConnection conn) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(InputStream in = conn.getInputStream())
		{
			copy(in, bytes);
		}
		// Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
		// across two buffer reads is not garbled.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read signals end of stream.
		while((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
