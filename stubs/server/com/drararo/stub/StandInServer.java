/*
 * A stand-in for the SDK's servers (the game's server, its chat server and billing), not the
 * real ones: it serves the data in stubs/data.json and the files in stubs/files on port 80 of
 * the address that stubs/hosts gives the hosts the code names (127.0.0.1), and runs a small chat
 * server on a free port there. It records what it was sent, so a test can read it.
 */
package com.drararo.stub;

import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.im.protocol.ImEvent;
import com.drararo.sdk.im.protocol.ImMessage;
import com.drararo.sdk.im.protocol.LogoutMessage;
import com.drararo.sdk.im.protocol.TextMessage;
import com.drararo.sdk.util.RequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class StandInServer {

	/** Every HTTP request: "METHOD host path?query body". */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Every chat message received, heartbeats left out. */
	public static final List<ImMessage> chatReceived = Collections.synchronizedList(new ArrayList<ImMessage>());
	/** Every charge billing got, its card fields decoded. */
	public static final List<JSONObject> charges = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Billing answers each charge unpaid unless a test sets this; start() clears it. */
	public static volatile boolean paid;
	/** The bound card of data.json "7" is gone once unbound, until start() again. */
	static boolean cardUnbound;

	/** How many heartbeats the chat server answered. */
	public static volatile int heartbeats;

	static final File DIR = new File("stubs");
	private static HttpServer http;
	private static ServerSocket chat;
	private static int sessions;

	public static synchronized void start() throws IOException {
		paid = false;
		cardUnbound = false;
		if (chat == null) {
			chat = new ServerSocket(0, 50, InetAddress.getByName("im.chatservice.example"));
			Thread t = new Thread(new Runnable() {
				public void run() {
					acceptChat();
				}
			});
			t.setDaemon(true);
			t.start();
		}
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("sdk.example"), 80), 50);
			http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			http.start();
		}
	}

	/** Stops the HTTP side, so requests fail until start is called again. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public static int chatPort() {
		return chat.getLocalPort();
	}

	static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), "UTF-8"));
	}

	static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		requests.add(exchange.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query) + " " + body);
		byte[] out;
		int status = HttpURLConnection.HTTP_OK;
		try {
			File file = new File(new File(DIR, "files"), path);
			if (file.isFile() && file.getCanonicalPath().startsWith(new File(DIR, "files").getCanonicalPath())) {
				out = Files.readAllBytes(file.toPath());
			} else if (host != null && host.startsWith("im.chatservice.example")) {
				out = new JSONObject().put("a", "im.chatservice.example").put("b", chatPort()).toString().getBytes("UTF-8");
			} else if (host != null && host.startsWith("sdk.example") && body.length() > 0) {
				JSONObject request = new JSONObject(body);
				Object reply = billing(request, data().opt(String.valueOf(request.optInt("type"))));
				if (reply == null) {
					status = HttpURLConnection.HTTP_NOT_FOUND;
					reply = new JSONObject().put("code", 1);
				}
				out = reply.toString().getBytes("UTF-8");
			} else {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				out = new byte[0];
			}
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A charge gets data's "paid" or "unpaid" answer as paid says; an unbind drops the
	 * bound card. */
	static Object billing(JSONObject request, Object reply) throws Exception {
		int type = request.optInt("type");
		if (type == RequestManager.TYPE_CHARGE) {
			String[] fields = { "cardNumber", "expiry", "cvv", "phone", "securityCode" };
			for (int i = 0; i < fields.length; i++)
				if (request.has(fields[i]))
					request.put(fields[i], decode(request.getString(fields[i]), "4"));
			charges.add(request);
			return ((JSONObject) reply).get(paid ? "paid" : "unpaid");
		}
		if (type == RequestManager.TYPE_UNBIND)
			cardUnbound = true;
		return type == RequestManager.TYPE_BOUND_CARD && cardUnbound ? new JSONObject() : reply;
	}

	/** Reverses Encrypt1.encode: Base64, then XOR with the key's bytes. */
	static String decode(String text, String key) throws IOException {
		byte[] data = java.util.Base64.getDecoder().decode(text);
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++)
			data[i] ^= k[i % k.length];
		return new String(data, "UTF-8");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	static void acceptChat() {
		while (true) {
			try {
				final Socket socket = chat.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serveChat(socket);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers auth with result 1 and a session, a heartbeat with a heartbeat, and each text with
	 * an event from its target carrying the same text. */
	static void serveChat(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				in.mark(1);
				int type = in.read();
				if (type == -1)
					break;
				if (type == 4) {
					heartbeats++;
					out.write(4);
					continue;
				}
				in.reset();
				ImMessage message = type == 0 ? new AuthMessage() : type == 2 ? new TextMessage() : new LogoutMessage();
				message.read(in);
				chatReceived.add(message);
				if (message instanceof AuthMessage) {
					AuthMessage reply = (AuthMessage) message;
					reply.result = 1;
					if (reply.sessionId.length() == 0) {
						reply.sessionId = "session" + (++sessions);
						reply.sessionToken = "token" + sessions;
					}
					out.write(reply.toBytes());
				} else if (message instanceof TextMessage) {
					ImEvent event = new ImEvent();
					event.senderId = ((TextMessage) message).targetId;
					event.content = ((TextMessage) message).content;
					out.write(event.toBytes());
				}
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
