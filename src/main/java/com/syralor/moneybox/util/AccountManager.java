package com.syralor.moneybox.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;

import com.syralor.moneybox.activity.account.LoginActivity;
import com.syralor.moneybox.base.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Keeps the signed-in account in the default preferences, signs out, and a few file helpers.
 */
public class AccountManager {

    private static final String ACCOUNT_KEY = "current_account";

    /**
     * Saves AppConfig.currentAccount, serialized and Base64 encoded, under "current_account".
     */
    public static void saveAccount(Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(AppConfig.currentAccount);
            out.close();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ACCOUNT_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                    .apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object saved under key, or null when there is none.
     */
    public static Object readObject(SharedPreferences preferences, String key) throws IOException, ClassNotFoundException {
        String value = preferences.getString(key, null);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Ends the session (saved that way), closes every screen and opens the login.
     */
    public static void logout(Context context) {
        if (AppConfig.currentAccount != null) {
            AppConfig.currentAccount.setSession_id(null);
            AppConfig.currentAccount.setLast_login_time(0);
            saveAccount(context);
        }
        AppManager.getInstance().finishAllActivity();
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Copies an asset to dest; an existing dest is kept unless overwrite is set.
     */
    public static void copyFromAssets(Context context, boolean overwrite, String assetName, String dest) {
        File file = new File(dest);
        if (file.exists() && !overwrite) {
            return;
        }
        try {
            Source in = Okio.source(context.getAssets().open(assetName));
            BufferedSink out = Okio.buffer(Okio.sink(file));
            try {
                out.writeAll(in);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path behind a file:// or a content:// (media store) uri.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }
}
