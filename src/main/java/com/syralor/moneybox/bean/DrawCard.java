/*
 * A plain bean that AppConfig.jsonMapper fills through its setters; the snake_case accessor names
 * give property names matching the answer's keys, so renaming them would stop those fields being
 * read.
 */
package com.syralor.moneybox.bean;

/**
 * The settlement card as card_info_query answers it.
 */
public class DrawCard {
    /**
     * Keys the bean lacks are skipped under the mapper's configuration, and keys the answer lacks
     * leave the field null.
     */
    private String cardid;
    private String truename;
    private String bank_name;
    private String bank_segment;

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_segment() {
        return bank_segment;
    }

    public void setBank_segment(String bank_segment) {
        this.bank_segment = bank_segment;
    }
}
