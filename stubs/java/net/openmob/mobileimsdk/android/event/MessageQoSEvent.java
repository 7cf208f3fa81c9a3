/** Stand-in for the MobileIMSDK client (outside library, not served): QoS results of messages sent with QoS. */
package net.openmob.mobileimsdk.android.event;

import java.util.ArrayList;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public interface MessageQoSEvent
{
	/** Messages the server never acked, after the last retry. */
	void messagesLost(ArrayList<Protocal> lostMessages);

	/** The server acked the message with this fingerprint. */
	void messagesBeReceived(String theFingerPrint);
}
