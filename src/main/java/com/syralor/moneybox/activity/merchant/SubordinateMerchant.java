/*
 * Holds one recommended merchant's id, name and level as mapped from the records array of
 * recommend_mch_qry2. SubordinateMerchantFragment shows the name and a VIP icon when the level is
 * 1.
 */
package com.syralor.moneybox.activity.merchant;

public class SubordinateMerchant {
	private String mch_id;
	private String mch_name;
	private int mch_level;

	public SubordinateMerchant() {
	}

	public SubordinateMerchant(String id, String name) {
		mch_id = id;
		mch_name = name;
	}

	public String getMch_id() {
		return mch_id;
	}

	public int getMch_level() {
		return mch_level;
	}

	public String getMch_name() {
		return mch_name;
	}

	public void setMch_id(String merchant_id) {
		mch_id = merchant_id;
	}

	public void setMch_level(int level) {
		mch_level = level;
	}

	public void setMch_name(String merchant_name) {
		mch_name = merchant_name;
	}

	/**
	 * Returns the name alone, which is null when unset.
	 */
	@Override
	public String toString() {
		return mch_name;
	}
}
