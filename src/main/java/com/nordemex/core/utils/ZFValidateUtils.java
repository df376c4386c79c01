/*
 * Checks a string against the mainland China mobile number pattern.
 */
package com.nordemex.core.utils;

public final class ZFValidateUtils {

    private ZFValidateUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 手机号验证：中国大陆手机号，1 开头共 11 位数字
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so "13800138000" passes and "+8613800138000"
        // fails.
        return phone.matches("1\\d{10}");
    }
}
