/*
 * A Runnable that SocketConnection.send hands to TaskExecutor to write one packet; the write
 * result is discarded.
 */
package com.drararo.sdk.im;

class SendTask implements Runnable {

	final SocketConnection connection;
	final byte data[];

	SendTask(SocketConnection socketconnection, byte data[]) {
		connection = socketconnection;
		this.data = data;
	}

	public void run() {
		connection.writer.write(data);
	}
}
