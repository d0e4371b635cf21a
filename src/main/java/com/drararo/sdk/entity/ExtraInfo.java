package com.drararo.sdk.entity;

/**
 * A bank card's details for a charge, and the phone number.
 */
public class ExtraInfo {

	/**
	 * Kept as strings, so leading zeros in the numbers are kept.
	 */
	public String cardNumber;
	public String expiry;
	public String cvv;
	public String phone;
}
