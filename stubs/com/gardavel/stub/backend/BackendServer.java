/*
 * Stands in for the app's backend server, which can't be had. HTTP: the check-in
 * (GET /phone/index.do?userId=&password=, the password md5(md5(plain)) with v=101 from the phone
 * app, md5(plain) without v from the library's own service). TCP, with the packets of the
 * library's own classes: login 0x0011 answered by 0x0012, heartbeat 0x0010, logout 0x0013
 * answered by 0x0014, and pushed messages (push). The users live in Store. Binds 127.0.0.1 only.
 */
package com.gardavel.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torteren.datacenter.dataOperator.DataOperator;
import com.torteren.datacenter.dataOperator.RecPacketOper;
import com.torteren.datacenter.dataOperator.SendPacketOper;
import com.torteren.datacenter.databuffer.NetDataEncode;
import com.torteren.datacenter.databuffer.NetProtocolLayer;
import com.torteren.datacenter.entity.TypeDefine;
import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.utils.EncryptUntils;
import com.torteren.datacenter.utils.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
	public static final String CHECK_IN_PATH = "/phone/index.do";
	private static final int MAX_STRING = TypeDefine.MAX_SEND_DATA;

	public final Store store;
	final HttpServer http;
	private final ServerSocket tcp;
	private final Set<Link> links = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Link> online = new ConcurrentHashMap<Integer, Link>();

	private BackendServer(Store store) throws IOException {
		this.store = store;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		tcp = new ServerSocket(0, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext(CHECK_IN_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, checkIn(query(exchange.getRequestURI().getRawQuery())));
			}
		});
		Operations.register(http, this);
	}

	/**
	 * Starts on free ports with the users of seed (Store.DEFAULT_SEED when null).
	 */
	public static BackendServer start(File seedOrNull) {
		try {
			final BackendServer server = new BackendServer(Store.load(seedOrNull == null ? Store.DEFAULT_SEED : seedOrNull));
			server.http.start();
			Thread accept = new Thread("backend-accept") {
				@Override
				public void run() {
					server.accept();
				}
			};
			accept.setDaemon(true);
			accept.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + httpPort();
	}

	public String checkInUrl() {
		return baseUrl() + CHECK_IN_PATH;
	}

	/**
	 * Sends a pushed message of that type to the user's logged-in TCP client. Body: int type,
	 * json as a wide string, the time (7 bytes).
	 */
	public void push(int userId, int type, String json) {
		Link link = online.get(userId);
		if (link == null) {
			throw new IllegalStateException("user " + userId + " is not logged in");
		}
		SendPacketOper body = new SendPacketOper(64);
		body.write(type);
		body.writeWchar(json, MAX_STRING);
		body.write(Calendar.getInstance());
		link.send(MsgDistribute.CMD_PUSH_MSG, link.nextSeq(), body.getData());
	}

	public void stop() {
		http.stop(0);
		try {
			tcp.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Link link : links) {
			link.close();
		}
	}

	private JSONObject checkIn(Map<String, String> query) {
		try {
			Store.User user = store.findUser(query.get("userId"));
			String hash = (user == null) ? null : Utils.getMD5Str(user.password, 0, 32);
			if ("101".equals(query.get("v")) && hash != null) {
				hash = Utils.getMD5Str(hash, 0, 32);
			}
			if (hash == null || !hash.equals(query.get("password"))) {
				return new JSONObject().put("retCode", 1).put("retMsg", "用户名或密码错误");
			}
			synchronized (store) {
				user.token = random(16);
				user.sessionId = random(32);
				user.accessKey = random(32);
			}
			return new JSONObject().put("retCode", 0).put("ip", "127.0.0.1").put("port", String.valueOf(tcpPort()))
					.put("token", user.token).put("sessionId", user.sessionId).put("userId", user.id)
					.put("accessKey", user.accessKey).put("userInfo", user.userInfo());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				Link link = new Link(tcp.accept());
				links.add(link);
				link.setDaemon(true);
				link.start();
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/**
	 * One TCP client. Packets are encrypted with the token of the check-in of the user named in
	 * the header's sid.
	 */
	private class Link extends Thread {
		private final Socket socket;
		private Store.User user;
		private boolean loggedIn = false;
		private short seq = 0;

		Link(Socket socket) {
			super("backend-link");
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[TypeDefine.XT_HEAD.getSize()];
				while (true) {
					in.readFully(head);
					byte[] data = new byte[DataOperator.getInt(head, 16)];
					in.readFully(data);
					Store.User sender = store.user(NetProtocolLayer.getSid(head));
					byte[] body = (sender == null) ? null : EncryptUntils.decrypt(data, data.length, sender.token);
					if (body == null) {
						continue;
					}
					user = sender;
					short cmd = NetProtocolLayer.getCmd(head);
					if (cmd == 0x0011) {
						login(body, NetProtocolLayer.getSeq(head));
					} else if (cmd == 0x0013) {
						send((short) 0x0014, NetProtocolLayer.getSeq(head), new byte[] { 0 });
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			}
			close();
		}

		/**
		 * Body: sessionId (narrow string), user id, system type. Answered with result 0 and the
		 * user's profile, or result 1 alone.
		 */
		private void login(byte[] body, short requestSeq) {
			RecPacketOper request = new RecPacketOper(body, body.length);
			StringBuffer sessionId = new StringBuffer();
			request.readSpecialStrA(sessionId);
			if (request.readInt() != user.id || !sessionId.toString().equals(user.sessionId)) {
				send((short) 0x0012, requestSeq, new byte[] { 1 });
				return;
			}
			loggedIn = true;
			online.put(user.id, this);

			SendPacketOper info = new SendPacketOper(256);
			info.write(user.id);
			info.writeWchar(user.nickname, MAX_STRING);
			info.write((byte) user.sex);
			info.write((byte) user.isactive);
			info.write(user.activedate);
			info.writeWchar(user.signature, MAX_STRING);
			info.writeWchar(user.photoid, MAX_STRING);
			info.write(user.cityid);
			info.write(user.carid);
			info.writeWchar(user.userphoto, MAX_STRING);
			info.writeWchar(user.usercarphoto, MAX_STRING);
			info.writeChar(user.mobile, MAX_STRING);
			info.writeChar(user.email, MAX_STRING);
			info.writeWchar(user.carnikename, MAX_STRING);
			info.writeWchar(user.nicknamepinyin, MAX_STRING);
			info.writeChar(store.snOf(user.id), MAX_STRING);

			SendPacketOper ack = new SendPacketOper(16 + info.getSize());
			ack.write((byte) 0);
			ack.write(Calendar.getInstance());
			ack.write(info.getSize());
			ack.write(info.getData());
			send((short) 0x0012, requestSeq, ack.getData());
		}

		synchronized short nextSeq() {
			return ++seq;
		}

		/**
		 * Header FA FB, type 1, version 1, cmd, seq, sid 0 (the server), did the user, length.
		 */
		synchronized void send(short cmd, short packetSeq, byte[] body) {
			byte[] cipher = new byte[TypeDefine.MAX_SEND_DATA];
			int len = EncryptUntils.encrypt(body, cipher, user.token);
			TypeDefine.XT_HEAD head = new TypeDefine.XT_HEAD();
			NetDataEncode.initHead(head);
			head.cmd = cmd;
			head.seq = packetSeq;
			head.did = user.id;
			head.len = len;
			SendPacketOper packet = new SendPacketOper(TypeDefine.XT_HEAD.getSize() + len);
			packet.writeHead(head);
			packet.writePacket(cipher, len);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(packet.getData());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (loggedIn) {
				online.remove(user.id, this);
			}
			links.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/**
	 * The parameters of a query string or form body, decoded.
	 */
	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = (eq < 0) ? pair : pair.substring(0, eq);
				String value = (eq < 0) ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/**
	 * Answers 200 with the JSON text.
	 */
	static void reply(HttpExchange exchange, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String random(int length) {
		return UUID.randomUUID().toString().replace("-", "").substring(0, length);
	}

	/**
	 * Runs the server alone: prints its addresses, users and HUDs, then serves until killed; a line
	 * typed at the console sends a push (Operations.console). Argument: a seed file (default
	 * Store.DEFAULT_SEED).
	 */
	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? new File(args[0]) : null);
		System.out.println("backend check-in " + server.checkInUrl() + ", TCP 127.0.0.1:" + server.tcpPort());
		System.out.println("/data/system/AppConfig.prop: " + Utils.KEY_CHECKIN_IP + "=" + server.checkInUrl());
		for (Store.User user : server.store.users) {
			System.out.println("user " + user.id + ": " + user.account + " / " + user.password);
		}
		for (JSONObject device : server.store.devices) {
			System.out.println("HUD " + device.getString("gsmsn")
					+ (device.has("userId") ? " bound to user " + device.getInt("userId") : " unbound"));
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null;) {
			Operations.console(server, line);
		}
		Thread.currentThread().join();
	}
}
