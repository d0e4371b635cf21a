package com.drararo.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.im.protocol.ImEvent;
import com.drararo.sdk.im.protocol.TextMessage;
import com.drararo.stub.StandInServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

	/**
	 * Filled by the receiver in arrival order, so index n - 1 holds the n-th packet.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private SocketConnection connection;

	@Before
	public void listen() throws Exception {
		StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("com.drararo.sdk.im.msg"));
		// A fresh connection per test; close() shuts it only if it is still connected.
		connection = new SocketConnection(context);
	}

	@After
	public void close() {
		if (connection.isConnected())
			connection.closeSocket();
	}

	/** Waits for the count-th broadcast (1-based) and returns it. */
	private Intent broadcast(int count) throws InterruptedException {
		// Waits at most 500 × 20 ms = 10 s, then the assertion names the missing broadcast.
		for (int i = 0; i < 500 && received.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("broadcast " + count + " never came", received.size() >= count);
		return received.get(count - 1);
	}

	@Test
	public void authTextAndHeartbeatGetTheirBroadcasts() throws Exception {
		assertTrue(connection.connect2("im.chatservice.example", StandInServer.chatPort()));
		AuthMessage auth = new AuthMessage();
		auth.serviceId = 7;
		connection.send(auth.toBytes());
		Intent intent = broadcast(1);
		assertEquals(0, intent.getByteExtra("type", (byte) -1));
		assertEquals(1, ((AuthMessage) intent.getSerializableExtra("message")).result);
		// Both the package extra and the intent's target package are this app's package.
		assertEquals("com.drararo.sdk", intent.getStringExtra("packageName"));
		assertEquals("com.drararo.sdk", intent.getPackage());

		connection.send(new TextMessage("kefu1", "你好").toBytes());
		intent = broadcast(2);
		assertEquals(1, intent.getByteExtra("type", (byte) -1));
		ImEvent event = (ImEvent) intent.getSerializableExtra("message");
		assertEquals("你好", event.content);
		assertEquals("kefu1", event.senderId);

		// A lone byte 4 is a complete heartbeat packet.
		connection.send(new byte[] { 4 });
		assertEquals(4, broadcast(3).getByteExtra("type", (byte) -1));
	}

	@Test
	public void packetsAreSplitAndJoinedByTheirLength() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		assertTrue(connection.connect2("127.0.0.1", server.getLocalPort()));
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		ImEvent first = new ImEvent();
		first.content = "一";
		ImEvent second = new ImEvent();
		second.content = "二";
		byte[] a = first.toBytes();
		byte[] b = second.toBytes();
		// Two events with a heartbeat byte between them go out in one write, so the connection
		// must split the packets by their lengths: a.length bytes, 1 byte, then b.length bytes.
		byte[] both = new byte[a.length + b.length + 1];
		System.arraycopy(a, 0, both, 0, a.length);
		both[a.length] = 4;
		System.arraycopy(b, 0, both, a.length + 1, b.length);
		out.write(both);
		out.flush();
		assertEquals("一", ((ImEvent) broadcast(1).getSerializableExtra("message")).content);
		assertEquals(4, broadcast(2).getByteExtra("type", (byte) -1));
		assertEquals("二", ((ImEvent) broadcast(3).getSerializableExtra("message")).content);

		ImEvent split = new ImEvent();
		split.content = "分开的包";
		byte[] c = split.toBytes();
		// Sends 2 bytes, then 5 more, with 700 ms pauses; the count staying at 3 shows that a
		// partial packet is held back until its remaining bytes arrive.
		out.write(c, 0, 2);
		out.flush();
		Thread.sleep(700);
		out.write(c, 2, 5);
		out.flush();
		Thread.sleep(700);
		assertEquals(3, received.size());
		out.write(c, 7, c.length - 7);
		out.flush();
		assertEquals("分开的包", ((ImEvent) broadcast(4).getSerializableExtra("message")).content);
		peer.close();
		server.close();
	}

	@Test
	public void twoConnectionsReadableAtOnceAreBothRead() throws Exception {
		// Backlog 2, so both connections can be pending before they are accepted.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		SocketConnection second = new SocketConnection(RuntimeEnvironment.getApplication());
		assertTrue(connection.connect2("127.0.0.1", server.getLocalPort()));
		Socket firstPeer = server.accept();
		assertTrue(second.connect2("127.0.0.1", server.getLocalPort()));
		Socket secondPeer = server.accept();
		// both are readable before the selector thread's first select, half a second after it starts
		firstPeer.getOutputStream().write(4);
		secondPeer.getOutputStream().write(4);
		assertEquals(4, broadcast(2).getByteExtra("type", (byte) -1));
		second.closeSocket();
		server.close();
	}

	@Test
	public void aPacketLargerThanTheSendBuffersIsSentWhole() throws Exception {
		ServerSocket server = new ServerSocket();
		// 1024-byte buffers on both sides against 20000 characters of text force the send into
		// many partial writes.
		server.setReceiveBufferSize(1024);
		server.bind(new InetSocketAddress("127.0.0.1", 0), 1);
		assertTrue(connection.connect2("127.0.0.1", server.getLocalPort()));
		Socket peer = server.accept();
		connection.getChannel().socket().setSendBufferSize(1024);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 20000; i++)
			text.append('字');
		connection.send(new TextMessage("kefu1", text.toString()).toBytes());
		Thread.sleep(300);
		// The 5 s timeout makes a short packet fail the read instead of hanging the test.
		peer.setSoTimeout(5000);
		TextMessage got = new TextMessage();
		got.read(peer.getInputStream());
		assertEquals(text.toString(), got.content);
		server.close();
	}
}
