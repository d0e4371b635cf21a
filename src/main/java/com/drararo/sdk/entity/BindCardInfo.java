package com.drararo.sdk.entity;

/**
 * The bank card bound to this user.
 */
public class BindCardInfo {

	/**
	 * Handed to RequestManager.unbind to remove the binding.
	 */
	public String cardNo;
	public String securityCode;
}
