package com.fenvonix.messenger.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers over stored values, server times and text.
 */
public class Utils {

    /**
     * The stored session token, "" when there is none.
     */
    public static String getToken(Context context) {
        return SharedPreferenceUtils.getInstance(context).getStringValue("token", "");
    }

    /**
     * Epoch seconds of a UTC time as the server writes it ("2026-12-12T09:30:00.000Z"), 0 when it
     * can't be read.
     */
    public static long getTimestampFromUTC(String utc) {
        // A new format on each call, since SimpleDateFormat must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Milliseconds are dropped by the division, so ".999" and ".000" give the same second.
            // A null input lands in the catch.
            return format.parse(utc).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The text cut to length characters, with "…" where it was cut.
     */
    public static String truncate(String text, int length) {
        // length must not be negative. Example: ("hello", 3) gives "hel…", and ("hi", 3) gives
        // "hi".
        return text.length() > length ? text.substring(0, length) + "…" : text;
    }
}
