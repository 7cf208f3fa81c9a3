/** Stand-in for the MobileIMSDK client (outside library, not served): one IM packet; its Gson JSON is one UDP datagram. */
package net.openmob.mobileimsdk.server.protocal;

import java.util.UUID;

import com.google.gson.Gson;

public class Protocal
{
	// packet types, client → server
	public static final int TYPE_LOGIN = 0;        // from = user id, dataContent = token
	public static final int TYPE_KEEP_ALIVE = 1;
	public static final int TYPE_COMMON_DATA = 2;  // both ways
	public static final int TYPE_LOGOUT = 3;
	public static final int TYPE_RECEIVED = 4;     // ack, both ways, dataContent = acked fp
	// server → client
	public static final int TYPE_LOGIN_RESPONSE = 50;      // dataContent = code ("0" = accepted)
	public static final int TYPE_KEEP_ALIVE_RESPONSE = 51;
	public static final int TYPE_ERROR = 52;               // typeu = error code, dataContent = message

	private int type;
	private String dataContent;
	private String from;
	private String to;
	private String fp;
	private boolean QoS;
	private int typeu;

	public Protocal()
	{
	}

	public Protocal(int type, String dataContent, String from, String to, boolean QoS, String fp, int typeu)
	{
		this.type = type;
		this.dataContent = dataContent;
		this.from = from;
		this.to = to;
		this.QoS = QoS;
		this.fp = fp;
		this.typeu = typeu;
	}

	/** A new message fingerprint (a UUID). */
	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}

	public static Protocal fromJson(String json)
	{
		return new Gson().fromJson(json, Protocal.class);
	}

	public int getType()
	{
		return type;
	}

	public String getDataContent()
	{
		return dataContent;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public String getFp()
	{
		return fp;
	}

	public boolean isQoS()
	{
		return QoS;
	}

	public int getTypeu()
	{
		return typeu;
	}
}
