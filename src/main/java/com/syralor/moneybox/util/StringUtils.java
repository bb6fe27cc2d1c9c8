package com.syralor.moneybox.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okio.BufferedSource;
import okio.Okio;

/**
 * String helpers shared by the screens.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Cents as yuan with two decimals: 1234 gives "12.34", 5 gives "0.05".
     */
    public static String formatAmount(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(in));
        try {
            return source.readUtf8();
        } finally {
            source.close();
        }
    }
}
