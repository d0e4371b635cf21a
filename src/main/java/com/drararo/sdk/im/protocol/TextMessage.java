/*
 * Carries the target id and the content as two modified-UTF-8 strings in that order. readContent
 * reads them back in the same order, which must match writeContent.
 */
package com.drararo.sdk.im.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type 2: a text the user sends to the chat target.
 */
public class TextMessage extends ImMessage {

	public String targetId = "";
	public String content = "";

	public TextMessage() {
		super(2);
	}

	public TextMessage(String targetId, String content) {
		super(2);
		this.targetId = targetId;
		this.content = content;
	}

	/**
	 * writeUTF prefixes each string with its two-byte encoded length.
	 */
	void writeContent(DataOutputStream out) throws IOException {
		out.writeUTF(targetId);
		out.writeUTF(content);
	}

	void readContent(DataInputStream in) throws IOException {
		targetId = in.readUTF();
		content = in.readUTF();
	}

	public String toString() {
		return "TextMessage[targetId=" + targetId + ", content=" + content + "]";
	}
}
