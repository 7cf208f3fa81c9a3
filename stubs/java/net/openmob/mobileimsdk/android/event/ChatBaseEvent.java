/** Stand-in for the MobileIMSDK client (outside library, not served): login and link events. */
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent
{
	/** 0 = the server accepted the login; anything else = refused or no answer. */
	void onLoginMessage(int code);

	/** The link to the server was lost (no keep-alive answer); the client logs in again by itself. */
	void onLinkCloseMessage(int errorCode);
}
