package com.drararo.sdk.im;

import com.drararo.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class PacketWriter {

	private ByteArrayOutputStream outputStream;
	private SocketChannel channel;

	public PacketWriter() {
		channel = null;
		outputStream = null;
	}

	public void reset() {
		try {
			outputStream.reset();
			outputStream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	public boolean init(SocketChannel channel) {
		this.channel = channel;
		outputStream = new ByteArrayOutputStream(1024);
		outputStream.reset();
		return true;
	}

	/**
	 * Copies the data into a direct buffer and writes until all of it is sent, since one write on
	 * the non-blocking channel may send only part of the data. Returns true once all of it, at least
	 * one byte, is sent; false for empty data or a failed write.
	 */
	public boolean write(byte data[]) {
		try {
			// The lock serializes writes from concurrent send tasks, which share the same stream.
			synchronized (outputStream) {
				outputStream.reset();
				outputStream.flush();
				outputStream.write(data);
				outputStream.flush();
				int i = outputStream.size();
				byte[] bytes = outputStream.toByteArray();
				ByteBuffer buffer = ByteBuffer.allocateDirect(i);
				buffer.put(bytes);
				((Buffer) buffer).flip();
				i = 0;
				while (buffer.hasRemaining())
					i += channel.write(buffer);
				Logger.d("iCount--- >" + i);
				if (i > 0)
					return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

}
