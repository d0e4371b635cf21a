package com.drararo.sdk.entity;

/**
 * A charge the user submits: the amount in yuan, the channel, and a prepaid card's number and password.
 */
public class PayItem {

	/**
	 * Whole yuan, from the game's extra or the chosen phone-bill amount.
	 */
	public int amount;
	public int channelId;
	public String cardNum;
	public String cardPwd;
	public int payType;
}
