/**
 * Stand-in for the RainbowChat IM server (MobileIMSDK server, UDP) and its REST/file server (HTTP), which can't be had:
 * one small server working from stubs/data/data.json and its live state (who is online, offline messages, acks).
 * Plain Java + Gson + SecretCoder; the wire format is net.openmob.mobileimsdk.server.protocal.Protocal as JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renvovan.rainbowchat.utils.SecretCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * Runs an IM server over UDP and a REST and file server over HTTP from a JSON data file, which the
 * constructor loads into users, friendships, agents and groups. A daemon thread parses each
 * datagram as Protocal JSON for handlePacket, which tracks sessions by uid and address, acks QoS
 * packets, skips repeated fingerprints and passes common data on for relaying or server handling.
 * deliver sends to online users and keeps an Out that tick, every 500 ms, resends up to three
 * times at 2 s gaps before dropping it or storing it offline. tick also logs out sessions silent
 * for 6 s. Live state is guarded by the instance lock.
 */
public class StubServer
{
	// timings (match the client stand-in: it sends a keep-alive every 2 s)
	public static final int TICK_MS = 500;
	/** A logged-in client not heard from for this long is logged out (typeu 2 to its friends). */
	public static final int SESSION_TIMEOUT_MS = 6000;
	public static final int QOS_RESEND_INTERVAL_MS = 2000;
	public static final int QOS_MAX_RESENDS = 3;
	// codes
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_REFUSED_UNKNOWN_USER = 1;
	public static final int ERROR_NOT_LOGGED_IN = 301;
	public static final int ERROR_BAD_REQUEST = 302;

	private final Gson gson = new Gson();
	private final SecretCoder coder = SecretCoder.getInstance();
	private final File seedDir;       // files shipped with the data file (read only)
	private final Path workDir;       // uploads of this run (temp folder, removed by stop())

