package com.nordemex.core.helper;

import com.nordemex.core.utils.ZFSerializeUtils;

/**
 * Older name of the serializer; the work is done by ZFSerializeUtils.
 */
public final class ZFHelperSerialize {

    private ZFHelperSerialize() {
        throw new Error("无法创建实例");
    }

    public static String JsonSerialize(Object value) {
        return ZFSerializeUtils.JsonSerialize(value);
    }
}
