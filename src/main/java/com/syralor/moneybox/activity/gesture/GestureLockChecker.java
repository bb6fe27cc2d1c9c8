package com.syralor.moneybox.activity.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.util.CryptoUtil;
import com.syralor.moneybox.util.StringUtils;

/**
 * The gesture lock of the current merchant: the md5 of its dot sequence ("0" to "8" in drawing
 * order), kept in the default preferences under "gesture_" + mch_id.
 */
public class GestureLockChecker {
    private SharedPreferences preferences;

    public GestureLockChecker(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String key() {
        return "gesture_" + AppConfig.currentAccount.getMch_id();
    }

    /** Only while signed in: after a logout there is no session for the gesture to unlock. */
    public boolean isGestureSet() {
        return StringUtils.isNotEmpty(AppConfig.currentAccount.getSession_id()) && preferences.contains(key());
    }

    public boolean needsGestureSetup() {
        return !isGestureSet();
    }

    public void save(String dots) {
        preferences.edit().putString(key(), CryptoUtil.md5(dots)).apply();
    }

    public boolean matches(String dots) {
        return CryptoUtil.md5(dots).equals(preferences.getString(key(), null));
    }

    public void clear() {
        preferences.edit().remove(key()).apply();
    }
}
