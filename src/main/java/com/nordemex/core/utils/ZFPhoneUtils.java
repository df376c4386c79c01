/*
 * Reads static Build fields for the device brand, model and OS version. The context parameters are
 * not read.
 */
package com.nordemex.core.utils;

import android.content.Context;
import android.os.Build;

public final class ZFPhoneUtils {

    private ZFPhoneUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 手机品牌，如 Xiaomi
     */
    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    /**
     * 设备型号 Build.MODEL
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * 手机型号，如 MI 8
     */
    public static String getDeviceVersion() {
        // Returns the same value as getDeviceModel.
        return Build.MODEL;
    }

    /**
     * 系统版本，如 9
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * SDK 版本号，如 28
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
