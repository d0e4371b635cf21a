package com.drararo.sdk.entity;

/**
 * A pay channel as the server lists it: type picks the page, payPannelID the card kind, payFlag the confirm button, amounts the comma-separated amounts it offers.
 */
public class ChannelMessage {

	public int id;
	public String name;
	public String tip;
	/**
	 * ChargeActivity picks the page by type; unknown types get the plain panel.
	 */
	public int type;
	public int payPannelID;
	public int payFlag;
	public String amounts;
}
