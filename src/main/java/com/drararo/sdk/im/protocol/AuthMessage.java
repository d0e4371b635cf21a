package com.drararo.sdk.im.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type 0: the client asks to join a service with its saved session, if any; the server answers
 * with result 1 when accepted and the session to resume next time.
 */
public class AuthMessage extends ImMessage {

	public int serviceId;
	public String sessionId = "";
	public String sessionToken = "";
	public int result;

	public AuthMessage() {
		super(0);
	}

	void writeContent(DataOutputStream out) throws IOException {
		out.writeInt(serviceId);
		// writeUTF throws on null, so a null session goes out as an empty string.
		out.writeUTF(sessionId == null ? "" : sessionId);
		out.writeUTF(sessionToken == null ? "" : sessionToken);
		// result is written too, 0 from the client, so both directions share one layout.
		out.writeInt(result);
	}

	void readContent(DataInputStream in) throws IOException {
		serviceId = in.readInt();
		sessionId = in.readUTF();
		sessionToken = in.readUTF();
		result = in.readInt();
	}

	public String toString() {
		return "AuthMessage[serviceId=" + serviceId + ", sessionId=" + sessionId + ", result=" + result + "]";
	}
}
