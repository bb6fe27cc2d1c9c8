/*
 * Serializable row for a red packet or a withdrawal, filled by JSON parsing in RedPacketActivity
 * and read by the record list.
 */
package com.syralor.moneybox.activity.merchant;

import java.io.Serializable;

public class RedPacketRecord implements Serializable {
    private String amount;                 // 金额（分）
    private String create_time;
    private int type;                      // 1: 红包收入（src_mch_name 非空）  2: 红包提取

    private String state ;                    // 0: 待领取

    private String src_mch_name ;




    public String getAmount() {
        return amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSrc_mch_name() {
        return src_mch_name;
    }

    public String getState() {
        return state;
    }

    public int getType() {
        return type;
    }



    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Setting src_mch_name also sets type: non-null gives 1 (income) and null gives 2
     * (withdrawal). If this setter is never called, type stays 0, which the list shows like a
     * withdrawal. A later setType call overrides the type.
     */
    public void setSrc_mch_name(String src_mch_name) {
        if (src_mch_name != null){
            setType(1);
        }else {
            setType(2);
        }
        this.src_mch_name = src_mch_name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }


}
