/*
 * Holds the signed-in merchant's fields as a plain serializable bean with no logic of its own.
 * LoginActivity fills it by mapping the "login" answer through AppConfig.jsonMapper. Later screens
 * read it and change single fields through the accessors, then save it again with AccountManager.
 */
package com.syralor.moneybox.activity.account;

import java.io.Serializable;

/**
 * The signed-in account, as login answers it; kept in AppConfig.currentAccount and saved by AccountManager.
 */
public class CurrentAccount implements Serializable {
    /**
     * Kept fixed so that a serialized copy still reads back after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * GestureLockChecker treats an empty session_id as signed out, so the gesture lock then counts
     * as not set.
     */
    private String session_id;
    /**
     * Sent as "mch_id" by BindCardActivity and OpenActivity. It is also part of the gesture
     * preference key, so each merchant keeps its own gesture.
     */
    private String mch_id;
    private String mobile;
    private String mch_name;
    private int mch_level;
    /**
     * BindCardActivity overwrites this with the merchant's statusCode() after a card is bound.
     */
    private int status;
    private int hasLoginPass;
    private int hasPayPass;
    /**
     * OpenActivity sets this to 1 once "rns_open" succeeds.
     */
    private int rns_flag;
    private int d0_verify;
    /**
     * LoginActivity overwrites this with System.currentTimeMillis() after parsing, so it holds
     * milliseconds since the epoch.
     */
    private long last_login_time;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMch_name() {
        return mch_name;
    }

    public void setMch_name(String mch_name) {
        this.mch_name = mch_name;
    }

    public int getMch_level() {
        return mch_level;
    }

    public void setMch_level(int mch_level) {
        this.mch_level = mch_level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHasLoginPass() {
        return hasLoginPass;
    }

    public void setHasLoginPass(int hasLoginPass) {
        this.hasLoginPass = hasLoginPass;
    }

    public int getHasPayPass() {
        return hasPayPass;
    }

    public void setHasPayPass(int hasPayPass) {
        this.hasPayPass = hasPayPass;
    }

    public int getRns_flag() {
        return rns_flag;
    }

    public void setRns_flag(int rns_flag) {
        this.rns_flag = rns_flag;
    }

    public int getD0_verify() {
        return d0_verify;
    }

    public void setD0_verify(int d0_verify) {
        this.d0_verify = d0_verify;
    }

    public long getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(long last_login_time) {
        this.last_login_time = last_login_time;
    }
}
