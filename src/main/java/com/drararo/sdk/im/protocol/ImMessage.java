package com.drararo.sdk.im.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A packet as PacketReader reads it: the type byte, the content length as two big-endian bytes,
 * then the content, written with DataOutputStream.
 */
public abstract class ImMessage implements Serializable {

	private final byte type;

	ImMessage(int type) {
		this.type = (byte) type;
	}

	abstract void writeContent(DataOutputStream out) throws IOException;

	abstract void readContent(DataInputStream in) throws IOException;

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		writeContent(new DataOutputStream(content));
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(packet);
		out.writeByte(type);
		// The length takes two bytes, so content must stay under 65536 bytes. Example: 5 bytes of
		// content give the header bytes type, 0x00, 0x05.
		out.writeShort(content.size());
		content.writeTo(out);
		return packet.toByteArray();
	}

	/**
	 * Reads one whole packet, header included.
	 */
	public void read(InputStream inputStream) throws IOException {
		DataInputStream in = new DataInputStream(inputStream);
		// A packet of another type is not skipped: its type byte is already consumed when this
		// throws.
		if (in.readByte() != type)
			throw new IOException("not a packet of type " + type);
		// Unsigned, so lengths run 0 to 65535. readFully throws EOFException if the stream ends
		// first.
		byte[] content = new byte[in.readUnsignedShort()];
		in.readFully(content);
		readContent(new DataInputStream(new ByteArrayInputStream(content)));
	}
}
