/** Stand-in for the MobileIMSDK client (outside library, not served): data and server error events. */
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent
{
	/** Common data from fromUserId ("0" = the server). */
	void onTransBuffer(String fingerPrint, String fromUserId, String dataContent, int typeu);

	/** The server answered with an error. */
	void onErrorResponse(int errorCode, String errorMsg);
}
