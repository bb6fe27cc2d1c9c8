package com.syralor.moneybox.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters that travel to another screen inside an Intent.
 */
public class ParamMap implements Serializable {

    private HashMap<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }
}
