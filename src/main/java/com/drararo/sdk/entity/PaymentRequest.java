package com.drararo.sdk.entity;

/**
 * A request to the SDK's server: its type and value.
 */
public class PaymentRequest {

	public int type;
	/**
	 * DownloadTask sends "2" with TYPE_AD_REPORT once a download finishes.
	 */
	public String value;
}
