/*
 * Holds one fee entry from the query_mch_fee response's fee_info array;
 * SettlementDescription2Activity reads fee_type and fee_rate from it.
 */
package com.syralor.moneybox.activity.merchant;

import java.io.Serializable;

public class SettlementRate implements Serializable {
	private String fee_max;
	private String fee_min;
	private String fee_rate;
	private String fee_type;

	public String getFee_max() {
		return fee_max;
	}

	public String getFee_min() {
		return fee_min;
	}

	/**
	 * Never returns null: a missing rate comes back as an empty string, which the caller's
	 * Integer.parseInt rejects.
	 */
	public String getFee_rate() {
		return fee_rate == null ? "" : fee_rate;
	}

	public String getFee_type() {
		return fee_type;
	}

	public void setFee_max(String fee_max) {
		this.fee_max = fee_max;
	}

	public void setFee_min(String fee_min) {
		this.fee_min = fee_min;
	}

	public void setFee_rate(String fee_rate) {
		this.fee_rate = fee_rate;
	}

	public void setFee_type(String fee_type) {
		this.fee_type = fee_type;
	}
}
