/*
 * Scales dp by the screen density; the added 0.5 rounds before the cast truncates, so 2.3px gives
 * 2 and 2.6px gives 3.
 */
package com.syralor.moneybox.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
