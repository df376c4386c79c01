/*
 * Static wrappers over android.util.Log that turn a null message into the text "null" before
 * logging.
 */
package com.nordemex.core.utils;

import android.util.Log;

public final class ZFLogUtils {

    private ZFLogUtils() {
        throw new Error("无法创建实例");
    }

    // msg 可能为 null（如 e.getMessage()），Log 不接受 null，故转为 "null"
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void println(String tag, String msg) {
        // Logs at INFO priority, the same level Log.i uses.
        Log.println(Log.INFO, tag, String.valueOf(msg));
    }
}
