/*
 * Tests a value for "emptiness", with one rule for each kind of value.
 */
package com.nordemex.core.utils;

import java.util.Collection;
import java.util.Map;

public final class ZFObjectUtils {

    private ZFObjectUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 判断对象是否为空：null、空白字符串、空集合或空Map为空；数字等其他对象只在null时为空
     *
     * @param value 对象
     * @return true为空
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // trim drops characters up to U+0020, so "\t\n" counts as empty, but a full-width
            // space U+3000 does not.
            return value.toString().trim().length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Any other object counts as non-empty once it is not null, including the number 0 and an
        // empty array, since arrays are not Collections.
        return false;
    }
}
