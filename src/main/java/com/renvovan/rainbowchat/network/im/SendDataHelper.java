/*
 * Sends a text payload through the MobileIMSDK LocalDataProcess after encrypting it with
 * SecretCoder, and returns the code from sendCommonData. The shorter overload creates a
 * fingerprint only when QoS is on, then delegates to the longer one.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.utils.SecretCoder;

import net.openmob.mobileimsdk.android.core.LocalDataProcess;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 聊天消息透传的辅助方法类。
 */
public class SendDataHelper
{
	private final static String TAG = "SendDataHelper";
	
	
	public static int sendMessageImpl(Context context, String toID, String message
			, boolean QoS, int typeu)
	{
		// 开启QoS时才需要生成消息指纹
		String fingerPrint = null;
		// Without QoS the fingerprint stays null and is passed on as null.
		if(QoS)
		{
			fingerPrint = Protocal.genFingerPrint();
		}
		
		return sendMessageImpl(context, toID, message, QoS, fingerPrint, typeu);
	}
	
	/**
	 * 将明文消息加密后发送。
	 */
	public static int sendMessageImpl(Context context, String toID, String message
			, boolean QoS, String fingerPrint, int typeu)
	{
		// Stays 0 when the message is null or empty, or when no LocalDataProcess instance is
		// available.
		int code = 0;
		
		// Encryption happens only after this check, so empty input is never encrypted or sent.
		if(message != null && message.length() > 0)
		{
			// 消息加密
			message = SecretCoder.getInstance().encrypt(message);
			
			// 发送消息
			LocalDataProcess localDataProcess = LocalDataProcess.getInstance(context);
			if (localDataProcess != null)
			{
				code = localDataProcess.sendCommonData(message, toID, QoS, fingerPrint, typeu);
			}
		}
		else
		{
			Log.w(TAG, "message为null或length<=0，请检查参数.");
		}
		
		return code;
	}
}
