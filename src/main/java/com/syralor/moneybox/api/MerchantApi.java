package com.syralor.moneybox.api;

import android.content.Context;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.bean.Merchant;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The signed-in merchant's details (mch_info_query). The last answer is kept and handed out again
 * until needRefresh is set or another merchant signs in.
 */
public class MerchantApi {

    /**
     * Set after a change on the server, so the next getMerchant asks again.
     */
    public static boolean needRefresh;

    private static Merchant merchant;
    private static String merchantId;

    public interface MerchantCallback {
        void onMerchant(Merchant merchant);
    }

    public static void getMerchant(Context context, final MerchantCallback callback) {
        final String mchId = AppConfig.currentAccount.getMch_id();
        if (merchant != null && !needRefresh && mchId != null && mchId.equals(merchantId)) {
            callback.onMerchant(merchant);
            return;
        }
        ApiRequest.with(context).service("tfb_user").method("mch_info_query")
                .param("mch_id", mchId)
                .build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, JSONObject json) {
                        Merchant result;
                        try {
                            result = AppConfig.jsonMapper.readValue(body, Merchant.class);
                        } catch (IOException e) {
                            onError(e);
                            return;
                        }
                        merchant = result;
                        merchantId = mchId;
                        needRefresh = false;
                        callback.onMerchant(result);
                    }
                });
    }
}
