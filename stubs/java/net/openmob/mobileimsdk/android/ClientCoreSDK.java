/** Stand-in for the MobileIMSDK client (outside library, not served): a small UDP IM client (login, keep-alive, re-login, QoS, events on the main thread). */
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * All client state lives on one engine thread (a scheduled executor): packets from the receiver
 * thread, calls from LocalDataProcess and the timer tick are all run there, one at a time.
 * Events go to the listeners on the main thread.
 */
public class ClientCoreSDK
{
	private static final String TAG = "ClientCoreSDK";

	// timings (short, so tests finish fast)
	public static final int TICK_MS = 500;
	public static final int KEEP_ALIVE_INTERVAL_MS = 2000;
	/** No packet from the server for this long while logged in = link lost. */
	public static final int LINK_LOSS_TIMEOUT_MS = 5000;
	/** No answer to a login for this long = login failed (CODE_LOGIN_TIMEOUT). */
	public static final int LOGIN_TIMEOUT_MS = 3000;
	/** After link loss a login is sent this often until the server accepts. */
	public static final int RELOGIN_INTERVAL_MS = 3000;
	/** A QoS message not acked for this long is sent again ... */
	public static final int QOS_RESEND_INTERVAL_MS = 2000;
	/** ... at most this many times; then it is reported lost (about 8 s after the first send). */
	public static final int QOS_MAX_RESENDS = 3;

	// codes (0 = ok)
	public static final int CODE_OK = 0;
	public static final int CODE_LINK_LOST = 1;
	public static final int CODE_SEND_FAILED = 202;
	public static final int CODE_NOT_INIT = 203;
	public static final int CODE_NOT_LOGGED_IN = 204;
	public static final int CODE_LOGIN_TIMEOUT = 205;
	/** Error the server sends for packets from a user it has not logged in. */
	public static final int CODE_SERVER_NOT_LOGGED_IN = 301;

	private static ClientCoreSDK instance = null;

	private Context context = null;
	private Handler mainHandler = null;
	private volatile ChatBaseEvent chatBaseEvent = null;
	private volatile ChatTransDataEvent chatTransDataEvent = null;
	private volatile MessageQoSEvent messageQoSEvent = null;

	private volatile ScheduledExecutorService engine = null;
	private volatile DatagramSocket socket = null;

