/*
 * Fetches the signed-in merchant's settlement card with card_info_query and keeps it in static
 * fields shared by all callers. loadCardInfo answers from those fields at once when a card is
 * held, refreshRequired is false and the current mch_id equals cardMerchantId. Otherwise it posts
 * the query, and the listener hears only from a body that parses.
 */
package com.syralor.moneybox.common;

import android.content.Context;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.bean.DrawCard;
import com.syralor.moneybox.net.ApiRequest;
import com.syralor.moneybox.net.callback.ApiCallback;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The merchant's settlement card (card_info_query). The last answer is kept and handed out again
 * until refreshRequired is set or another merchant signs in.
 */
public class CardInfoHelper {

    /**
     * Set after the card is changed, so the next loadCardInfo asks again.
     */
    public static boolean refreshRequired;

    private static DrawCard card;
    private static String cardMerchantId;

    public interface CardInfoListener {
        void onCardInfo(DrawCard card);
    }

    public static void loadCardInfo(Context context, final CardInfoListener listener) {
        final String mchId = AppConfig.currentAccount.getMch_id();
        // A null mch_id never matches, so it always queries.
        if (card != null && !refreshRequired && mchId != null && mchId.equals(cardMerchantId)) {
            // The held card is delivered synchronously, before loadCardInfo returns.
            listener.onCardInfo(card);
            return;
        }
        ApiRequest.with(context).service("tfb_user").method("card_info_query")
                .param("mch_id", mchId)
                .build().execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, JSONObject json) {
                        DrawCard result;
                        try {
                            result = AppConfig.jsonMapper.readValue(body, DrawCard.class);
                        } catch (IOException e) {
                            // A body the mapper cannot read goes to the callback's onError and
                            // leaves the held card and the flag as they were.
                            onError(e);
                            return;
                        }
                        card = result;
                        cardMerchantId = mchId;
                        refreshRequired = false;
                        listener.onCardInfo(result);
                    }
                });
    }
}
