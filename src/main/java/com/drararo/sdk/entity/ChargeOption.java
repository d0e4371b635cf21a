package com.drararo.sdk.entity;

/**
 * An amount a phone-bill channel offers.
 */
public class ChargeOption {

	/**
	 * Whole yuan, each compared against the balance for sufficiency.
	 */
	public int amount;
}
