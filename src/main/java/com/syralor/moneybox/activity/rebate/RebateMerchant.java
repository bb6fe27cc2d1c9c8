/*
 * One sub-merchant choice for the query screen's merchant picker, filled from the parsed records
 * array; level_n sorts it into the level 1 or level 2 list. The two-argument constructor makes the
 * "all" placeholders with an empty id, and toString returns only the name.
 */
package com.syralor.moneybox.activity.rebate;

/**
 * 奖励下属商户实体
 * */
public class RebateMerchant {
    private int level_n;
    private String mchid_n;
    private String mchname_n;

    public RebateMerchant(){

    }

    public RebateMerchant(String mchid_n,String mchname_n){
        this.mchid_n=mchid_n;
        this.mchname_n=mchname_n;
    }

    public int getLevel_n() {
        return level_n;
    }

    public String getMchid_n() {
        return mchid_n;
    }

    public String getMchname_n() {
        return mchname_n;
    }

    public void setLevel_n(int level_n) {
        this.level_n = level_n;
    }

    public void setMchid_n(String mchid_n) {
        this.mchid_n = mchid_n;
    }

    public void setMchname_n(String mchname_n) {
        this.mchname_n = mchname_n;
    }

    @Override
    public String toString() {
        return mchname_n;
    }
}
