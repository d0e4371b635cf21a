/*
 * One TCP connection to the messaging server. connect2 opens it blocking with a 30-second timeout,
 * switches it to non-blocking, builds a PacketReader and PacketWriter over it and registers it
 * with the shared NetSelector, whose thread later calls readPackets. Each frame the reader
 * completes comes back through dispatch, which parses it by its type byte and broadcasts it as an
 * Intent. send queues each outgoing packet as a SendTask on TaskExecutor. closeSocket closes the
 * channel and stops the shared selector.
 */
package com.drararo.sdk.im;

import android.content.Context;
import android.content.Intent;

import com.drararo.sdk.task.TaskExecutor;
import com.drararo.sdk.im.protocol.AuthMessage;
import com.drararo.sdk.im.protocol.ImEvent;
import com.drararo.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SocketConnection {
	private SocketChannel channel = null;
	/**
	 * Package-private so SendTask can write through it.
	 */
	PacketWriter writer;
	private PacketReader reader;
	private NetSelector selector;
	private Context context;
	private String packageName;
	public SocketConnection(Context context){
		this.context = context;
		this.packageName = context.getPackageName();
	}
	public SocketChannel getChannel() {
		return channel;
	}

	public boolean connect2(String host, int port) {
		try {
			channel = SocketChannel.open();
			// The connect happens before the switch to non-blocking, so connect2 blocks its caller
			// for up to 30000 ms; non-blocking mode is needed before NetSelector.register.
			channel.socket().connect(new InetSocketAddress(host, port), 30*1000);
			channel.configureBlocking(false);
			channel.socket().setReuseAddress(true);
			Logger.d("進入連接----");
			reader = new PacketReader();
			boolean flag = reader.init(this);
			Logger.d("connect----->");
			if (flag) {
				writer = new PacketWriter();
				flag = writer.init(channel);
				if (flag) {
					selector = NetSelector.getInstance();
					flag = selector.register(this);
					if (flag) {
						Logger.d("connect 成功----->");
						selector.start2();
						return true;
					}
				}
			}
		}catch(Exception ex){
		}
		// Reached after any failed step or exception above; whatever parts were set up are closed
		// here.
		Logger.d("connect 失敗----->");
		try {
			if (reader != null)
				reader.close();
			if (writer != null)
				writer.reset();
			if (channel != null) {
				channel.socket().close();
				channel.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true once the task is queued; a failed write is not reported to the caller.
	 */
	public boolean send(byte[] packet) {
		TaskExecutor.getInstance().execute(new SendTask(this, packet));
		return true;
	}

	/**
	 * Assumes connect2 succeeded, since reader, writer and selector are used without null checks;
	 * stopping the selector ends reading for every connection, not only this one.
	 */
	public void closeSocket() {
		Logger.d("closeSocket");
		try {
			channel.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		reader.close();
		writer.reset();
		try {
			selector.unregister(this);
			selector.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first byte selects the message kind: 0 is an AuthMessage, 1 is an ImEvent, 4 is a
	 * heartbeat with no body. Other values, and an event that fails to parse, send no broadcast.
	 */
	public void dispatch(byte[] packet) {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(packet);
		byte protocolType = packet[0];
		Logger.d("protocolType--->" + protocolType);
		Intent intent = null;
		switch (protocolType) {
		case 0:
			// A failed AuthMessage parse is ignored and the partly read message is still
			// broadcast, unlike the ImEvent case.
			AuthMessage msg = new AuthMessage();
			try {
				msg.read(inputStream);
			} catch (Exception e) {
			}
			intent = new Intent("com.drararo.sdk.im.msg");
			intent.putExtra("type", (byte) 0);
			intent.putExtra("message", msg);
			break;
		case 1:
			ImEvent event = new ImEvent();
			try {
				event.read(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			intent = new Intent("com.drararo.sdk.im.msg");
			intent.putExtra("type", (byte) 1);
			intent.putExtra("message", event);
			break;
		case 4:
			intent = new Intent("com.drararo.sdk.im.msg");
			intent.putExtra("type", (byte) 4);
			break;
		default:
				break;
		}
		// Every broadcast goes to this app alone and carries its package name so receivers can tell
		// which app's connection it came from.
		if(intent != null){
			intent.setPackage(packageName);
			intent.putExtra("packageName", packageName);
			context.sendBroadcast(intent);
		}
	}

	public boolean readPackets() {
		return reader.read2();
	}

	public boolean isConnected() {
		return channel != null && channel.isConnected();
	}

}
