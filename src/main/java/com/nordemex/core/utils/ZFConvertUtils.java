/*
 * Converts byte arrays to upper-case two-digit hex strings and back; null or empty input gives
 * null in both directions.
 */
package com.nordemex.core.utils;

/**
 * 转换类
 */
public final class ZFConvertUtils {
    private final static String TAG = "ZFConvertUtils";

    private ZFConvertUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 将byte转为16进制
     *
     * @param bArray 需要转换的 byte数组
     * @return a hex string
     */
    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null || bArray.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bArray) {
            // %02x prints a negative byte as its unsigned value, so (byte) -1 becomes "ff", later
            // upper-cased to "FF".
            sb.append(String.format("%02x", b));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 16进制转byte[]
     *
     * @param hexString 16进制字符串
     * @return byte数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) return null;
        hexString = hexString.toUpperCase();
        // An odd length drops the last character: "ABC" yields one byte, from "AB".
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // The input was upper-cased first, so lower-case digits also find their index here.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
