/*
 * Plain data holder for one freeze record, filled by the JSON mapper from the freeze list
 * response, with a helper that turns the state code into display text.
 */
package com.syralor.moneybox.activity.merchant;

public class FreezeOrder {
	private String order_id;
	private String update_time;
	private int amount;
	private String freeze_state;

	public int getAmount() {
		return amount;
	}

	public String getFreeze_state() {
		return freeze_state;
	}

	/**
	 * Maps code "1" to the frozen label and "4" to the unfrozen label, and returns any other code
	 * unchanged as its own text.
	 */
	public String getFreeze_state_str() {
		String state;
		switch (freeze_state){
			case "1":
				state="冻结中";
				break;
			case "4":
				state="已解冻";
				break;
			default:
				state=freeze_state;
				break;
		}
		return state;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setFreeze_state(String freeze_state) {
		this.freeze_state = freeze_state;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
