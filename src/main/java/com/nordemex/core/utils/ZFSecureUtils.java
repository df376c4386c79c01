/*
 * Hashes a string with MD5 and returns it as fixed-width lowercase hex.
 */
package com.nordemex.core.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ZFSecureUtils {

    private ZFSecureUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * MD5 加密：UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String Md5Encrypt(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as unsigned. %032x keeps the leading zeros that
            // BigInteger would drop, so a digest starting with byte 0x0a still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
