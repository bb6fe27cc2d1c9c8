/*
 * Two calls to the tfb_user service for VIP upgrades. Both send the cached account's mch_id and
 * show a loading indicator.
 */
package com.syralor.moneybox.activity.account.member;

import android.content.Context;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.net.callback.ApiCallback;
import com.syralor.moneybox.net.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class MemberUpgradeApi {
    /**
     * payType is sent unchanged as pay_type, with no check here.
     */
    public static void requestUpgrade(Context context, int payType, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("mch_id", AppConfig.currentAccount.getMch_id());
        map.put("pay_type", payType);
        ApiRequest.with(context).service("tfb_user").method("vip_upgrade").tag(null)
                .params(map).showLoading(true).build().execute(callback);
    }

    /**
     * Sends only mch_id, with no pay_type.
     */
    public static void queryUpgrade(Context context, ApiCallback callback) {
        ApiRequest.with(context).service("tfb_user").method("vip_upgrade_query")
                .param("mch_id", AppConfig.currentAccount.getMch_id())
                .showLoading(true).build().execute(callback);
    }
}
