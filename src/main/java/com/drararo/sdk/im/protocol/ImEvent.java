package com.drararo.sdk.im.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type 1: a message from the chat target. sendTime ("MM-dd HH:mm:ss") counts when timeFlag is 1;
 * historyFlag 1 marks a replayed message that is not stored again.
 */
public class ImEvent extends ImMessage {

	public String senderId = "";
	public String content = "";
	public String sendTime = "";
	public int timeFlag;
	public int historyFlag;

	public ImEvent() {
		super(1);
	}

	void writeContent(DataOutputStream out) throws IOException {
		// Field order is the wire layout, and readContent reads it in the same order. A null field
		// throws here, since writeUTF rejects null.
		out.writeUTF(senderId);
		out.writeUTF(content);
		out.writeUTF(sendTime);
		out.writeInt(timeFlag);
		out.writeInt(historyFlag);
	}

	void readContent(DataInputStream in) throws IOException {
		senderId = in.readUTF();
		content = in.readUTF();
		sendTime = in.readUTF();
		timeFlag = in.readInt();
		historyFlag = in.readInt();
	}

	public String toString() {
		return "ImEvent[senderId=" + senderId + ", content=" + content + ", sendTime=" + sendTime + "]";
	}
}
