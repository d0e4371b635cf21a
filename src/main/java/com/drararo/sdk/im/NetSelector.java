/*
 * A single shared NIO selector and one background thread watch every registered socket connection
 * for incoming data. register attaches a channel for reading and maps it to its connection; start2
 * launches the loop thread only while none is running. run waits half a second, selects, and
 * passes each ready key to handleKey, which calls the connection's readPackets. The connections
 * map and the stopped flag are shared between caller threads and the loop thread. stop closes the
 * selector and clears the map, which ends the loop; a later register opens a new selector.
 */
package com.drararo.sdk.im;

import com.drararo.sdk.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetSelector implements Runnable {

	/**
	 * register replaces this field when it finds the selector closed, so the loop thread uses
	 * whichever selector the field holds at each select.
	 */
	private Selector selector;
	// 为true时选择线程未运行
	private boolean stopped;
	/**
	 * Maps each registered SocketChannel to its SocketConnection; it is synchronized because
	 * register and unregister run on caller threads while handleKey reads it on the loop thread.
	 */
	private Map connections;
	private static NetSelector instance = null;

	private NetSelector() throws IOException {
		selector = null;
		stopped = true;
		connections = null;
		stopped = true;
		connections = Collections.synchronizedMap(new HashMap());
		selector = Selector.open();
	}

	/**
	 * Synchronized so that two first callers cannot each build an instance with its own selector.
	 */
	public static synchronized NetSelector getInstance() throws IOException {
		if (instance == null)
			instance = new NetSelector();
		return instance;
	}

	public boolean register(SocketConnection socketconnection) {
		boolean flag = true;
		// After stop has closed the selector, a new one is opened here; an IOException while
		// opening is swallowed, so the register below fails and returns false.
		if (!selector.isOpen()) {
			try {
				selector = Selector.open();
			} catch (IOException ioexception) {
			}
		}
		SocketChannel socketchannel = socketconnection.getChannel();
		try {
			// Interest set 1 is SelectionKey.OP_READ; registering a blocking channel throws, which
			// is why connect2 makes the channel non-blocking first.
			socketchannel.register(selector, 1, ByteBuffer.allocateDirect(1024));
			connections.put(socketchannel, socketconnection);
		} catch (Exception exception) {
			exception.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false when the key's connection is unknown, is not readable, or failed and was
	 * closed. The run loop then drops the key and goes on with the others.
	 */
	public boolean handleKey(SelectionKey selectionkey) {
		SocketChannel socketchannel = (SocketChannel) selectionkey.channel();
		if (connections.containsKey(socketchannel)) {
			SocketConnection socketconnection = (SocketConnection) connections
					.get(socketchannel);
			try {
				if (selectionkey.isReadable()) {
					if (socketconnection.readPackets()) {
						selectionkey.interestOps(1);
						return true;
					}
					// A false result from readPackets means nothing could be read or a frame had a
					// negative length; closeSocket also stops the shared selector.
					socketconnection.closeSocket();
				}
			} catch (Exception exception) {
				socketconnection.closeSocket();
			}
		}
		return false;
	}

	/**
	 * Synchronized so concurrent connects start a single loop thread; it runs the static instance,
	 * which getInstance has created by then.
	 */
	public synchronized void start2() {
		if (stopped) {
			stopped = false;
			new Thread(instance).start();
		}
	}

	public synchronized boolean unregister(SocketConnection socketconnection) {
		SocketChannel socketchannel = socketconnection.getChannel();
		if (connections.containsKey(socketchannel))
			connections.remove(socketchannel);
		return false;
	}

	/**
	 * Called from any connection's closeSocket, this ends reading for every registered connection,
	 * not just the closing one.
	 */
	public void stop() {
		Logger.d("stopNet----");
		stopped = true;
		try {
			selector.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		clear();
	}

	public void clear() {
		connections.clear();
	}

	public void run() {
		while (!stopped) {
			try {
				// The pause comes before each select, so the loop runs at most about twice a
				// second.
				Thread.sleep(500L);
			} catch (Exception exception) {
			}
			Logger.d("run開始的");
			int iCount;
			try {
				// Blocks until a channel is readable or the selector is closed; selecting on a
				// closed selector throws, which calls stop again and leaves the loop.
				iCount = selector.select();
			} catch (Exception e) {
				stop();
				break;
			}
			if (iCount == 0) {
				Logger.d("continue--->");
				continue;
			}
			try {
				// A failed key is cancelled, which also takes it out of the selected set at the next
				// select; the loop ends once stop has closed the selector.
				for (Iterator keys = selector.selectedKeys().iterator(); keys.hasNext();) {
					SelectionKey selectionkey = (SelectionKey) keys.next();
					// Invalid keys skip handleKey and are just removed from the selected set.
					if (selectionkey.isValid()
							&& !handleKey(selectionkey)) {
						selectionkey.cancel();
						continue;
					}
					try {
						// The selector never clears the selected set itself, so a handled key left
						// here would be handled again after the next select.
						keys.remove();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		Logger.d("selector关闭--->");
	}
}
