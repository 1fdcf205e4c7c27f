/*
 * Wraps the private preference file "messenger" with string set, get and remove. getInstance
 * builds a new wrapper on each call, but every wrapper uses the same file, so they share values.
 * Writes use apply, which saves in the background while later reads already see the new value.
 */
package com.fenvonix.messenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values: the session token and the signed-in user's id, name and email.
 */
public class SharedPreferenceUtils {

    private final SharedPreferences preferences;

    private SharedPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("messenger", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtils getInstance(Context context) {
        return new SharedPreferenceUtils(context);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