	// data file
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> agents = new LinkedHashMap<>();
	private final List<JsonObject> groups = new ArrayList<>();
	// live state (guarded by "this")
	private final Map<String, Set<String>> friends = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, List<JsonObject>> offline = new HashMap<>();
	private final Map<String, Out> outPending = new LinkedHashMap<>();
	private final Map<String, Boolean> seenFps = new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> e) { return size() > 5000; }
	};
	private final Set<String> evaluations = new HashSet<>();
	private final Map<String, Long> reads = new HashMap<>();

	private DatagramSocket udp;
	private HttpServer http;
	private ExecutorService httpExecutor;
	private ScheduledExecutorService timer;

	private static class Session
	{
		SocketAddress addr;
		long lastHeard;
	}

	private static class Out
	{
		String toUid;
		Protocal p;
		long sentAt;
		int resends;
		boolean keepIfLost;
	}

	//=================================================================== public API

	/** Starts both sides; 0 = pick a free port. Uploads go to a temp folder, seed files are read from dataFile's folder/files. */
	public static StubServer start(int udpPort, int httpPort, File dataFile) throws IOException
	{
		StubServer s = new StubServer(dataFile);
		s.udp = new DatagramSocket(udpPort);
		Thread receiver = new Thread(s::receiveLoop, "stub-udp");
		receiver.setDaemon(true);
		receiver.start();
		s.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-timer"));
		s.timer.scheduleWithFixedDelay(s::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
		s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		s.http.createContext("/rest", s::handleRest);
		s.http.createContext("/BinaryUploader", s::handleUpload);
		s.http.createContext("/BinaryDownloader", s::handleDownload);
		s.httpExecutor = Executors.newCachedThreadPool(r -> daemon(r, "stub-http"));
		s.http.setExecutor(s.httpExecutor);
		s.http.start();
		return s;
	}

	public int getUdpPort()
	{
		return udp.getLocalPort();
	}

	public int getHttpPort()
	{
		return http.getAddress().getPort();
	}

	/** Stops both sides, frees the ports and removes this run's uploads. */
	public void stop()
	{
		udp.close();
		timer.shutdownNow();
		http.stop(0);
		httpExecutor.shutdownNow();
		try (Stream<Path> walk = Files.walk(workDir))
		{
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		catch (IOException ignored)
		{
		}
	}

	/** Delivers exactly as if fromUid had sent this (encrypted) common data to toUid: relay, offline store, or server handling for "0". */
	public void sendFromPeer(String fromUid, String toUid, int typeu, String plainContent)
	{
		processCommonData(fromUid, toUid, typeu, coder.encrypt(plainContent), Protocal.genFingerPrint());
	}

	/** args: udpPort httpPort dataFile */
	public static void main(String[] args) throws Exception
	{
		if(args.length != 3)
		{
			System.err.println("usage: StubServer udpPort httpPort dataFile   (0 = pick a free port)");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("udpPort=" + s.getUdpPort() + " httpPort=" + s.getHttpPort());
		System.out.flush();
		Thread.currentThread().join();
	}

	//=================================================================== data

	private StubServer(File dataFile) throws IOException
	{
		seedDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		workDir = Files.createTempDirectory("stubserver-files");
		JsonObject data;
		try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8))
		{
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		for(JsonElement e : data.getAsJsonArray("users"))
		{
			JsonObject u = e.getAsJsonObject();
			users.put(str(u, "user_uid"), u);
		}
		for(JsonObject u : users.values())
			if(u.has("friends"))
				for(JsonElement f : u.getAsJsonArray("friends"))
					addFriendship(str(u, "user_uid"), f.getAsString());
		for(JsonElement e : data.getAsJsonArray("agents"))
			agents.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
		for(JsonElement e : data.getAsJsonArray("groups"))
			groups.add(e.getAsJsonObject());
	}

	private synchronized void addFriendship(String a, String b)
	{
		friends.computeIfAbsent(a, k -> new HashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
	}

	/** The user's record as RosterElementEntity JSON (data-file extras left out, liveStatus from who is online). */
	private synchronized JsonObject userRecord(String uid)
	{
		JsonObject r = users.get(uid).deepCopy();
		r.remove("friends");
		r.remove("photos");
		r.remove("pvoiceCount");
		r.addProperty("liveStatus", sessions.containsKey(uid) ? 1 : 0);
		return r;
	}

	private static String str(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Thread daemon(Runnable r, String name)
	{
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	//=================================================================== IM over UDP

	private void receiveLoop()
	{
		byte[] buf = new byte[65507];
		while(!udp.isClosed())
		{
			try
			{
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				udp.receive(dp);
				Protocal p = Protocal.fromJson(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8));
				if(p != null)
					handlePacket(p, dp.getSocketAddress());
			}
			catch (Exception e)
			{
				if(!udp.isClosed())
					System.err.println("stub server: bad packet: " + e);
			}
		}
	}

	private synchronized void handlePacket(Protocal p, SocketAddress addr)
	{
		String uid = p.getFrom();
		Session s = uid == null ? null : sessions.get(uid);
		boolean known = s != null && s.addr.equals(addr);
		if(known)
			s.lastHeard = System.currentTimeMillis();
		switch (p.getType())
		{
			case Protocal.TYPE_LOGIN:
			{
				if(uid == null || !users.containsKey(uid))
				{
					sendRaw(new Protocal(Protocal.TYPE_LOGIN_RESPONSE, String.valueOf(LOGIN_REFUSED_UNKNOWN_USER), "0", uid, false, null, 0), addr);
					return;
				}
				Session n = new Session();
				n.addr = addr;
				n.lastHeard = System.currentTimeMillis();
				Session old = sessions.put(uid, n);
				users.get(uid).addProperty("latest_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				sendRaw(new Protocal(Protocal.TYPE_LOGIN_RESPONSE, String.valueOf(LOGIN_OK), "0", uid, false, null, 0), addr);
				if(old == null)
					notifyFriends(uid, 1);
				break;
			}
			case Protocal.TYPE_KEEP_ALIVE:
				if(known)
					sendRaw(new Protocal(Protocal.TYPE_KEEP_ALIVE_RESPONSE, null, "0", uid, false, null, 0), addr);
				else
					sendError(addr, uid, ERROR_NOT_LOGGED_IN, "not logged in");
				break;
			case Protocal.TYPE_LOGOUT:
				if(known)
					logout(uid);
				break;
			case Protocal.TYPE_RECEIVED:
				outPending.remove(uid + "|" + p.getDataContent());
				break;
			case Protocal.TYPE_COMMON_DATA:
			{
				if(!known)
				{
					sendError(addr, uid, ERROR_NOT_LOGGED_IN, "not logged in");
					return;
				}
				if(p.isQoS())
					sendRaw(new Protocal(Protocal.TYPE_RECEIVED, p.getFp(), "0", uid, false, null, 0), addr);
				// a resent message (its ack was lost) is acked again but handled only once
				if(p.getFp() != null && seenFps.put(uid + "|" + p.getFp(), Boolean.TRUE) != null)
					return;
				processCommonData(uid, p.getTo(), p.getTypeu(), p.getDataContent(), p.getFp());
				break;
			}
			default:
				sendError(addr, uid, ERROR_BAD_REQUEST, "unknown packet type " + p.getType());
		}
	}

	/** Common data from a user (or a played peer): handled by the server when sent to "0", else relayed. */
	private synchronized void processCommonData(String from, String to, int typeu, String cipher, String fp)
	{
		try
		{
			if(!"0".equals(to))
			{
				if(!users.containsKey(to))
					throw new IllegalArgumentException("unknown user " + to);
				if(typeu == 10) // B accepted A's add-friend request: they are friends from now on
					addFriendship(from, to);
				deliver(from, to, typeu, cipher, fp, true);
			}
			else if(typeu == 42) // temp chat: forward the same content to t as 43
			{
				JsonObject body = JsonParser.parseString(coder.decrypt(cipher)).getAsJsonObject();
				String t = str(body, "t");
				if(t == null || !users.containsKey(t))
					throw new IllegalArgumentException("unknown temp chat peer " + t);
				deliver(from, t, 43, cipher, fp, true);
			}
			else if(typeu == 5) // add-friend request
			{
				JsonObject req = JsonParser.parseString(coder.decrypt(cipher)).getAsJsonObject();
				String a = str(req, "local_user_uid") != null ? str(req, "local_user_uid") : from;
				String b = str(req, "friend_user_uid");
				if(b != null && users.containsKey(b))
					deliver(a, b, 7, coder.encrypt(gson.toJson(userRecord(a))), Protocal.genFingerPrint(), true);
				else
					deliver("0", a, 6, coder.encrypt("用户" + b + "不存在"), Protocal.genFingerPrint(), false);
			}
			else
				throw new IllegalArgumentException("typeu " + typeu + " is not handled by the server");
		}
		catch (Exception e)
		{
			Session s = sessions.get(from);
			if(s != null)
				sendError(s.addr, from, ERROR_BAD_REQUEST, String.valueOf(e.getMessage()));
			else
				System.err.println("stub server: " + e.getMessage());
		}
	}

	/** To the online user with QoS (retried until acked), else kept as an offline message (when storeIfOffline). */
	private synchronized void deliver(String from, String to, int typeu, String cipher, String fp, boolean storeIfOffline)
	{
		Session s = sessions.get(to);
		if(s != null)
		{
			Out o = new Out();
			o.toUid = to;
			o.p = new Protocal(Protocal.TYPE_COMMON_DATA, cipher, from, to, true, fp, typeu);
			o.sentAt = System.currentTimeMillis();
			o.keepIfLost = storeIfOffline;
			outPending.put(to + "|" + fp, o);
			sendRaw(o.p, s.addr);
		}
		else if(storeIfOffline)
			storeOffline(from, to, typeu, cipher, fp);
	}

	private synchronized void storeOffline(String from, String to, int typeu, String cipher, String fp)
	{
		JsonObject m = new JsonObject();
		m.addProperty("friend_user_uid", from);
		m.addProperty("typeu", typeu);
		m.addProperty("fingerprint", fp);
		m.addProperty("msg_content", cipher);
		m.addProperty("history_time", System.currentTimeMillis());
		offline.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
	}

	/** typeu 1 (online) / 2 (offline) with the uid, to each online friend. */
	private synchronized void notifyFriends(String uid, int typeu)
	{
		for(String f : friends.getOrDefault(uid, new HashSet<>()))
			if(sessions.containsKey(f))
				deliver("0", f, typeu, coder.encrypt(uid), Protocal.genFingerPrint(), false);
	}

	private synchronized void logout(String uid)
	{
		if(sessions.remove(uid) == null)
			return;
		// what was still waiting for this user's ack becomes offline messages
		for(Iterator<Out> it = outPending.values().iterator(); it.hasNext(); )
		{
			Out o = it.next();
			if(o.toUid.equals(uid))
			{
				it.remove();
				if(o.keepIfLost)
					storeOffline(o.p.getFrom(), uid, o.p.getTypeu(), o.p.getDataContent(), o.p.getFp());
			}
		}
		notifyFriends(uid, 2);
	}

	private synchronized void tick()
	{
		long now = System.currentTimeMillis();
		for(String uid : new ArrayList<>(sessions.keySet()))
			if(now - sessions.get(uid).lastHeard >= SESSION_TIMEOUT_MS)
				logout(uid);
		for(Iterator<Out> it = outPending.values().iterator(); it.hasNext(); )
		{
			Out o = it.next();
			Session s = sessions.get(o.toUid);
			if(now - o.sentAt < QOS_RESEND_INTERVAL_MS)
				continue;
			if(s != null && o.resends < QOS_MAX_RESENDS)
			{
				o.resends++;
				o.sentAt = now;
				sendRaw(o.p, s.addr);
			}
			else
			{
				it.remove();
				if(o.keepIfLost)
					storeOffline(o.p.getFrom(), o.toUid, o.p.getTypeu(), o.p.getDataContent(), o.p.getFp());
			}
		}
	}

	private void sendError(SocketAddress addr, String uid, int code, String msg)
	{
		sendRaw(new Protocal(Protocal.TYPE_ERROR, msg, "0", uid, false, null, code), addr);
	}

	private void sendRaw(Protocal p, SocketAddress addr)
	{
		try
		{
			byte[] b = p.toJson().getBytes(StandardCharsets.UTF_8);
			udp.send(new DatagramPacket(b, b.length, addr));
		}
		catch (IOException e)
		{
			System.err.println("stub server: send failed: " + e);
		}
	}

	//=================================================================== REST over HTTP

	private void handleRest(HttpExchange ex) throws IOException
	{
		JsonObject answer = new JsonObject();
		try
		{
			JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
			String rv = rest(str(req, "action"), req, ex.getRequestHeaders().getFirst("Host"));
			answer.addProperty("success", rv != null);
			answer.addProperty("returnValue", rv);
		}
		catch (Exception e)
		{
			answer.addProperty("success", false);
			answer.addProperty("returnValue", String.valueOf(e.getMessage()));
		}
		reply(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The returnValue of one REST action; null = success false. */
	private synchronized String rest(String action, JsonObject req, String host)
	{
		String localUid = str(req, "local_uid");
		String uid = str(req, "uid");
		JsonObject user = uid == null ? null : users.get(uid);
		JsonObject agent = uid == null ? null : agents.get(uid);
		switch (action == null ? "" : action)
		{
			case "roster":
			{
				if(user == null)
					return null;
				JsonArray a = new JsonArray();
				for(String f : friends.getOrDefault(uid, new HashSet<>()))
					if(users.containsKey(f))
						a.add(userRecord(f));
				return gson.toJson(a);
			}
			case "offline_msgs":
			{
				String from = str(req, "from");
				JsonArray a = new JsonArray();
				List<JsonObject> box = offline.getOrDefault(uid, new ArrayList<>());
				for(Iterator<JsonObject> it = box.iterator(); it.hasNext(); )
				{
					JsonObject m = it.next();
					if(from == null || from.isEmpty() || from.equals(str(m, "friend_user_uid")))
					{
						a.add(m);
						it.remove();
					}
				}
				return gson.toJson(a);
			}
			case "groups":
			{
				JsonArray a = new JsonArray();
				for(JsonObject g : groups)
				{
					JsonArray members = g.getAsJsonArray("members");
					if(!members.contains(new JsonPrimitive(String.valueOf(uid))))
						continue;
					JsonObject e = new JsonObject();
					e.addProperty("g_id", str(g, "g_id"));
					e.addProperty("g_name", str(g, "g_name"));
					e.addProperty("g_owner_user_uid", str(g, "g_owner_user_uid"));
					e.addProperty("g_member_count", members.size());
					e.addProperty("create_time", str(g, "create_time"));
					a.add(e);
				}
				return gson.toJson(a);
			}
			case "proxy_state":
			{
				if(agent == null)
					return null;
				JsonObject o = new JsonObject();
				o.addProperty("agentNickName", str(agent, "agentNickName"));
				o.addProperty("agentPayTypes", gson.toJson(agent.get("payTypes")));
				o.addProperty("warnMessage", str(agent, "warnMessage"));
				return gson.toJson(o);
			}
			case "proxy_pay_info":
				return account(agent, "PayType", str(req, "text"), host);
			case "proxy_new_pay_info":
				return account(agent, "ID", str(req, "id"), host);
			case "proxy_evaluation":
				if(agent == null)
					return null;
				return evaluations.add(localUid + "\n" + uid + "\n" + str(req, "text")) ? "1" : "2";
			case "proxy_read":
			{
				if(user == null || localUid == null)
					return null;
				reads.put(localUid + "->" + uid, System.currentTimeMillis());
				deliver("0", uid, 101, coder.encrypt(localUid), Protocal.genFingerPrint(), true);
				return "";
			}
			case "photos_preview":
			{
				if(user == null)
					return null;
				JsonArray a = new JsonArray();
				for(JsonElement p : user.getAsJsonArray("photos"))
				{
					JsonArray row = new JsonArray();
					row.add(p);
					a.add(row);
				}
				return gson.toJson(a);
			}
			case "photos_pvoice_count":
			{
				if(user == null)
					return null;
				JsonObject o = new JsonObject();
				o.addProperty("photoCount", user.getAsJsonArray("photos").size());
				o.addProperty("pvoiceCount", user.get("pvoiceCount").getAsInt());
				return gson.toJson(o);
			}
			default:
				throw new IllegalArgumentException("unknown action " + action);
		}
	}

	/** The agent's account whose key equals value, as ParseAccoutInfo JSON (PayExtends as text, PayQRCode on this server). */
	private String account(JsonObject agent, String key, String value, String host)
	{
		if(agent == null || value == null)
			return null;
		for(JsonElement e : agent.getAsJsonArray("accounts"))
		{
			JsonObject a = e.getAsJsonObject();
			if(!value.trim().equals(str(a, key)))
				continue;
			a = a.deepCopy();
			if(a.has("PayExtends") && !a.get("PayExtends").isJsonPrimitive())
				a.addProperty("PayExtends", gson.toJson(a.get("PayExtends")));
			String qr = str(a, "PayQRCode");
			if(qr != null && !qr.isEmpty() && !qr.startsWith("http"))
				a.addProperty("PayQRCode", "http://" + host + "/" + qr);
			return gson.toJson(a);
		}
		return null;
	}

	//=================================================================== files over HTTP

	private void handleUpload(HttpExchange ex) throws IOException
	{
		Map<String, String> q = query(ex);
		String kind = "image_u".equals(q.get("action")) ? "image" : "voice_u".equals(q.get("action")) ? "voice" : null;
		String name = q.get("file_name") == null ? "" : new File(q.get("file_name")).getName();
		if(!"POST".equals(ex.getRequestMethod()) || kind == null || name.isEmpty())
		{
			reply(ex, 400, "text/plain; charset=utf-8", "bad upload".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path dir = workDir.resolve(kind);
		Files.createDirectories(dir);
		Files.write(dir.resolve(name), readAll(ex.getRequestBody()));
		reply(ex, 200, "text/plain; charset=utf-8", name.getBytes(StandardCharsets.UTF_8));
	}

	private void handleDownload(HttpExchange ex) throws IOException
	{
		Map<String, String> q = query(ex);
		String action = String.valueOf(q.get("action"));
		String name = q.get("file_name");
		String kind;
		switch (action)
		{
			case "image_d": kind = "image"; break;
			case "voice_d": kind = "voice"; break;
			case "photo_d": kind = "photo"; break;
			case "gavartar_d": kind = "gavatar"; break;
			case "svideo_d": kind = "svideo"; break;
			case "uavartar_d":
			{
				kind = "avatar";
				synchronized (this)
				{
					JsonObject u = users.get(q.get("user_uid"));
					name = str(u, "userAvatarFileName");
				}
				break;
			}
			default: kind = null;
		}
		File f = null;
		if(kind != null && name != null && !name.isEmpty())
		{
			name = new File(name).getName();
			f = workDir.resolve(kind).resolve(name).toFile();
			if(!f.isFile())
				f = new File(new File(seedDir, kind), name);
		}
		if(f == null || !f.isFile())
			reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		else
			reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException
	{
		Map<String, String> m = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if(raw != null)
			for(String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if(i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try (InputStream i = in)
		{
			return i.readAllBytes();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody())
		{
			o.write(body);
		}
	}
}
