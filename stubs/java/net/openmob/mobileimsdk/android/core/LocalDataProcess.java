/** Stand-in for the MobileIMSDK client (outside library, not served): the sending side (login, logout, common data). */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

public class LocalDataProcess
{
	private static LocalDataProcess instance = null;
	private Context context;

	private LocalDataProcess(Context context)
	{
		this.context = context;
	}

	public static synchronized LocalDataProcess getInstance(Context context)
	{
		if(instance == null)
			instance = new LocalDataProcess(context);
		else if(context != null)
			instance.context = context;
		return instance;
	}

	/** Sends the login (0 = sent); the result comes through ChatBaseEvent.onLoginMessage. */
	public int sendLogin(String loginUserId, String loginToken)
	{
		return ClientCoreSDK.getInstance().sendLogin(context, loginUserId, loginToken);
	}

	/** Tells the server this user leaves (0 = sent). */
	public int sendLoginout()
	{
		return ClientCoreSDK.getInstance().sendLogout();
	}

	/** Sends common data to toUserId ("0" = the server); with QoS it is retried until acked (0 = sent). */
	public int sendCommonData(String dataContent, String toUserId, boolean QoS, String fingerPrint, int typeu)
	{
		return ClientCoreSDK.getInstance().sendCommonData(dataContent, toUserId, QoS, fingerPrint, typeu);
	}
}
