/*
 * A bean filled by AppConfig.jsonMapper from the mch_info_query body and handed out by
 * MerchantApi, which keeps the last one per merchant. Jackson matches answer keys to the accessor
 * names, so snake_case names such as setOwner_mobile bind to keys like owner_mobile. Text fields
 * stay null and int fields stay 0 when the answer omits them. status is kept as text and read as a
 * number through statusCode.
 */
package com.syralor.moneybox.bean;

/**
 * The merchant's details as mch_info_query answers them.
 */
public class Merchant {
    private String mchid;
    private String mch_name;
    private String mch_abbr;
    private String mch_mcc;
    private String mch_addr;
    private String owner_name;
    private String owner_cert_id;
    private String owner_mobile;
    /**
     * Held as a String so any value the server sends still binds; statusCode turns it into a
     * number.
     */
    private String status;
    /**
     * Int fields such as this one accept a number or numeric text; any other text makes the whole
     * readValue fail, which MerchantApi passes to onError.
     */
    private int cert_audit;
    private String d0_flag;
    private int d0_verify;
    private int rns_flag;
    /**
     * has_login_pass and has_pay_pass are ints, 0 when the answer lacks them.
     */
    private int has_login_pass;
    private int has_pay_pass;
    private String recommend_code;

    public String getMchid() {
        return mchid;
    }

    public void setMchid(String mchid) {
        this.mchid = mchid;
    }

    public String getMch_name() {
        return mch_name;
    }

    public void setMch_name(String mch_name) {
        this.mch_name = mch_name;
    }

    public String getMch_abbr() {
        return mch_abbr;
    }

    public void setMch_abbr(String mch_abbr) {
        this.mch_abbr = mch_abbr;
    }

    public String getMch_mcc() {
        return mch_mcc;
    }

    public void setMch_mcc(String mch_mcc) {
        this.mch_mcc = mch_mcc;
    }

    public String getMch_addr() {
        return mch_addr;
    }

    public void setMch_addr(String mch_addr) {
        this.mch_addr = mch_addr;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_cert_id() {
        return owner_cert_id;
    }

    public void setOwner_cert_id(String owner_cert_id) {
        this.owner_cert_id = owner_cert_id;
    }

    public String getOwner_mobile() {
        return owner_mobile;
    }

    public void setOwner_mobile(String owner_mobile) {
        this.owner_mobile = owner_mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The status as a number; a status that is not numeric is -1.
     */
    public int statusCode() {
        // For example "2" gives 2, while null, "" or "A" make Integer.parseInt throw
        // NumberFormatException and give -1, so callers can compare against codes without a null
        // check.
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getCert_audit() {
        return cert_audit;
    }

    public void setCert_audit(int cert_audit) {
        this.cert_audit = cert_audit;
    }

    public String getD0_flag() {
        return d0_flag;
    }

    public void setD0_flag(String d0_flag) {
        this.d0_flag = d0_flag;
    }

    public int getD0_verify() {
        return d0_verify;
    }

    public void setD0_verify(int d0_verify) {
        this.d0_verify = d0_verify;
    }

    public int getRns_flag() {
        return rns_flag;
    }

    public void setRns_flag(int rns_flag) {
        this.rns_flag = rns_flag;
    }

    public int getHas_login_pass() {
        return has_login_pass;
    }

    public void setHas_login_pass(int has_login_pass) {
        this.has_login_pass = has_login_pass;
    }

    public int getHas_pay_pass() {
        return has_pay_pass;
    }

    public void setHas_pay_pass(int has_pay_pass) {
        this.has_pay_pass = has_pay_pass;
    }

    public String getRecommend_code() {
        return recommend_code;
    }

    public void setRecommend_code(String recommend_code) {
        this.recommend_code = recommend_code;
    }
}
