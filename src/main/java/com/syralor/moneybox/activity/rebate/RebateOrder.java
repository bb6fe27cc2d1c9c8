/*
 * One row of the reward detail list, parsed from the records array of each page response in
 * RebateDetailActivity. That list divides amount and shareprofit by 100 for display, so 1999 shows
 * as 19.99. It treats an account_flag of "0" as not credited and every other value as credited.
 * create_time, level_n and listid are carried, but that list does not display them.
 */
package com.syralor.moneybox.activity.rebate;

/**
 * 奖励订单信息
 * */
public class RebateOrder {

    private String account_flag;//入账标记
    private int amount;//交易金额（分）
    private String create_time;//创建时间
    private int level_n;//下属商户级别
    private String listid;//交易流水号
    private String mchname_n;//下属商户名称
    private String pay_time;//交易日期
    private int shareprofit;//分润金额（分）

    public String getAccount_flag() {
        return account_flag;
    }

    public int getAmount() {
        return amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getLevel_n() {
        return level_n;
    }

    public String getListid() {
        return listid;
    }

    public String getMchname_n() {
        return mchname_n;
    }

    public String getPay_time() {
        return pay_time;
    }

    public int getShareprofit() {
        return shareprofit;
    }

    public void setAccount_flag(String account_flag) {
        this.account_flag = account_flag;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setLevel_n(int level_n) {
        this.level_n = level_n;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }

    public void setMchname_n(String mchname_n) {
        this.mchname_n = mchname_n;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setShareprofit(int shareprofit) {
        this.shareprofit = shareprofit;
    }
}
