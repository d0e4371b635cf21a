package com.drararo.sdk.im.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type 3: the user leaves the chat with the target.
 */
public class LogoutMessage extends ImMessage {

	public String targetId = "";

	public LogoutMessage() {
		super(3);
	}

	void writeContent(DataOutputStream out) throws IOException {
		// targetId must not be null, since writeUTF throws on null.
		out.writeUTF(targetId);
	}

	void readContent(DataInputStream in) throws IOException {
		targetId = in.readUTF();
	}
}
