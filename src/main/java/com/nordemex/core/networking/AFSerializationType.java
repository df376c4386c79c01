package com.nordemex.core.networking;

/**
 * Selects the body format for serialized POSTs and multipart text parts.
 */
public enum AFSerializationType {
    /**
     * JSON序列化
     */
    JSON,
    /**
     * XML序列化
     */
    XML,
    /**
     * 纯文本
     */
    NONE
}
