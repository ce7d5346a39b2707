/*
 * Reads and writes typed values under shared key constants in one private SharedPreferences file,
 * with an overload for each of String, int, long and boolean.
 */
package com.melvilia.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    /**
     * Every method uses this one file, so all keys share one namespace.
     */
    private static final String PREFERENCES_NAME = "dy_sdk_config";

    /**
     * Key names used by callers; their stored strings differ from the constant names in places,
     * for example HAS_SHOW_AT_ONCE maps to "has_show_at_one".
     */
    public static final String OAID = "oaid";
    public static final String UTDID_KEY = "dy_utdid_key";
    public static final String REFRESH_TIME = "refresh_time";
    public static final String WEI_XIN_JSON_STRING = "wei_xin_json_string";
    public static final String QQ_JSON_STRING = "qq_json_string";
    public static final String WX_CODE = "wx_code";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String LAST_QQ_LOGIN_TIME = "last_qq_login_time";
    public static final String HAS_SHOW_AT_ONCE = "has_show_at_one";
    public static final String IS_AUTO_LOGIN_SUCCESS = "is_auto_login_success";

    public static void saveValue(Context context, String key, String val) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread and returns before the next read;
        // apply() would write later.
        preferences.edit().putString(key, val).commit();
    }

    /**
     * Which overload runs depends on the static type of defaultVal. A value must be read with the
     * same type it was saved with, because SharedPreferences throws ClassCastException when, for
     * example, an int is read from a long entry.
     */
    public static String getValue(Context context, String key, String defaultVal) {
        // A null context returns the default rather than throwing; the save methods have no such
        // check.
        if (context == null)
            return defaultVal;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultVal);
    }

    public static void saveValue(Context context, String key, int val) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, val).commit();
    }

    public static void saveValue(Context context, String key, long val) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, val).commit();
    }

    public static int getValue(Context context, String key, int defaultVal) {
        if (context == null)
            return defaultVal;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultVal);
    }

    public static long getValue(Context context, String key, long defaultVal) {
        if (context == null)
            return defaultVal;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultVal);
    }

    public static void saveValue(Context context, String key, boolean val) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, val).commit();
    }

    public static boolean getValue(Context context, String key, boolean defaultVal) {
        if (context == null)
            return defaultVal;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultVal);
    }
}
