package com.drararo.sdk.entity;

/**
 * One line of the chat: direction 0 received, 1 sent; time is shown when not empty; state 3 is
 * delivered, 4 failed.
 */
public class ChatMessage {

	public int direction;
	public String id;
	public String time;
	public String content;
	public int state;

	/**
	 * Arguments come in field order. An empty time hides the time.
	 */
	public ChatMessage(int direction, String id, String time, String content, int state) {
		this.direction = direction;
		this.id = id;
		this.time = time;
		this.content = content;
		this.state = state;
	}
}
