/** Stand-in for the MobileIMSDK client (outside library, not served): where the IM server listens. */
package net.openmob.mobileimsdk.android.conf;

public class ConfigEntity
{
	/** IM server host (no scheme), set by IMClientManager from IMApp.IM_SERVER_IP. */
	public static String serverIP = null;
	/** IM server UDP port. */
	public static int serverUDPPort = 0;
}
