/*
 * Reads and writes strings in the default SharedPreferences of the context's package.
 */
package com.nordemex.core.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class ZFPreferencesUtils {

    private ZFPreferencesUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 读取应用默认配置中的字符串
     */
    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    /**
     * 写入应用默认配置中的字符串
     */
    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory store at once and writes to disk in the background. A
        // getString right after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