	// engine-thread state
	private volatile boolean connected = false;
	private String loginUserId = null;
	private String loginToken = null;
	private boolean loginPending = false;
	private long loginSentAt = 0;
	private boolean reconnecting = false;
	private long lastHeardAt = 0;
	private long lastKeepAliveAt = 0;
	private final Map<String, QoSEntry> qosPending = new LinkedHashMap<String, QoSEntry>();
	private final Map<String, Boolean> receivedFps = new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
		{
			return size() > 2000;
		}
	};

	private static class QoSEntry
	{
		Protocal p;
		long sentAt;
		int resends;
	}

	public static synchronized ClientCoreSDK getInstance()
	{
		if(instance == null)
			instance = new ClientCoreSDK();
		return instance;
	}

	/** Opens the UDP socket and starts the receiver and the engine. */
	public synchronized void init(Context context)
	{
		if(context != null)
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if(mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		if(engine != null)
			return;
		try
		{
			socket = new DatagramSocket();
		}
		catch (IOException e)
		{
			Log.e(TAG, "UDP socket could not be opened", e);
			return;
		}
		engine = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "im-engine"));
		engine.scheduleWithFixedDelay(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
		final DatagramSocket s = socket;
		final ScheduledExecutorService e = engine;
		Thread receiver = new Thread(() -> receiveLoop(s, e), "im-receiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	/** Stops the engine and closes the socket; a later init + login starts afresh. */
	public void release()
	{
		ScheduledExecutorService e;
		synchronized (this)
		{
			e = engine;
			engine = null;
			if(socket != null)
				socket.close();
			socket = null;
		}
		if(e != null)
		{
			e.shutdownNow();
			try
			{
				e.awaitTermination(2, TimeUnit.SECONDS);
			}
			catch (InterruptedException ignored)
			{
				Thread.currentThread().interrupt();
			}
		}
		connected = false;
		loginUserId = null;
		loginToken = null;
		loginPending = false;
		reconnecting = false;
		qosPending.clear();
		receivedFps.clear();
	}

	/** True between an accepted login and link loss, logout or release. */
	public boolean isConnectedToServer()
	{
		return connected;
	}

	public void setChatBaseEvent(ChatBaseEvent chatBaseEvent)
	{
		this.chatBaseEvent = chatBaseEvent;
	}

	public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent)
	{
		this.chatTransDataEvent = chatTransDataEvent;
	}

	public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent)
	{
		this.messageQoSEvent = messageQoSEvent;
	}

	//------------------------------------------------------------ used by LocalDataProcess

	/** Sends a login; the answer comes through ChatBaseEvent.onLoginMessage. */
	public int sendLogin(Context ctx, final String userId, final String token)
	{
		if(engine == null)
			init(ctx);
		return call(() -> {
			loginUserId = userId;
			loginToken = token;
			reconnecting = false;
			connected = false;
			loginPending = true;
			loginSentAt = System.currentTimeMillis();
			return send(new Protocal(Protocal.TYPE_LOGIN, token, userId, "0", false, null, 0));
		});
	}

	public int sendLogout()
	{
		return call(() -> {
			if(loginUserId == null)
				return CODE_NOT_LOGGED_IN;
			int code = send(new Protocal(Protocal.TYPE_LOGOUT, null, loginUserId, "0", false, null, 0));
			connected = false;
			loginPending = false;
			reconnecting = false;
			loginUserId = null;
			return code;
		});
	}

	public int sendCommonData(final String dataContent, final String toUserId, final boolean QoS, final String fingerPrint, final int typeu)
	{
		return call(() -> {
			if(!connected || loginUserId == null)
				return CODE_NOT_LOGGED_IN;
			String fp = (QoS && fingerPrint == null) ? Protocal.genFingerPrint() : fingerPrint;
			Protocal p = new Protocal(Protocal.TYPE_COMMON_DATA, dataContent, loginUserId, toUserId, QoS, fp, typeu);
			int code = send(p);
			if(code == CODE_OK && QoS)
			{
				QoSEntry q = new QoSEntry();
				q.p = p;
				q.sentAt = System.currentTimeMillis();
				qosPending.put(fp, q);
			}
			return code;
		});
	}

	//------------------------------------------------------------ engine

	private int call(Callable<Integer> task)
	{
		ScheduledExecutorService e = engine;
		if(e == null)
			return CODE_NOT_INIT;
		try
		{
			return e.submit(task).get(5, TimeUnit.SECONDS);
		}
		catch (Exception ex)
		{
			Log.w(TAG, "IM call failed: " + ex);
			return CODE_SEND_FAILED;
		}
	}

	private int send(Protocal p)
	{
		DatagramSocket s = socket;
		if(s == null)
			return CODE_NOT_INIT;
		try
		{
			byte[] b = p.toJson().getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length, new InetSocketAddress(ConfigEntity.serverIP, ConfigEntity.serverUDPPort)));
			return CODE_OK;
		}
		catch (Exception ex)
		{
			Log.w(TAG, "UDP send failed: " + ex);
			return CODE_SEND_FAILED;
		}
	}

	private void receiveLoop(DatagramSocket s, ScheduledExecutorService e)
	{
		byte[] buf = new byte[65507];
		while(!s.isClosed())
		{
			try
			{
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				s.receive(dp);
				final Protocal p = Protocal.fromJson(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8));
				if(p != null)
					e.execute(() -> handle(p));
			}
			catch (RejectedExecutionException ex)
			{
				return;
			}
			catch (Exception ex)
			{
				if(!s.isClosed())
					Log.w(TAG, "bad packet: " + ex);
			}
		}
	}

	private void handle(final Protocal p)
	{
		lastHeardAt = System.currentTimeMillis();
		switch (p.getType())
		{
			case Protocal.TYPE_LOGIN_RESPONSE:
			{
				if(!loginPending && !reconnecting)
					return;
				final int code = parseCode(p.getDataContent());
				loginPending = false;
				if(code == CODE_OK)
				{
					reconnecting = false;
					connected = true;
					lastKeepAliveAt = lastHeardAt;
					post(() -> { ChatBaseEvent l = chatBaseEvent; if(l != null) l.onLoginMessage(CODE_OK); });
				}
				// a refusal during automatic re-login is not reported: it keeps trying
				else if(!reconnecting)
					post(() -> { ChatBaseEvent l = chatBaseEvent; if(l != null) l.onLoginMessage(code); });
				break;
			}
			case Protocal.TYPE_COMMON_DATA:
			{
				if(loginUserId == null)
					return; // logged out: neither acked nor delivered, so the server keeps it for the next login
				if(p.isQoS())
					send(new Protocal(Protocal.TYPE_RECEIVED, p.getFp(), loginUserId, p.getFrom(), false, null, 0));
				if(p.getFp() != null && receivedFps.put(p.getFp(), Boolean.TRUE) != null)
					return; // duplicate of a message already delivered
				post(() -> { ChatTransDataEvent l = chatTransDataEvent; if(l != null) l.onTransBuffer(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu()); });
				break;
			}
			case Protocal.TYPE_RECEIVED:
			{
				final String fp = p.getDataContent();
				if(fp != null && qosPending.remove(fp) != null)
					post(() -> { MessageQoSEvent l = messageQoSEvent; if(l != null) l.messagesBeReceived(fp); });
				break;
			}
			case Protocal.TYPE_ERROR:
			{
				post(() -> { ChatTransDataEvent l = chatTransDataEvent; if(l != null) l.onErrorResponse(p.getTypeu(), p.getDataContent()); });
				if(p.getTypeu() == CODE_SERVER_NOT_LOGGED_IN && connected)
					linkLost();
				break;
			}
			default: // keep-alive answers only refresh lastHeardAt
				break;
		}
	}

	private void tick()
	{
		long now = System.currentTimeMillis();
		if(loginPending && now - loginSentAt >= LOGIN_TIMEOUT_MS)
		{
			loginPending = false;
			post(() -> { ChatBaseEvent l = chatBaseEvent; if(l != null) l.onLoginMessage(CODE_LOGIN_TIMEOUT); });
		}
		if(connected)
		{
			if(now - lastHeardAt >= LINK_LOSS_TIMEOUT_MS)
				linkLost();
			else if(now - lastKeepAliveAt >= KEEP_ALIVE_INTERVAL_MS)
			{
				lastKeepAliveAt = now;
				send(new Protocal(Protocal.TYPE_KEEP_ALIVE, null, loginUserId, "0", false, null, 0));
			}
		}
		if(reconnecting && loginUserId != null && now - loginSentAt >= RELOGIN_INTERVAL_MS)
		{
			loginSentAt = now;
			send(new Protocal(Protocal.TYPE_LOGIN, loginToken, loginUserId, "0", false, null, 0));
		}
		final ArrayList<Protocal> lost = new ArrayList<Protocal>();
		for(Iterator<QoSEntry> it = qosPending.values().iterator(); it.hasNext(); )
		{
			QoSEntry q = it.next();
			if(now - q.sentAt < QOS_RESEND_INTERVAL_MS)
				continue;
			if(q.resends < QOS_MAX_RESENDS)
			{
				q.resends++;
				q.sentAt = now;
				send(q.p);
			}
			else
			{
				it.remove();
				lost.add(q.p);
			}
		}
		if(!lost.isEmpty())
			post(() -> { MessageQoSEvent l = messageQoSEvent; if(l != null) l.messagesLost(lost); });
	}

	private void linkLost()
	{
		connected = false;
		reconnecting = true;
		loginSentAt = 0; // the first re-login goes out on the next tick
		post(() -> { ChatBaseEvent l = chatBaseEvent; if(l != null) l.onLinkCloseMessage(CODE_LINK_LOST); });
	}

	private static int parseCode(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception e)
		{
			return CODE_SEND_FAILED;
		}
	}

	private void post(Runnable r)
	{
		Handler h = mainHandler;
		if(h != null)
			h.post(r);
	}
}
