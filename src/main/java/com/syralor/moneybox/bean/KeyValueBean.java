package com.syralor.moneybox.bean;

/**
 * A choice with an int or a String key and the text that shows it.
 */
public class KeyValueBean {

    private int key_int;
    private String key_str;
    private String value;

    public KeyValueBean(int key, String value) {
        this.key_int = key;
        this.value = value;
    }

    public KeyValueBean(String key, String value) {
        this.key_str = key;
        this.value = value;
    }

    public int getKey_int() {
        return key_int;
    }

    public String getKey_str() {
        return key_str;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
