/*
 * Splits bytes from a connection's non-blocking channel into frames and hands each one to the
 * connection's dispatch. Each read2 call drains the channel into a 1 KB buffer, puts any
 * unfinished frame from the previous call in front, then walks the bytes: a single byte 4 is a
 * heartbeat frame, any other frame is a type byte, a two-byte length and that many body bytes. An
 * incomplete tail is kept in leftover for the next call. init must run before read2.
 */
package com.drararo.sdk.im;

import com.drararo.sdk.util.ByteUtils;
import com.drararo.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketReader {

	private SocketConnection connection;
	private ByteBuffer readBuffer;
	/**
	 * The bytes of an unfinished frame from the previous read2, placed in front of the next chunk;
	 * null when the last chunk ended exactly on a frame boundary.
	 */
	private byte[] leftover;
	private byte[] packet;
	private ByteArrayOutputStream packetStream;

	public PacketReader() {
		connection = null;
		leftover = null;
		packet = null;
	}

	public void close() {
	}

	public boolean init(SocketConnection socketConnection) {
		connection = socketConnection;
		// The 1024-byte buffer bounds one read2 call: once it is full, read returns 0 and the loop
		// stops, and the rest stays in the socket for the next select.
		readBuffer = ByteBuffer.allocateDirect(1024);
		packetStream = new ByteArrayOutputStream();
		return true;
	}

	public boolean read2() {
		try {
			synchronized (readBuffer) {
				boolean forever = false;
				packetStream.reset();
				packetStream.flush();
				((Buffer) readBuffer).clear();
				int i = 0;
				int iRead = 0; // 初始化为0
				// Reads until the channel returns 0 (nothing more now) or -1 (end of stream); if
				// no byte arrived, i stays 0 and read2 returns false.
				do {
					iRead = connection.getChannel().read(readBuffer);
					if (iRead <= 0)
						break;
					i += iRead;
				} while (true);
				((Buffer) readBuffer).flip();
				Logger.d("讀取的長度" + i);
				if (i > 0) {
					byte[] received = new byte[i];
					readBuffer.get(received);
					if (leftover != null) {
						packetStream.write(leftover);
						leftover = null;
					}
					packetStream.write(received);
					packetStream.flush();
					byte[] buffered = packetStream.toByteArray();
					int j = 0;
					while (j != buffered.length) {
						if (buffered[j] == 4) {// 如果是心跳包，分发处理
							packet = new byte[1];
							packet[0] = buffered[j];
							connection.dispatch(packet);// 分发处理
							j++;
							Logger.d("如果是心跳包，分发处理---");
							continue;
						}
						// A frame needs its type byte and two length bytes before its size is
						// known, so fewer than 3 bytes from j are kept whole.
						if (buffered.length < j + 3) {// 如果不夠3個字節,保存下來
							leftover = new byte[buffered.length - j];
							System.arraycopy(buffered, j, leftover, 0,
									leftover.length);
							Logger.d("如果不够3个字节,保存下来---");
							break;
						}
						byte[] len = new byte[2];
						len[0] = buffered[1 + j];// 读取包长
						len[1] = buffered[2 + j];
						int contentLength = ByteUtils.bytesToInt(len);
						if (contentLength < 0) {
							return false;
						}
						// For example, if bytesToInt gives 5, the frame is 8 bytes; with only 6
						// bytes left from j, all 6 go into leftover.
						packet = new byte[contentLength + 3];// 含包头在内的3，+包长
						if (buffered.length - j < packet.length) {// 如果内容不完整，保存下来，等待接受完整后再做处理
															
							leftover = new byte[buffered.length - j];
							System.arraycopy(buffered, j, leftover, 0,
									leftover.length);
							Logger.d("如果内容不完成，保存下来，等待接受完整后再做处理---");
							break;
						}
						Logger.d("如果是一个完整的协议内容，分发处理---");
						System.arraycopy(buffered, j, packet, 0, packet.length);
						j += packet.length;
						connection.dispatch(packet);
					}
					// True means at least one byte arrived, whether or not a whole frame was
					// dispatched.
					forever = true;
				}
				return forever;
			}
		} catch (Exception exception) {
			return false;
		}
	}

}
